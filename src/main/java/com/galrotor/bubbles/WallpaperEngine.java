/*
 * Live wallpaper engine that animates and draws the bubbles held by the owning Bubble service and
 * reacts to taps, scrolling, surface and visibility changes. drawFrame locks the surface canvas,
 * draws background, bubbles and overlay through drawBubbles, then reposts one RedrawTask on
 * bubble.handler after 25 ms while visible and not busy, giving a steady redraw loop. drawBubbles
 * also moves each item, drops reversed call or SMS items that ContactDeleter marks for removal,
 * and calls handleAction once a finished animation leaves a lastBubble. Visibility changes load or
 * save game counters in bubblesettings and, while unlicensed, reset the settings to a single
 * license bubble.
 */
package com.galrotor.bubbles;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

class WallpaperEngine extends WallpaperService.Engine {
    final Bubble bubble;
    /**
     * One shared instance so removeCallbacks cancels exactly the callback drawFrame posts.
     */
    private final Runnable redrawTask = new RedrawTask(this);
    private boolean visible;

    WallpaperEngine(Bubble bubble) {
        // Qualified superclass constructor call: WallpaperService.Engine is an inner class, so it
        // needs the enclosing Bubble service instance.
        bubble.super();
        this.bubble = bubble;
    }

    void drawFrame() {
        SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        try {
            // lockCanvas can return null, for example while the surface is not ready; then nothing
            // is drawn, but the rescheduling below still runs.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                drawBubbles(canvas);
            }
        } finally {
            // Done in finally so the surface is released even if drawing throws; only a canvas
            // that was actually locked is posted.
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
        // Removing first keeps at most one redraw pending, even when drawFrame is also called
        // directly from tap, offset or surface callbacks while the loop runs.
        bubble.handler.removeCallbacks(this.redrawTask);
        // While busy the loop stops after this frame; onCommand clears busy after a tap and calls
        // drawFrame, which restarts it.
        if (visible == true && bubble.busy == false) {
            bubble.handler
                    .postDelayed(
                            this.redrawTask,
                            25);
        }
    }

    /**
     * Draws one frame: the background or black, then each bubble after moving it, then the running
     * animation or its follow-up action, then the overlay on top.
     */
    void drawBubbles(Canvas c) {
        // The dither paint is used only for theme NONE or when foggyBackground is set.
        if (bubble.background != null)

            c.drawBitmap(bubble.background, bubble.backgroundOffset,
                    0,
                    (bubble.effectType == BubbleTheme.NONE || bubble.foggyBackground) ? new Paint(
                            Paint.DITHER_FLAG) : null);

        else
            c.drawColor(Color.BLACK);

        if (bubble.bubbles != null) {

            // draw item at top layer first
            int paintTopLimit = bubble.height - bubble.height / 5;
            ArrayList<Bubble2> toRemoveItems = null;

            // Later list entries are moved and drawn first, so earlier entries are painted over
            // them.
            for (int index = bubble.bubbles.size() - 1; index >= 0; index--) {
                Bubble2 item = bubble.bubbles.get(index);
                // -1 means no stop point; an overlap found below sets it to the item's current
                // position.
                float stopAtX = -1;
                float stopAtY = -1;

                boolean touchedItemBelow = false; // check any item
                // below
                // without an explicit target, only items inside the
                // upper 80% of the screen are checked
                if (item.explicitTarget == false
                    && item.posY < paintTopLimit
                    && item.posY > 0 || item.explicitTarget) {

                    // The item's bounds come from its bitmap size; other items are widened 5 px to
                    // the left and 5 px upward before the overlap test.
                    Rect itemArea = new Rect((int) item.posX,
                            (int) item.posY, (int) item.posX + item.bitmapWidth,
                            (int) item.posY + item.bitmapHeight);
                    // if positioning animation, scan for other
                    // items as stop spot

                    for (Bubble2 otherItem : bubble.bubbles) {
                        if (otherItem == item)
                            continue;
                        float leftPadding = 5;
                        int otherLeft = (int) (otherItem.posX - leftPadding);
                        int otherRight = (int) (otherItem.posX + otherItem.bitmapWidth);

                        int paddingTop = 5;
                        int paddingBottom = 0;
                        int otherTop = (int) (otherItem.posY - paddingTop);
                        int otherBottom = (int) (otherItem.posY + otherItem.bitmapHeight);
                        // For an item with an explicit target, paddingBottom of 0 makes the test
                        // area the horizontal line at the other item's bottom edge; the item
                        // counts as touching when that line passes through its bounds.
                        if (item.explicitTarget) {
                            if (itemArea.intersects(otherLeft, otherBottom
                                                    - paddingBottom, otherRight,
                                    otherBottom)) {
                                // target overlap item,
                                touchedItemBelow = true;

                                break;
                            }
                        } else if (itemArea.intersects(otherLeft, otherTop,
                                otherRight, otherBottom)) {
                            // Any overlap freezes the stop point at the item's current position,
                            // and the first overlapping item ends the scan.
                            stopAtX = item.posX;
                            stopAtY = item.posY;

                            break;
                        }

                    }
                }

                boolean abandoned = false;

                // Reversed items of modes 0 and 1 are checked for removal once, then the flag is
                // cleared so the check does not repeat every frame.
                if (item.reversed
                    &&

                    (item.textMode == 1 ||
                            item.textMode == 0)

                ) {
                    // A mode 0 item with no duration yet gets one from
                    // ContactDeleter.findDuration, using its lastTime, before the removal check.
                    if (item.textMode == 0
                        && item.duration <= 0) {
                        item.duration = ContactDeleter.findDuration(
                                bubble, item.lastTime);
                    }

                    abandoned = ContactDeleter.shouldRemove(
                            item.textMode, item.label, bubble,
                            item.duration);

                    // Collected and removed after the loop, so the list is not changed while it is
                    // being walked; a removed item is not drawn in this frame.
                    if (abandoned) {// removed after drawing
                        if (toRemoveItems == null) {

                            toRemoveItems = new ArrayList<Bubble2>();
                        }

                        toRemoveItems.add(item);

                    }
                    item.reversed = false;
                } if (abandoned == false) {
                    // Theme NONE uses the downward movement, every other theme the general one;
                    // both get the stop point and touch flag found above.
                    if (bubble.effectType == BubbleTheme.NONE)
                        item.advanceDownward(stopAtX,
                                stopAtY,
                                touchedItemBelow);
                    else
                        item.advance(stopAtX,
                                stopAtY,
                                touchedItemBelow);

                    c.drawBitmap(item.image, item.posX, item.posY,
                            null);
                    // While busy, items of modes -2, -3 and -4 get two small icons over their
                    // lower half: a missed call icon at the left edge and an SMS icon flush with
                    // the right edge.
                    if (bubble.busy)
                        if (item.textMode == -2
                                || item.textMode == -3
                                || item.textMode == -4) {
                            Resources res = bubble.getResources();
                            Bitmap missedCall = ((BitmapDrawable) res
                                    .getDrawable(R.drawable.white_missed_call_small))
                                    .getBitmap();
                            Bitmap sms = ((BitmapDrawable) res
                                    .getDrawable(R.drawable.white_sms_small))
                                    .getBitmap();
                            c.drawBitmap(missedCall, item.posX,
                                    (item.posY + item.bitmapHeight / 2), null);
                            c.drawBitmap(sms,
                                    (item.posX + (item.bitmapWidth - sms.getWidth())),
                                    (item.posY + item.bitmapHeight / 2), null);
                        }

                }

            }

            if (toRemoveItems != null) {

                bubble.bubbles.removeAll(toRemoveItems);

            }
        }

        // The animation is drawn until it finishes; after that the reference is dropped and a
        // waiting lastBubble, if any, is acted on.
        if (bubble.animatedDrawable != null && bubble.animatedDrawable.isFinished() == false)
            bubble.animatedDrawable.draw(c);
        else {
            bubble.animatedDrawable = null;
            if (bubble.lastBubble != null) {
                long id = -1;
                long duration = -1;
                // Mode -1 triggers no action but is still cleared. The id depends on the mode:
                // lastTime for -2 to -4 and 0, with duration too for -2 to -4, startTime for -8,
                // and -1 for every other mode.
                if (bubble.lastBubble.textMode != -1) {
                    switch (bubble.lastBubble.textMode) {
                        case -2:
                        case -3:
                        case -4:
                            id = bubble.lastBubble.lastTime;
                            duration = bubble.lastBubble.duration;
                            break;
                        case 0:
                            id = bubble.lastBubble.lastTime;
                            break;

                        case -8:
                            id = bubble.lastBubble.startTime;
                            break;
                    }
                    bubble.handleAction(bubble.lastBubble.label,
                            bubble.lastBubble.textMode, id,
                            duration);
                }
                // Cleared so the same bubble is not acted on again in later frames.
                bubble.lastBubble = null;
            }
        }
        // Drawn last so it stays above the bubbles and the animation.
        if (bubble.backgroundOverlay != null) {
            // draw the foreground overlay

            c.drawBitmap(bubble.backgroundOverlay, bubble.backgroundOffset,
                    0, null);
        }
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z,
                            Bundle extras, boolean resultRequested) {
        // Only taps are handled; busy is read before handleTap so a tap made while busy clears it
        // and redraws at once, restarting the loop that stopped while busy.
        if (action.equals(WallpaperManager.COMMAND_TAP)) {
            boolean wasBusy = false;
            if (bubble.busy) {
                wasBusy = true;
            }
            bubble.handleTap(x, y);
            if (wasBusy == true) {
                bubble.busy = false;
                drawFrame();
            }

        }
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending redraw so the loop does not outlive the engine.
        bubble.handler
                .removeCallbacks(this.redrawTask);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset,
                                 float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                 int yPixelOffset) {
        // backgroundOffset follows scrolling only when the background is wider than the screen. Otherwise
        // the previous offset stays.
        if (bubble.background != null && bubble.background.getWidth() > bubble.width) {
            bubble.backgroundOffset = xPixelOffset;
        }
        // Redrawn at once so the background follows the scroll.
        drawFrame();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format,

                                 int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);

        // initialize gets the new surface size before the frame below is drawn.
        bubble.initialize(width, height);

        drawFrame();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Cleared here too, so a drawFrame that runs afterwards does not restart the loop.
        visible = false;
        bubble.handler
                .removeCallbacks(this.redrawTask);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Stored first because drawFrame below reads it to decide whether to keep redrawing.
        this.visible = visible;
        if (visible) {
            SharedPreferences settings = bubble.getSharedPreferences(
                    "bubblesettings", Context.MODE_PRIVATE);
            // Runs every time the wallpaper becomes visible while unlicensed, so any bubbles added
            // in between are cleared again.
            if (bubble.licensed == false) {
                // not licensed: reset settings and show the license bubble
                bubble.bubbles.clear();
                bubble.smsEnabled = false;
                bubble.extraEnabled = false;
                bubble.facebookGame = false;
                bubble.localGame = false;
                bubble.effectType = BubbleTheme.NONE;
                bubble.packIndex = 0;
                bubble.applySettings();

                Bitmap defaultBitmap = ((BitmapDrawable) bubble
                        .getResources().getDrawable(
                                R.drawable.license_ball))
                        .getBitmap();
                Bubble2 defaultItem = new Bubble2(bubble.width,
                        bubble.height, defaultBitmap, null, null, -1,
                        null, false, bubble.getResources()
                        .getDisplayMetrics(), null, 0, true,
                        BubbleColor.LAST, bubble.effectType);

                bubble.bubbles.add(defaultItem);
            }

            // Starts the redraw loop, since visible is now true.
            drawFrame();

            // Restores the popCount saved under localtotalbubbles when the wallpaper was last
            // hidden.
            if (bubble.localGame)
                bubble.popCount = settings.getLong(
                        "localtotalbubbles", 0);

            // These counters are static fields of Bubble, so the values loaded here are shared by
            // every Bubble instance; each key must match the one written in the hide branch.
            if (bubble.facebookGame) {

                Bubble.otherCount = settings.getInt("SP_E",
                        0);
                Bubble.zeroCount = settings.getInt("SP_S",
                        0);
                Bubble.twoToFiveCount = settings.getInt("SP_F",
                        0);
                Bubble.sixSevenCount = settings.getInt("SP_T",
                        0);
                Bubble.eightCount = settings.getInt("SP_G",
                        0);
                Bubble.oneCount = settings.getInt("SP_P",
                        0);

            }

        } else {
            // Released and set to null so no player is held while the wallpaper is hidden.
            if (bubble.mediaPlayer != null) {
                bubble.mediaPlayer.release();
            }
            bubble.mediaPlayer = null;
            bubble.handler
                    .removeCallbacks(this.redrawTask);
            SharedPreferences.Editor editor = bubble
                    .getSharedPreferences(
                            "bubblesettings", Context.MODE_PRIVATE).edit();
            if (bubble.localGame) {
                bubble.totalBubblesSaved = true;
                editor.putLong("localtotalbubbles", bubble.popCount);
                editor.commit();
            }
            if (bubble.facebookGame) {

                // Keys mirror the visible branch, for example SP_E holds otherCount in both.
                editor.putInt("SP_E",
                        Bubble.otherCount);

                editor.putInt("SP_S",
                        Bubble.zeroCount);

                editor.putInt("SP_F",
                        Bubble.twoToFiveCount);
                editor.putInt("SP_T",
                        Bubble.sixSevenCount);
                editor.putInt("SP_G",
                        Bubble.eightCount);
                editor.putInt("SP_P",
                        Bubble.oneCount);
                editor.commit();

            }
            // While unlicensed, the license task is posted again on every hide, after any pending
            // run of it is removed so only one stays queued from these calls.
            if (!bubble.licensed) {
                if (bubble.licenseHandler != null) {
                    bubble.licenseHandler
                            .removeCallbacks(bubble.licenseTask);

                    bubble.licenseHandler
                            .post(bubble.licenseTask);

                }
            }

        }
    }
}
