/*
 * Tests the saved-videos screen against real files placed in the "Merge Audio And Video" folder on
 * Robolectric's external storage. video() makes empty files of an exact byte size with setLength,
 * so filtering and size text can be checked without real content. Each test writes its files first
 * and then opens a fresh activity, since the list is filled when the screen starts. choose() works
 * a row's popup menu through Robolectric's record of the latest popup window, and the tests then
 * read the dialogs or intents that follow.
 */
package com.cloud.independently.MergeAudioAndVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.independently.MergeAudioAndVideo.MERGE_activity.MERGE_MyVideoCreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private File folder;

    @Before
    public void setUp() {
        // The folder name must match the one the screen lists; mkdirs lets video() write even when
        // it does not exist yet.
        folder = new File(Environment.getExternalStorageDirectory(), "Merge Audio And Video");
        folder.mkdirs();
        // FileProvider keeps the first external storage folder it sees; Robolectric makes one a test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private File video(String name, long bytes) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly that many bytes; only its size and name matter
            // here.
            out.setLength(bytes);
        }
        return file;
    }

    /**
     * setupActivity takes the activity through create, start and resume, so its list is already
     * built from the files present at that moment.
     */
    private static Activity open() {
        return Robolectric.setupActivity(MERGE_MyVideoCreationActivity.class);
    }

    private static View item(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.lstfavouriteVideo);
        // Every use expects exactly one row, so the helper fails at once if the filter lets more
        // or fewer files through.
        assertEquals(1, list.getAdapter().getItemCount());
        // The holder exists because setup has already laid out the list.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens the item's popup and clicks its row with the given title. */
    private static void choose(View item, String title) {
        item.findViewById(R.id.option).performClick();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text matches is clicked, and each popup row is assumed to be a
            // TextView.
            if (((TextView) rows.getChildAt(i)).getText().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void listsMp4sOverOneKilobyteWithNameAndSizeOrSaysThereAreNone() throws Exception {
        Activity empty = open();
        // With no files, the "no video" view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linNoVideo).getVisibility());
        empty.findViewById(R.id.bk).performClick();
        assertTrue(empty.isFinishing());

        // tiny.mp4 of exactly 1024 bytes is left out, so only files over one kilobyte count;
        // notes.txt is left out for not being an mp4.
        video("tiny.mp4", 1024);
        video("notes.txt", 4096);
        video("big.mp4", 3 * 1024 * 1024 - 1);
        View item = item(open());
        assertEquals("big", ((TextView) item.findViewById(R.id.txtName)).getText().toString());
        // 3 MB minus one byte is 3145727 bytes, 2.99 MB, which shows as "2MB": the size is rounded
        // down and the name loses its ".mp4".
        assertEquals("2MB", ((TextView) item.findViewById(R.id.txtSize)).getText().toString());

        new File(folder, "big.mp4").delete();
        video("clip.mp4", 1024 * 1024);
        // Exactly 1048576 bytes shows as 1048576 / 1024 = "1024KB", not "1MB".
        assertEquals("1024KB", ((TextView) item(open()).findViewById(R.id.txtSize)).getText().toString());
    }

    @Test
    public void tappingAThumbnailOpensTheVideo() throws Exception {
        File clip = video("clip.mp4", 4096);
        Activity screen = open();
        item(screen).findViewById(R.id.ImageView).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The viewer gets a content Uri from the app's FileProvider authority, not a file path.
        assertEquals(FileProvider.getUriForFile(screen, "com.cloud.independently.MergeAudioAndVideo.provider", clip), view.getData());
        // Masking the flags checks that the read grant is set whatever other flags come with it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void deleteAsksFirstAndYesDeletesTheFile() throws Exception {
        File clip = video("clip.mp4", 4096);
        Activity screen = open();
        choose(item(screen), "Delete");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete ?.", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog and leaves the file.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(clip.exists());

        choose(item(screen), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted after the yes click, which removes the file and the row.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.lstfavouriteVideo)).getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        video("clip.mp4", 4096);
        Activity screen = open();
        choose(item(screen), "Share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared video goes out as a content Uri of the app's own provider, not as a file Uri.
        assertEquals("content", stream.getScheme());
        assertEquals("com.cloud.independently.MergeAudioAndVideo.provider", stream.getAuthority());
    }
}
