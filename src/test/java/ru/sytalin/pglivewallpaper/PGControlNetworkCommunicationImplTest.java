/*
 * Tests how PGControlNetworkCommunicationImpl fills its file map. A request lists every picture
 * and ad file with its MD5, plus the system language under langSystem. A server response then
 * replaces that map as a whole.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import ru.sytalin.pglivewallpaper.common.FileTypes;

public class PGControlNetworkCommunicationImplTest {

    @Test
    public void theRequestNamesEachDownloadedFileWithItsMd5AndTheLanguage() throws Exception {
        PictureLWImpl picture = new PictureLWImpl("1", "1_land_en.png", "a1", FileTypes.LAND);
        picture.setFilePath("1_port_en.png", "b2", FileTypes.PORT);
        AdsPictureLWImpl ad = new AdsPictureLWImpl("9", "9_ads.png", "c3", FileTypes.ADS);
        ad.setFilePath("9_desc.txt", "d4", FileTypes.DESC);
        PGControlNetworkCommunicationImpl communication = new PGControlNetworkCommunicationImpl();
        // This response comes before the request, and the request discards it: "old.png" is absent
        // from the expected map.
        communication.setServerResponce(new JSONObject("{\"old.png\":\"e5\"}"));

        // The empty PictureLWImpl adds no entry. Only picture 1's two files, ad 9's two files and
        // langSystem appear, each file mapped to its MD5.
        communication.setServerRequest(List.of(new PictureLWImpl(), picture), List.of(ad), "English");

        assertEquals(Map.of("1_land_en.png", "a1", "1_port_en.png", "b2", "9_ads.png", "c3", "9_desc.txt", "d4",
                "langSystem", "English"), communication.getFilesList());
    }

    @Test
    public void theAnswerReplacesTheListWithTheFilesToFetch() throws Exception {
        PGControlNetworkCommunicationImpl communication = new PGControlNetworkCommunicationImpl();
        communication.setServerRequest(List.of(new PictureLWImpl("1", "1_land_en.png", "a1", FileTypes.LAND)),
                List.of(), "English");

        // Once the response arrives, its entries alone make up the list, and the request's entries
        // and langSystem are gone.
        communication.setServerResponce(new JSONObject("{\"8_land_en.png\":\"f6\"}"));

        assertEquals(Map.of("8_land_en.png", "f6"), communication.getFilesList());
    }
}
