/*
 * Binds video file paths to list rows that show the file name, its folder name and a thumbnail,
 * and opens the tapped video in VideoPlayerActivity. getView reuses recycled views and shows a
 * ThumbCache hit at once. On a miss it decodes the thumbnail off the UI thread and caches it for
 * later binds. The constructor's context must be a MainActivity, because it is cast to one and
 * used to post thumbnail results back to the UI thread.
 */
package com.dalteto.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held as given; positions passed to getView and getItem index straight into it.
     */
    private List<String> videoFileList;
    private MainActivity activity;

    public VideoListAdapter(Context context, List<String> videoFileList) {
        this.inflater = LayoutInflater.from(context);
        this.videoFileList = videoFileList;
        this.activity = (MainActivity) context;
    }

    @Override
    public int getCount() {
        return videoFileList.size();
    }

    @Override
    public String getItem(int i) {
        return videoFileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ImageView imageViewThumb;
        final String videoAdr = getItem(i);

        if (view == null) {
            view = inflater.inflate(R.layout.layout_video_preview, null);
        }
        TextView textViewTitle = (TextView) view.findViewById(R.id.textView_videoTitle);
        TextView textViewDir = (TextView) view.findViewById(R.id.textView_videoDir);
        imageViewThumb = (ImageView) view.findViewById(R.id.imageView_videoThumb);
        imageViewThumb.setImageResource(R.drawable.video_icon);
        // The tag is set to this row's path before any thumbnail work starts, so a decode still
        // running for a path this view showed earlier finds a different tag.
        imageViewThumb.setTag(videoAdr);
        Bitmap bMap = ThumbCache.getInstance().get(videoAdr);

        if (bMap != null) {
            imageViewThumb.setImageBitmap(bMap);
        } else {
            imageViewThumb.setImageResource(R.drawable.video_icon);
            // A cache miss decodes on a background thread and publishes on the UI thread, but only
            // while the ImageView's tag shows that the row was not recycled for another file.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoAdr, MediaStore.Video.Thumbnails.MICRO_KIND);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean sameFile = videoAdr.equals(imageViewThumb.getTag());
                            if (bMap != null) {
                                if (sameFile) {
                                    imageViewThumb.setImageBitmap(bMap);
                                }
                                // The thumbnail is cached even when the row has moved on, so the
                                // next bind of that path is served from the cache.
                                ThumbCache.getInstance().put(videoAdr, bMap);
                            } else if (sameFile) {
                                imageViewThumb.setImageResource(R.drawable.video_icon);
                            }
                        }
                    });
                }
            });
        }

        File vFile = new File(videoAdr);
        textViewTitle.setText(vFile.getName());
        // Each path comes from a directory walk and so has a parent directory, whose name is shown
        // as the folder.
        textViewDir.setText(vFile.getParentFile().getName());

        LinearLayout linearLayoutVideoHolder = (LinearLayout) view.findViewById(R.id.layout_videoHolder);
        // The listener is replaced on every bind, so a recycled row opens the file it currently
        // shows.
        linearLayoutVideoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo(view.getContext(),videoAdr);
            }
        });
        return view;
    }

    /**
     * Sends the file URI as a string under the "_key_uri" extra, so the receiving activity finds
     * it under that key.
     */
    private void openVideo(Context context,String videoUri){
        Uri uri = Uri.fromFile(new File(videoUri));
        String videoUriStr = uri.toString();
        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
        videoIntent.putExtra("_key_uri", videoUriStr);
        context.startActivity(videoIntent);
    }
}
