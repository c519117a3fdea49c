/*
 * Shows the launcher layout and gives its two buttons one job each: start the merge screen or the
 * saved-videos screen through an explicit Intent with no extras. Neither click calls finish(), so
 * this screen stays on the back stack and Back returns to it.
 */
package com.cloud.independently.MergeAudioAndVideo.MERGE_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cloud.independently.MergeAudioAndVideo.R;

/**
 * The launcher screen: one button opens the merge screen, the other the saved videos.
 */
public class MERGE_StartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; without it they return null
        // and setting the listeners throws.
        setContentView(R.layout.merge_activity_start);

        findViewById(R.id.startMerge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MERGE_StartActivity.this, MERGE_MainActivity.class));
            }
        });

        findViewById(R.id.myVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MERGE_StartActivity.this, MERGE_MyVideoCreationActivity.class));
            }
        });
    }
}
