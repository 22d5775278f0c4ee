package ru.sytalin.pglivewallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

/** Files and preferences that the tests give the app. */
final class TestFiles {

    static File picturesFolder() {
        return PicturesCommonFunctional.getOutputMediaFile(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A PNG of 10x10 squares, one for each colour, side by side. */
    static File png(File dir, String name, int... colors) throws IOException {
        BufferedImage image = new BufferedImage(10 * colors.length, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < 10; y++)
                image.setRGB(x, y, colors[x / 10]);
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A background's land and port files for English, in one colour. */
    static void pair(File dir, String id, int color) throws IOException {
        png(dir, id + "_land_en.png", color);
        png(dir, id + "_port_en.png", color);
    }

    static File text(File dir, String name, String content) throws IOException {
        return Files.writeString(new File(dir, name).toPath(), content, StandardCharsets.UTF_8).toFile();
    }
}
