/*
 * Drives MERGE_MainActivity under Robolectric by calling its result and permission callbacks
 * directly with file Uris, then checks views, toasts, started intents and the files written.
 * Request code 100 stands for the video pick and its storage permission, and 200 for the audio
 * pick and for the permission that starts audio extraction. Inputs are real files made by running
 * ffmpeg on the host from lavfi test sources, and outputs are checked with ffprobe, so the merge
 * and extract tests need both tools on the PATH. The ffmpeg work ends asynchronously, so
 * waitForFfmpeg pumps the main looper until the progress dialog closes before any result is
 * checked.
 */
package com.cloud.independently.MergeAudioAndVideo.MERGE_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cloud.independently.MergeAudioAndVideo.R;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MergeScreenTest {
    /**
     * Each test gets a new folder for the generated media, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so a test can drive the activity through pause, stop and destroy
     * after setup.
     */
    private ActivityController<MERGE_MainActivity> controller;
    private MERGE_MainActivity main;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so every view and listener exists before a test
        // touches them.
        controller = Robolectric.buildActivity(MERGE_MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Errors go into the same stream, so when a tool exits non-zero its own message becomes the
     * assertion text; reading all output before waitFor also keeps the child from blocking on a
     * full pipe.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Makes a media file with ffmpeg from lavfi sources, such as "sine=duration=2". */
    private File media(String name, String... sources) throws Exception {
        // "-v error" leaves only errors in the output, and "-y" overwrites a file of the same name
        // without asking.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        for (String source : sources) {
            // Each source becomes its own lavfi input, so two sources give one file with a video
            // and an audio stream, as the extract test needs.
            command.addAll(Arrays.asList("-f", "lavfi", "-i", source));
        }
        File file = new File(tmp.getRoot(), name);
        // The output path comes last, and ffmpeg picks the container and codecs from its extension
        // (.wav or .mp4).
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    private static String probe(String path, String entries) throws Exception {
        // csv=p=0 prints one comma-separated line per stream without the section name, for example
        // "mp3,44100,2" for codec_name,sample_rate,channels.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=" + entries, "-of", "csv=p=0", path);
    }

    private void pick(int requestCode, File file) {
        main.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Picks an audio track; Robolectric's MediaPlayer must be told the track's length first. */
    private void pickAudio(Uri uri) {
        // MediaInfo(2000, 0) is a 2000 ms track with no preparation delay, keyed by the same data
        // source the activity will set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        main.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void pickAudio(File file) {
        pickAudio(Uri.fromFile(file));
    }

    /** A document of the Downloads provider, which the package manager then knows as a device does. */
    private Uri downloadsDocument(String id) {
        // The provider is registered with a PROVIDER_INTERFACE intent filter, so a
        // documents-provider check that queries the package manager accepts this authority.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.providers.downloads.documents";
        provider.packageName = "com.android.providers.downloads";
        provider.name = "DownloadStorageProvider";
        shadowOf(main.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(main.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(provider.authority, id);
    }

    /** Runs the main looper until ffmpeg has finished and the progress dialog is closed. */
    private static void waitForFfmpeg() throws Exception {
        // 400 rounds of 50 ms sleep give roughly 20 s before the test fails.
        for (int i = 0; i < 400; i++) {
            // Idling runs the callbacks posted to the main thread, such as the one that dismisses
            // the dialog when ffmpeg ends.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A null dialog means none has been shown yet, so the loop keeps waiting rather than
            // returning.
            if (dialog != null && !dialog.isShowing()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("ffmpeg did not finish");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAVideoAsksForStorageThenPlaysItAndAsksForTheAudio() {
        main.findViewById(R.id.uploadVideo).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // Only once both permissions are granted does the screen open the chooser; the chooser
        // wraps the real picker intent in EXTRA_INTENT, which is why the type is read from there.
        main.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("video/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        pick(100, new File("/sdcard/clip.mp4"));
        // The VideoView gets the picked Uri unchanged, and with no audio picked yet the screen
        // asks for one.
        assertEquals("file:///sdcard/clip.mp4", shadowOf((VideoView) main.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("Please upload a Audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnAudioTrackPreparesItsPlayer() {
        main.findViewById(R.id.uploadAudio).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());

        pickAudio(new File("/sdcard/tone.wav"));
        // PREPARED shows the activity set the picked Uri on its own MediaPlayer and prepared it,
        // which needs the media info registered in pickAudio.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(main.mediaPlayer).getState());
    }

    @Test
    public void trimRangeStartsAFifthInSeeksOnDragAndLoops() throws Exception {
        pick(100, new File("/sdcard/clip.mp4"));
        // A separately prepared 100000 ms player is handed to the VideoView's prepared listener,
        // as if the picked clip had loaded with that length.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/100s.mp4"), new ShadowMediaPlayer.MediaInfo(100000, 0));
        player.setDataSource("/sdcard/100s.mp4");
        player.prepare();
        VideoView videoView = main.findViewById(R.id.videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("00:00:00", text(R.id.tvLeft));
        // 100000 ms is 100 s, shown as 00:01:40.
        assertEquals("00:01:40", text(R.id.tvRight));
        CrystalRangeSeekbar bar = main.rangeSeekBar;
        // For a 100 s clip the selection starts at 20 and 80, a fifth in from each end.
        assertEquals(20, bar.getSelectedMinValue().intValue());
        assertEquals(80, bar.getSelectedMaxValue().intValue());

        // A touch at 40% of the width lands near value 40: on a 480 px bar with a 10 px thumb
        // radius, (192 - 10) / 460 gives 0.396, rounded to 40. The nearer thumb is the minimum
        // (|40 - 20| = 20 against |40 - 80| = 40), so only the start moves, and the check allows
        // 30 to 50 for other widths.
        float x = bar.getWidth() * 0.4f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        int start = bar.getSelectedMinValue().intValue();
        assertTrue(String.valueOf(start), start > 30 && start < 50);
        assertEquals(80, bar.getSelectedMaxValue().intValue());
        // Appending start to "00:00:" only matches because start is two digits; after the drag
        // both labels follow the selection, and 80 s reads 00:01:20.
        assertEquals("00:00:" + start, text(R.id.tvLeft));
        assertEquals("00:01:20", text(R.id.tvRight));
        // Releasing the thumb seeks the video to the new start, in milliseconds.
        assertEquals(start * 1000, videoView.getCurrentPosition());

        // Seeking past the selected end and advancing the clock one second lets the screen's
        // periodic check send playback back to the start.
        videoView.seekTo(80000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(start * 1000, videoView.getCurrentPosition());

        // After destroy the same seek stays at 80000, showing the looping check no longer runs
        // once the activity is gone.
        controller.pause().stop().destroy();
        videoView.seekTo(80000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(80000, videoView.getCurrentPosition());
    }

    @Test
    public void mergeWritesTheVideoWithTheAudioAndOpensThePreview() throws Exception {
        // A 2 s sine tone as WAV and a 2 s 64x48 test pattern at 10 fps.
        File tone = media("tone.wav", "sine=duration=2");
        File video = media("clip.mp4", "testsrc=duration=2:size=64x48:rate=10");
        pickAudio(tone);
        pick(100, video);
        // With both files picked, the upload-video button takes the reverseVideo text and its next
        // click starts the merge.
        assertEquals(main.getString(R.string.reverseVideo), text(R.id.uploadVideo));
        File folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name));

        main.findViewById(R.id.uploadVideo).performClick();
        waitForFfmpeg();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MERGE_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String merged = preview.getStringExtra("filepath");
        assertEquals(new File(folder, "merge_video.mp4").getPath(), merged);
        // The expected video codec is read from the input rather than written out; the merged file
        // keeps it and adds an AAC audio stream, listed video first.
        assertEquals(probe(video.getPath(), "codec_name") + ",video\naac,audio", probe(merged, "codec_name,codec_type"));

        // A second merge does not overwrite the first: the name gains the suffix 1.
        main.findViewById(R.id.uploadVideo).performClick();
        waitForFfmpeg();
        assertEquals(new File(folder, "merge_video1.mp4").getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("filepath"));
    }

    @Test
    public void aVideoFromDownloadsPickedBeforeTheAudioIsMerged() throws Exception {
        File video = media("clip.mp4", "testsrc=duration=2:size=64x48:rate=10");
        // The document id "raw:" plus the file path has to be resolved back to that path; here the
        // video comes before the audio, the reverse of the test above.
        main.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(downloadsDocument("raw:" + video.getPath())));
        pickAudio(media("tone.wav", "sine=duration=2"));
        assertEquals(main.getString(R.string.reverseVideo), text(R.id.uploadVideo));

        main.findViewById(R.id.uploadVideo).performClick();
        waitForFfmpeg();
        assertEquals(MERGE_PreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mergeSaysSoWhenAFileHasNoPathOrFfmpegFails() throws Exception {
        File video = media("clip.mp4", "testsrc=duration=1:size=64x48:rate=10");
        // A provider without the "_data" column, as an app that shares through FileProvider is.
        // FileProvider keeps the first external storage folder it sees; Robolectric makes one a test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The cache is cleared just before this call so the FileProvider Uri maps to this test's
        // storage folder.
        pickAudio(FileProvider.getUriForFile(main, "com.cloud.independently.MergeAudioAndVideo.provider", new File(Environment.getExternalStorageDirectory(), "tone.wav")));
        pick(100, video);
        main.findViewById(R.id.uploadVideo).performClick();
        // Only the looper is idled, no wait for ffmpeg, since the toast is expected as soon as the
        // click handler sees the unreadable file.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot read the selected file", ShadowToast.getTextOfLatestToast());

        // The clip was made from testsrc alone and has no audio stream; used as the audio track,
        // the test expects ffmpeg to fail.
        pickAudio(video);
        main.findViewById(R.id.uploadVideo).performClick();
        waitForFfmpeg();
        assertEquals("Processing failed", ShadowToast.getTextOfLatestToast());
        // On failure no preview screen is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void extractAudioWritesStereoMp3sIntoTheMusicFolder() throws Exception {
        // The clip has a 22050 Hz sine track, which lavfi makes mono, next to the video.
        pick(100, media("clip.mp4", "testsrc=duration=1:size=64x48:rate=10", "sine=duration=1:sample_rate=22050"));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The Music folder is made here, so the test does not depend on the screen creating it.
        music.mkdirs();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Extraction starts from the permission result with code 200, not from a click.
        main.onRequestPermissionsResult(200, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        waitForFfmpeg();
        // The MP3 is written at 44100 Hz stereo although the source was 22050 Hz mono, so the
        // output is resampled.
        assertEquals("mp3,44100,2", probe(new File(music, "extract_audio.mp3").getPath(), "codec_name,sample_rate,channels"));

        main.onRequestPermissionsResult(200, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        waitForFfmpeg();
        // A second extraction writes a new file with the suffix 1 and leaves the first in place.
        assertTrue(new File(music, "extract_audio1.mp3").length() > 0);
    }

    @Test
    public void withoutFfmpegTheScreenSaysNotSupportedAndOkClosesIt() {
        // The property points at a file that does not exist; it is set before the activity is
        // created and cleared in finally, so other tests in the same JVM keep the real ffmpeg.
        System.setProperty("ffmpeg.binary", new File(tmp.getRoot(), "no-ffmpeg").getPath());
        try {
            MERGE_MainActivity unsupported = Robolectric.setupActivity(MERGE_MainActivity.class);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The positive button closes the screen itself, not just the dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(unsupported.isFinishing());
        } finally {
            System.clearProperty("ffmpeg.binary");
        }
    }
}
