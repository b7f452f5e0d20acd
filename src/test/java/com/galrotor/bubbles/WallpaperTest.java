/*
 * Robolectric tests run the Bubble wallpaper service and its WallpaperEngine on a 480x800 surface,
 * over a shadowed 400x700 green system wallpaper. start builds the service, lets its licence check
 * run (which refuses here), then forces the licence and premium flags before the engine is made
 * and sized. Plain bubbles are delivered from DelayedBubbleTask threads, so await polls until they
 * arrive. tap sends a COMMAND_TAP at a chosen fraction across a bubble, and popped draws frames
 * past the 400 ms pop animation to collect the intent it starts.
 */
package com.galrotor.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import com.galrotor.billing.BillingHelper;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.Wall.class)
public class WallpaperTest {
    /** The phone's wallpaper, 400x700 (the SDK jar gives none). */
    @Implements(WallpaperManager.class)
    public static class Wall extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap b = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            return new BitmapDrawable(null, b);
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same "bubblesettings" file the service reads, so commits here reach it.
     */
    SharedPreferences prefs = app.getSharedPreferences("bubblesettings", 0);
    Bubble bubble;
    WallpaperEngine engine;
    Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    @Before
    public void free() {
        // The premium flag is static, so each test starts free unless start says otherwise.
        BillingHelper.getInstance().isPremium = false;
    }

    void start(boolean licensed, boolean premium) {
        bubble = Robolectric.buildService(Bubble.class).create().get();
        idle();
        // The refusal has already been delivered through the idled looper, so overriding it here
        // sticks.
        assertFalse(bubble.licensed); // the licence server refuses
        bubble.licensed = licensed;
        BillingHelper.getInstance().isPremium = premium;
        engine = (WallpaperEngine) bubble.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int count(int mode) {
        int n = 0;
        for (Bubble2 b : bubble.bubbles)
            if (b.textMode == mode || mode == -1 && b.textMode <= -5 && b.textMode >= -7) n++;
        return n;
    }

    /** Waits for the DelayedBubbleTask threads to deliver n plain bubbles. */
    void await(int n) throws Exception {
        // It polls up to 100 times at 50 ms intervals, then waits 200 ms more so that any extra
        // bubble would also have arrived before the exact count check.
        for (int i = 0; i < 100 && count(-1) < n; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(200);
        idle();
        assertEquals(n, count(-1));
    }

    Bubble2 find(int mode) {
        for (Bubble2 b : bubble.bubbles) if (b.textMode == mode) return b;
        return null;
    }

    void tap(Bubble2 b, float fx) {
        // x is posX plus the given fraction of the width, and y is the vertical middle. On a
        // paused heart, 0.25 and 0.75 land on the call and SMS icons.
        engine.onCommand(WallpaperManager.COMMAND_TAP, (int) (b.posX + b.bitmapWidth * fx),
                (int) (b.posY + b.bitmapHeight / 2), 0, null, false);
    }

    /** Lets the pop animation run out, then the frame that opens the target. */
    Intent popped() {
        engine.drawBubbles(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        engine.drawBubbles(canvas);
        engine.drawBubbles(canvas);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bubblesFloatOverWallpaper() throws Exception {
        prefs.edit().putInt("noofbubbles", 3).commit();
        start(true, false);
        engine.onVisibilityChanged(true);
        await(3);
        assertNotNull(find(-10)); // donate bubble for the free user
        assertNotNull(find(-8)); // first todo hint
        assertEquals(480, bubble.background.getWidth()); // wallpaper scaled to the screen

        float[] was = new float[8];
        // Each position is folded into one number, posX + 1000 * posY. The array holds 8, which is
        // enough for three plain bubbles plus the two extras. After two frames every bubble must
        // have moved.
        for (int i = 0; i < bubble.bubbles.size(); i++) was[i] = bubble.bubbles.get(i).posX + 1000 * bubble.bubbles.get(i).posY;
        engine.drawBubbles(canvas);
        engine.drawBubbles(canvas);
        for (int i = 0; i < bubble.bubbles.size(); i++)
            assertNotEquals(was[i], bubble.bubbles.get(i).posX + 1000 * bubble.bubbles.get(i).posY, 0.01f);
    }

    @Test
    public void unlicensedShowsOnlyLicenceBubble() throws Exception {
        // None of these settings survive without a licence: one LAST-coloured bubble, no theme, no
        // background or overlay, and games and SMS off.
        prefs.edit().putInt("noofbubbles", 1).putBoolean("halloween", true).putInt("background2", 3)
                .putBoolean("facebookgame", true).commit();
        start(false, false);
        await(1);
        assertNotNull(bubble.backgroundOverlay);
        engine.onVisibilityChanged(true);
        assertEquals(1, bubble.bubbles.size());
        assertEquals(BubbleColor.LAST, bubble.bubbles.get(0).color);
        assertEquals(BubbleTheme.NONE, bubble.effectType);
        assertNull(bubble.background); // plain theme's background: black
        assertNull(bubble.backgroundOverlay);
        assertFalse(bubble.facebookGame || bubble.localGame || bubble.smsEnabled);
        idle();
        // Hiding the wallpaper posts a new licence check, so the looper is busy; once it runs, the
        // check refuses again.
        engine.onVisibilityChanged(false); // hidden: licence asked again
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        assertFalse(bubble.licensed);
    }

    @Test
    public void tapPopsAndOpensTarget() throws Exception {
        prefs.edit().putInt("noofbubbles", 1).putBoolean("todo", true).putBoolean("facebookgame", true).commit();
        start(true, true);
        engine.onVisibilityChanged(true);
        await(1);
        Bubble2 plain = find(-1);
        tap(plain, 0.5f);
        assertFalse(bubble.bubbles.contains(plain));
        // A pop removes the bubble, counts it and starts the pop animation, and a plain bubble is
        // then created in its place.
        assertEquals(1, bubble.popCount);
        assertNotNull(bubble.animatedDrawable);
        idle();
        assertEquals(1, count(-1)); // a new bubble takes its place
        assertNull(popped()); // a plain bubble opens nothing

        // This is a mode-1 (missed call) bubble with timestamp 1000. The plain bubble is moved to
        // the bottom and the call bubble to the top so the tap hits only the call bubble, which
        // opens the call list.
        bubble.addPop(bubble, null, "5551234", true, 1, null, 1000); // missed call
        idle();
        Bubble2 call = find(1);
        assertTrue(call.explicitTarget);
        find(-1).posY = 700;
        call.posY = 0;
        tap(call, 0.5f);
        assertEquals("vnd.android.cursor.dir/calls", popped().getType());

        // Hiding saves the pop total (2) under localtotalbubbles and oneCount under SP_P. Showing
        // again reloads both after they have been zeroed.
        int calls = Bubble.oneCount;
        engine.onVisibilityChanged(false);
        assertEquals(2, prefs.getLong("localtotalbubbles", 0));
        assertEquals(calls, prefs.getInt("SP_P", -1));
        bubble.popCount = 0;
        Bubble.oneCount = 0;
        engine.onVisibilityChanged(true);
        assertEquals(2, bubble.popCount);
        assertEquals(calls, Bubble.oneCount);
    }

    @Test
    public void darlingHeartCallsOrShowsContact() throws Exception {
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The darling photo is written to darling.png. With noofbubbles 0 the only bubble is the
        // heart (-2), whose style is hearts_color.
        try (OutputStream os = app.openFileOutput("darling.png", 0)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        prefs.edit().putInt("noofbubbles", 0).putBoolean("todo", true).putString("mydarling", "5551234")
                .putInt("hearts_color", 3).commit();
        start(true, true);
        engine.onVisibilityChanged(true);
        idle();
        Bubble2 heart = find(-2);
        assertEquals(3, heart.style);
        assertEquals(1, bubble.bubbles.size());

        tap(heart, 0.5f); // pauses, with call and SMS icons
        assertTrue(bubble.busy);
        assertTrue(bubble.bubbles.contains(heart));
        tap(heart, 0.25f);
        assertFalse(bubble.busy);
        Intent call = popped();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        heart = find(-2); // the new heart keeps the contact once found
        // A lastTime of 7 makes the contact view URI end in /7.
        heart.lastTime = 7;
        tap(heart, 0.5f);
        tap(heart, 0.75f);
        Intent view = popped();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/7"));
    }

    @Test
    public void sameTimestampAddsOneBubble() {
        prefs.edit().putInt("noofbubbles", 0).commit();
        start(true, false);
        assertNotNull(bubble.addPop(bubble, null, "555", true, 0, null, 1000));
        idle();
        // A second bubble of the same mode and timestamp returns null. Modes 1 and 8 at that same
        // timestamp are still added.
        assertNull(bubble.addPop(bubble, null, "555", true, 0, null, 1000));
        assertNotNull(bubble.addPop(bubble, null, "555", true, 1, null, 1000));
        assertNotNull(bubble.addPop(bubble, null, "555", true, 8, null, 1000));
    }

    @Test
    public void settingsRefreshPlainBubblesAndBackground() throws Exception {
        prefs.edit().putInt("noofbubbles", 1).commit();
        start(true, false);
        await(1);
        bubble.addPop(bubble, null, "555", true, 0, null, 1000);
        idle();
        Bubble2 sms = find(0);
        // Committing alone is enough, without calling the listener. Two plain bubbles are made
        // again, background2 2 turns on fog, 3 clears the background, and halloween adds a
        // background and overlay. The SMS bubble survives all of these changes.
        prefs.edit().putInt("noofbubbles", 2).commit();
        await(2);
        prefs.edit().putInt("background2", 2).commit();
        assertTrue(bubble.foggyBackground);
        prefs.edit().putInt("background2", 3).commit();
        assertNull(bubble.background);
        prefs.edit().putBoolean("halloween", true).commit();
        assertNotNull(bubble.background);
        assertNotNull(bubble.backgroundOverlay);
        await(2);
        assertTrue(bubble.bubbles.contains(sms)); // message bubbles stay
        assertEquals(1, count(0));
    }
}
