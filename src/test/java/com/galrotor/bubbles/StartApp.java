package com.galrotor.bubbles;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The start: runs the app as Android would. Not a test; run it only by name (see README). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.PhoneWallpaper.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, as on a device
public class StartApp {
    /** The phone's own wallpaper, which every device has (the SDK jar gives none): plain grey-blue. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(60, 80, 100));
            return new BitmapDrawable(null, b);
        }
    }

    @Test
    public void start() throws Exception {
        App app = Robolectric.buildActivity(App.class).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Started: " + shadowOf(app).getNextStartedActivityForResult().intent);

        // The chooser's part: the wallpaper service, its engine, a 480x800 surface, shown.
        Bubble bubble = Robolectric.buildService(Bubble.class).create().get();
        WallpaperEngine engine = (WallpaperEngine) bubble.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        engine.drawBubbles(new Canvas(frame));
        File out = new File("target/wallpaper.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Frame: " + out.getAbsolutePath());
    }
}
