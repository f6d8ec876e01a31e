// Stand-in for PictureSelector's PictureSelectionModel (com.github.LuckSiege:PictureSelector), which no
// Maven registry serves: only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.HashMap;
import java.util.Map;

/**
 * The chained pick options. The kind of media, the selection mode and the maximum count shape the
 * system pick; the picker's own screen options (camera, crop, preview, compress, ...) have no
 * counterpart in the system picker and are only kept.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private final Map<String, Object> options = new HashMap<>();

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    private PictureSelectionModel keep(String name, Object value) {
        options.put(name, value);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return keep("minSelectNum", minSelectNum);
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return keep("imageSpanCount", imageSpanCount);
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return keep("previewImage", enable);
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return keep("previewVideo", enable);
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return keep("enablePreviewAudio", enable);
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return keep("isCamera", isCamera);
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return keep("isZoomAnim", zoomAnim);
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        return keep("sizeMultiplier", sizeMultiplier);
    }

    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        return keep("outputCameraPath", outputCameraPath);
    }

    public PictureSelectionModel compress(boolean compress) {
        return keep("compress", compress);
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return keep("enableCrop", enableCrop);
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return keep("hideBottomControls", hide);
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return keep("isGif", isGif);
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return keep("freeStyleCropEnabled", enable);
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return keep("circleDimmedLayer", enable);
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return keep("showCropFrame", show);
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return keep("showCropGrid", show);
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        return keep("openClickSound", openClickSound);
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return keep("synOrAsy", synOrAsy);
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return keep("rotateEnabled", enable);
    }

    public PictureSelectionModel scaleEnabled(boolean enable) {
        return keep("scaleEnabled", enable);
    }

    public PictureSelectionModel videoQuality(int videoQuality) {
        return keep("videoQuality", videoQuality);
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        return keep("videoMaxSecond", seconds);
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        return keep("videoMinSecond", seconds);
    }

    public PictureSelectionModel recordVideoSecond(int seconds) {
        return keep("recordVideoSecond", seconds);
    }

    public PictureSelectionModel isDragFrame(boolean isDragFrame) {
        return keep("isDragFrame", isDragFrame);
    }

    /** Starts the system pick; the result comes back to the activity under requestCode. */
    public void forResult(int requestCode) {
        boolean multiple = selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        PictureSelector.remember(activity, mimeType, multiple ? maxSelectNum : 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
