/*
 * Shows one image full-screen, steps through the shared list MS_MainActivity.arr_lst1 with
 * previous and next, and offers a floating menu for share, set as wallpaper, favourite and save.
 * onCreate takes the starting path and index from the launching intent, or from MS_Util.filepath
 * when there are no extras, applies the theme colour and then wires the click handlers. Each step
 * keeps imagePath, MS_Util.filepath and the favourite icon in step with each other. Opening the
 * menu, share, favourite and save first show an interstitial ad if one is loaded and run when it
 * closes, otherwise at once. A wake lock keeps the screen on while the activity is resumed, and
 * leaving clears the app cache and returns to MS_MainActivity.
 */
package com.valmetia.greetingideas;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MS_Cat_View_Image extends AppCompatActivity {
    LinearLayout layout_fab;
    Bitmap bmp_image;
    /**
     * Whether the floating menu is expanded; animateFAB reads it to choose between opening and
     * closing and then flips it.
     */
    Boolean isFabOpen = false;
    Animation fab_open,fab_close,rotate_forward,rotate_backward;

    /**
     * Created and loaded once in onCreate. Each handler checks isLoaded and replaces the listener
     * before showing, so only the action tapped last runs when the ad closes.
     */
    InterstitialAd interstitialAd;
    FloatingActionButton fav_main, btn_next, btn_prev, share, wallpaper, fav, save;
    ImageView img_back, img_view;
    Toolbar toolbar;
    Bundle bundle;
    /**
     * Path of the image on screen; share, save, favourite and wallpaper all act on this value at
     * the moment they run.
     */
    String imagePath, assetPath;
    File newDir;
    File imgDir, filename;
    /**
     * Index of imagePath in MS_MainActivity.arr_lst1. The next and previous handlers only move it
     * within 0 to size-1, and it stays 0 when the activity starts without extras.
     */
    int position;
    String root;
    MS_DATABASE obj_db;
    /**
     * Snapshot of every favourite path in the database, reloaded from obj_db before each
     * membership check rather than kept up to date.
     */
    ArrayList<String> fav_arr_lst = new ArrayList<>();
    int screenheight, themecolor;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
     * only while this activity is in front.
     */
    PowerManager.WakeLock wl;
    DisplayMetrics metrics;

    @Override
    protected void onPause() {
        super.onPause();
        // isHeld is checked because releasing a reference-counted wake lock that is not held
        // throws.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wl is never null here because onCreate, which creates it, always runs before onResume.
        wl.acquire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_view_image);
        // Loading begins first so that an ad may be ready by the time the user taps a button.
        loadInterstitial();
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        themecolor = MS_ThemeColors.getThemeColor(MS_Cat_View_Image.this);
        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        img_view = findViewById(R.id.img_view);
        btn_next = findViewById(R.id.btn_next);
        btn_prev = findViewById(R.id.btn_prev);
        fav_main = findViewById(R.id.fab);
        share = findViewById(R.id.fab_share);
        wallpaper = findViewById(R.id.fab_wallpaper);
        fav = findViewById(R.id.fab_fav);
        save = findViewById(R.id.fab_save);


        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness; the lock is only created here and
        // not yet acquired.
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        btn_next.setVisibility(View.VISIBLE);
        btn_prev.setVisibility(View.VISIBLE);

        // Builds <external storage>/<app_name>/<images>. mkdirs reports failure by returning
        // false, which is ignored, and saveImage repeats the same creation.
        root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root, getResources().getString(R.string.app_name));
        imgDir = new File(newDir, getResources().getString(R.string.images));
        try {
            newDir.mkdirs();
            imgDir.mkdirs();
        } catch (Exception e) {
        }
        // Must come after the findViewById calls above, because it tints those views.
        changeThemeColor(themecolor);

        // Sets imagePath and position and starts loading the first image; getFavDataFromDB below
        // depends on both.
        getBundle();
        // The animations must be loaded before animateFAB can be called from the menu button.
        loadAnimation();

        // This needs imagePath from getBundle so the favourite icon matches the image being
        // shown.
        getFavDataFromDB();

        btn_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing at index 0; otherwise steps back, so from position 3 it shows
                // arr_lst1.get(2). MS_Util.filepath is updated too, so a relaunch without extras
                // reopens this image.
                if(position > 0){
                    position = position - 1;
                    imagePath = MS_MainActivity.arr_lst1.get(position);
                    MS_Util.filepath = imagePath;
                    getFavDataFromDB();
                    // DiskCacheStrategy.NONE makes Glide read the file itself on each load instead
                    // of keeping a disk-cached copy.
                    Glide.with(MS_Cat_View_Image.this)
                            .load(imagePath)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(img_view);
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Bounded by size-1: with 5 images the button does nothing once position reaches
                // 4.
                if(position < MS_MainActivity.arr_lst1.size()-1){
                    position = position + 1;
                    imagePath = MS_MainActivity.arr_lst1.get(position);
                    MS_Util.filepath = imagePath;
                    getFavDataFromDB();
                    Glide.with(MS_Cat_View_Image.this)
                            .load(imagePath)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(img_view);
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cache is cleared before returning to the main screen, the same steps
                // onBackPressed takes.
                trimCache(getApplicationContext());
                Intent intent = new Intent(MS_Cat_View_Image.this,
                        MS_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        fav_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With an ad ready, the menu toggles only after the ad is dismissed; without one
                // it toggles at once.
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            animateFAB();
                        }
                    });
                    interstitialAd.show();
                }else{
                    animateFAB();
                }

            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            save.setVisibility(View.VISIBLE);
                            // Asks for a collection before decoding the full-size bitmap.
                            System.gc();
                            // decodeFile returns null for an unreadable path; saveImage then fails
                            // inside its try and shows the save_fail message.
                            bmp_image = BitmapFactory.decodeFile(imagePath);
                            // imagePath is both source and target, so the image file is rewritten
                            // in place as JPEG.
                            saveImage(bmp_image, imagePath);
                        }
                    });
                    interstitialAd.show();
                }else{
                    save.setVisibility(View.VISIBLE);
                    System.gc();
                    bmp_image = BitmapFactory.decodeFile(imagePath);
                    saveImage(bmp_image, imagePath);
                }

            }
        });

        wallpaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wallpaper.setVisibility(View.VISIBLE);
                // Wallpaper skips the ad and hands the current path to MS_Wallpaper under the
                // "path" extra.
                Intent intent = new Intent(MS_Cat_View_Image.this, MS_Wallpaper.class);
                intent.putExtra("path", imagePath);
                startActivity(intent);
            }
        });

        fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Toggles membership: reloads all favourites, deletes the path if
                            // present or inserts it if not, and swaps the icon to match. It relies
                            // on obj_db, which getFavDataFromDB has already set.
                            fav.setVisibility(View.VISIBLE);
                            fav_arr_lst = obj_db.getAllRecords();
                            if (fav_arr_lst.contains(imagePath)) {
                                obj_db.deleteRecord(imagePath);
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unfav);
                                fav.setImageBitmap(bitmap);

                            } else {
                                obj_db.insertRecord(imagePath);
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav);
                                fav.setImageBitmap(bitmap);
                            }
                        }
                    });
                    interstitialAd.show();
                }else{
                    // Same favourite toggle as the ad branch above, run straight away.
                    fav.setVisibility(View.VISIBLE);
                    fav_arr_lst = obj_db.getAllRecords();
                    if (fav_arr_lst.contains(imagePath)) {
                        obj_db.deleteRecord(imagePath);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unfav);
                        fav.setImageBitmap(bitmap);

                    } else {
                        obj_db.insertRecord(imagePath);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav);
                        fav.setImageBitmap(bitmap);
                    }
                }


            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            share.setVisibility(View.VISIBLE);
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                File file = new File(imagePath);
                                // The authority must match a provider declared as package name
                                // plus ".provider". A path outside that provider's configured
                                // roots throws, and the catch then tells the user.
                                Uri photoUri = FileProvider.getUriForFile(MS_Cat_View_Image.this, getPackageName() + ".provider", file);
                                Log.e("uri", "" + photoUri);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                // share_app_link is joined directly to the package name with no
                                // separator, so the text ends in a link built from that name.
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name)
                                        + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());

                                // The chooser lets the user pick the receiving app each time, even
                                // when a default is set.
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_image)));
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    interstitialAd.show();
                }else{
                    share.setVisibility(View.VISIBLE);
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(imagePath);
                        // Same share flow as the ad-closed branch, including the FileProvider
                        // authority rule.
                        Uri photoUri = FileProvider.getUriForFile(MS_Cat_View_Image.this, getPackageName() + ".provider", file);
                        Log.e("uri", "" + photoUri);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name)
                                + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());

                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_image)));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * INVISIBLE hides the four menu actions but keeps their space in the layout.
     */
    public void hideActionButtons() {
        share.setVisibility(View.INVISIBLE);
        fav.setVisibility(View.INVISIBLE);
        wallpaper.setVisibility(View.INVISIBLE);
        save.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates a new MS_DATABASE helper on every call and stores it in obj_db, which the favourite
     * handler then reuses. onCreate calls this before any click can reach the favourite button.
     */
    private void getFavDataFromDB() {
        obj_db = new MS_DATABASE(this, MS_DATABASE.DB_NAME, null, MS_DATABASE.DATABASE_VERSION);
        fav_arr_lst = obj_db.getAllRecords();
        // Icon follows membership of the current imagePath: the fav drawable if it is stored,
        // unfav otherwise.
        if (fav_arr_lst.contains(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav);
            fav.setImageBitmap(bitmap);

        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unfav);
            fav.setImageBitmap(bitmap);
        }
    }

    private void loadAnimation() {
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
    }

    private void getBundle() {
        // Reads the launching extras; any exception in loading the file is swallowed, leaving the
        // view empty.
        bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                imagePath = bundle.getString("img_path");
                // getInt returns 0 when "position" is absent, so a missing index starts at the
                // list's first entry.
                position = bundle.getInt("position");
                MS_Util.filepath = imagePath;
                // If "img_path" is missing, imagePath is null and the File constructor throws
                // NullPointerException, which the catch below absorbs.
                File imgFile = new File(imagePath);
                assetPath = imgFile.getAbsolutePath();
                Glide.with(MS_Cat_View_Image.this)
                        .load(imgFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_view);
            } else {
                // Without extras, the last image shown, MS_Util.filepath, is shown and acted on.
                imagePath = MS_Util.filepath;
                File imgFile = new File(imagePath);
                assetPath = imgFile.getAbsolutePath();
                Glide.with(MS_Cat_View_Image.this)
                        .load(imgFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(img_view);
            }
        } catch (Exception e) {
        }
    }

    /* Method To Change Theme Color */
    private void changeThemeColor(int themeColor) {
        // Gives the toolbar and every floating button the same colour.
        toolbar.setBackgroundColor(themeColor);
        fav_main.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        save.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        fav.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        wallpaper.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        share.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        btn_next.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        btn_prev.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        // Window bar colours can only be set from Lollipop on; older devices keep their default
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(themeColor);
            getWindow().setStatusBarColor(themeColor);
        }
    }

    // Method To Save Image To Device
    protected void saveImage(Bitmap rb, String fileName) {

        // Recreates the app folders, as onCreate does, in case they were removed while the screen
        // was open.
        String root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root, getResources().getString(R.string.app_name));
        imgDir = new File(newDir, getResources().getString(R.string.images));

        try {
            newDir.mkdirs();
            imgDir.mkdirs();
        } catch (Exception e) {
        }
        // The output goes to fileName itself: a JPEG at quality 90 is written beside it first and
        // replaces the source file only once complete, so a failed save leaves the source in place.
        File tmpFile = null;
        try {
            filename = new File(fileName);
            // For /x/a.png the temp file is /x/a.png.tmp, beside the target so the rename stays in
            // one directory. The name keeps its extension although the content becomes JPEG.
            tmpFile = new File(filename.getPath() + ".tmp");

            Log.e("s", "" + filename.toString());

            FileOutputStream out = new FileOutputStream(tmpFile);
            try {
                // compress signals failure by returning false; turning that into an exception
                // sends it to the catch, which removes the temp file.
                if (!rb.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("JPEG not written");
                }
                out.flush();
            } finally {
                // Closed in finally, so the stream is released even when compress fails.
                out.close();
            }

            // What File.renameTo does when the target already exists depends on the platform, so
            // the old file is removed first.
            if (filename.exists()) {
                filename.delete();
            }
            if (!tmpFile.renameTo(filename)) {
                throw new IOException("JPEG not moved to " + filename);
            }

            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.save_succ) + newDir,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // tmpFile is null only if the failure came before its path was built; otherwise the
            // partial file is removed.
            if (tmpFile != null) {
                tmpFile.delete();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // The media scan is asked for only after a successful write.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(filename)));

    }

    /**
     * Toggles the menu. Opening hides previous and next, turns the main button by 45 degrees,
     * plays fab_open on the four actions and makes them clickable; closing reverses each of these
     * steps.
     */
    public void animateFAB() {
        if (isFabOpen == false) {
            btn_prev.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            // View.setRotation only exists from Honeycomb on, so older devices use a
            // RotateAnimation with fill-after to hold the angle for 100 ms and after.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Log.e("sdk2",""+ Build.VERSION.SDK_INT);
                RotateAnimation rotate = new RotateAnimation(0.0f, 45.0f);
                rotate.setDuration(100);
                rotate.setFillAfter(true);

                fav_main.startAnimation(rotate);
            } else {
                Log.e("sdk3",""+ Build.VERSION.SDK_INT);
                fav_main.setRotation(45.0f);
            }
            share.startAnimation(fab_open);
            wallpaper.startAnimation(fab_open);
            fav.startAnimation(fab_open);
            save.startAnimation(fab_open);

            // Only the clickable state changes; the animation decides whether the actions are
            // seen.
            share.setClickable(true);
            wallpaper.setClickable(true);
            fav.setClickable(true);
            save.setClickable(true);

            isFabOpen = true;
        } else {
            btn_prev.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Log.e("sdk",""+ Build.VERSION.SDK_INT);
                RotateAnimation rotate = new RotateAnimation(45.0f, 0.0f);
                rotate.setDuration(100);
                rotate.setFillAfter(true);

                fav_main.startAnimation(rotate);
            } else {
                Log.e("sdk1",""+ Build.VERSION.SDK_INT);
                fav_main.setRotation(0.0f);
            }
            share.startAnimation(fab_close);
            wallpaper.startAnimation(fab_close);
            fav.startAnimation(fab_close);
            save.startAnimation(fab_close);

            // Closed actions stop taking taps, so hidden buttons cannot be triggered.
            share.setClickable(false);
            wallpaper.setClickable(false);
            fav.setClickable(false);
            save.setClickable(false);

            isFabOpen = false;
        }
    }

    /**
     * Deletes the app's cache directory, the directory itself included. Any exception is
     * swallowed, so cleanup never stops the screen from closing.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                boolean deleted = deleteDir(dir);
                Log.e("delte", "" + deleted);
            }

        } catch (Exception e) {
        }
    }

    // Recursively deletes a file or directory with all its contents
    public static boolean deleteDir(File dir) {
        // Works depth-first: each child is deleted before its parent. The first child that cannot
        // be deleted ends the walk with false and leaves the rest; a plain file skips the loop and
        // is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            Log.e("childen", "" + children.length);
            Log.e("dir", "" + dir.toString());
            for (int i = 0; i < children.length; i++) {

                Log.e("file", "" + children[i]);

                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MS_MainActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance comes forward and the activities above
        // it are cleared.
        super.onBackPressed();
        trimCache(getApplicationContext());
        Intent intent = new Intent(this, MS_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }



    private void loadInterstitial() {
        // The ad unit comes from the fullscreen_id resource, and the request is built by
        // ConsentSDK.getAdRequest.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

}
