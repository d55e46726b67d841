/*
 * Full-screen viewer for one favourite image, opened with its path and its index in
 * MS_Favourites.fav_img_path. Next and previous buttons move through that list, and a floating
 * menu offers save, wallpaper, share and a favourite toggle. imagePath is the current image:
 * getBundle sets it, the next and previous buttons replace it along with MS_Util.filepath, and
 * every action reads it. On each image change the favourites table in MS_DATABASE is checked to
 * choose the heart icon. A full wake lock is held from onResume to onPause, and leaving through
 * back clears the app cache directory and reopens MS_Favourites.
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
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MS_Fav_Images extends AppCompatActivity {

    ImageView img_back;
    FloatingActionButton btn_prev, btn_next, fab, fab_share, fab_wallpaper, fab_fav, fab_save;
    /**
     * True while the floating action menu is expanded. animateFAB reads and flips it.
     */
    Boolean isFabOpen = false;
    Bundle bundle;
    Animation fab_open, fab_close, rotate_forward, rotate_backward;
    ImageView img_view;
    Toolbar toolbar;
    MS_DATABASE obj_db;
    int themecolor;
    /**
     * Favourite paths copied from the database, reloaded whenever the icon or the toggle needs the
     * current state.
     */
    ArrayList<String> fav_lst = new ArrayList<String>();

    Bitmap bmp_image;
    String imagePath, assetPath;
    File imgDir, newDir;
    File filename;
    String root;
    /**
     * Index of the shown image in MS_Favourites.fav_img_path. The next and previous handlers keep
     * it inside that list's bounds.
     */
    int position = 0;
    PowerManager.WakeLock wl;

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing a wake lock that is not held throws, so the release happens only when isHeld
        // is true.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume so the screen stays on while the image is viewed; onPause
        // releases it.
        wl.acquire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_view_image);

        themecolor = MS_ThemeColors.getThemeColor(this);

        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        img_view = findViewById(R.id.img_view);
        btn_prev = findViewById(R.id.btn_prev);
        btn_next = findViewById(R.id.btn_next);
        fab = findViewById(R.id.fab);
        fab_share = findViewById(R.id.fab_share);
        fab_wallpaper = findViewById(R.id.fab_wallpaper);
        fab_fav = findViewById(R.id.fab_fav);
        fab_save = findViewById(R.id.fab_save);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness. The lock is only created here and is
        // first acquired in onResume, which runs after onCreate.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

        // The navigation buttons start visible. animateFAB hides them while the action menu is
        // open and shows them again when it closes.
        btn_next.setVisibility(View.VISIBLE);
        btn_prev.setVisibility(View.VISIBLE);

        root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root, getResources().getString(R.string.app_name));
        imgDir = new File(newDir,
                getResources().getString(R.string.images));

        try {
            newDir.mkdirs();
            imgDir.mkdirs();
        } catch (Exception ex) {
        }

        changeThemeColor(themecolor);

        // getBundle sets imagePath, and getFavouriteList reads it to pick the heart icon, so
        // this order matters.
        getBundle();
        loadAnimation();
        getFavouriteList();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index. With three favourites, position 2 is last and a further
                // tap does nothing. MS_Util.filepath is updated as well, so opening the activity
                // again without extras returns to this image.
                if (position < MS_Favourites.fav_img_path.size() - 1) {
                    position++;
                    imagePath = MS_Favourites.fav_img_path.get(position);
                    MS_Util.filepath = imagePath;
                    getFavouriteList();
                    Glide.with(MS_Fav_Images.this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_view);
                }
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0. As with next, the icon is refreshed before the new image
                // loads.
                if (position > 0) {
                    position--;
                    imagePath = MS_Favourites.fav_img_path.get(position);
                    MS_Util.filepath = imagePath;
                    getFavouriteList();
                    Glide.with(MS_Fav_Images.this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_view);
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cache directory before returning to the favourites list.
                trimCache(getApplicationContext());
                Intent i = new Intent(MS_Fav_Images.this, MS_Favourites.class);
                startActivity(i);
                finish();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFAB();
            }
        });

        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_save.setVisibility(View.VISIBLE);
                System.gc();
                // Reads the current file from disk so saveImage can write it back as a quality-90
                // JPEG. If decodeFile cannot read the file it returns null, and saveImage then
                // reports failure.
                bmp_image = BitmapFactory.decodeFile(imagePath);
                saveImage(bmp_image, imagePath);
            }
        });

        fab_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_wallpaper.setVisibility(View.VISIBLE);

                Intent i = new Intent(MS_Fav_Images.this, MS_Wallpaper.class);
                // The wallpaper screen receives the current path under the "path" key.
                i.putExtra("path", imagePath);
                startActivity(i);
            }
        });

        fab_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_fav.setVisibility(View.VISIBLE);

                fav_lst.clear();
                // The toggle uses the database state at the moment of the tap, not the icon shown.
                // A path found there is removed and gets the empty heart; otherwise it is inserted
                // and gets the filled heart.
                fav_lst = obj_db.getAllRecords();

                if (fav_lst.contains(imagePath)) {
                    obj_db.deleteRecord(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unfav);
                    fab_fav.setImageBitmap(bitmap);
                } else {
                    obj_db.insertRecord(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav);
                    fab_fav.setImageBitmap(bitmap);
                }
            }
        });

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_share.setVisibility(View.VISIBLE);
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File newFile = new File(imagePath);
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app. If the file lies outside that provider's
                    // configured paths, getUriForFile throws and the failure toast is shown.
                    Uri contentUri = FileProvider.getUriForFile(MS_Fav_Images.this, getPackageName() + ".provider", newFile);

                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // The text joins the download phrase, the app name and the link prefix with
                    // tabs, and ends with the package name.
                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            getResources().getString(R.string.download)
                                    + "\t"
                                    + getResources().getString(R.string.app_name)
                                    + "\t"
                                    + getResources().getString(
                                    R.string.share_app_link)
                                    + getPackageName());
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_image)));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getFavouriteList() {
        // A new helper is built on each call. getAllRecords opens the database itself and closes
        // it afterwards.
        obj_db = new MS_DATABASE(this, MS_DATABASE.DB_NAME, null, MS_DATABASE.DATABASE_VERSION);
        fav_lst = obj_db.getAllRecords();

        // With no extras imagePath can be null. contains(null) is then false and the unfav icon
        // is shown.
        if (fav_lst.contains(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fav);
            fab_fav.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unfav);
            fab_fav.setImageBitmap(bitmap);
        }
    }

    /**
     * Loads the four animations that animateFAB plays to open and close the menu.
     */
    private void loadAnimation() {
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_backward);
    }

    private void getBundle() {
        // With extras, the path and position come from the intent. Without them, the last
        // MS_Util.filepath is reused and position keeps its default of 0. An exception here is
        // swallowed and the image is simply not loaded.
        bundle = getIntent().getExtras();

        try {
            if (bundle != null) {
                imagePath = bundle.getString("img_path");
                MS_Util.filepath = imagePath;

                // getInt returns 0 when the "position" extra is missing.
                position = bundle.getInt("position");
                Glide.with(this).load(MS_Util.filepath).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_view);
            } else {
                imagePath = MS_Util.filepath;
                Glide.with(this).load(MS_Util.filepath).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_view);
            }
        } catch (Exception ex) {
        }
    }

    private void changeThemeColor(int themecolor) {
        toolbar.setBackgroundColor(themecolor);
        // Every floating button and both navigation buttons are tinted with the same theme colour
        // as the toolbar.
        fab.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        fab_save.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        fab_fav.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        fab_wallpaper.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        fab_share.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        btn_next.setBackgroundTintList(ColorStateList.valueOf(themecolor));
        btn_prev.setBackgroundTintList(ColorStateList.valueOf(themecolor));

        // The navigation bar and status bar colour setters exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(themecolor);
            getWindow().setStatusBarColor(themecolor);
        }
    }


    /**
     * Overwrites the file at path with a quality-90 JPEG of bm. The toast names the app folder,
     * not the file's own path. When bm is null or the JPEG cannot be written, the file stays as it
     * was and the user is told.
     */
    protected void saveImage(Bitmap bm, String path) {

        // This local root hides the field of the same name. The folders are made again here only
        // so that the success toast can name newDir.
        String root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root, getResources().getString(R.string.app_name));
        imgDir = new File(newDir,
                getResources().getString(R.string.images));

        try {
            newDir.mkdirs();
            imgDir.mkdirs();
        } catch (Exception ex) {
        }

        File tmpFile = null;
        try {
            filename = new File(path);
            // The JPEG is written beside the old file, which it replaces only once complete.
            tmpFile = new File(filename.getPath() + ".tmp");
            Log.e("s", "" + filename.toString());

            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
            try {
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                    throw new IOException("JPEG not written");
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            if (filename.exists()) {
                // The old file is deleted before the rename, because File.renameTo's behaviour
                // when the target already exists differs between platforms.
                filename.delete();
            }
            if (!tmpFile.renameTo(filename)) {
                throw new IOException("JPEG not moved to " + filename);
            }

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_succ) + newDir, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Removes any partial temp file so a failed save leaves no .tmp file behind.
            if (tmpFile != null) {
                tmpFile.delete();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the rename succeeds, since every failure path returns earlier, so the
        // media scanner only sees a completed file.
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(filename)));
    }

    /**
     * Each call switches the menu state. Opening hides the navigation buttons, turns the main
     * button to 45 degrees, animates the four actions in and makes them clickable; closing
     * reverses each step. Before Honeycomb setRotation is unavailable, so a RotateAnimation with
     * fillAfter holds the final angle instead.
     */
    public void animateFAB() {
        if (isFabOpen == false) {
            btn_prev.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Log.e("sdk2", "" + Build.VERSION.SDK_INT);
                RotateAnimation animation = new RotateAnimation(0, 45);
                animation.setDuration(100);
                animation.setFillAfter(true);
                fab.startAnimation(animation);
            } else {
                Log.e("sdk3", "" + Build.VERSION.SDK_INT);
                fab.setRotation(45);
            }
            fab_share.startAnimation(fab_open);
            fab_wallpaper.startAnimation(fab_open);
            fab_fav.startAnimation(fab_open);
            fab_save.startAnimation(fab_open);
            // The actions take taps only while the menu is open. Closing sets them back to not
            // clickable after they animate out.
            fab_share.setClickable(true);
            fab_wallpaper.setClickable(true);
            fab_fav.setClickable(true);
            fab_save.setClickable(true);
            isFabOpen = true;
        } else {
            btn_prev.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Log.e("sdk", "" + Build.VERSION.SDK_INT);
                RotateAnimation animation = new RotateAnimation(45, 0);
                animation.setDuration(100);
                animation.setFillAfter(true);
                fab.startAnimation(animation);
            } else {
                Log.e("sdk1", "" + Build.VERSION.SDK_INT);
                fab.setRotation(0);
            }
            fab_share.startAnimation(fab_close);
            fab_wallpaper.startAnimation(fab_close);
            fab_fav.startAnimation(fab_close);
            fab_save.startAnimation(fab_close);
            fab_share.setClickable(false);
            fab_wallpaper.setClickable(false);
            fab_fav.setClickable(false);
            fab_save.setClickable(false);
            isFabOpen = false;
        }
    }

    /**
     * Deletes the app's cache directory and everything inside it, and swallows any exception.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                boolean delete = deleteDir(dir);
                Log.e("delte", "" + delete);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, so for cache/a/b.jpg it removes b.jpg, then a, then cache itself. It
     * stops at the first child that cannot be deleted and returns false, leaving the remaining
     * entries in place. A plain file goes straight to delete.
     */
    public static boolean deleteDir(File dir) {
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
        // super finishes this activity. The favourites screen is then started with CLEAR_TOP,
        // which removes any activities stacked above an existing MS_Favourites instance.
        super.onBackPressed();
        trimCache(getApplicationContext());
        Intent intent = new Intent(MS_Fav_Images.this, MS_Favourites.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
