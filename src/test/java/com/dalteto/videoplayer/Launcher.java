/*
 * Drives MainActivity by hand through the same permission flow a user would. It lets the activity
 * request storage access, answers with a grant and waits for the scan through
 * MainActivityTest.finishBackground. It then reads rows straight from the adapter and, when asked,
 * follows a tap into VideoPlayerActivity.
 */
package com.dalteto.videoplayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric on the folder given as -Dfolder, grants its storage request and
 * prints its rows as "position: title (folder)". With -Drow=position it taps that row and prints
 * what the player plays. It asserts nothing: run it only with -Dtest=Launcher, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Without -Dfolder, getProperty returns null and Paths.get throws NullPointerException
        // before any activity starts.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("folder")));
        // Nothing is granted beforehand, so the activity is expected to request access; had it
        // asked for nothing, request below would be null.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Granting in the shadow application does not notify the activity, so the result is
        // delivered as the system would, with a single PERMISSION_GRANTED entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivityTest.finishBackground();

        ListView listView = (ListView) activity.findViewById(R.id.listView_video);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, listView);
            System.out.println(i + ": " + ((TextView) row.findViewById(R.id.textView_videoTitle)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.textView_videoDir)).getText() + ")");
        }

        String position = System.getProperty("row");
        if (position != null) {
            // A value that is not an integer makes parseInt throw NumberFormatException.
            adapter.getView(Integer.parseInt(position), null, listView).findViewById(R.id.layout_videoHolder).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
            VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
            System.out.println("playing " + shadowOf(videoView).getVideoURIString());
        }
    }
}
