/*
 * Robolectric tests of the wallpaper engine, each showing it on a BitmapSurfaceHolder and reading
 * pixels of the drawn frame. Files in the app's pictures folder and default preferences, written
 * before showWallpaper, decide what it loads. Backgrounds are id_land_lang and id_port_lang PNG
 * pairs, an ad is id_ads.png plus an id_desc.txt JSON, and config.txt sets timers. Frames are
 * drawn on offset changes. nextFrame sleeps first so that elapsed-time checks can fall due, and
 * main-looper idling runs the engine's own scheduled redraws.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {
    /**
     * Pixel colour of the built-in background, which is drawn when no picture is loaded.
     */
    private static final int BG1 = 0xFF2E5C8A;
    /**
     * JSON for an ad description. The three %s fill xPoint, yPoint and state in that order.
     */
    private static final String AD_DESC = "{\"link\":\"http://ads.example/5\",\"xPoint\":\"%s\",\"yPoint\":\"%s\",\"state\":\"%s\"}";

    private final File folder = TestFiles.picturesFolder();

    @Test
    public void drawsBuiltInBackgroundWithoutPictures() throws Exception {
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);

        // Opposite corners both match, so the built-in background fills the whole 320x470 frame.
        assertEquals(BG1, surface.frame.getPixel(0, 0));
        assertEquals(BG1, surface.frame.getPixel(319, 469));
    }

    @Test
    public void drawsActivePictureCoveringTheScreenCentredForItsOrientation() throws Exception {
        // The portrait file is 30x10 with red, green and blue squares. The landscape file is a
        // plain 10x10 yellow.
        TestFiles.png(folder, "7_port_en.png", Color.RED, Color.GREEN, Color.BLUE);
        TestFiles.png(folder, "7_land_en.png", Color.YELLOW);
        TestFiles.prefs().edit().putString("activePictureID", "7").commit();

        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        // 30x10 scaled by 47 to 1410x470 covers the screen; centred, only the middle square shows.
        assertEquals(Color.GREEN, surface.frame.getPixel(0, 0));
        assertEquals(Color.GREEN, surface.frame.getPixel(319, 469));

        // A second holder with swapped sides takes over the same engine, so the resize reports a
        // landscape surface and the land file is drawn.
        BitmapSurfaceHolder wide = new BitmapSurfaceHolder(surface.engine, 470, 320);
        wide.resize(470, 320);
        // Yellow at the far corner shows the 10x10 land picture scaled to cover 470x320.
        assertEquals(Color.YELLOW, wide.frame.getPixel(469, 319));
    }

    @Test
    public void keepsOnlyCompletePairsOfTheDeviceLanguageAndDrawsTheSavedOne() throws Exception {
        // Only id 1 has both files in English. Id 2 lacks a port file, 3 is German and 4 has no
        // language part, so none of those is kept.
        TestFiles.pair(folder, "1", Color.GREEN);
        TestFiles.png(folder, "2_land_en.png", Color.RED);
        TestFiles.png(folder, "3_land_de.png", Color.RED);
        TestFiles.png(folder, "3_port_de.png", Color.RED);
        TestFiles.png(folder, "4_land.png", Color.RED);
        TestFiles.png(folder, "4_port.png", Color.RED);
        TestFiles.prefs().edit().putString("activePictureID", "1").commit();

        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);

        assertEquals(List.of("1"), ids(surface.engine.pictureLWList));
        assertEquals(Color.GREEN, surface.frame.getPixel(160, 235));
    }

    @Test
    public void rotatesToTheNextPictureAfterItsTimeUnlessOnlyOneIsChosen() throws Exception {
        TestFiles.pair(folder, "1", Color.RED);
        TestFiles.pair(folder, "2", Color.BLUE);
        // A 500 ms change period falls due during each nextFrame below, which sleeps 500 ms before
        // drawing.
        TestFiles.prefs().edit().putString("activePictureID", "1").putLong("bgChangeTime", 500L).commit();

        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        assertEquals("1", TestFiles.prefs().getString("activePictureID", null));
        // With two pictures, rotation goes 1, then 2, then back to 1.
        nextFrame(surface, 500);
        assertEquals("2", TestFiles.prefs().getString("activePictureID", null));
        assertEquals(Color.BLUE, surface.frame.getPixel(160, 235));
        nextFrame(surface, 500);
        assertEquals("1", TestFiles.prefs().getString("activePictureID", null));

        // only_one_bg with bg_id 1 pins picture 1, so a due timer no longer changes the active
        // picture.
        TestFiles.prefs().edit().putBoolean("only_one_bg", true).putString("bg_id", "1").commit();
        nextFrame(surface, 500);
        assertEquals("1", TestFiles.prefs().getString("activePictureID", null));
        assertEquals(Color.RED, surface.frame.getPixel(160, 235));
    }

    @Test
    public void showsTheAdAtItsPlaceRedrawingUntilItIsHidden() throws Exception {
        // A 40x10 ad. Placed right-bottom on 320x470, it spans x 280 to 319 and y 460 to 469.
        TestFiles.png(folder, "5_ads.png", Color.MAGENTA, Color.MAGENTA, Color.MAGENTA, Color.MAGENTA);
        TestFiles.text(folder, "5_desc.txt", String.format(AD_DESC, "right", "bottom", "active"));
        // A show time of 0 makes the ad due at once, and a hide time of 60000 keeps it up until
        // changed below.
        TestFiles.prefs().edit().putLong("adsShowTime", 0L).putLong("adsHideTime", 60000L).commit();

        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        nextFrame(surface);
        assertEquals(Color.MAGENTA, surface.frame.getPixel(285, 465));
        // Points just left of x 280 and just above y 460 show background, so the ad is drawn at
        // its own size at the computed place.
        assertEquals(BG1, surface.frame.getPixel(275, 465));
        assertEquals(BG1, surface.frame.getPixel(285, 455));

        // While the ad is shown, the engine schedules its own redraws on the main looper. 100 ms
        // of idling yields exactly one more frame.
        int frames = surface.postedFrames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(frames + 1, surface.postedFrames);

        // A hide time of 0 ends the showing. The 2 ms real sleep lets the clock pass it before the
        // next scheduled redraw checks.
        TestFiles.prefs().edit().putLong("adsHideTime", 0L).commit();
        Thread.sleep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BG1, surface.frame.getPixel(285, 465));
        frames = surface.postedFrames;
        // Once the ad is hidden, no further redraws are scheduled, so 500 ms of idling posts no
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(frames, surface.postedFrames);
    }

    @Test
    public void keepsTheAdHiddenWhenAskedDeletedOrUnreadable() throws Exception {
        TestFiles.png(folder, "5_ads.png", Color.MAGENTA);
        TestFiles.text(folder, "5_desc.txt", String.format(AD_DESC, "left", "top", "active"));
        // hide_ads keeps an active, due ad off the screen. The pixel at 5,5 would lie inside a
        // top-left ad.
        TestFiles.prefs().edit().putLong("adsShowTime", 0L).putBoolean("hide_ads", true).commit();
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        nextFrame(surface);
        assertEquals(BG1, surface.frame.getPixel(5, 5));

        // Each fresh showWallpaper reloads the files. A desc in the delete state leaves the engine
        // with no ad at all.
        TestFiles.text(folder, "5_desc.txt", String.format(AD_DESC, "left", "top", "delete"));
        TestFiles.prefs().edit().putBoolean("hide_ads", false).commit();
        surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        nextFrame(surface);
        assertNull(surface.engine.adsPicture);
        assertEquals(BG1, surface.frame.getPixel(5, 5));

        // A 5_ads.png that is not a decodable image also leaves adsPicture null, and the
        // background still draws.
        TestFiles.text(folder, "5_ads.png", "half a picture");
        TestFiles.text(folder, "5_desc.txt", String.format(AD_DESC, "left", "top", "active"));
        surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        nextFrame(surface);
        assertNull(surface.engine.adsPicture);
        assertEquals(BG1, surface.frame.getPixel(5, 5));
    }

    @Test
    public void aTapInsideTheShownAdOpensItsLinkOncePerShowing() throws Exception {
        // A 20x10 ad at top-left covers x 0 to 19, so a tap at x 25 misses and a tap at x 15 hits.
        TestFiles.png(folder, "5_ads.png", Color.MAGENTA, Color.MAGENTA);
        TestFiles.text(folder, "5_desc.txt", String.format(AD_DESC, "left", "top", "active"));
        TestFiles.prefs().edit().putLong("adsShowTime", 0L).commit();
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        nextFrame(surface);

        surface.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 25, 5, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        surface.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/5", opened.getDataString());
        // A second tap in the same showing opens nothing.
        surface.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void configSetsTheTimersInDaysBelow1000AndElseInMilliseconds() throws Exception {
        // 999 is below 1000, so it means 999 days. 1000 is taken as milliseconds, and an
        // updatetime of 2 means 2 days.
        TestFiles.text(folder, "config.txt", "{\"adsshow\":999,\"adshide\":1000,\"updatetime\":2}");

        // Showing the wallpaper is enough for config.txt to be read and the timers written to
        // preferences.
        BitmapSurfaceHolder.showWallpaper(320, 470);

        assertEquals(999L * 24 * 60 * 60 * 1000, TestFiles.prefs().getLong("adsShowTime", 0));
        assertEquals(1000L, TestFiles.prefs().getLong("adsHideTime", 0));
        assertEquals(2L * 24 * 60 * 60 * 1000, TestFiles.prefs().getLong("scTime", 0));
    }

    private static void nextFrame(BitmapSurfaceHolder surface) throws InterruptedException {
        nextFrame(surface, 2);
    }

    /**
     * Sleeps in real time before drawing, so timers that measure elapsed time can fall due on this
     * frame.
     */
    private static void nextFrame(BitmapSurfaceHolder surface, long afterMillis) throws InterruptedException {
        Thread.sleep(afterMillis);
        surface.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
    }

    /**
     * Picture ids in list order, also used by ServerSyncTest and WallpaperHost.
     */
    static List<String> ids(List<PictureLWImpl> pictures) {
        List<String> ids = new ArrayList<>();
        for (PictureLWImpl picture : pictures)
            ids.add(picture.getPictureID());
        return ids;
    }
}
