package com.galrotor.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void showsToastOpensChooserAndFinishesWhenItReturns() {
        App app = Robolectric.buildActivity(App.class).setup().get();
        assertEquals(app.getString(R.string.start, "Bubbles"), ShadowToast.getTextOfLatestToast());

        IntentForResult chooser = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.intent.getAction());
        assertEquals(1, chooser.requestCode);

        app.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(app.isFinishing());
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(app.isFinishing());
    }
}
