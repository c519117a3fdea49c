/*
 * Initializes the ad SDK once, when the app process starts and before any of its activities are
 * created.
 */
package com.cloud.independently.MergeAudioAndVideo;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class MERGE_YourApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }

}
