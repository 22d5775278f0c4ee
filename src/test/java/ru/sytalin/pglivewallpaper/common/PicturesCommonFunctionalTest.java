/*
 * Checks, under Robolectric, that PicturesCommonFunctional lists pictures only from land and port
 * file pairs in the device language, maps language names to file suffix codes, and names the
 * default locale's language.
 */
package ru.sytalin.pglivewallpaper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Locale;

import ru.sytalin.pglivewallpaper.PictureLWImpl;

@RunWith(RobolectricTestRunner.class)
public class PicturesCommonFunctionalTest {

    @Test
    public void listsOnlyLandAndPortPairsOfTheDeviceLanguage() throws Exception {
        File folder = PicturesCommonFunctional.getOutputMediaFile(RuntimeEnvironment.getApplication());
        // Only ID 1 should be listed: 2 lacks a port file, 3 is German, 4 has no suffix (which
        // matches Russian, not English), 5 has neither land nor port, and config is no picture.
        for (String name : new String[] {"1_land_en.jpg", "1_port_en.v2.jpg", "2_land_en.jpg", "3_land_de.jpg",
                "3_port_de.jpg", "4_land.jpg", "4_port.jpg", "5_ads_en.jpg", "5_desc_en.jpg", "config"})
            new File(folder, name).createNewFile();

        List<PictureLWImpl> pictures = PicturesCommonFunctional.fillListPictures(RuntimeEnvironment.getApplication());

        // Passes only while the run's default language maps to English, since ID 1 is the only en
        // pair.
        assertEquals(1, pictures.size());
        assertEquals("1", pictures.get(0).getPictureID());
        assertEquals(folder.getPath() + "/1_land_en.jpg", pictures.get(0).getFilePath(FileTypes.LAND));
        // The extra .v2 before .jpg still matches, and the path is the folder path, a slash, then
        // the name.
        assertEquals(folder.getPath() + "/1_port_en.v2.jpg", pictures.get(0).getFilePath(FileTypes.PORT));
    }

    @Test
    public void languageCodesMatchTheirLanguageAndUnlistedLanguagesFallBackToRussian() {
        assertTrue(PicturesCommonFunctional.getLanguageEquals("Русский", ""));
        assertFalse(PicturesCommonFunctional.getLanguageEquals("Русский", "en"));
        assertTrue(PicturesCommonFunctional.getLanguageEquals("English", "en"));
        assertFalse(PicturesCommonFunctional.getLanguageEquals("English", ""));
        assertTrue(PicturesCommonFunctional.getLanguageEquals("Deutsch", "de"));
        assertFalse(PicturesCommonFunctional.getLanguageEquals("Deutsch", "en"));
        assertTrue(PicturesCommonFunctional.getLanguageEquals("español", "es"));
        assertFalse(PicturesCommonFunctional.getLanguageEquals("español", "de"));

        // The default locale is shared by the whole JVM, so finally restores it for later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            assertEquals("Deutsch", PicturesCommonFunctional.getCurrentLanguage());
            Locale.setDefault(Locale.FRENCH);
            // French has no entry, so this falls back to Russian.
            assertEquals("Русский", PicturesCommonFunctional.getCurrentLanguage());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
