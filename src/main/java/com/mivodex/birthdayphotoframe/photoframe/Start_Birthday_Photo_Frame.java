/*
 * Lets the user pick a photo from the gallery or take one with the camera, turns it into a bitmap
 * about 800 pixels wide and hands it to the editor screen through the static selectedBitmap. On
 * Android M and later, each button first checks camera and storage permissions. When any is
 * missing, the system prompt is shown and onRequestPermissionsResult resumes the action recorded
 * in pickSource. When a network is active at creation, the screen also loads a native ad and two
 * banners, fetches a more-apps list into appLinks and appPaths for the grid, and reports the
 * device id on early launches.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Start_Birthday_Photo_Frame extends Activity {
    /**
     * Serves as the SharedPreferences key for the registration counter and as the app_id sent with
     * the device id.
     */
    String appId = "Birthday_Photo_Frame(Mivodex)";
    // URL to get the more-apps JSON
    private static String appListUrl = "http://moreapps.example/More_Apps/more_app_json.php?dirpath=Birthday_Photo_Frame";
    ImageView galleryButton, cameraButton;
    AdView topAdView, bottomAdView;
    FrameLayout topAdContainer, bottomAdContainer;
    Handler handler;
    File currentFile;
    /**
     * Static so the editor can read the chosen photo after startActivity; it holds only the latest
     * choice.
     */
    public static Bitmap selectedBitmap;
    GridView appGrid;
    private ArrayList<String> appLinks;
    private ArrayList<String> appPaths;
    private MoreAppsAdapter adapter;
    public static Animation moreAppsAnimation;
    SharedPreferences prefs;
    int launchCount;
    String androidId;
    /**
     * 0 means gallery and 1 means camera. Each button sets it before any permission prompt, so the
     * result callback knows which action to resume.
     */
    int pickSource;
    LinearLayout backgroundLayout;


    /**
     * Returns true only when camera, read and write storage are all already granted. Otherwise it
     * requests just the missing ones under request code 1 and returns false, leaving the action to
     * onRequestPermissionsResult.
     */
    private boolean requestStoragePermissions() {

        boolean hasPermissions = false;

        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    1);
        } else

            hasPermissions = true;

        //hasPermissions = false ================ No Permission
        //hasPermissions ==== true ================ Has Permission
        return hasPermissions;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only request code 1 is handled. grantResults[0] decides whether the pending action
        // resumes; the capture also needs the camera permission.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pickSource == 0)
                        pickFromGallery();
                    else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)
                        captureFromCamera();

                }

                return;
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class AppListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fresh lists are created on the UI thread before the background step fills them, so
            // each run starts empty.
            appLinks = new ArrayList<String>();
            appPaths = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpFetcher fetcher = new HttpFetcher();

            // Making a request to url and getting response
            String jsonStr = fetcher.fetch(appListUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            // A runtime failure during parsing is swallowed, so the grid still shows whatever
            // entries were added before it.
            try {
                parseAppList(jsonStr);
            } catch (RuntimeException e) {
                // Exception occurred
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            /**
             * Updating parsed JSON data into the GridView
             * */
            createAdapter();

            appGrid.setAdapter(adapter);

            // Nine seconds after the grid is filled, the background resource of backgroundLayout
            // is cleared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundLayout.setBackgroundResource(0);
                }
            }, 9000);

        }
    }


    /**
     * Async task class to send the device id by making HTTP call
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The device id and app id travel as query parameters; the response is ignored.
            String req_url = "http://moreapps.example/GCM/gcm.php?&regID=" + androidId + "&app_id=" + appId;

            // Making a request to url
            new HttpFetcher().fetch(req_url, 1);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // The counter grows only after this task finishes, so it counts registrations rather
            // than launches: 0 runs and becomes 1, which runs again and becomes 2, after which
            // onCreate stops starting the task.
            launchCount = prefs.getInt(appId, 0) + 1;
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(appId, launchCount);
            ed.apply();
        }
    }

    /**
     * Adds one link and one path per element of the "Apps" array directly to appLinks and
     * appPaths, keeping the two lists index-aligned. A null input adds nothing.
     */
    private ArrayList<HashMap<String, String>> parseAppList(String json) {
        JSONArray apps;
        ArrayList<HashMap<String, String>> appList = null;
        if (json != null) {
            try {
                appList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(json);
                // Getting JSON Array node
                apps = jsonObj.getJSONArray("Apps");

                // looping through all apps
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject c = apps.getJSONObject(i);

                    // Both keys are read before either list changes. An element missing either key
                    // throws JSONException, which ends the loop and keeps the earlier entries with
                    // both lists the same length.
                    String link = c.getString("Link");
                    String path = c.getString("path");

                    appLinks.add(link);
                    appPaths.add(path);

                    Log.e("pattttttttttt= ", "> " + path);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
                appList = null;
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");

        }
        return appList;
    }


    public void createAdapter() {
        adapter = new MoreAppsAdapter(Start_Birthday_Photo_Frame.this, appLinks, appPaths);
    }

    /**
     * Stores bit in the static field before the editor starts, which shows it from onCreate. One
     * second later it also sets that bitmap into the editor's collageView, once there is one.
     */
    void openEditor(Bitmap bit) {
        selectedBitmap = bit;
        Intent it = new Intent(Start_Birthday_Photo_Frame.this, Birtday_Photo_Frame_Editor.class);
        startActivity(it);
        // A slow editor may not have created its static collageView within the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Birtday_Photo_Frame_Editor.collageView != null)
                    Birtday_Photo_Frame_Editor.collageView.setImageBitmap(selectedBitmap);
            }
        }, 1000);
    }

    /**
     * Shows the top container and adds a smart banner there, centred horizontally at wrap-content
     * size, with its unit id taken from the banner_id string. Its listener posts message 121 to
     * handler once an ad loads. loadBottomAd does the same with banner_id2 and the bottom
     * container.
     */
    void loadTopAd(FrameLayout frame) {
        topAdContainer.setVisibility(View.VISIBLE);
        topAdView = new AdView(this);
        topAdView.setAdUnitId(Start_Birthday_Photo_Frame.this.getResources().getString(R.string.banner_id));
        topAdView.setAdSize(AdSize.SMART_BANNER);
        topAdView.setAdListener(new BannerAdListener(Start_Birthday_Photo_Frame.this, handler));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        frame.addView(topAdView, params);
        // The ad is requested after the view is attached to the frame.
        topAdView.loadAd(new AdRequest.Builder().build());
        System.out.println("admob called");
    }

    void loadBottomAd(FrameLayout frame) {
        bottomAdContainer.setVisibility(View.VISIBLE);
        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(Start_Birthday_Photo_Frame.this.getResources().getString(R.string.banner_id2));
        bottomAdView.setAdSize(AdSize.SMART_BANNER);
        bottomAdView.setAdListener(new BannerAdListener(Start_Birthday_Photo_Frame.this, handler));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

        frame.addView(bottomAdView, params);
        bottomAdView.loadAd(new AdRequest.Builder().build());
        System.out.println("admob called");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection still in progress counts as available.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 222 sends the picked image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), 222);
    }

    void captureFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to temp.jpg at the root of external storage, shared through
        // the FileProvider authority. Request code 111 routes the result to the branch that reads
        // that same file back.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(Start_Birthday_Photo_Frame.this, "com.mivodex.birthdayphotoframe.photoframe.provider", new File(Environment.getExternalStorageDirectory(),
                        "temp.jpg")));
        startActivityForResult(cameraIntent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 111) {

                // Scans the external storage root for temp.jpg. If it is absent, currentFile stays
                // the directory, decoding yields null, and the exception raised by getWidth is
                // caught below, so no editor opens.
                currentFile = new File(Environment.getExternalStorageDirectory().toString());
                try{
                    for (File temp : currentFile.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            currentFile = temp;
                            break;
                        }
                    }

                    ExifInterface exif;


                    int orientation = ExifInterface.ORIENTATION_NORMAL;
                    int rotate = 0;
                    try {
                        exif = new ExifInterface(currentFile.getAbsolutePath());
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // Only the three plain rotations are mapped; normal, mirrored or
                        // unreadable orientations leave rotate at 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bitmap = BitmapFactory.decodeFile(currentFile.getAbsolutePath());
                    // Scales to exactly 800 wide and keeps the aspect ratio: a 4000 by 3000 photo
                    // gives a ratio of 0.2 and a size of 800 by 600.
                    double ratio = 800.0 / bitmap.getWidth();
                    int height = (int) (bitmap.getHeight() * ratio);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 800, height, true);
                    Matrix m = new Matrix();
                    m.postRotate(rotate);
                    // Rotation comes after scaling, so a 90-degree photo ends up 600 by 800. The
                    // result stays in bitmap, which onDestroy recycles.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

                    openEditor(bitmap);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            } else if (requestCode == 222) {

                Uri selectedImage = data.getData();


                try {
                    // Errors while resolving the path or starting the load are caught below and
                    // leave the screen unchanged.
                    currentFile = FileUtils.getPathFromUri(Start_Birthday_Photo_Frame.this, selectedImage);
                    // Glide decodes the file in the background for an 800 by 800 target, then
                    // calls onResourceReady on the main thread, which passes the bitmap to the
                    // editor.
                    Glide.with(Start_Birthday_Photo_Frame.this)
                            .load(currentFile)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(800, 800) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    openEditor(resource);
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();


                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the activity here. It shows a title-less
        // dialog whose rate image opens the store page for this package.
        final Dialog dialog = new Dialog(Start_Birthday_Photo_Frame.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog);
        dialog.show();

        ImageView rate = (ImageView) dialog
                .findViewById(R.id.rat_us1);

        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getApplicationContext().getPackageName()));
                startActivity(i);

                dialog.dismiss();

            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView; the full-screen flags hide
        // the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_birthday_photo_frame);

        galleryButton = (ImageView) findViewById(R.id.select_gallery);
        cameraButton = (ImageView) findViewById(R.id.select_camera);
        topAdContainer = (FrameLayout) findViewById(R.id.addbar1);
        bottomAdContainer = (FrameLayout) findViewById(R.id.addbar2);
        appGrid = (GridView) findViewById(R.id.app_grid);
        backgroundLayout = (LinearLayout) findViewById(R.id.frame_back);
        prefs = PreferenceManager.getDefaultSharedPreferences(Start_Birthday_Photo_Frame.this);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        moreAppsAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.more_app);

        NativeExpressAdView nativeAdView = (NativeExpressAdView) this.findViewById(R.id.adView);

        // Ads, the more-apps list and registration start only when a network is active at
        // creation. Offline, the grid stays empty.
        if (isNetworkAvailable()) {
            nativeAdView.loadAd(new AdRequest.Builder().build());
            new AppListTask().execute();


            loadTopAd(topAdContainer);
            loadBottomAd(bottomAdContainer);

            // Registration runs while the stored count is 0 or 1, so at most two completed
            // registrations happen.
            if (prefs.getInt(appId, 0) <= 1) {
                new RegisterTask().execute();
            }

        }

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes appLinks, whose entries AppListTask fills with store
                // ids.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appLinks.get(position)));
                startActivity(intent);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickSource = 0;
                // Below Android M permissions are granted at install, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    pickFromGallery();
                } else {
                    if (requestStoragePermissions()) {

                        pickFromGallery();

                    }
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSource = 1;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    captureFromCamera();
                } else {
                    if (requestStoragePermissions()) {

                        captureFromCamera();
                    }
                }
            }
        });
    }

    /**
     * Holds only the camera result; the gallery path passes Glide's bitmap straight to openEditor.
     */
    Bitmap bitmap;

    @Override
    protected void onDestroy() {

        // With no camera photo, bitmap is null and the resulting exception is caught. Otherwise
        // recycling frees its pixel memory.
        try {
            bitmap.recycle();
            bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();


        super.onDestroy();
    }
}
