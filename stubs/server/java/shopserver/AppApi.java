package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shop server stand-in: the app version (version/getVersion) and the H5 pages of the app.
 * The version is the seed's "version" setting (versionNum, versionCode, versionForce,
 * versionExplain, apk: the path of its package under /app/). The package is a small zip made here
 * on first request, naming the version it stands for.
 */
public class AppApi {
    static void register(final ShopServer server) {
        server.route("version/getVersion", (req, store) -> getVersion(server, store));
        server.page("protocol.html", (req, store) -> html("用户协议",
                "<p>欢迎使用本平台。注册并登录即表示您同意本协议。</p>"
                        + "<p>一、账号：一个手机号注册一个账号，店铺资料审核通过后方可下单。</p>"
                        + "<p>二、交易：商品按批发数量分档计价，订单支付后由平台统一配送。</p>"
                        + "<p>三、隐私：平台只为完成交易使用您的手机号、店铺名称和收货地址。</p>"));
        server.page("web-site.html", AppApi::about);
        server.page("qrcode.html", (req, store) -> html("二维码",
                "<p>扫描二维码或打开下面的链接下载应用</p>"
                        + "<p><a href=\"/hn-web/appxz.html\">/hn-web/appxz.html</a></p>"));
        server.page("appxz.html", AppApi::download);
    }

    static JSONObject getVersion(ShopServer server, Store store) {
        JSONObject version = store.object("version");
        if (version == null) {
            return ShopServer.fail("没有版本信息");
        }
        JSONObject data = new JSONObject(true);
        data.put("versionNum", version.getString("versionNum"));
        data.put("versionCode", version.getIntValue("versionCode"));
        data.put("versionForce", version.getIntValue("versionForce"));
        data.put("versionExplain", version.getString("versionExplain"));
        data.put("versionApk", server.base + "/" + apk(store, version));
        return ShopServer.ok(data);
    }

    /** the path of the version's package, made when it is not stored yet */
    static String apk(Store store, JSONObject version) {
        String path = version.getString("apk");
        if (!store.files.containsKey(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.solrinex.wk\" android:versionCode=\""
                        + version.getIntValue("versionCode") + "\" android:versionName=\""
                        + version.getString("versionNum") + "\" />").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            store.files.put(path, bytes.toByteArray());
        }
        return path;
    }

    static String about(Req req, Store store) {
        StringBuilder types = new StringBuilder();
        for (Object o : store.list("oneTypes")) {
            types.append(types.length() == 0 ? "" : "、").append(((JSONObject) o).getString("name"));
        }
        JSONObject version = store.object("version");
        return html("关于我们", "<p>面向县域商超门店的货物批发采购平台，统一采购，统一配送。</p>"
                + "<p>经营品类：" + types + "</p>"
                + "<p>在售商品：" + store.list("goods").size() + " 种</p>"
                + (version == null ? "" : "<p>当前版本：V" + version.getString("versionNum") + "</p>"));
    }

    static String download(Req req, Store store) {
        JSONObject version = store.object("version");
        if (version == null) {
            return html("下载应用", "<p>暂无可下载的版本</p>");
        }
        String path = apk(store, version);
        return html("下载应用", "<p>最新版本：V" + version.getString("versionNum") + "</p>"
                + version.getString("versionExplain")
                + "<p><a href=\"/" + path + "\">下载安装包</a></p>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
