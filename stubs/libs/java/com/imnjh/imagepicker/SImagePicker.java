package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the image picker library com.imnjh.imagepicker (no registry here serves it).
 * Plain own code with the members the app calls: from(activity), then the options, then
 * forResult(requestCode) opens {@link PickerActivity}, which lists the images of the device's
 * Pictures folder and returns the chosen paths. No camera row is offered (showCamera is kept only).
 */
public class SImagePicker {
    /** pickMode: several images, up to maxCount */
    public static final int MODE_IMAGE = 1;
    /** pickMode: one image, copied to cropFilePath when it is set */
    public static final int MODE_AVATAR = 2;

    private final Activity activity;
    private int maxCount = 1;
    private int rowCount = 3;
    private int pickMode = MODE_IMAGE;
    private boolean showCamera;
    private String cropFilePath;

    private SImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public SImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SImagePicker rowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public SImagePicker pickMode(int pickMode) {
        this.pickMode = pickMode;
        return this;
    }

    public SImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public SImagePicker cropFilePath(String cropFilePath) {
        this.cropFilePath = cropFilePath;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.PARAM_MAX_COUNT, pickMode == MODE_AVATAR ? 1 : maxCount);
        intent.putExtra(PickerActivity.PARAM_ROW_COUNT, rowCount);
        intent.putExtra(PickerActivity.PARAM_MODE, pickMode);
        intent.putExtra(PickerActivity.PARAM_SHOW_CAMERA, showCamera);
        intent.putExtra(PickerActivity.PARAM_CROP_PATH, cropFilePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
