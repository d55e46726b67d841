package com.valmetia.greetingideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as the launcher does and waits for its background work. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with mounted storage whose user has granted the storage permission. */
    static void grantedDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the manifest's launcher activity from the launch intent, as Android's launcher does. */
    static MS_MainActivity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (MS_MainActivity) start(launcher.asSubclass(Activity.class), intent);
    }

    /**
     * Starts an activity and lets the copy and listing tasks it began finish, since they share
     * MS_MainActivity.arr_lst1 with every screen.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        idle();
        return activity;
    }

    /** Taps a drawer entry of the main screen and starts the screen it asks for. */
    static <T extends Activity> T open(MS_MainActivity main, int entry, Class<T> screen)
            throws InterruptedException {
        tap(main.findViewById(entry));
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Launches on a granted device and waits until the Latest grid holds the pictures. */
    static MS_MainActivity launchWithGrid() throws Exception {
        grantedDevice();
        MS_MainActivity main = launch();
        waitFor(() -> {
            RecyclerView grid = main.findViewById(R.id.rcv_latest);
            return grid.getAdapter() != null && grid.getChildCount() > 0;
        });
        return main;
    }

    /** Runs the main looper and its clock until the condition holds, while background tasks run. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
