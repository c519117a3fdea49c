/*
 * Screen-level tests across activities: the start screen's two buttons, the preview screen's path
 * text, seek bar and buttons, the position kept over pause and resume on both video screens, and a
 * banner shown only with a network. Robolectric plays no video, so the tests set a duration on the
 * VideoView shadow and call its prepared listener by hand. startWithFilepath starts any screen
 * with the same "filepath" extra, which the preview screen reads.
 */
package com.cloud.independently.MergeAudioAndVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cloud.independently.MergeAudioAndVideo.MERGE_activity.MERGE_MainActivity;
import com.cloud.independently.MergeAudioAndVideo.MERGE_activity.MERGE_MyVideoCreationActivity;
import com.cloud.independently.MergeAudioAndVideo.MERGE_activity.MERGE_PreviewActivity;
import com.cloud.independently.MergeAudioAndVideo.MERGE_activity.MERGE_StartActivity;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String nextStarted(Activity activity) {
        // Each call takes the next started activity off Robolectric's queue, so two calls in a row
        // read two starts in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startScreenOpensMergeAndSavedVideos() {
        Activity start = Robolectric.setupActivity(MERGE_StartActivity.class);
        start.findViewById(R.id.startMerge).performClick();
        assertEquals(MERGE_MainActivity.class.getName(), nextStarted(start));
        start.findViewById(R.id.myVideos).performClick();
        assertEquals(MERGE_MyVideoCreationActivity.class.getName(), nextStarted(start));
    }

    @Test
    public void previewShowsPathFollowsPlaybackAndItsButtonsCloseOrGoHome() {
        Activity preview = startWithFilepath(MERGE_PreviewActivity.class);
        assertEquals("Video stored at path /sdcard/clip.mp4", ((TextView) preview.findViewById(R.id.tvInstruction)).getText().toString());
        VideoView videoView = preview.findViewById(R.id.videoView);
        // The VideoView gets the raw path from the extra.
        assertEquals("/sdcard/clip.mp4", shadowOf(videoView).getVideoURIString());
        shadowOf(videoView).setDuration(5000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        SeekBar seekBar = preview.findViewById(R.id.seekBar);
        // After prepare the seek bar's max equals the duration in milliseconds.
        assertEquals(5000, seekBar.getMax());
        videoView.seekTo(3000);
        // Advancing the clock one second lets the screen's periodic update copy the video position
        // onto the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3000, seekBar.getProgress());
        // A change marked as from the user seeks the video to that value in milliseconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        assertEquals(1000, videoView.getCurrentPosition());

        preview.findViewById(R.id.home).performClick();
        assertEquals(MERGE_StartActivity.class.getName(), nextStarted(preview));
        // Going home both starts the start screen and finishes the preview.
        assertTrue(preview.isFinishing());

        Activity again = startWithFilepath(MERGE_PreviewActivity.class);
        again.findViewById(R.id.bkk).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void pauseAndResumeKeepTheVideoPosition() {
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), MERGE_PreviewActivity.class).putExtra("filepath", "/sdcard/clip.mp4");
        for (ActivityController<?> controller : new ActivityController<?>[]{
                Robolectric.buildActivity(MERGE_MainActivity.class).setup(),
                Robolectric.buildActivity(MERGE_PreviewActivity.class, preview).setup()}) {
            VideoView videoView = controller.get().findViewById(R.id.videoView);
            videoView.seekTo(7000);
            // The seek to 0 while paused shows that resume restores the position saved at pause,
            // 7000, and not where the view stood.
            controller.pause();
            videoView.seekTo(0);
            controller.resume();
            assertEquals(7000, videoView.getCurrentPosition());
        }
    }

    @Test
    public void bannerShowsWithANetworkAndHidesWithout() {
        Class<?>[] screens = {MERGE_MainActivity.class, MERGE_MyVideoCreationActivity.class, MERGE_PreviewActivity.class};
        for (Class<?> screen : screens) {
            Activity online = startWithFilepath(screen);
            // When online the banner container holds an AdView as its first child and its outer
            // bar is visible.
            assertTrue(((ViewGroup) online.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
            assertEquals(View.VISIBLE, online.findViewById(R.id.baannnerbottom).getVisibility());
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every screen hides the bar; the shadow keeps this for the rest of
        // the test, which is why the online checks come first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Class<?> screen : screens) {
            assertEquals(View.GONE, startWithFilepath(screen).findViewById(R.id.baannnerbottom).getVisibility());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startWithFilepath(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("filepath", "/sdcard/clip.mp4");
        return Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
    }
}
