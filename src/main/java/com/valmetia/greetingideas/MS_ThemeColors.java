/*
 * Stores and reads the app's theme color as an int in a private SharedPreferences file under NAME
 * and KEY. setNewThemeColor writes the color, then relaunches the app from its launch intent and
 * finishes the caller, so screens that read getThemeColor in onCreate are drawn again with the new
 * color.
 */
package com.valmetia.greetingideas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

public class MS_ThemeColors {

    public static final String NAME = "ThemeColors";
    public static final String KEY = "color";

    public int color;
    public boolean isLightActionBar, isDarkActionBar;


    /**
     * The context must be an Activity, because it is cast and finished after the relaunch.
     */
    public static void setNewThemeColor(final Context context, int color, int colorId) {
        final SharedPreferences settings = context.getSharedPreferences(MS_ThemeColors.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MS_ThemeColors.KEY, color);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the relaunched screens already read the new color.
        editor.apply();

        final Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);

        ((Activity) context).finish();
    }

    public static int getThemeColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MS_ThemeColors.NAME, Context.MODE_PRIVATE);
        final int color = prefs.getInt(MS_ThemeColors.KEY, 0);

        // Zero is both the default for a missing key and the int for fully transparent black, so a
        // stored 0 also falls back to the fixed default color.
        if (color == 0)
            return Color.parseColor("#f85a73");
        else
            return color;
    }

}
