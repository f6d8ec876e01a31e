/*
 * Lets the user pick one image from the gallery or camera through PictureSelector, crop it and
 * preview it in place of an empty-list placeholder. Tapping viewAddImages opens the picker with
 * request code RESULT_IMAGES, and onActivityResult shows the cropped image only when that request
 * succeeds. Nothing here uploads or saves the selection.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.localDb.PrefManger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class BuyAdsActivity extends AppCompatActivity {

    ImageView ivEmptyList, ivSelectedImage;
    View viewAddImages;

    /**
     * The code the picker is started with; onActivityResult acts only on results carrying it.
     */
    private static final int RESULT_IMAGES = 145;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ads);
        bind();
        init();
        onClicks();
    }

    /**
     * initialize Views
     */
    private void bind() {
        ivEmptyList = findViewById(R.id.ivEmptyList);
        ivSelectedImage = findViewById(R.id.ivSelectedImage);
        viewAddImages = findViewById(R.id.viewAddImages);
    }

    private void init() {
        // Until an image is picked only the placeholder shows; onActivityResult swaps the two.
        ivSelectedImage.setVisibility(View.GONE);
        ivEmptyList.setVisibility(View.VISIBLE);
    }

    private void onClicks() {
        viewAddImages.setOnClickListener(v -> {
            // selectionMode SINGLE allows one picked image and enableCrop(true) sends it through
            // the cropper, which is why the result handler reads the crop path of the first item.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(5)// maximum number
                    .imageSpanCount(3)// Number per line
                    .selectionMode(PictureConfig.SINGLE)// multiple Or single
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/CustomPath") //path
                    .enableCrop(true)// Whether to open Cut
                    .hideBottomControls(false)
                    .isGif(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .openClickSound(false)
                    .synOrAsy(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .videoMaxSecond(15)
                    .videoMinSecond(10)
                    .isDragFrame(true)
                    .forResult(RESULT_IMAGES);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns another result code and leaves the placeholder showing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_IMAGES) {
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                // images path returned
                PicassoClass.setImageFromFile(list.get(0).getCutPath(),ivSelectedImage);
                ivSelectedImage.setVisibility(View.VISIBLE);
                ivEmptyList.setVisibility(View.GONE);
            }
        }
    }
}
