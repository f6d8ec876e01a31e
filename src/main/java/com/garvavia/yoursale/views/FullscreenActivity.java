package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.SlidingStringsAdapter;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.SliderModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an advert's images full screen, one page each, starting at the tapped one. The slides
 * arrive as a JSON list of SliderModel under "model", the tapped index under "startPosition" and a
 * text to show under the images under "detailsText".
 */
public class FullscreenActivity extends AppCompatActivity {

    ViewPager vpSlider;
    TextView tvDetails;
    ImageView ivClose;

    private List<SliderModel> list;
    private String detailsText;
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // picks up the chosen language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        list = new Gson().fromJson(getIntent().getStringExtra("model"), new TypeToken<List<SliderModel>>() {
        }.getType());
        detailsText = getIntent().getStringExtra("detailsText");
        startPosition = getIntent().getIntExtra("startPosition", 0);
        bind();
        init();
        onClicks();
    }

    //1.Bind
    private void bind() {
        vpSlider = findViewById(R.id.vpSlider);
        tvDetails = findViewById(R.id.tvDetails);
        ivClose = findViewById(R.id.ivClose);
    }

    //2.Init
    private void init() {
        List<String> images = new ArrayList<>();
        for (SliderModel model : list) {
            images.add(model.getImage());
        }
        // No video is passed, so the adapter adds no thumbnail page and the pages match the slides
        // index for index.
        vpSlider.setAdapter(new SlidingStringsAdapter(this, images, "", ""));
        vpSlider.setCurrentItem(startPosition);

        if (detailsText == null || detailsText.isEmpty()) {
            tvDetails.setVisibility(View.GONE);
        } else {
            tvDetails.setText(detailsText);
        }
    }

    //3.OnClicks
    private void onClicks() {
        ivClose.setOnClickListener(view -> finish());
    }
}
