/*
 * Runs the app under Robolectric as a device would, driven by system properties. wallpaper shows
 * the engine at the emulated display size for host.seconds seconds, optionally routed to
 * host.server given as host:port, and then taps at host.tap given as x,y. settings renders the
 * chooser screen to a PNG and can click the row whose id is host.pick. Each entry first restores
 * the app's data directory from target/wallpaper-host/data and copies it back at the end.
 */
package ru.sytalin.pglivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * The start: plays the host's part that Android plays on a device, under Robolectric. Not a test
 * (surefire's default patterns leave it out); run it as the README says. The app's files and
 * preferences are kept in target/wallpaper-host between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
    /**
     * A path relative to the working directory. It holds the saved data directory and the PNGs
     * that both entries write.
     */
    private static final File STATE = new File("target/wallpaper-host");

    /** Shows the wallpaper for host.seconds, an offset change a second, then taps at host.tap. */
    @Test
    public void wallpaper() throws Exception {
        restoreAppData();
        // host.server is split at its last colon, so a value ending in ":8443" gives port 8443 and
        // everything before that colon as the host.
        String server = System.getProperty("host.server");
        if (server != null)
            ServerSyncTest.reach(server.substring(0, server.lastIndexOf(':')), Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The surface matches the emulated display, so frames have the device's size.
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(metrics.widthPixels, metrics.heightPixels);
        // Every posted frame overwrites wallpaper.png, so the file holds the last frame.
        surface.pngFile = new File(STATE, "wallpaper.png");

        for (int second = 0; second < Integer.getInteger("host.seconds", 10); second++) {
            // second % 2 * 0.5 alternates the x offset: seconds 0, 1, 2 give 0, 0.5, 0. Each
            // change draws a frame.
            surface.engine.onOffsetsChanged(second % 2 * 0.5f, 0f, 0.5f, 0f, 0, 0);
            for (int step = 0; step < 10; step++) {
                // Ten 100 ms steps make one second. Each step sleeps in real time for the timers
                // and idles the main looper by the same span for its scheduled redraws.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        String tap = System.getProperty("host.tap");
        if (tap != null) {
            String[] xy = tap.split(",");
            // Coordinates come from "x,y", for example "15,5". Without a comma, xy[1] does not
            // exist and the call throws.
            surface.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            // Robolectric records started activities, and this reports the one the tap started, if
            // any.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("Tap at " + tap + " opens: " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getDataString()));
        }
        // Prints the frames posted, the loaded ids, the active id ("0" when unset) and whether an
        // ad is shown.
        System.out.println(surface.postedFrames + " frames, the last in " + surface.pngFile + "; pictures "
                + WallpaperEngineTest.ids(surface.engine.pictureLWList) + ", active "
                + TestFiles.prefs().getString("activePictureID", "0") + ", ad shown: " + (surface.engine.adsPicture != null));
        saveAppData();
    }

    /** Opens the wallpaper's settings screen and, given host.pick, clicks that picture's row. */
    @Test
    public void settings() throws Exception {
        restoreAppData();
        ListViewImagesActivity activity = Robolectric.buildActivity(ListViewImagesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listVbackgrounds);
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window, decor included, into a bitmap the size of the decor view.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(STATE, "settings.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder rows = new StringBuilder();
        String pick = System.getProperty("host.pick");
        // Lists every row's id and clicks the row matching host.pick. With no host.pick,
        // id.equals(null) is false, so nothing is clicked.
        for (int position = 0; position < list.getCount(); position++) {
            String id = ((PictureLWImpl) list.getItemAtPosition(position)).getPictureID();
            rows.append(' ').append(id);
            if (id.equals(pick))
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // The activity finishes after a row click, and that is how the chosen id gets reported.
        System.out.println("Settings screen in " + png + ", rows:" + rows + (activity.isFinishing() ? "; chose " + pick : ""));
        saveAppData();
    }

    private static void restoreAppData() throws IOException {
        STATE.mkdirs();
        // Copies the saved data into the app's data directory before anything reads preferences or
        // pictures.
        copy(STATE.toPath().resolve("data"), RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    private static void saveAppData() throws IOException {
        // Waits for queued SharedPreferences writes to reach disk, so that the copy includes them.
        QueuedWork.waitToFinish();
        copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), STATE.toPath().resolve("data"));
    }

    private static void copy(Path from, Path to) throws IOException {
        // On the first run there is no saved data yet, so a missing source is skipped.
        if (!Files.isDirectory(from))
            return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing as a string lets the path resolve against the target. Files.walk
                // visits a directory before its entries, so parents exist before files are copied.
                // Existing files are overwritten, but files absent from the source stay in place.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
