/*
 * Drives the drawer's Favourites, Settings and privacy entries from a launched main screen, and
 * also tests the favourites database directly. Favourites are seeded by writing paths into the
 * same Fav_Outfits.db that the screens read; the Favourites screen is then opened again so it
 * shows them. The Settings test picks a colour, then starts the relaunched main screen for real to
 * check that the colour was applied. Each back path is checked by the intent it records and by the
 * leaving activity finishing.
 */
package com.valmetia.greetingideas;

import static com.valmetia.greetingideas.AppTestSupport.nextStarted;
import static com.valmetia.greetingideas.AppTestSupport.open;
import static com.valmetia.greetingideas.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, Settings and the privacy page, each reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSettingsPolicyTest {

    @Test
    public void favouritesListsRemovesAndOpensStoredPictures() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        RecyclerView empty = open(main, R.id.layout_fav, MS_Favourites.class).findViewById(R.id.rcv_fav);
        // On a fresh database the Favourites grid starts with no items.
        assertEquals(0, empty.getAdapter().getItemCount());

        // Same file name and version as the screens use, so rows written here are the rows the
        // Favourites screen lists.
        MS_DATABASE db = new MS_DATABASE(main, "Fav_Outfits.db", null, 1);
        String first = MS_MainActivity.arr_lst1.get(0);
        // Index 2 is the third picture; seeding the first and third leaves a gap, so the removal
        // check can tell which row survived.
        String last = MS_MainActivity.arr_lst1.get(2);
        db.insertRecord(first);
        db.insertRecord(last);
        // A new Favourites instance is opened because the first one showed 0 items, taken before
        // these inserts.
        MS_Favourites favourites = open(main, R.id.layout_fav, MS_Favourites.class);
        RecyclerView grid = favourites.findViewById(R.id.rcv_fav);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The heart on row 0, the first picture, deletes its record; both the database and the
        // adapter are left with only the third picture.
        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_favourite));
        assertEquals(Collections.singletonList(last), db.getAllRecords());
        assertEquals(1, grid.getAdapter().getItemCount());

        tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_selected_cat));
        Intent viewer = nextStarted(favourites);
        assertEquals(MS_Fav_Images.class.getName(), viewer.getComponent().getClassName());
        assertEquals(last, viewer.getStringExtra("img_path"));
        // After the removal the third picture sits at row 0, so the viewer gets position 0, its
        // index among favourites and not its index 2 in arr_lst1.
        assertEquals(0, viewer.getIntExtra("position", -1));
    }

    @Test
    public void pickedColourIsStoredAndRelaunchedAppWearsIt() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        MS_Settings settings = open(main, R.id.layout_settings, MS_Settings.class);
        tap(settings.findViewById(R.id.btn_color));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView colours = dialog.findViewById(R.id.rcv_color);
        // Twelve colour choices; on a fresh install the check mark is on entry 0 and not on entry
        // 4, the one picked next.
        assertEquals(12, colours.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, colours.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, colours.getChildAt(4).findViewById(R.id.img_check).getVisibility());

        // Picking entry 4 stores its colour through MS_ThemeColors, finishes Settings and records
        // a start of the main screen.
        tap(colours.getChildAt(4));
        int blue = Color.parseColor("#3f51b5");
        assertEquals(blue, MS_ThemeColors.getThemeColor(settings));
        assertTrue(settings.isFinishing());
        Intent relaunch = nextStarted(settings);
        assertEquals(MS_MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch is started for real so its toolbar background and status bar can be
        // compared with the stored colour.
        MS_MainActivity recoloured = AppTestSupport.start(MS_MainActivity.class, relaunch);
        assertEquals(blue, ((ColorDrawable) recoloured.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(blue, recoloured.getWindow().getStatusBarColor());
    }

    @Test
    public void settingsBackReturnsToMainScreen() throws Exception {
        MS_Settings settings = open(AppTestSupport.launchWithGrid(), R.id.layout_settings, MS_Settings.class);
        tap(settings.findViewById(R.id.img_btn_back));
        // The back arrow does not just finish: it also starts the main screen explicitly.
        assertEquals(MS_MainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyPageShowsBundledPolicyAndBackReturns() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        MS_WebActivity web = open(main, R.id.layout_privacy, MS_WebActivity.class);
        WebView view = web.findViewById(R.id.webView1);
        // The policy text is loaded from the app's assets through the android_asset URL, and that
        // asset must be non-empty.
        assertEquals("file:///android_asset/policy/policy.txt", shadowOf(view).getLastLoadedUrl());
        assertTrue(web.getAssets().open("policy/policy.txt").available() > 0);

        web.onBackPressed();
        assertEquals(MS_MainActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void databaseKeepsOnePathOnceAndDeletesByExactPath() {
        MS_DATABASE db = new MS_DATABASE(AppTestSupport.app(), "Fav_Outfits.db", null, 1);
        db.insertRecord("/sd/a.jpg");
        db.insertRecord("/sd/a.jpg");
        db.insertRecord("/sd/b.jpg");
        // Inserting the same path twice keeps a single row, and rows come back as a then b.
        assertEquals(Arrays.asList("/sd/a.jpg", "/sd/b.jpg"), db.getAllRecords());
        db.deleteRecord("/sd/a");
        db.deleteRecord("/sd/b.jpg");
        // Deleting "/sd/a" removes nothing, because only an exact path match is deleted, so only
        // the b row goes.
        assertEquals(Collections.singletonList("/sd/a.jpg"), db.getAllRecords());
    }
}
