package ru.sytalin.pglivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The host's surface for a wallpaper engine. Robolectric has none (lockCanvas() gives null), so
 * this holder, put in the engine's place, hands drawFrame a Canvas over a screen-sized Bitmap and,
 * when pngFile is set, writes each posted frame there.
 */
class BitmapSurfaceHolder extends BaseSurfaceHolder {
    final LWService.PictureLWEngine engine;
    final Bitmap frame;
    int postedFrames;
    File pngFile;

    BitmapSurfaceHolder(LWService.PictureLWEngine engine, int width, int height) throws Exception {
        this.engine = engine;
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        setSurfaceFrameSize(width, height);
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, this);
    }

    /** Binds LWService as the system does, takes its engine, gives it this surface and shows it. */
    static BitmapSurfaceHolder showWallpaper(int width, int height) throws Exception {
        LWService service = Robolectric.setupService(LWService.class);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder((LWService.PictureLWEngine) service.onCreateEngine(), width, height);
        holder.resize(width, height);
        holder.engine.onVisibilityChanged(true);
        return holder;
    }

    void resize(int width, int height) {
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(frame);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        postedFrames++;
        if (pngFile != null) {
            try (FileOutputStream out = new FileOutputStream(pngFile)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        return true;
    }
}
