/*
 * Lets the user pick a video and an audio file, previews the video looping over a chosen time
 * range, and merges the two with FFmpeg into a new MP4, then opens a preview screen. Each pick
 * goes through ACTION_GET_CONTENT: request code 100 is the video, which needs a storage permission
 * check on Android M and above, and 200 is the audio. onActivityResult stores each Uri. Once both
 * are stored, it rebinds the upload-video button to the merge listener. Picked Uris are turned
 * into file system paths by getFilePathFromUri before a command is built, because the FFmpeg
 * commands take paths. The mode and outputPath fields carry state from the command builders into
 * the FFmpeg response handler, which decides whether to open the preview and when to dismiss the
 * progress dialog.
 */
package com.cloud.independently.MergeAudioAndVideo.MERGE_activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cloud.independently.MergeAudioAndVideo.R;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MERGE_MainActivity extends AppCompatActivity {
    TextView uploadVideoView, uploadAudioView;
    private Uri videoUri;
    /**
     * Length of the loaded video in whole seconds, set when the VideoView is prepared and used as
     * the range bar's maximum.
     */
    public int videoDuration;
    private TextView rightTimeLabel;
    private TextView leftTimeLabel;
    public CrystalRangeSeekbar rangeSeekBar;
    private int selectedSeconds;
    /**
     * Absolute path of the file the last FFmpeg command writes. It is set before the command
     * starts so that onSuccess can hand it to the preview screen.
     */
    private String outputPath;
    Context appContext;
    private FFmpeg ffmpegRunner;
    private ProgressDialog progressDialog;
    private VideoView videoView;
    /**
     * Selects the FFmpeg handler's behaviour. It is 0 after onCreate and 6 for a merge, and only 6
     * opens the preview on success. Modes 8, 9 and 10 keep the progress dialog open after a
     * command finishes and change its progress text.
     */
    private int mode;
    /**
     * Range-loop task that reposts itself on handler. The field is kept so that a new video or
     * onDestroy can remove it.
     */
    public Runnable seekRunnable;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int savedPosition;
    private RelativeLayout mainLayout;
    /**
     * Created on the thread that builds the activity, the main thread, so the posted range-loop
     * task can touch the VideoView and the range bar.
     */
    private final Handler handler = new Handler();

    /**
     * Lazily created by preparePlayer from the picked audio and released in onDestroy.
     */
    MediaPlayer mediaPlayer = null;
    private Uri audioUri = null;

    AdView adView;
    LinearLayout bannerLayout;

    // Bound to the upload video button once both the video and the audio are picked.
    private final View.OnClickListener mergeListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Mode 6 makes the FFmpeg success callback open the preview with the merged file. Only
            // the video is checked, because this listener is installed only after an audio Uri was
            // stored.
            mode = 6;
            if (videoUri != null) {
                mergeAudioAndVideo();
            } else {
                Snackbar.make(mainLayout, "Please upload a video", 4000).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_activity_main);
        // Starts outside any FFmpeg step, so a success opens nothing until a merge sets mode 6.
        mode = 0;
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Connectivity is checked once, at creation. Without a network the banner area stays
        // hidden and no ad is requested.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        appContext = this;
        uploadVideoView = findViewById(R.id.uploadVideo);
        uploadAudioView = findViewById(R.id.uploadAudio);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        leftTimeLabel = findViewById(R.id.tvLeft);
        rightTimeLabel = findViewById(R.id.tvRight);
        videoView = findViewById(R.id.videoView);
        mainLayout = findViewById(R.id.mainlayout);
        // Not cancelable, so the dialog shown in onStart stays up until onFinish dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Starts loading the FFmpeg binary now, so it is ready by the time the user has picked
        // both files.
        loadFfmpeg();

        uploadVideoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Storage access is a runtime permission from M on, so the picker opens only after
                // checkStoragePermissions has the grants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermissions();
                } else {
                    openVideoPicker();
                }
            }
        });
        uploadAudioView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                // Request code 200 routes the result to the audio branch of onActivityResult.
                startActivityForResult(intent, 200);
            }
        });

    }

    private void mergeAudioAndVideo() {
        // Output goes into a folder named after the app at the root of external storage. The mkdir
        // result is not checked, and it is false when the folder already exists.
        String root = Environment.getExternalStorageDirectory().toString();
        File direct = new File(root + "/" + getString(R.string.app_name));
        direct.mkdir();
        // Both Uris must resolve to file paths. When either cannot be resolved, a toast is shown
        // and no command runs.
        String srcVideo = getFilePathFromUri(appContext, videoUri);
        String audio = getFilePathFromUri(appContext, audioUri);
        if (srcVideo == null || audio == null) {
            Toast.makeText(appContext, "Cannot read the selected file", Toast.LENGTH_SHORT).show();
            return;
        }
        // Takes the first free name: with merge_video.mp4 and merge_video1.mp4 present, the loop
        // stops at merge_video2.mp4, so no earlier output is overwritten.
        File file = new File(direct, "merge_video" + ".mp4");
        int i = 0;
        while (file.exists()) {
            file = new File(direct, "merge_video" + (++i) + ".mp4");
        }
        Log.d("MergeDebug", "startTrim: src: " + srcVideo);
        Log.d("MergeDebug", "startTrim: dest: " + file.getAbsolutePath());
        outputPath = file.getAbsolutePath();
        // Copies the first video stream of input 0 unchanged, re-encodes the first audio stream of
        // input 1 to AAC, and ends at the shorter input. For example, a 60 s video with a 45 s
        // audio gives a 45 s file. -y lets FFmpeg overwrite without asking.
        String[] complexCommand = {"-y", "-i", srcVideo, "-i", audio, "-c:v", "copy", "-c:a", "aac", "-map", "0:v:0", "-map", "1:a:0", "-shortest", outputPath};
        runFfmpegCommand(complexCommand);
    }

    private void runFfmpegCommand(String[] command) {
        try {
            // Runs the command in the background and reports through the handler below. If a
            // command is already running, the exception is caught and this command is not started,
            // so no dialog appears.
            ffmpegRunner.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("#sucess", "SUCCESS with output : " + message);
                    // Only a merge continues to the preview screen. It gets the output path
                    // through the "filepath" extra.
                    if (mode == 6) {
                        Intent intent = new Intent(MERGE_MainActivity.this, MERGE_PreviewActivity.class);
                        intent.putExtra("filepath", outputPath);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFinish() {
                    Log.d("testt", "Finished command : ffmpeg " + command);
                    // Dismisses the dialog that onStart showed, except for modes 8 to 10.
                    if (mode != 8 && mode != 9 && mode != 10) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.d("testt", "Started command : ffmpeg " + command);
                    if (mode == 8) {
                        Log.e("#log", message);
                        // The message is appended to a step label chosen by mode, which keeps the
                        // dialog text changing while FFmpeg writes output.
                        progressDialog.setMessage("progress : splitting video " + message);
                    } else if (mode == 9) {
                        progressDialog.setMessage("progress : reversing splitted videos " + message);
                    } else if (mode == 10) {
                        progressDialog.setMessage("progress : concatenating reversed videos " + message);
                    } else {
                        progressDialog.setMessage("progress : " + message);
                        Log.d("testt", "progress : " + message);
                    }

                }

                @Override
                public void onFailure(String message) {
                    Log.d("testt", "FAILED with output : " + message);
                    // Failure shows a toast only. The dialog is still dismissed in onFinish, and
                    // outputPath keeps the failed target.
                    Toast.makeText(appContext, "Processing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d("testt", "Started command : ffmpeg " + command);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

    private void extractAudio() {
        // Extracted audio goes to the shared public Music directory, not the app folder used by
        // merges.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String sourcePath = getFilePathFromUri(MERGE_MainActivity.this, videoUri);
        if (sourcePath == null) {
            Toast.makeText(appContext, "Cannot read the selected file", Toast.LENGTH_SHORT).show();
            return;
        }
        String fileName = "extract_audio";
        // Same free-name search as the merge: extract_audio.mp3, then extract_audio1.mp3,
        // extract_audio2.mp3 and so on.
        File targetFile = new File(music, fileName + ".mp3");
        int i = 0;
        while (targetFile.exists()) {
            targetFile = new File(music, fileName + (++i) + ".mp3");
        }
        Log.d("testt", "startTrim: src: " + sourcePath);
        Log.d("testt", "startTrim: dest: " + targetFile.getAbsolutePath());
        outputPath = targetFile.getAbsolutePath();
        // -vn drops the video stream. The audio is written as an MP3 at 44,100 Hz, 2 channels and
        // 256 kbit/s.
        String[] complexCommand = {"-y", "-i", sourcePath, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp3", outputPath};
        runFfmpegCommand(complexCommand);
    }

    /**
     * Returns the "_data" column of the first row, or null when the query gives no cursor, no rows
     * or no such column. The cursor is always closed.
     */
    private String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String columnName = "_data";
        try {
            // The projection holds only the _data column, and no sort order is given because only
            // the first row is read.
            cursor = context.getContentResolver().query(contentUri, new String[]{columnName}, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column = cursor.getColumnIndex(columnName);
            return column < 0 ? null : cursor.getString(column);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Equality is tested on the constant, so a Uri with a null authority gives false instead of
     * throwing. The two checks below work the same way.
     */
    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Tries the system document providers first, then plain content Uris through their _data
     * column, then file Uris. Anything else gives null, as does any provider case that does not
     * return a path.
     */
    private String getFilePathFromUri(Context context, Uri uri) {
        // Document Uris exist from KitKat on. Their id shape depends on the provider, so each
        // known authority is decoded on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            Log.e("#gett", String.valueOf(uri));
            if (isExternalStorageDocument(uri)) {
                // An id such as "primary:Movies/clip.mp4" splits into "primary" and
                // "Movies/clip.mp4", giving the external storage root plus "/Movies/clip.mp4". Ids
                // for other volumes skip the return and end in null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id holds the path itself. A numeric id is looked up in the public
                // downloads, and any other id, such as "msf:12", gives null.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                if (!TextUtils.isDigitsOnly(id)) {
                    return null;
                }
                return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "video:1234" selects the video table and looks up the row whose
                // _id is 1234. Only the image, video and audio types pick a table.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String str2 = split2[0];
                Uri uri2 = null;
                if ("image".equals(str2)) {
                    uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(str2)) {
                    uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(str2)) {
                    uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, uri2, "_id=?", new String[]{split2[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Used for a content Uri that is not a document, for example one straight from the
            // media store.
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path.
            return uri.getPath();
        }
        return null;
    }

    /**
     * When both permissions are held, the picker opens at once. Otherwise they are requested with
     * code 100, and onRequestPermissionsResult opens the picker.
     */
    private void checkStoragePermissions() {
        int w = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int r = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (w != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (r != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        String[] permissions = null;
        // With both permissions granted, the list is empty, permissions stays null and the picker
        // opens at once.
        if (!(listPermissionsNeeded.isEmpty())) {
            permissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
        }
        if (permissions == null || permissions.length <= 0) {
            openVideoPicker();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Splits seconds into zero-padded h:m:s. For example, 3725 gives 1 h, remainder 125, 2 min and
     * 5 s, which is "01:02:05". Hours above 99 print with more digits.
     */
    private String formatTime(int seconds) {
        int h = seconds / 3600;
        int remainder = seconds % 3600;
        int m = remainder / 60;
        int s = remainder % 60;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("%02d", h));
        stringBuilder.append(":");
        stringBuilder.append(String.format("%02d", m));
        stringBuilder.append(":");
        stringBuilder.append(String.format("%02d", s));
        return stringBuilder.toString();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false. A network that is still connecting counts as
        // available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void loadFfmpeg() {
        try {
            // Reuses the FFmpeg instance if one is already held and creates it only the first
            // time.
            if (ffmpegRunner == null) {
                Log.d("testt", "ffmpeg : era nulo");
                ffmpegRunner = FFmpeg.getInstance(this);
            }

            // The binary loads asynchronously. A failure, like the unsupported-device exception
            // below, shows a dialog that closes the activity.
            ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("testt", "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() { // ffmpeg is not supported
                    showUnsupportedDialog();

                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            // Any other exception is only logged, and the activity stays usable without a loaded
            // binary.
            Log.d("testt", "EXception no controlada : " + e);
        }


    }

    private void loadBannerAd() {
        // The ad unit id comes from a string resource. The banner is 50 dp high and is added to
        // the banner_container layout.
        String fbAdId = getResources().getString(R.string.banner_fb);
        adView = new AdView(getApplicationContext(), fbAdId, AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // Load errors are logged with their message and code. The other callbacks do
                // nothing.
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
        adView.loadAd();

    }

    private void preparePlayer() {
        try {
            // Runs only while no player exists. After the first audio pick, later picks keep the
            // first player and its source.
            if(mediaPlayer == null) {

                mediaPlayer = new MediaPlayer();
                String urlStr = getFilePathFromUri(this,audioUri);
                /** for internet playing music **/
                if (urlStr != null && urlStr.toLowerCase().startsWith("http://")) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(urlStr);
                } else {
                    /** for playing from URI **/
                    if(audioUri!=null)
                        mediaPlayer.setDataSource(getApplicationContext(), audioUri);
                }
                // Synchronous prepare, which blocks until the source is ready. An IOException from
                // here or from setDataSource is caught and nothing else happens.
                mediaPlayer.prepare();
            }
        } catch (IOException e) {

        }

    }

    /**
     * The dialog cannot be dismissed. Its only button finishes the activity, so the screen is not
     * used without FFmpeg.
     */
    private void showUnsupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MERGE_MainActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Not Supported");
        builder.setMessage("Device Not Supported");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void openVideoPicker() {
       try{
           Intent intent = new Intent();
           intent.setType("video/*");
           intent.setAction(Intent.ACTION_GET_CONTENT);
           // Reuses code 100, the same number as the permission request, but the result comes back
           // through onActivityResult, not onRequestPermissionsResult.
           startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
       }catch (Exception e){}

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The button is switched to start the merge once both the video and the audio are
        // picked, in either order.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The new video starts playing at once. Its duration is read in the prepared listener
            // below.
            videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
            if (videoUri == null) {
                Toast.makeText(appContext, "Please upload a video", Toast.LENGTH_SHORT).show();
            } else if (audioUri == null) {
                Toast.makeText(appContext, "Please upload a Audio", Toast.LENGTH_SHORT).show();
            } else {
                uploadVideoView.setText(R.string.reverseVideo);
                uploadVideoView.setOnClickListener(mergeListener);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Milliseconds are truncated to whole seconds. For example, 95,400 ms gives
                    // 95.
                    videoDuration = mp.getDuration() / 1000;
                    selectedSeconds = mp.getDuration() / 1000;
                    leftTimeLabel.setText(formatTime(0));
                    rightTimeLabel.setText(formatTime(mp.getDuration() / 1000));
                    mp.setLooping(true);
                    // Places the thumbs a fifth in from each end. For 95 s, fifth is 19, so the
                    // start range is 19 to 76 s.
                    int fifth = videoDuration / 5;
                    rangeSeekBar.setMinValue(0);
                    rangeSeekBar.setMaxValue(videoDuration);
                    rangeSeekBar.setMinStartValue(fifth);
                    rangeSeekBar.setMaxStartValue(videoDuration - fifth);
                    rangeSeekBar.apply();
                    rangeSeekBar.apply();
                    rangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                        @Override
                        public void valueChanged(Number minValue, Number maxValue) {
                            // The bar reports seconds as Number values. The video is sought to the
                            // start thumb whichever thumb moved, and seekTo takes milliseconds.
                            int min = Integer.parseInt(String.valueOf(minValue));
                            int max = Integer.parseInt(String.valueOf(maxValue));
                            videoView.seekTo(min * 1000);
                            leftTimeLabel.setText(formatTime(min));
                            rightTimeLabel.setText(formatTime(max));
                        }
                    });
                    rangeSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
                        @Override
                        public void finalValue(Number minValue, Number maxValue) {
                            Log.d("CRS=>", minValue + " : " + maxValue);
                        }
                    });
                    // Once a second, jumps back to the selected start when playback reaches the
                    // selected end, which loops the chosen range. It reposts itself every 1000 ms,
                    // and a new video replaces the previous one's loop.
                    handler.removeCallbacks(seekRunnable);
                    handler.postDelayed(seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // With a range of 19 to 76 s, any position at or past 76,000 ms jumps
                            // back to 19,000 ms. Because the check runs once a second, playback
                            // can pass the end by up to about a second.
                            if (videoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue().intValue() * 1000)
                                videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                            handler.postDelayed(seekRunnable, 1000);
                        }
                    }, 1000);
                }
            });
        }
        // Audio result. If a video is already stored, the button is switched to the merge, as for
        // the video branch in the other order.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            audioUri = data.getData();
            audioUri.getLastPathSegment();
            // Prepares a player for the picked audio. Because of the null check inside, only the
            // first audio pick creates one.
            preparePlayer();
            if (videoUri != null) {
                uploadVideoView.setText(R.string.reverseVideo);
                uploadVideoView.setOnClickListener(mergeListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position in milliseconds so that onResume continues from the same spot.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume savedPosition is still 0, so playback starts from the beginning.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @Override
    public void onDestroy() {
        // The ad view, the range-loop task and the audio player are released here, so that none of
        // them keeps working after the activity is gone.
        if (adView != null) {
            adView.destroy();
        }
        handler.removeCallbacks(seekRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result is checked. It is WRITE_EXTERNAL_STORAGE when both
                // permissions were requested. A denial does nothing, and the picker stays closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoPicker();
                    return;
                }
                return;
            case 200:
                // A grant under code 200 starts the audio extraction. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    extractAudio();
                    return;
                }
                return;
            default:
                return;
        }
    }

}
