/*
 * Plays one video whose location arrives as the "filepath" intent extra, looping it and keeping a
 * seek bar in step with playback. onCreate sets up the optional banner ad and the back and home
 * buttons, then starts the VideoView. Once the player is prepared, the bar's maximum becomes the
 * duration in milliseconds and progressUpdater begins a one-second refresh chain posted on the
 * bar. Dragging the bar seeks the video, while onPause and onResume store and restore the playback
 * position and restart the chain.
 */
package com.cloud.independently.MergeAudioAndVideo.MERGE_activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cloud.independently.MergeAudioAndVideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MERGE_PreviewActivity extends AppCompatActivity {
    public VideoView videoView;
    public SeekBar seekBar;
    /**
     * Playback position in milliseconds, saved in onPause; it starts at 0, so the first onResume
     * seeks to the beginning.
     */
    public int savedPosition;
    public LinearLayout bannerBottom;

    public AdView bannerAd;


    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public final void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        }).build());
        this.bannerAd.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_activity_preview);


        bannerBottom = findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }
        findViewById(R.id.bkk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens the start screen and closes this one so it is not left on the back
                // stack.
                startActivity(new Intent(getApplicationContext(), MERGE_StartActivity.class));
                finish();
            }
        });

        videoView = findViewById(R.id.videoView);
        seekBar = findViewById(R.id.seekBar);

        TextView tvInstruction = findViewById(R.id.tvInstruction);

        // The extra is shown to the user as text and then parsed as a URI for playback.
        String filePath = getIntent().getStringExtra("filepath");

        tvInstruction.setText("Video stored at path "+filePath);

        videoView.setVideoURI(Uri.parse(filePath));
        // Preparation completes asynchronously, so the prepared listener attached just after this
        // call still receives its callback.
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps isPlaying true at the end of the clip, so the refresh chain keeps
                // running.
                mediaPlayer.setLooping(true);
                // With the maximum set to the duration, each progress value is a position in
                // milliseconds that can be passed straight to seekTo.
                seekBar.setMax(videoView.getDuration());
                // onResume also posts the updater; removing pending posts first keeps only one
                // chain running at a time.
                seekBar.removeCallbacks(progressUpdater);
                seekBar.postDelayed(progressUpdater, 1000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the updater also fires this callback; without the fromUser
                // check, every tick would seek the video to where it already is.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    // Updates the seek bar every second while the video plays
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The field initializer runs before onCreate, so this Runnable exists by the time
            // onPrepared and onResume post it.
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            // Once playback is paused, the one-second chain stops rescheduling. onPrepared and
            // onResume start it again.
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen the same way the back control does.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when savedPosition is still 0.
        videoView.seekTo(savedPosition);
        videoView.start();
        seekBar.removeCallbacks(progressUpdater);
        seekBar.postDelayed(progressUpdater, 1000);
    }
    @Override
    public void onDestroy() {
        // The ad view exists only if it was loaded while online; it is destroyed before the
        // activity itself.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
