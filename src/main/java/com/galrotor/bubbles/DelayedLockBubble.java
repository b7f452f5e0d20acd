/*
 * Runnable run on its own thread for ContactImageCallback: it waits its delay, derives a numeric
 * contact id from the contact's id value, and adds a locked bubble through bubble.addBubble using
 * the two loaded bitmaps.
 */
package com.galrotor.bubbles;

import android.graphics.Bitmap;

import java.math.BigInteger;

class DelayedLockBubble implements Runnable {
    final ContactImageCallback callback;
    final long delay;
    final Bitmap[] bitmaps;

    DelayedLockBubble(ContactImageCallback callback, long delay, Bitmap[] bitmaps) {
        this.callback = callback;
        this.delay = delay;
        this.bitmaps = bitmaps;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // get the numeric id of the contact
        String idStr = callback.values.getAsString("id");
        // remove non-numeric chars
        try {
            // Non-digits are stripped, the rest parsed as BigInteger and narrowed to long, so
            // "ab12c34" gives 1234; an empty result throws NumberFormatException and no bubble is
            // added.
            idStr = idStr.replaceAll("[^0-9]", "");
            BigInteger bigInt = new BigInteger(idStr);
            long contactId = bigInt.longValue();
            callback.receiver.bubble.addBubble(
                    callback.receiver.bubble
                            .getString(R.string.locked),
                    callback.receiver.bubble,
                    9, bitmaps[1],
                    bitmaps[0], contactId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
