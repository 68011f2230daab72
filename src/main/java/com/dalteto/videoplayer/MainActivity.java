/*
 * Scans device storage for video files and lists them, while loading a banner ad and an
 * interstitial ad on start. onCreate binds the views and starts the ads. It then either lists
 * videos at once or, on Android 6.0 and later without read-storage permission, asks for it and
 * leaves onRequestPermissionsResult to start the listing. Listing runs VideoListRetriever: its
 * worker thread walks the primary storage root and possibly one secondary card through getAllMedia
 * and findVideos, keeping paths that pass isVideoCompatible, and the UI thread then hands those
 * paths to VideoListAdapter.
 */
package com.dalteto.videoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity{
    private boolean hasStoragePermission = false;
    /**
     * Request code that ties the prompts in hasPermissions to the check in
     * onRequestPermissionsResult; both sides must use the same value.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 5;
    private static final String TAG = "MainActivity";
    /**
     * Absolute paths of found videos; written on the scan's worker thread and read on the UI
     * thread in onPostExecute once the scan has finished.
     */
    private List<String> videoAdrList;
    private InterstitialAd mInterstitialAd;
    private ListView videoListView;
    private ProgressBar progressBarMain;

    /**
     * Pipe-separated lowercase extensions; isVideoCompatible splits on the pipe, so adding a
     * format means appending "|ext".
     */
    private static final String SUPPORTED_FORMATS = "mp4|3gp|mkv|webm";
    private static final int NOT_FOUND = -1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request made here asks for a single
        // permission; a denial leaves the list without an adapter.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
                listAvailableVideos();
            }
        }
    }

    /**
     * Returns true only when reading storage is already allowed; a false result means a request
     * was issued, directly or through the rationale dialog's positive button, and the listing will
     * start from onRequestPermissionsResult instead of onCreate.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Cancelling the rationale dialog makes no request, so the list stays empty until
                // the activity is created again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("Camera Permission Necessary");
                    builder.setMessage("Camera permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are looked up before any scan starts because VideoListRetriever uses them in its
        // pre- and post-execute callbacks.
        videoListView = (ListView) findViewById(R.id.listView_video);
        progressBarMain = (ProgressBar)findViewById(R.id.progressBar_main);

        MobileAds.initialize(this,getString(R.string.ca_app_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        // Prepare an interstitial ad that is shown as soon as it has loaded
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is attached right after loadAd and calls show on every successful load.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
        // When permission is missing this call only starts the request, and the scan begins from
        // the permission callback.
        if (hasPermissions()) {
            listAvailableVideos();
        }
    }

    private void listAvailableVideos(){
        VideoListRetriever videoListRetriever = new VideoListRetriever();
        videoListRetriever.execute();
    }

    @SuppressLint("StaticFieldLeak")
    class VideoListRetriever extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarMain.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            videoAdrList = getAllMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBarMain.setVisibility(View.GONE);

            // A new adapter is built after each scan, so a repeated scan replaces the list rather
            // than adding to it.
            VideoListAdapter videoListAdapter = new VideoListAdapter(MainActivity.this,videoAdrList);
            videoListView.setAdapter(videoListAdapter);
        }
    }

    /**
     * Runs on the scan's worker thread; an exception is logged and the paths collected before it
     * are still returned, so the result is never null.
     */
    public List<String> getAllMedia() {
        ArrayList<String> videoItemList = new ArrayList<>();
        try{
            String mainSdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String subSdCard = getExternalSDCardDir();

            File rootFile1 = new File(mainSdCard);
            findVideos(rootFile1,videoItemList);

            // The secondary root is scanned only when its path string differs from the primary
            // one, which keeps the same tree from being walked twice.
            if(subSdCard != null){
                if(!subSdCard.equals(mainSdCard)){
                    File rootFile2 = new File(subSdCard);
                    findVideos(rootFile2,videoItemList);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return videoItemList;
    }

    @Nullable
    private String getExternalSDCardDir(){
        String sdCardDir = null;
        try {
            sdCardDir = System.getenv("SECONDARY_STORAGE");
            if(sdCardDir == null || sdCardDir.length() == 0){
                sdCardDir = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }
            if(sdCardDir!=null && (sdCardDir.length() != 0)){
                Log.d(TAG,"SDCard : "+sdCardDir);
                return sdCardDir;
            }

            File legacyDir = new File("/storage/");
            File list[] = legacyDir.listFiles();
            for(File f : list){
                if(!f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())){
                    if(f.isDirectory() && f.canRead()){
                        sdCardDir = f.getAbsolutePath();
                    }
                }
            }

            Log.d(TAG,"SDCard : "+sdCardDir);
        }catch (Exception e){
            e.printStackTrace();
            sdCardDir = null;
        }
        return sdCardDir;
    }

    /**
     * Depth-first walk that appends matching paths to list in listing order; an exception is
     * logged and ends the walk of that directory only, keeping entries already added.
     */
    void findVideos(File sdCardDir, List<String> list){
        try {
            for(File f : sdCardDir.listFiles()){
                if(f.isDirectory()){
                    findVideos(f,list);
                }else{
                    if(isVideoCompatible(f.getAbsolutePath())){
                        list.add(f.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the text after the last dot of the whole path and compares it case-insensitively with
     * SUPPORTED_FORMATS; "/sdcard/Movies/clip.MP4" gives "MP4", then "mp4", which matches, while a
     * path with no dot gives an empty extension and fails.
     */
    private boolean isVideoCompatible(String adr){
        int separatorIndex = adr.lastIndexOf(".");
        String fileExt = "";
        if(separatorIndex!=NOT_FOUND){
            fileExt = adr.substring(separatorIndex+1);
        }
        Log.d(TAG,"File ext : "+fileExt);
        return Arrays.asList(SUPPORTED_FORMATS.split("\\|")).contains(fileExt.toLowerCase());
    }
}
