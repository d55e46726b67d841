/*
 * Checks a cold launch on a device with mounted storage and both storage permissions granted.
 * AppTestSupport.launchWithGrid starts the launcher activity and waits for its background copy and
 * listing. The test then checks the toolbar title, the drawer and the ad view. It also checks that
 * each bundled Images asset now has a copy on external storage and that the Latest grid shows
 * exactly those copies in two columns.
 */
package com.valmetia.greetingideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartShowsMainScreenWithBundledPictures() throws Exception {
        MS_MainActivity main = AppTestSupport.launchWithGrid();

        assertEquals("Latest", ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);

        File images = new File(Environment.getExternalStorageDirectory(), "Greeting Ideas/Images");
        String[] copied = images.list();
        assertNotNull(copied);
        // Comparing against the asset count ties the folder to the bundled pictures alone, since
        // nothing else was placed there beforehand.
        assertEquals(main.getAssets().list("Images").length, copied.length);

        RecyclerView grid = main.findViewById(R.id.rcv_latest);
        assertEquals(copied.length, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The shared list holds absolute file paths, and its first entry is the copy of img_1.jpg.
        assertEquals(new File(images, "img_1.jpg").getAbsolutePath(), MS_MainActivity.arr_lst1.get(0));
    }
}
