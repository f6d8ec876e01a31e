/*
 * Plays the video whose address comes in the intent's "url" extra, starting playback at once in
 * onCreate, and releases every JzvdStd player when the activity pauses.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.jzvd.JzvdStd;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;

public class VideoPlayerActivity extends AppCompatActivity {
    JzvdStd videoPlayer;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_player);
        // Returns null if the launching intent did not set the "url" extra.
        url = getIntent().getStringExtra("url");
        AppLogger.log("url",url);
        videoPlayer = findViewById(R.id.videoPlayer);
        // The title argument is a single space.
        videoPlayer.setUp(url," ",0);
        videoPlayer.startVideo();

    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Exceptions from the release are swallowed so onPause always completes.
            JzvdStd.releaseAllVideos();

        }catch (Exception ignored){
        }

    }



}
