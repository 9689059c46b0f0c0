/*
 * Lazily created singleton that hands out ImageCache objects. The inner cache points at images
 * under the app's cache directory, and the directory is created on the first path lookup.
 */
package com.solrinex.wk.widget.select_img.cache;

import com.solrinex.wk.app.MyApplication;

import java.io.File;

/**
 * 图片缓存目录：应用自己的缓存文件夹下的 images，只有本应用能读写
 */
public class CacheManager {
    private static CacheManager instance;

    private CacheManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * 应用内部的图片缓存
     */
    public ImageCache getImageInnerCache() {
        // A new wrapper on each call; the directory behind it is shared.
        return new ImageCache(new File(MyApplication.getAppContext().getCacheDir(), "images"));
    }

    /**
     * 一个缓存文件夹
     */
    public static class ImageCache {
        private final File dir;

        ImageCache(File dir) {
            this.dir = dir;
        }

        /**
         * 缓存文件夹里这个文件名的绝对路径，文件夹不存在时先建好
         */
        public String getAbsolutePath(String fileName) {
            // The folder is made on demand so callers can write to the returned path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, fileName).getAbsolutePath();
        }
    }
}
