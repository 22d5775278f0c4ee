/*
 * Runs the wallpaper against a local WallpaperServer over HTTPS and checks the sync. The engine
 * fetches only the files it lacks, then reloads its pictures, ad and timers from them. It keeps no
 * file whose name leads outside the pictures folder or whose body arrives short. System proxy and
 * trust-store properties route the app's HTTPS traffic to the server. Each test must call start,
 * because stopServer stops the server unconditionally and also clears the proxy settings.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import ru.sytalin.pglivewallpaper.server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private final File folder = TestFiles.picturesFolder();
    private WallpaperServer server;

    @After
    public void stopServer() throws IOException {
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void start(File serverFolder) throws Exception {
        // The port actually used is read back from the server's proxy after start.
        server = WallpaperServer.start(serverFolder, 0);
        reach("127.0.0.1", server.proxy.getLocalPort());
    }

    /** Points the app's HTTPS hosts at the stand-in's proxy and trusts the stand-in's key. */
    static void reach(String proxyHost, int proxyPort) {
        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        // These are JVM-wide system properties, so they apply to every later HTTPS connection in
        // the same process.
        System.setProperty("javax.net.ssl.trustStore", WallpaperServer.KEYS.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WallpaperServer.PASSWORD);
    }

    @Test
    public void fetchesWhatTheServerHasAndTheEngineLacksThenUsesIt() throws Exception {
        TestFiles.pair(folder, "1", Color.RED);
        File held = new File(folder, "1_land_en.png");
        // A fixed modification time. The same bytes are copied to the server, and the later check
        // that this time is unchanged shows the file was not downloaded again.
        held.setLastModified(1000000000000L);
        File serverFolder = Files.createTempDirectory("server").toFile();
        Files.copy(held.toPath(), new File(serverFolder, "1_land_en.png").toPath());
        TestFiles.pair(serverFolder, "8", Color.GREEN);
        TestFiles.png(serverFolder, "9_ads.png", Color.MAGENTA);
        // The ad is placed top-left in the active state. In config.txt, values below 1000 count as
        // days, so the ad shows for 1 day, hides after 20000 ms and the update period is 3 days.
        TestFiles.text(serverFolder, "9_desc.txt", "{\"link\":\"http://ads.example/9\",\"xPoint\":\"left\",\"yPoint\":\"top\",\"state\":\"active\"}");
        TestFiles.text(serverFolder, "config.txt", "{\"adsshow\":1,\"adshide\":20000,\"updatetime\":3}");
        start(serverFolder);
        // A 300 ms server-contact period makes contacting the server fall due within the test's
        // frames.
        TestFiles.prefs().edit().putLong("scTime", 300L).commit();

        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);
        // Picture 8 exists only on the server, so its presence in the engine's list means it was
        // downloaded and loaded.
        runFrames(surface.engine, () -> WallpaperEngineTest.ids(surface.engine.pictureLWList).contains("8"));

        assertEquals(Set.of("1_land_en.png", "1_port_en.png", "8_land_en.png", "8_port_en.png", "9_ads.png",
                "9_desc.txt", "config.txt"), new TreeSet<>(Set.of(folder.list())));
        // The held file still has its old time, so it was kept rather than rewritten.
        assertEquals(1000000000000L, held.lastModified());
        assertEquals("9", surface.engine.adsPictureList.get(0).getPictureID());
        // 1 and 3 are below 1000, so they become days in milliseconds. 20000 is kept as
        // milliseconds.
        assertEquals(24L * 60 * 60 * 1000, TestFiles.prefs().getLong("adsShowTime", 0));
        assertEquals(20000L, TestFiles.prefs().getLong("adsHideTime", 0));
        assertEquals(3L * 24 * 60 * 60 * 1000, TestFiles.prefs().getLong("scTime", 0));
    }

    @Test
    public void keepsNoFileThatLeavesThePicturesFolderOrBreaksOff() throws Exception {
        start(Files.createTempDirectory("server").toFile());
        // Replaces the file handler. It declares 100 bytes for broken.txt but sends only 6, so
        // that download ends early. Every other name gets all 6 of its declared 6 bytes.
        server.https.removeContext("/livewallpaper/pic/");
        server.https.createContext("/livewallpaper/pic/", exchange -> {
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().endsWith("broken.txt") ? 100 : 6);
            exchange.getResponseBody().write("served".getBytes());
            exchange.close();
        });
        LWService service = Robolectric.setupService(LWService.class);
        LWService.PictureLWEngine engine = (LWService.PictureLWEngine) service.onCreateEngine();
        HashMap<String, String> files = new HashMap<>();
        // One name climbs out of the folder with "..", one is served whole, and one is cut short.
        // All have empty MD5 values.
        files.put("../escaped.txt", "");
        files.put("kept.txt", "");
        files.put("broken.txt", "");

        // DownloadFileFromUrl is an inner class of the service, which is why it is created with
        // service.new.
        service.new DownloadFileFromUrl().execute(files);
        // Waits until the service reports its lists refilled, which is taken as the downloads
        // being over.
        runFrames(engine, () -> service.networkCommunication.getStatusRefillLists());

        assertTrue(new File(folder, "kept.txt").exists());
        // The ".." name must not put a file in the pictures folder's parent.
        assertFalse(new File(folder.getParentFile(), "escaped.txt").exists());
        assertFalse(new File(folder, "broken.txt").exists());
    }

    /** Frames as a home screen sends them, the main looper idled between, until done or 20 s. */
    private static void runFrames(LWService.PictureLWEngine engine, BooleanSupplier done) throws InterruptedException {
        // The loop is bounded by wall-clock time, giving the work up to 20 s. The assert after the
        // loop fails the test if done never became true.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
            Thread.sleep(50);
            // Runs the tasks queued on the main looper, so results posted there take effect before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
