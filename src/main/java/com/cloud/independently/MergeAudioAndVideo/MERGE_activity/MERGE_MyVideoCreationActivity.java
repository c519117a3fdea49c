/*
 * Shows the merged videos saved in a folder named after the app on external storage as a
 * three-column grid, or an empty-state panel when there are none. onCreate shows a banner ad only
 * when a network is up, then setupViews scans the folder through listVideos and hands the paths to
 * VideoAdapter. Each cell loads a thumbnail with Glide and shows a size and a name cut from the
 * path by extractBetween. Tapping the thumbnail opens the file in a player through a FileProvider
 * URI, and the option button offers Delete and Share. Deleting rescans the folder and installs a
 * new adapter, so the grid is rebuilt from disk rather than edited in place.
 */
package com.cloud.independently.MergeAudioAndVideo.MERGE_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cloud.independently.MergeAudioAndVideo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.PopupActionItem;
import unnamed.PopupActionMenu;

public class MERGE_MyVideoCreationActivity extends AppCompatActivity {

    // The FileProvider declared in the manifest, through which opened and shared videos are read.
    private static final String PROVIDER_AUTHORITY = "com.cloud.independently.MergeAudioAndVideo.provider";

    public RecyclerView videoList;
    public LinearLayout noVideoLayout;

    /**
     * Static, so it outlives the activity; it is set to true whenever a video is opened from the
     * grid, and nothing in this class sets it back to false.
     */
    public static boolean videoOpened = false;

    /**
     * Strip holding the ad container; it is hidden entirely when no network is available.
     */
    public LinearLayout bannerBottom;
    /**
     * Created only by loadBannerAd, so it stays null when the device is offline, which onDestroy
     * checks for.
     */
    public AdView bannerAd;

    // Lists the .mp4 files larger than 1 KB in the given folder of external storage, newest name order reversed
    public static ArrayList<String> listVideos(String folder) {
        ArrayList<String> videoFiles = new ArrayList<>();
        videoFiles.clear();
        // The leading slash in the child name still resolves under the storage root, so folder X
        // gives the directory X directly below external storage.
        File videoDirectory = new File(Environment.getExternalStorageDirectory(), "/" + folder);
        Log.e("#fold", String.valueOf(videoDirectory));
        File[] files = videoDirectory.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // folder yields an empty list rather than an exception.
        if (files != null) {
            for (int x = 0; x < files.length; x++) {
                if (files[x].isFile()) {
                    System.out.println("File " + files[x].getName());
                    // contains matches .mp4 anywhere in the name, not only as the suffix; the size
                    // test is strict, so a 1024-byte file is skipped while a 1025-byte one is
                    // kept.
                    if (files[x].getName().contains(".mp4") && files[x].length() > 1024)
                        videoFiles.add(files[x].getPath());
                } else if (files[x].isDirectory()) {
                    System.out.println("Directory " + files[x].getName());
                }
            }
            // Reverses whatever order listFiles gave; subfolders are only logged and never
            // searched.
            Collections.reverse(videoFiles);
        }
        return videoFiles;
    }

    // Returns the text between strStart and the following strEnd, or null if either is missing
    public static String extractBetween(String this_str, String strStart, String strEnd) {
        String retVal = null;
        Log.e("Tag All Str", this_str + "  " + strStart + " " + strEnd);
        if ((this_str != null) && (strStart != null) && (strEnd != null)) {

            // Start is the first occurrence of strStart and the end search begins just past it;
            // for "/sd/App/clip.mp4" with "App/" and ".mp4", Start is 4, the search starts at 8,
            // End is 12 and the result is "clip".
            int Start = this_str.indexOf(strStart);
            if (Start != -1) {
                int End = this_str.indexOf(strEnd, Start + strStart.length());
                Log.e("TaG End", "");
                Log.e("Log substring end", String.valueOf(this_str.indexOf(strEnd, Start + strStart.length())));
                if (End != -1) {
                    Log.e("Log substring end 4", String.valueOf(this_str.substring(Start + strStart.length(), End)));
                    retVal = this_str.substring(Start + strStart.length(), End);
                }
            }
        }
        return retVal;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.merge_activity_my_video_list);


        bannerBottom = findViewById(R.id.baannnerbottom);
        // The ad is requested only when a network is connected or connecting; otherwise the whole
        // banner strip is removed from the layout.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }


        setupViews();


        // The back control simply closes this screen.
        findViewById(R.id.bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void loadBannerAd() {
        // The placement id comes from the banner_fb string resource, and the new view is added to
        // banner_container before the request is made.
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        // The listener only logs failures with their message and code; the load, click and
        // impression callbacks do nothing.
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

    public void setupViews() {
        noVideoLayout = findViewById(R.id.linNoVideo);
        videoList = findViewById(R.id.lstfavouriteVideo);
        ImageView novideoImage = findViewById(R.id.novideoimg);
        TextView novideoText = findViewById(R.id.novideotext);
        // The folder is scanned here and scanned again for the adapter; an empty result shows the
        // no-video panel instead of the grid.
        if (listVideos(getResources().getString(R.string.app_name)).size() == 0) {
            Log.e("#ff0",getResources().getString(R.string.app_name));
            noVideoLayout.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            videoList.setHasFixedSize(true);
            // Three columns, scrolling vertically, not reversed.
            videoList.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            RecyclerView.Adapter adapter = new VideoAdapter(this, listVideos(getResources().getString(R.string.app_name)));
            videoList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the thumbnail, option button, size and name views of one cell; its own onClick is
     * empty, since the clicks are wired in onCreateViewHolder.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public LinearLayout optionLayout;
        public TextView sizeText, nameText;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ImageView);
            optionLayout = view.findViewById(R.id.option);
            sizeText = view.findViewById(R.id.txtSize);
            nameText = view.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View v) {

        }

    }


    /**
     * Binds each path in videoPaths to a grid cell and attaches the open, delete and share actions
     * to it.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        public Context context;
        public ArrayList<String> videoPaths;
        public PopupActionMenu popupMenu;

        public VideoAdapter(Context vContext, ArrayList<String> Paths) {
            this.context = vContext;
            videoPaths = Paths;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty grid.
            return videoPaths != null ? videoPaths.size() : 0;
        }

        @Override
        public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
            String videoPath = videoPaths.get(i);
            // The display name is the text between "<app name>/" and ".mp4"; when the path lacks
            // either, extractBetween returns null and the name shows as empty.
            String tempText = extractBetween(videoPath, getResources().getString(R.string.app_name) + "/", ".mp4");

            Glide.with(context).load(videoPath).into(videoViewHolder.thumbnail);
            videoViewHolder.sizeText.setVisibility(View.VISIBLE);
            videoViewHolder.nameText.setVisibility(View.VISIBLE);
            // Size in whole kilobytes, truncated; a 5,000,000-byte file gives 4882.
            int curSize = (int) (new File(videoPath).length() / 1024);
            int MB = curSize / 1024;
            // 4882 KB is over 1024, so it shows 4882 / 1024 = 4 as "4MB"; exactly 1,048,576 bytes
            // gives 1024, which is not over the limit, so it shows "1024KB".
            if (curSize > 1024) {
                videoViewHolder.sizeText.setText(MB + "MB");
            } else {
                videoViewHolder.sizeText.setText(curSize + "KB");
            }


            videoViewHolder.nameText.setText(tempText);

        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.merge_adapter_my_video, viewGroup, false);
            final VideoViewHolder videoViewHolder = new VideoViewHolder(view);

            videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the cell's current place in the list
                    // is used, not the one it was created for.
                    int i = videoViewHolder.getAdapterPosition();
                    // The folder is rescanned and indexed by that position, which relies on the
                    // scan returning the same order as the list the adapter shows.
                    String videoPath = listVideos(getResources().getString(R.string.app_name)).get(i);
                    videoOpened = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A player can only read the file through the FileProvider, as Share sends it.
                    intent.setDataAndType(FileProvider.getUriForFile(MERGE_MyVideoCreationActivity.this,
                            PROVIDER_AUTHORITY, new File(videoPath)), "video/*");
                    // Lets the receiving player read the content URI, which it could not open
                    // otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            });


            videoViewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These set the static defaults of PopupActionMenu for every menu built
                    // afterwards.
                    PopupActionMenu.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                    PopupActionMenu.setDefaultTextColor(Color.WHITE);

                    PopupActionItem delete = new PopupActionItem(2, "Delete",
                            R.drawable.merge_delete);
                    PopupActionItem Share = new PopupActionItem(1, "Share", R.drawable.merge_share);
                    Share.setSticky(false);
                    delete.setSticky(false);


                    popupMenu = new PopupActionMenu(getApplicationContext(), 1);
                    popupMenu.setColorRes(R.color.black);
                    popupMenu.setTextColorRes(R.color.white);
                    popupMenu.addActionItems(delete, Share);
                    popupMenu.setHighlightColor(Color.YELLOW);
                    popupMenu.show(view);
                    // The item listener is attached after show, so it is in place before the user
                    // can pick an item.
                    popupMenu.setOnActionItemClickListener(new PopupActionMenu.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(PopupActionItem item) {
                            String msg = item.getTitle();

                            // The branch is chosen by the item's title text, so changing the
                            // "Delete" or "Share" labels above stops the matching branch from
                            // running.
                            if (msg.equals("Delete")) {
                                // Captured before the dialog opens and final, so the confirm
                                // handler uses the position at the time Delete was picked.
                                final int i = videoViewHolder.getAdapterPosition();
                                AlertDialog.Builder fbuilder;
                                fbuilder = new AlertDialog.Builder(MERGE_MyVideoCreationActivity.this);

                                fbuilder.setMessage("Are you sure to delete ?.");
                                fbuilder.setCancelable(true);

                                fbuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The folder is rescanned at confirmation time and
                                                // indexed by the captured position.
                                                String videoPath = listVideos(getResources().getString(R.string.app_name)).get(i);

                                                File file = new File(videoPath);
                                                // Only a file that still exists is deleted; a
                                                // missing one falls through to the refresh.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                // A fresh adapter over a new scan replaces the old
                                                // one, so the removed file disappears and the
                                                // remaining cells renumber.
                                                videoList = findViewById(R.id.lstfavouriteVideo);
                                                RecyclerView.Adapter adapter = new VideoAdapter(MERGE_MyVideoCreationActivity.this, listVideos(getResources().getString(R.string.app_name)));
                                                videoList.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                fbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Choosing No only closes the dialog; no file is touched.
                                        arg0.cancel();
                                    }
                                });

                                fbuilder.create().show();
                            }

                            else if (msg.equals("Share")) {
                                int i = videoViewHolder.getAdapterPosition();
                                // Unlike open and delete, Share reads the path from this adapter's
                                // own list rather than rescanning the folder.
                                Uri uri = FileProvider.getUriForFile(
                                        MERGE_MyVideoCreationActivity.this,
                                        PROVIDER_AUTHORITY,
                                        new File(videoPaths.get(i)));
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // The wildcard type lets the chooser offer any app that accepts a
                                // sent stream.
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Video");
                                intent.putExtra(Intent.EXTRA_TITLE, "Video");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Opens the target app as its own document in the recent-tasks
                                // list instead of inside this task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                // The chooser is titled with the share string and started from the
                                // adapter's context, which is this activity.
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                            }
                        }
                    });
                }
            });
            return videoViewHolder;
        }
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
