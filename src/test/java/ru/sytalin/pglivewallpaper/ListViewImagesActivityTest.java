/*
 * Robolectric tests of the background chooser. Pictures written to the app's pictures folder
 * become list rows. Clicking a row stores the choice in default preferences, closes the activity
 * and makes the running wallpaper draw that picture. Native graphics mode gives bitmaps real
 * pixels that getPixel can read.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListViewImagesActivityTest {
    private final File folder = TestFiles.picturesFolder();

    @Test
    public void aClickedPictureIsSavedAndThenDrawnByTheWallpaper() throws Exception {
        TestFiles.pair(folder, "1", Color.RED);
        TestFiles.pair(folder, "2", Color.BLUE);
        TestFiles.png(folder, "3_port_en.png", Color.GREEN);
        // The wallpaper is shown first, so the same engine is there to draw the chosen picture
        // afterwards.
        BitmapSurfaceHolder surface = BitmapSurfaceHolder.showWallpaper(320, 470);

        ListViewImagesActivity activity = Robolectric.buildActivity(ListViewImagesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listVbackgrounds);
        // Only ids 1 and 2 have both land and port files, so the lone 3_port file yields no row.
        assertEquals(2, list.getCount());
        // Row order is not fixed, so the test looks up the position of picture 2.
        int position = ((PictureLWImpl) list.getItemAtPosition(0)).getPictureID().equals("2") ? 0 : 1;
        ImageView row = (ImageView) list.getAdapter().getView(position, null, list);
        assertEquals(Color.BLUE, ((BitmapDrawable) row.getDrawable()).getBitmap().getPixel(0, 0));
        list.performItemClick(row, position, position);

        assertTrue(activity.isFinishing());
        assertEquals("2", TestFiles.prefs().getString("bg_id", null));
        assertEquals("2", TestFiles.prefs().getString("activePictureID", null));
        assertTrue(TestFiles.prefs().getBoolean("only_one_bg", false));
        // An offset change makes the engine draw a frame, and the centre pixel (160, 235) of the
        // 320x470 frame shows the chosen picture.
        surface.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(Color.BLUE, surface.frame.getPixel(160, 235));
    }

    @Test
    public void opensWithNoRowsWithoutPictures() {
        ListViewImagesActivity activity = Robolectric.buildActivity(ListViewImagesActivity.class).setup().get();

        assertEquals(0, ((ListView) activity.findViewById(R.id.listVbackgrounds)).getCount());
    }
}
