/*
 * Shows an image file passed in the "path" extra inside a crop view and sets the cropped region as
 * the device wallpaper. onCreate reads the screen metrics, tints the bars and button through
 * setThemeColor, then getBundle decodes the file into setBMP and hands it to the crop view. The
 * set button reads the current crop and gives it to WallpaperManager, reporting success or failure
 * with a toast. A full wake lock is held from onResume to onPause.
 */
package com.valmetia.greetingideas;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;

public class MS_Wallpaper extends AppCompatActivity{
    ImageView img_over, img_back;
    WallpaperManager wall_manager;
    Bitmap bmp;
    CropImageView crop_image;
    Button btn_set_wall;
    AdView adView;

    /**
     * themecolor comes from MS_ThemeColors; the screen sizes are in pixels, taken from the display
     * metrics in onCreate.
     */
    int themecolor, screenwidth, screenheight;
    DisplayMetrics metrics;
    Toolbar toolbar;
    /**
     * The full decoded source image, null when no path was passed or the file did not decode.
     */
    Bitmap setBMP;
    String path;
    Bundle bundle;
    PowerManager.WakeLock wl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_walllpaper);

        themecolor = MS_ThemeColors.getThemeColor(MS_Wallpaper.this);
        toolbar = findViewById(R.id.toolbar);

        img_over = findViewById(R.id.img_over) ;
        crop_image = findViewById(R.id.crop_image);
        btn_set_wall = findViewById(R.id.btn_set_wall);
        img_back = findViewById(R.id.img_back);

        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNjfdhotDimScreen");

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Both calls depend on the views found above, so they must stay after the findViewById
        // lines.
        setThemeColor();
        getBundle();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed here only calls super, so the icon behaves exactly like the
                // hardware back key.
                onBackPressed();
            }
        });

        btn_set_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bmp = crop_image.getCroppedImage();
                // Nothing is shown when the path is missing or does not decode, so there is no
                // crop to set.
                if (bmp == null) {
                    Toast.makeText(MS_Wallpaper.this, getResources().getString(R.string.wall_set_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Logs the cropped size at error level under the "bitmap" tag.
                Log.e("bitmap",bmp.getWidth()+"");
                Log.e("bitmap",bmp.getHeight()+"");



                // A failure from setBitmap is logged and told to the user instead of the success toast.
                try {
                    wall_manager = WallpaperManager.getInstance(MS_Wallpaper.this);
                    wall_manager.setBitmap(bmp);
                    Toast.makeText(MS_Wallpaper.this,getResources().getString(R.string.wall_set_succ),100).show();
                } catch (Exception e) {
                    Log.e("exception",e.toString());
                    Toast.makeText(MS_Wallpaper.this, getResources().getString(R.string.wall_set_fail), Toast.LENGTH_SHORT).show();
                }

                wall_manager.getWallpaperInfo();
            }
        });
    }

    private void getBundle() {
        // With no extras or no "path" entry, setBMP stays null and the crop view stays empty.
        bundle = getIntent().getExtras();
        if(bundle!=null) {
            path = bundle.getString("path");
            if(path!=null) {
                // Only a hint to the runtime to free memory before decoding a possibly large
                // image.
                System.gc();
                // BitmapFactory.decodeFile returns null when the file is missing or is not a
                // decodable image.
                setBMP = BitmapFactory.decodeFile(path);
                crop_image.setImageBitmap(setBMP);
            }
        }
    }

    private void setThemeColor() {
        toolbar.setBackgroundColor(themecolor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(themecolor);
            getWindow().setStatusBarColor(themecolor);
        }
        // The set button gets the theme color as its background, unlike the settings screen, which
        // uses it for text color.
        btn_set_wall.setBackgroundColor(themecolor);
    }

    // Scales setBMP to fit inside the wall_bg template while keeping its aspect ratio.
    public Bitmap bitmapResize() {
        // Only the template's pixel size is used, as the box to fit into.
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.wall_bg);
        int imgwidth = template.getWidth();
        int imgheight = template.getHeight();

        // setBMP must be non-null here, which means getBundle must have decoded an image.
        int width = setBMP.getWidth();
        int height = setBMP.getHeight();

        Log.e("imgwidth", width + "");
        Log.e("imgheight", height + "");

        int newWidth;
        int newHeight;

        // Wide or square images are fitted to the template width first. With a 600x800 template, a
        // 1200x900 image gives newHeight 900*600/1200 = 450, which fits, so the result is 600x450.
        if (width >= height) {
            newHeight = (height * imgwidth) / width;
            // At full width the image is too tall, so it is fitted to the height instead. With an
            // 800x600 template, a 1000x1000 image gives newHeight 800, which is over 600, so
            // newWidth = 800*600/800 = 600 and the result is 600x600.
            if (newHeight > imgheight) {
                newWidth = (imgwidth * imgheight) / newHeight;
                newHeight = imgheight;
            } else {
                newWidth = imgwidth;
            }
        } else {
            // Tall images are fitted to the template height first. With a 600x800 template, a
            // 900x1800 image gives newWidth 900*800/1800 = 400, which fits, so the result is
            // 400x800. Integer division drops any fraction.
            newWidth = (width * imgheight) / height;
            if (newWidth > imgwidth) {
                newHeight = (imgheight * imgwidth) / newWidth;
                newWidth = imgwidth;
            } else {
                newHeight = imgheight;
            }
        }

        Log.e("newwidth", newWidth + "");
        Log.e("newheight", newHeight + "");

        return Bitmap.createScaledBitmap(setBMP, newWidth, newHeight, true);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume and released in onPause. It keeps the screen fully on while the
        // crop screen is shown.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing an unheld wake lock throws, hence the check.
        if (wl.isHeld()) {
            wl.release();
        }
    }

    private void loadBanner() {
        // Loads a banner into adView using the request that ConsentSDK builds for this activity.
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

}
