/*
 * Covers MS_Cat_View_Image and MS_Fav_Images together: most tests loop over both viewers, each
 * opened by openViewer on the middle of three pictures. Other tests cover MS_Wallpaper and the
 * wake lock held by several screens. A viewer's current picture is read from its imagePath field
 * and confirmed on screen by aspect ratio. Favourites are seeded through Fav_Outfits.db before the
 * Favourites screen opens. Each action's result is observed through toasts, recorded intents,
 * written files and the shadow WallpaperManager's bitmap.
 */
package com.valmetia.greetingideas;

import static com.valmetia.greetingideas.AppTestSupport.nextStarted;
import static com.valmetia.greetingideas.AppTestSupport.tap;
import static com.valmetia.greetingideas.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Both image viewers, reached from their grids, and the wallpaper screen; and the wake lock of
 * every screen that holds one while shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Opens the middle picture: in MS_Cat_View_Image from the Latest grid, or in MS_Fav_Images
     * from the Favourites grid holding all three pictures.
     */
    private static Activity openViewer(boolean fromFavourites) throws Exception {
        // Each call launches the app anew, so the two viewers in bothViewers come from separate
        // main-screen instances.
        MS_MainActivity main = AppTestSupport.launchWithGrid();
        Activity list = main;
        if (fromFavourites) {
            MS_DATABASE db = new MS_DATABASE(main, "Fav_Outfits.db", null, 1);
            // Every listed picture is stored, so the favourites list has three entries and a
            // middle one to open.
            for (String path : MS_MainActivity.arr_lst1) {
                db.insertRecord(path);
            }
            list = AppTestSupport.open(main, R.id.layout_fav, MS_Favourites.class);
        }
        int grid = fromFavourites ? R.id.rcv_fav : R.id.rcv_latest;
        // A final copy for the lambda to capture, since list is reassigned above.
        Activity from = list;
        // Three laid-out children are needed because the tap below uses getChildAt(1) rather than
        // an adapter position.
        waitFor(() -> ((RecyclerView) from.findViewById(grid)).getChildCount() == 3);
        tap(((RecyclerView) list.findViewById(grid)).getChildAt(1).findViewById(R.id.img_selected_cat));
        Intent intent = nextStarted(list);
        Class<? extends Activity> viewer = fromFavourites ? MS_Fav_Images.class : MS_Cat_View_Image.class;
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        return AppTestSupport.start(viewer, intent);
    }

    private static List<Activity> bothViewers() throws Exception {
        return Arrays.asList(openViewer(false), openViewer(true));
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Whether the view shows the picture at path: the three pictures differ in shape, and the
     * viewer fits the loaded one to the screen keeping its shape.
     */
    private static boolean shows(ImageView view, String path) {
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            // Layer 1 of the crossfade is the incoming picture.
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        Bitmap picture = BitmapFactory.decodeFile(path);
        // Ratios within 0.02 match. For example, a 400x300 picture (1.333) drawn at 1080x810
        // (1.333) passes, while a square drawable (1.0) does not.
        return shown != null && Math.abs((float) shown.getIntrinsicWidth() / shown.getIntrinsicHeight()
                - (float) picture.getWidth() / picture.getHeight()) < 0.02f;
    }

    private static void assertShows(Activity viewer, int position) throws InterruptedException {
        ImageView view = viewer.findViewById(R.id.img_view);
        // Polls because the image is loaded in the background.
        waitFor(() -> shows(view, MS_MainActivity.arr_lst1.get(position)));
    }

    private static String shownPath(Activity viewer) {
        // The two viewer classes share no declared type exposing imagePath, so the cast is picked
        // by class.
        return viewer instanceof MS_Cat_View_Image
                ? ((MS_Cat_View_Image) viewer).imagePath : ((MS_Fav_Images) viewer).imagePath;
    }

    @Test
    public void previousAndNextStepThroughTheListAndStopAtBothEnds() throws Exception {
        for (Activity viewer : bothViewers()) {
            assertShows(viewer, 1);
            // From index 1, two Prev taps reach 0 and stay there, then three Next taps reach 1 and
            // 2 and stay at 2. shown holds the expected index after each tap.
            int[] taps = {R.id.btn_prev, R.id.btn_prev, R.id.btn_next, R.id.btn_next, R.id.btn_next};
            int[] shown = {0, 0, 1, 2, 2};
            for (int i = 0; i < taps.length; i++) {
                tap(viewer.findViewById(taps[i]));
                // The path field must change at once, while the drawn image is only waited for.
                assertEquals(MS_MainActivity.arr_lst1.get(shown[i]), shownPath(viewer));
                assertShows(viewer, shown[i]);
            }
        }
    }

    @Test
    public void roundButtonOpensAndClosesTheActionMenu() throws Exception {
        for (Activity viewer : bothViewers()) {
            int[] actions = {R.id.fab_share, R.id.fab_wallpaper, R.id.fab_fav, R.id.fab_save};
            // Opening the round button makes all four action buttons clickable and hides Prev and
            // Next. Closing it makes them unclickable again and shows Prev.
            tap(viewer.findViewById(R.id.fab));
            for (int id : actions) {
                assertTrue(viewer.findViewById(id).isClickable());
            }
            assertEquals(View.GONE, viewer.findViewById(R.id.btn_prev).getVisibility());
            assertEquals(View.GONE, viewer.findViewById(R.id.btn_next).getVisibility());

            tap(viewer.findViewById(R.id.fab));
            for (int id : actions) {
                assertFalse(viewer.findViewById(id).isClickable());
            }
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_prev).getVisibility());
        }
    }

    @Test
    public void saveWritesThePictureBackAsJpeg() throws Exception {
        for (Activity viewer : bothViewers()) {
            File file = new File(shownPath(viewer));
            Bitmap picture = BitmapFactory.decodeFile(file.getPath());
            // The file is first rewritten as PNG so a JPEG afterwards can only come from the save.
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            tap(viewer.findViewById(R.id.fab_save));
            try (FileInputStream in = new FileInputStream(file)) {
                // 0xFF 0xD8 is the JPEG start-of-image marker, and the matching width shows the
                // same picture was written back.
                assertEquals(0xff, in.read());
                assertEquals(0xd8, in.read());
            }
            assertEquals(picture.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
            // The toast names the app folder on external storage, not the Images subfolder.
            assertEquals("Image saved to " + new File(Environment.getExternalStorageDirectory(), "Greeting Ideas"),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void saveOfAPictureThatDoesNotDecodeKeepsTheFileAndSaysSo() throws Exception {
        for (Activity viewer : bothViewers()) {
            File file = new File(shownPath(viewer));
            byte[] text = "not a picture".getBytes();
            Files.write(file.toPath(), text);
            // Broadcast count before the save; a failed save must add none.
            int broadcasts = shadowOf(viewer.getApplication()).getBroadcastIntents().size();
            // As on a device, a file that holds no picture decodes to null.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            tap(viewer.findViewById(R.id.fab_save));
            assertTrue(Arrays.equals(text, Files.readAllBytes(file.toPath())));
            // No sibling file whose name starts with the picture's name may be left beside it.
            assertEquals(Collections.singletonList(file.getName()), Arrays.stream(file.getParentFile().list())
                    .filter(name -> name.startsWith(file.getName())).collect(Collectors.toList()));
            assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
            assertEquals(broadcasts, shadowOf(viewer.getApplication()).getBroadcastIntents().size());
        }
    }

    @Test
    public void viewerStartedWithoutExtrasShowsAndActsOnTheLastPicture() throws Exception {
        for (Activity viewer : bothViewers()) {
            // Restarted with a bare intent, the viewer still lands on index 1, the picture the
            // earlier viewer of that class was opened on.
            Activity again = AppTestSupport.start(viewer.getClass(), new Intent(viewer, viewer.getClass()));
            assertEquals(MS_MainActivity.arr_lst1.get(1), shownPath(again));
            assertShows(again, 1);
        }
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        for (Activity viewer : bothViewers()) {
            tap(viewer.findViewById(R.id.fab_share));
            Intent chooser = nextStarted(viewer);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The file is shared as a content URI under the app's provider authority; its path
            // ends in img_2.png, the middle picture.
            assertEquals("content", stream.getScheme());
            assertEquals("com.valmetia.greetingideas.provider", stream.getAuthority());
            assertTrue(stream.getPath().endsWith("/Greeting Ideas/Images/img_2.png"));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download this app:\tGreeting Ideas\t"));
        }
    }

    @Test
    public void favouriteButtonTogglesThePictureAndItsHeart() throws Exception {
        for (Activity viewer : bothViewers()) {
            MS_DATABASE db = new MS_DATABASE(viewer, "Fav_Outfits.db", null, 1);
            // Clearing first gives a known start: in the Favourites viewer the picture begins as a
            // stored favourite.
            db.deleteRecord(shownPath(viewer));
            ImageView heart = viewer.findViewById(R.id.fab_fav);
            // Hearts are told apart by the centre pixel of the fav and unfav bitmaps.
            int red = centre(BitmapFactory.decodeResource(viewer.getResources(), R.drawable.fav));
            int grey = centre(BitmapFactory.decodeResource(viewer.getResources(), R.drawable.unfav));

            tap(heart);
            assertTrue(db.getAllRecords().contains(shownPath(viewer)));
            assertEquals(red, centre(((BitmapDrawable) heart.getDrawable()).getBitmap()));
            tap(heart);
            assertFalse(db.getAllRecords().contains(shownPath(viewer)));
            assertEquals(grey, centre(((BitmapDrawable) heart.getDrawable()).getBitmap()));

            tap(viewer.findViewById(R.id.btn_next));
            boolean nextIsFavourite = db.getAllRecords().contains(shownPath(viewer));
            // After Next, the heart must match the new picture's stored state, whichever it is.
            assertEquals(nextIsFavourite ? red : grey, centre(((BitmapDrawable) heart.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void wallpaperButtonOpensWallpaperScreenThatSetsTheCroppedPicture() throws Exception {
        for (Activity viewer : bothViewers()) {
            tap(viewer.findViewById(R.id.fab_wallpaper));
            Intent intent = nextStarted(viewer);
            assertEquals(MS_Wallpaper.class.getName(), intent.getComponent().getClassName());
            // The wallpaper screen reads the path from the extra "path", not "img_path".
            assertEquals(shownPath(viewer), intent.getStringExtra("path"));

            MS_Wallpaper wallpaper = AppTestSupport.start(MS_Wallpaper.class, intent);
            Bitmap picture = BitmapFactory.decodeFile(shownPath(viewer));
            tap(wallpaper.findViewById(R.id.btn_set_wall));
            Bitmap set = shadowOf(WallpaperManager.getInstance(wallpaper)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            // The set bitmap keeps the picture's width, height and centre pixel.
            assertEquals(picture.getWidth(), set.getWidth());
            assertEquals(picture.getHeight(), set.getHeight());
            assertEquals(centre(picture), centre(set));
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void wallpaperScreenWithNoPictureSaysSoWhenSet() throws Exception {
        // Undecodable input decodes to null here, so the absent file gives no bitmap and setting
        // fails with a toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MS_Wallpaper wallpaper = AppTestSupport.start(MS_Wallpaper.class,
                new Intent(AppTestSupport.app(), MS_Wallpaper.class).putExtra("path", "/no/such/picture.jpg"));
        tap(wallpaper.findViewById(R.id.btn_set_wall));
        assertEquals("Wallpaper could not be set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wakeLockIsHeldOnlyWhileTheScreenIsShown() throws Exception {
        // The file need not exist; only the wake lock is checked.
        String path = new File(Environment.getExternalStorageDirectory(), "a.jpg").getPath();
        for (Class<? extends Activity> screen : Arrays.asList(MS_Fav_Images.class, MS_Wallpaper.class, MS_Settings.class)) {
            // Both extra names are set so each screen finds the one it reads.
            Intent intent = new Intent(AppTestSupport.app(), screen).putExtra("img_path", path).putExtra("path", path);
            // setup runs create, start and resume, so the lock must be held right after it. Pause
            // must release the lock and resume must take it again.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(screen.getName(), lock.isHeld());
            controller.pause();
            assertFalse(screen.getName(), lock.isHeld());
            controller.resume();
            assertTrue(screen.getName(), lock.isHeld());
        }
    }

    @Test
    public void backArrowAndBackKeyEmptyCacheAndReturnToTheList() throws Exception {
        List<Activity> viewers = bothViewers();
        Class<?>[] lists = {MS_MainActivity.class, MS_Favourites.class};
        for (int i = 0; i < 2; i++) {
            // Each viewer is left twice on the same finishing instance, once by arrow and once by
            // the back key, with the cache refilled before each.
            for (boolean arrow : new boolean[]{true, false}) {
                Activity viewer = viewers.get(i);
                // A nested file means the glide folder can only vanish if it is deleted together
                // with its contents.
                File nested = new File(viewer.getCacheDir(), "glide/part");
                nested.mkdirs();
                new File(nested, "cached.bin").createNewFile();
                if (arrow) {
                    tap(viewer.findViewById(R.id.img_back));
                } else {
                    viewer.onBackPressed();
                }
                assertFalse(new File(viewer.getCacheDir(), "glide").exists());
                Intent back = nextStarted(viewer);
                // MS_Cat_View_Image returns to the main screen, MS_Fav_Images to Favourites.
                assertEquals(lists[i].getName(), back.getComponent().getClassName());
                assertTrue(viewer.isFinishing());
            }
        }
    }
}
