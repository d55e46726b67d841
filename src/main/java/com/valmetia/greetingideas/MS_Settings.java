/*
 * Shows the settings screen, tints its toolbar, color button and system bars with the stored theme
 * color, and opens a color-picker dialog. The dialog is built once in onCreate and reused, while
 * each button click rebuilds the color list from the default_colors string array and attaches a
 * new adapter in a three-column grid. A full wake lock is created in onCreate, acquired in
 * onResume and released in onPause, where any open dialog is also dismissed. Both the toolbar back
 * icon and the hardware back key start MS_MainActivity and finish this screen.
 */
package com.valmetia.greetingideas;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MS_Settings extends AppCompatActivity {
    ImageButton img_btn_back;
    Toolbar toolbar;
    Button btn_color;
    TypedArray ta;

    List<Integer> colorList = new ArrayList<>();

    ImageView img_color;
    PowerManager.WakeLock wl;
    Dialog d_color;

    @Override
    protected void onPause() {
        // Closes the picker so it is not still open when the screen returns; its contents are
        // rebuilt from scratch on the next button click anyway.
        if(d_color.isShowing())
            d_color.dismiss();
        // Releasing a wake lock that is not held throws, so the check covers a pause that was not
        // preceded by the acquire in onResume.
        if (wl.isHeld())
            wl.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume and released in onPause. FULL_WAKE_LOCK keeps the screen on at
        // full brightness while this screen is shown.
        wl.acquire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_settings);

        img_btn_back = findViewById(R.id.img_btn_back);
        toolbar = findViewById(R.id.toolbar);
        btn_color = findViewById(R.id.btn_color);

        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but only acquired in onResume, which the activity lifecycle always runs
        // after onCreate.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNjfdhotDimScreen");

        d_color = new Dialog(MS_Settings.this);
        // A dialog's window features must be requested before content is set, so this has to
        // precede setContentView.
        d_color.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent decor view lets only the dialog layout's own background show, without
        // the default dialog frame.
        d_color.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        d_color.setContentView(R.layout.ms_dialog_color);

        int themecolor = MS_ThemeColors.getThemeColor(MS_Settings.this);

        toolbar.setBackgroundColor(themecolor);
        btn_color.setTextColor(themecolor);

        // Status and navigation bar colors can only be set from API 21 on, so older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(themecolor);
            getWindow().setStatusBarColor(themecolor);
        }

        img_btn_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back icon explicitly starts MS_MainActivity before finishing, rather than
                // just popping this screen.
                Intent mainIntent = new Intent(MS_Settings.this, MS_MainActivity.class);
                MS_Settings.this.startActivity(mainIntent);
                MS_Settings.this.finish();
            }
        });

        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bitmap is decoded only to read its pixel size, which becomes the dialog
                // layout's width and height so the picker matches the color_bg image.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.color_bg);

                LinearLayout lay = d_color.findViewById(R.id.layout);
                RecyclerView rcv_color = d_color.findViewById(R.id.rcv_color);

                lay.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(),bmp.getHeight()));
                String[] array = getResources().getStringArray(R.array.default_colors);
                // A fresh list on every click keeps colors from being appended again when the
                // dialog is reopened. Color.parseColor throws IllegalArgumentException for a
                // string it cannot parse, e.g. "#FF0000" becomes 0xFFFF0000.
                colorList = new ArrayList<>();

                for(int i=0;i<array.length;i++) {
                    colorList.add(Color.parseColor(array[i]));
                }
                rcv_color.setAdapter(new MS_ColorAdapter(MS_Settings.this, colorList));
                // Three spans per row, so nine colors fill three rows.
                rcv_color.setLayoutManager(new GridLayoutManager(MS_Settings.this, 3));
                d_color.show();
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The hardware back key also lands on MS_MainActivity, matching the toolbar back icon.
        startActivity(new Intent(MS_Settings.this, MS_MainActivity.class));
        this.finish();
    }
}
