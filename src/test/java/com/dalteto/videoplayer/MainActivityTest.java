/*
 * Checks MainActivity under Robolectric in three cases: it lists only video files once its
 * background scan ends, without storage access it asks and lists only after a grant, and a
 * rationale dialog leaves the request to its positive button. Its static helpers create empty
 * files under the shadow external storage directory, start the activity with access granted and
 * wait for AsyncTask work; Launcher and VideoListAdapterTest reuse them. Each test creates its
 * files before starting the activity, so the scan finds them.
 */
package com.dalteto.videoplayer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** Waits for the tasks queued on AsyncTask's serial executor, then runs what they posted. */
    static void finishBackground() throws Exception {
        // The empty task runs only after every task queued ahead of it on the serial executor has
        // finished, so its completion marks theirs; get throws TimeoutException after 10 seconds.
        FutureTask<Void> queued = new FutureTask<>(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(10, TimeUnit.SECONDS);
        // Results the tasks posted to the main thread, such as onPostExecute, run only when the
        // main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File video(String path) throws Exception {
        // Files are left empty, so only their names and folders can decide what gets listed;
        // createNewFile leaves an existing file as it is.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    static MainActivity startWithPermission() throws Exception {
        // Granting before the activity is built lets it scan at once instead of requesting access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackground();
        return activity;
    }

    private static ListAdapter list(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.listView_video)).getAdapter();
    }

    @Test
    public void startsAndListsOnlyVideosOnceTheScanIsDone() throws Exception {
        String mp4 = video("clips/a.MP4").getAbsolutePath();
        String webm = video("c.webm").getAbsolutePath();
        video("notes.txt");
        video("clips/noext");

        MainActivity activity = startWithPermission();

        assertNotNull(activity.getSupportActionBar());
        // InterstitialAd.show() logs under this tag, so startup is expected to have shown an
        // interstitial.
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_main).getVisibility());
        ListAdapter adapter = list(activity);
        // Of the four files only a.MP4 and c.webm count: the extension check ignores case, and
        // notes.txt and the file with no extension are skipped. Row order is not fixed, hence the
        // sets.
        assertEquals(2, adapter.getCount());
        assertEquals(new HashSet<>(Arrays.asList(mp4, webm)),
                new HashSet<>(Arrays.asList(adapter.getItem(0), adapter.getItem(1))));
    }

    @Test
    public void withoutPermissionAsksAndListsOnlyAfterAGrant() throws Exception {
        video("a.mp4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackground();
        assertNull(list(activity));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // An empty result array, as when the request is cancelled, must not start a scan.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        finishBackground();
        assertNull(list(activity));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        finishBackground();
        assertEquals(1, list(activity).getCount());
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        // With a rationale due, the activity shows a dialog instead of requesting at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }
}
