/*
 * Exercises the launched main activity: the storage permission prompt and what happens after a
 * grant, the Latest grid's hearts and picture taps, the toolbar menu icon with its interstitial
 * ad, each drawer entry's outgoing intent, and the back key. Most tests begin with
 * AppTestSupport.launchWithGrid, so the static MS_MainActivity.arr_lst1 already holds the three
 * bundled copies. Started screens are mostly read back with nextStarted as recorded intents rather
 * than run.
 */
package com.valmetia.greetingideas;

import static com.valmetia.greetingideas.AppTestSupport.app;
import static com.valmetia.greetingideas.AppTestSupport.nextStarted;
import static com.valmetia.greetingideas.AppTestSupport.tap;
import static com.valmetia.greetingideas.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its Latest grid, toolbar and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Package name expected inside the share text and the store link.
     */
    private static final String PKG = "com.valmetia.greetingideas";

    private static int resId(ImageView view) {
        // Heart states are compared by the drawable resource id the ImageView was given, not by
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Lets the drawer's slide run frame by frame, drawing each frame as the screen would. */
    private static void settle(DrawerLayout drawer) {
        // Drawing the root view on a bitmap the drawer's size each frame lets the slide advance as
        // it would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(),
                Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps advance the main looper by about one second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.getRootView().draw(canvas);
        }
    }

    @Test
    public void grantInPermissionRequestCopiesPicturesAndListsOnlyJpgAndPng() throws Exception {
        // Storage is mounted but no permission is granted, so launch has to ask for it and must
        // not copy anything yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = new File(Environment.getExternalStorageDirectory(), "Greeting Ideas/Images");
        images.mkdirs();
        // Pre-existing files: one picture name in upper case, two non-pictures and a .jpeg, to see
        // which names the listing keeps.
        for (String name : new String[]{"Zeta.PNG", "notes.txt", "README", "b.jpeg"}) {
            new File(images, name).createNewFile();
        }
        MS_MainActivity main = AppTestSupport.launch();
        // Only the first permission of the request is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Still the test's four files, so no copy ran before the grant.
        assertEquals(4, images.list().length);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant comes first so the app's permission state matches the granted result
        // then passed to the handler with request code 1.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = main.findViewById(R.id.rcv_latest);
        waitFor(() -> grid.getAdapter() != null);

        String dir = images.getAbsolutePath() + "/";
        // After the grant the three bundled pictures join the folder. The list keeps img_1.jpg,
        // img_2.png, img_3.jpg and Zeta.PNG and drops notes.txt, README and b.jpeg. So .jpg and
        // .png count, an upper-case PNG counts too, and .jpeg does not.
        assertEquals(Arrays.asList(dir + "img_1.jpg", dir + "img_2.png", dir + "img_3.jpg",
                dir + "Zeta.PNG"), MS_MainActivity.arr_lst1);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void gridListsPicturesEvenWhenTheListingRunsAtOnce() throws Exception {
        // AsyncTask bodies run on the calling thread here, so the listing finishes during launch;
        // the grid must still end up with the three pictures.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppTestSupport.launchWithGrid();
        assertEquals(3, MS_MainActivity.arr_lst1.size());
    }

    @Test
    public void heartInLatestGridTogglesFavourite() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        RecyclerView grid = main.findViewById(R.id.rcv_latest);
        // Grid position 1 matches index 1 of arr_lst1.
        String path = MS_MainActivity.arr_lst1.get(1);
        MS_DATABASE db = new MS_DATABASE(main, "Fav_Outfits.db", null, 1);

        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favourite));
        // The heart is looked up again after the tap so the check reads the row as rebound.
        ImageView heart = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favourite);
        assertEquals(Collections.singletonList(path), db.getAllRecords());
        // fav_press marks a stored favourite; the second tap deletes the record and the heart goes
        // back to fav_unpress.
        assertEquals(R.drawable.fav_press, resId(heart));

        tap(heart);
        heart = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_favourite);
        assertTrue(db.getAllRecords().isEmpty());
        assertEquals(R.drawable.fav_unpress, resId(heart));
    }

    @Test
    public void tapOnPictureOpensViewerOnIt() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        RecyclerView grid = main.findViewById(R.id.rcv_latest);

        tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_selected_cat));
        Intent started = nextStarted(main);
        assertEquals(MS_Cat_View_Image.class.getName(), started.getComponent().getClassName());
        assertEquals(MS_MainActivity.arr_lst1.get(2), started.getStringExtra("img_path"));
        // The viewer gets the picture's path and its grid position as the extras "img_path" and
        // "position".
        assertEquals(2, started.getIntExtra("position", -1));
    }

    @Test
    public void menuIconOpensDrawerAfterInterstitialThenDirectly() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View menu = null;
        // The toolbar's navigation icon has no id, so it is taken as the last ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menu = toolbar.getChildAt(i);
            }
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Before the first menu tap the interstitial is loaded; after that tap it is no longer
        // loaded, and the drawer still ends up open.
        assertTrue(main.interstitialAd.isLoaded());
        menu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.interstitialAd.isLoaded());

        drawer.closeDrawers();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With no ad loaded now, the tap opens the drawer straight away.
        menu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static Intent tapEntry(MS_MainActivity main, int id) {
        tap(main.findViewById(id));
        return nextStarted(main);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndLinks() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        // The Latest entry restarts the main activity and finishes this one. Later taps still work
        // on the finishing instance because each tap only records an intent.
        assertEquals(MS_MainActivity.class.getName(), tapEntry(main, R.id.layout_latest).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(MS_Favourites.class.getName(), tapEntry(main, R.id.layout_fav).getComponent().getClassName());
        assertEquals(MS_Settings.class.getName(), tapEntry(main, R.id.layout_settings).getComponent().getClassName());
        assertEquals(MS_WebActivity.class.getName(), tapEntry(main, R.id.layout_privacy).getComponent().getClassName());

        // Share is wrapped in a chooser; the inner ACTION_SEND carries tab-separated text with the
        // app name and its store page.
        Intent share = tapEntry(main, R.id.layout_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download this app:\tGreeting Ideas\thttps://play.google.com/store/apps/details?id=" + PKG,
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tapEntry(main, R.id.layout_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate uses a market URI, while More apps uses an https store URL.
        assertEquals("market://details?id=" + PKG, rate.getDataString());

        Intent more = tapEntry(main, R.id.layout_more_app);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps", more.getDataString());
    }

    @Test
    public void rateAppWithNoStoreShowsToast() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. So no start is recorded, and the app shows a toast instead.
        shadowOf(app()).checkActivities(true);
        assertEquals(null, tapEntry(main, R.id.layout_rate_app));
        assertEquals("Google Play is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesToHomeScreen() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        main.onBackPressed();
        Intent home = nextStarted(main);
        // Back sends the user to the home screen rather than just closing the task's top.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }
}
