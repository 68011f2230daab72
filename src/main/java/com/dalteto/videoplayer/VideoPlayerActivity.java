/*
 * Sets up the layout's VideoView with on-screen playback controls, points it at the URI string
 * from the starting intent and starts playback inside onCreate, so it plays with no further call.
 */
package com.dalteto.videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video whose file URI VideoListAdapter hands on as "_key_uri", full screen.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // A missing extra gives null, and Uri.parse throws on null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("_key_uri")));
        videoView.start();
    }
}
