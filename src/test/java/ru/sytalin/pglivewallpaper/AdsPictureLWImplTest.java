/*
 * Unit tests of AdsPictureLWImpl's screen placement and of its working state, run on the plain JVM
 * without Robolectric.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.sytalin.pglivewallpaper.common.FileTypes;

public class AdsPictureLWImplTest {

    @Test
    public void placesTheAdAtTheNamedSideOfTheScreen() {
        AdsPictureLWImpl ad = new AdsPictureLWImpl("5", "5_ads.png", "md5", FileTypes.ADS);
        // Before any place is set, the ad sits at 0,0, the same as left and top.
        assertEquals(0, (int) ad.getXPlace(320, 40));
        assertEquals(0, (int) ad.getYPlace(470, 20));

        ad.setXPlace("left");
        ad.setYPlace("top");
        assertEquals(0, (int) ad.getXPlace(320, 40));
        assertEquals(0, (int) ad.getYPlace(470, 20));
        ad.setXPlace("middle");
        ad.setYPlace("middle");
        // Middle centres the ad: (320 - 40) / 2 = 140 and (470 - 20) / 2 = 225. Right and bottom
        // give 320 - 40 = 280 and 470 - 20 = 450.
        assertEquals(140, (int) ad.getXPlace(320, 40));
        assertEquals(225, (int) ad.getYPlace(470, 20));
        ad.setXPlace("right");
        ad.setYPlace("bottom");
        assertEquals(280, (int) ad.getXPlace(320, 40));
        assertEquals(450, (int) ad.getYPlace(470, 20));
    }

    @Test
    public void anAdWorksFromAStateOtherThanDeleteOn() {
        AdsPictureLWImpl ad = new AdsPictureLWImpl("5", "5_desc.txt", "md5", FileTypes.DESC);
        // With no state set, the ad does not work. "active" switches it on and "delete" switches
        // it off again.
        assertFalse(ad.adsWorked());
        ad.setAdsState("active");
        assertTrue(ad.adsWorked());
        ad.setAdsState("delete");
        assertFalse(ad.adsWorked());
    }
}
