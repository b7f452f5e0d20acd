/*
 * Receives the images loaded for one contact of a batch started by CountsReceiver and starts a
 * DelayedLockBubble thread whose delay grows with the contact's position in that batch.
 */
package com.galrotor.bubbles;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.galrotor.images.ImageLoadListener;

class ContactImageCallback implements ImageLoadListener {
    final CountsReceiver receiver;
    final int index;
    final ContentValues values;

    ContactImageCallback(CountsReceiver receiver, int index, ContentValues values) {
        this.receiver = receiver;
        this.index = index;
        this.values = values;
    }

    @Override
    public void onImagesLoaded(Bitmap[] b) {
        // A null image array drops this contact silently; index 3, for example, waits 3 × 500 =
        // 1500 ms.
        if (b != null) {
            // stagger each bubble by 500 ms per index
            long timerInterval = 500;
            new Thread(
                    new DelayedLockBubble(this, index * timerInterval, b))
                    .start();
        }
    }
}
