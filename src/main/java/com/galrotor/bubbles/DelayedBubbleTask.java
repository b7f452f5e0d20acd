/*
 * Runnable that sleeps delay milliseconds, then calls bubble.addPop with empty text, mode -1 and
 * id -1 on its own thread; an interrupt just ends the wait early.
 */
package com.galrotor.bubbles;

import android.content.Context;

class DelayedBubbleTask implements Runnable {
    final Bubble bubble;
    final long delay;
    final Context context;

    DelayedBubbleTask(Bubble bubble, long delay, Context context) {
        this.bubble = bubble;
        this.delay = delay;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bubble.addPop(context, "", null, true, -1, null, -1);
    }
}
