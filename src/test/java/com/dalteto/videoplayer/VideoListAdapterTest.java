/*
 * Checks VideoListAdapter rows taken from the list of a started MainActivity. Each row shows name
 * and folder text and a placeholder icon until a background decode puts the frame into the shared
 * ThumbCache and onto the row. Recycled rows keep their own thumbnails, and a tap starts
 * VideoPlayerActivity with the file's URI. Frames come from ShadowMediaMetadataRetriever data
 * registered per path before the activity starts, and the cache is emptied first so rows decode
 * afresh.
 */
package com.dalteto.videoplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static com.dalteto.videoplayer.MainActivityTest.finishBackground;
import static com.dalteto.videoplayer.MainActivityTest.startWithPermission;
import static com.dalteto.videoplayer.MainActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    /** Lets Robolectric's retriever decode a 64x64 frame of a two-second video at its middle. */
    private static Bitmap decodableFrame(File video) {
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // 1000000 µs is 1000 ms, half of the 2000 ms duration set above.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, frame);
        return frame;
    }

    /** Lets the rows that the list lays out itself finish decoding, then empties the cache. */
    private static MainActivity startUncached() throws Exception {
        MainActivity activity = startWithPermission();
        finishBackground();
        // Emptying the cache makes the next getView miss it and decode again, rather than reuse a
        // frame decoded during startup.
        ThumbCache.getInstance().evictAll();
        return activity;
    }

    private static View row(MainActivity activity, String videoAdr, View recycled) {
        ListView listView = (ListView) activity.findViewById(R.id.listView_video);
        VideoListAdapter adapter = (VideoListAdapter) listView.getAdapter();
        // Rows are found by path because the list's order is not fixed.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(videoAdr)) {
                return adapter.getView(i, recycled, listView);
            }
        }
        throw new AssertionError(videoAdr + " is not listed");
    }

    private static Bitmap shownBitmap(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_videoThumb)).getDrawable()).getBitmap();
    }

    @Test
    public void rowShowsNameFolderAndThenTheDecodedThumbnail() throws Exception {
        File video = video("holiday/a.mp4");
        decodableFrame(video);
        MainActivity activity = startUncached();

        View row = row(activity, video.getAbsolutePath(), null);
        assertEquals("a.mp4", ((TextView) row.findViewById(R.id.textView_videoTitle)).getText().toString());
        assertEquals("holiday", ((TextView) row.findViewById(R.id.textView_videoDir)).getText().toString());
        ImageView thumb = (ImageView) row.findViewById(R.id.imageView_videoThumb);
        // Right after getView, before the decode has run, the row shows the video_icon resource.
        assertEquals(R.drawable.video_icon, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        finishBackground();
        Bitmap cached = ThumbCache.getInstance().get(video.getAbsolutePath());
        assertNotNull(cached);
        // The same instance, not a copy, must end up both in the cache and on the row.
        assertSame(cached, shownBitmap(row));
    }

    @Test
    public void recycledRowKeepsItsOwnThumbnail() throws Exception {
        File a = video("a.mp4");
        File b = video("b.mp4");
        decodableFrame(a);
        MainActivity activity = startUncached();
        Bitmap bThumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // b's thumbnail is cached up front, so reusing the row for b shows it at once while a's
        // decode is still pending.
        ThumbCache.getInstance().put(b.getAbsolutePath(), bThumb);

        View row = row(activity, a.getAbsolutePath(), null);
        row(activity, b.getAbsolutePath(), row);
        finishBackground();

        // The row now belongs to b, so a's finished decode must not replace b's thumbnail, yet it
        // still fills the cache for a.
        assertSame(bThumb, shownBitmap(row));
        assertNotNull(ThumbCache.getInstance().get(a.getAbsolutePath()));
    }

    @Test
    public void tappingARowPlaysThatVideo() throws Exception {
        File video = video("a.mp4");
        MainActivity activity = startWithPermission();

        row(activity, video.getAbsolutePath(), null).findViewById(R.id.layout_videoHolder).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
        // The player must get the file: URI of the tapped row's absolute path.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(videoView).getVideoURIString());
        // onCreate already called start(), so the player plays with no other call.
        assertTrue(videoView.isPlaying());
    }
}
