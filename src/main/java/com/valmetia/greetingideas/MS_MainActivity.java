/*
 * Base screen of the app: a toolbar with a custom side-menu button, a navigation drawer whose
 * entries start other screens, a content frame, banner and interstitial ads, and a screen-on wake
 * lock. Subclasses such as MS_Favourites reuse it by calling onCreate and replacing the frame's
 * content. On start it checks ad consent, then goToMain loads ads and checks storage permission.
 * Once permission is granted, MS_CopyImage is started on the bundled image names and LoadImages
 * scans the app's folder on external storage for jpg and png files, filling the static arr_lst1
 * that feeds the latest-images grid.
 */
package com.valmetia.greetingideas;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class MS_MainActivity extends AppCompatActivity {

    /**
     * These views are static, and each onCreate overwrites them with the current activity's views.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public FrameLayout frame;
    LinearLayout img_main, layout_latest, layout_favourite, layout_settings, layout_share_app, layout_rate_app, layout_more_app, layout_privacy, layout_outfits, layout_categories;
    RelativeLayout relative;
    public static String[] img_arr;
    public static ActionBarDrawerToggle toggle;
    public static Toolbar toolbar;
    public static TextView tv_toolbar_Title;
    MS_LatestAdapter adapter;
    DisplayMetrics metrics;
    public static File[] arr_files;
    ArrayList<String> filePath = new ArrayList<>();
    String[] list;
    RecyclerView rcv_latest;
    GridLayoutManager manager;
    int ScreenHeight, Screenwidth;
    PowerManager.WakeLock wl;
    InterstitialAd interstitialAd;
    AdView adView;
    public static String DIRECTORY_NAME;
    String folder;
    String imagesFolder;
    MS_RequestPermissionHandler mRequestPermissionHandler;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final int MY_PERMISSIONS_REQUEST_CODE = 123;
    /**
     * Holds absolute paths of the images found by getImageFromSd; the same list object is passed
     * to MS_LatestAdapter, and each scan clears and refills it.
     */
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    private ConsentSDK consentSDK;


    @Override
    protected void onPause() {
        super.onPause();
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FULL_WAKE_LOCK keeps the screen on while the activity is in front; wl is created in
        // onCreate, which runs before onResume.
        wl.acquire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_main);
        // DIRECTORY_NAME gets a leading slash for use as a path piece; folder and imagesFolder
        // together give the scan path folder/imagesFolder under external storage.
        DIRECTORY_NAME = "/" + getResources().getString(R.string.app_name);
        folder = getResources().getString(R.string.app_name);
        imagesFolder = getResources().getString(R.string.images);

        initConsentSDK(this);

        // Only the consent dialog path stores the done flag; when offline or outside the EEA,
        // goToMain runs without it, so this check repeats on the next launch.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (ConsentSDK.isUserLocationWithinEea(MS_MainActivity.this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean userPrefersAdFree) {
                            // Saves the done flag so later launches skip the consent check, then
                            // closes the library's dialog through its static field and continues
                            // to goToMain.
                            setPref();
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }

        } else {
            goToMain();
        }


        // These lookups run after goToMain in the same call; setContentView has already run, so
        // the views exist, and goToMain's own lookup of the banner view works.
        toolbar = findViewById(R.id.toolbar);
        tv_toolbar_Title = findViewById(R.id.tv_toolbar_title);
        frame = findViewById(R.id.content_frame);
        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        img_main = findViewById(R.id.main_image);
        relative = findViewById(R.id.main_layout);
        layout_latest = findViewById(R.id.layout_latest);
        layout_favourite = findViewById(R.id.layout_fav);
        layout_settings = findViewById(R.id.layout_settings);
        layout_share_app = findViewById(R.id.layout_share_app);
        layout_rate_app = findViewById(R.id.layout_rate_app);
        layout_more_app = findViewById(R.id.layout_more_app);
        layout_privacy = findViewById(R.id.layout_privacy);
        try {
            // Lists the file names in the app's Images asset folder; on IOException img_arr keeps
            // its earlier static value, which is null on a first run.
            img_arr = getAssets().list("Images");
        } catch (IOException e) {
            e.printStackTrace();
        }


        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        metrics = getResources().getDisplayMetrics();
        ScreenHeight = metrics.heightPixels;
        Screenwidth = metrics.widthPixels;

        // The theme color is applied to toolbar and drawer, and from API 21 also to the status and
        // navigation bars, whose setters exist only from that level.
        int status_bar_color = MS_ThemeColors.getThemeColor(MS_MainActivity.this);
        toolbar.setBackgroundColor(status_bar_color);
        navigationView.setBackgroundColor(status_bar_color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("sdk", "" + Build.VERSION.SDK_INT);
            getWindow().setNavigationBarColor(status_bar_color);
            getWindow().setStatusBarColor(status_bar_color);
        }

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.cloase_drawer);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        // The toggle's own indicator is turned off so the custom icon below is shown, and the
        // click listener opens the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);

        toolbar.setNavigationIcon(R.drawable.img_side_menu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the interstitial first if it is ready, then open the drawer
                if (interstitialAd.isLoaded()) {

                    // Set before each show, replacing any earlier listener, so the drawer opens
                    // only after the user closes the ad.
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    });

                    interstitialAd.show();


                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        // The drawer leaves one action-bar height of the screen uncovered; on a 1080-pixel screen
        // with a 168-pixel action bar it is 912 pixels wide.
        params.width = Screenwidth - actionBarHeight;

        navigationView.setLayoutParams(params);


        layout_latest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Each drawer entry that opens an in-app screen starts the new activity and
                // finishes this one, so the screen is replaced rather than stacked; Latest
                // restarts this class to reload it.
                Intent intent = new Intent(MS_MainActivity.this, MS_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        layout_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MS_MainActivity.this, MS_Favourites.class);
                startActivity(intent);
                finish();
            }
        });
        layout_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MS_MainActivity.this, MS_Settings.class);
                startActivity(intent);
                finish();
            }
        });
        layout_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text joins the download label, the app name and the store link plus
                // this package name, with tabs between them.
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());

                startActivity(Intent.createChooser(i, getResources().getString(R.string.share_app)));
            }
        });
        layout_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MS_MainActivity.this, getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });
        layout_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(intent);
            }
        });
        layout_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MS_MainActivity.this, MS_WebActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Latest is the default content; subclasses clear frame after this and inflate their own
        // layout.
        getLayoutInflater().inflate(R.layout.ms_activity_latest, frame);
        tv_toolbar_Title.setText(R.string.latest);
        rcv_latest = findViewById(R.id.rcv_latest);

    }

    public boolean isStoragePermissionGranted() {
        // From API 23 write access must be granted at run time; when granted, copying and scanning
        // start at once, otherwise a request with code 1 is made and onRequestPermissionsResult
        // continues the work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permission", "Permission is granted");
                new MS_CopyImage(MS_MainActivity.this, img_arr).execute();
                new LoadImages().execute();
                return true;
            } else {

                Log.v("permission", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("permission", "Permission is granted");
            new MS_CopyImage(MS_MainActivity.this, img_arr).execute();
            new LoadImages().execute();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and the request code is not, so a grant from any
        // request starts the copy and the scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            new MS_CopyImage(MS_MainActivity.this, img_arr).execute();
            new LoadImages().execute();
        }
    }

    /**
     * Runs the folder scan off the main thread, then builds the grid adapter on the main thread.
     */
    public class LoadImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so a task started during onCreate finishes
            // only after onCreate has looked up rcv_latest; the null check skips the grid when
            // that view was not found.
            if (rcv_latest != null) {
                adapter = new MS_LatestAdapter(MS_MainActivity.this, arr_lst1);
                rcv_latest.setAdapter(adapter);
                manager = new GridLayoutManager(MS_MainActivity.this, 2);
                rcv_latest.setLayoutManager(manager);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Keeps the toggle's drawer state in step after rotation or other handled changes;
        // onPostCreate does the same once the drawer's saved state is restored.
        toggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    private void handleButtonClicked() {
        this.mRequestPermissionHandler.requestPermission(MS_MainActivity.this, this.permissions, MY_PERMISSIONS_REQUEST_CODE, new MS_RequestPermissionHandler.RequestPermissionListener() {
            public void onSuccess() {
                new MS_CopyImage(MS_MainActivity.this, MS_MainActivity.img_arr).execute();
                new LoadImages().execute();
            }

            public void onFailed() {
            }
        });
    }


    private void getImageFromSd() {
        // The path is external storage root, then folder, then imagesFolder; the list is cleared
        // first so repeated scans do not duplicate entries, and it stays empty when the folder is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + imagesFolder);
        Log.e("file", "" + file.getAbsolutePath());
        arr_lst1.clear();
        if (file.isDirectory()) {
            arr_files = file.listFiles();
            // Sorting by name while ignoring case gives a stable order whatever the file system
            // returns, e.g. apple.png, Banana.jpg, cherry.png.
            Arrays.sort(arr_files, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
            for (int i = 0; i < arr_files.length; i++) {
                String fileName = arr_files[i].getName();
                // Skip entries without an extension
                if (fileName.lastIndexOf(".") < 0) {
                    continue;
                }
                // The extension runs from the last dot and is lower-cased: Card.PNG gives .png and
                // is kept, photo.jpeg gives .jpeg and is skipped, and a.b.jpg gives .jpg and is
                // kept.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                extension = extension.toLowerCase();

                Log.e("extension", "" + extension);
                if (extension.equals(".jpg") || extension.equals(".png")) {
                    arr_lst1.add(arr_files[i].getAbsolutePath());
                }

            }
        }

    }


    @Override
    public void onBackPressed() {
        // After the default back handling, the drawer is closed, the home screen is brought up in
        // a new task, and this activity is finished.
        super.onBackPressed();
        drawerLayout.closeDrawers();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();

    }

    private void loadInterstitial() {
        // Create ad request.
        interstitialAd = new InterstitialAd(this);
        // A new interstitial is made on each goToMain, using the ad unit string resource and a
        // request built by ConsentSDK.
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")     //Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) //Add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id)) //Add your admob publisher id
                .build();
    }

    /**
     * The order is interstitial, then banner, then the permission check, which starts copying and
     * scanning if access is already granted.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner();
        isStoragePermissionGranted();
    }

    void setPref() {
        // setPref and isConsentDone share the consentpreff file and the isDone key; the flag
        // defaults to false, so a fresh install is asked again.
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean("isDone", true);
        prefEditor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return nInfo != null && nInfo.isConnected();
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // Needs the adView in ms_activity_main, so it only works after setContentView.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }


}
