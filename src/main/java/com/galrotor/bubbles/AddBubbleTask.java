/*
 * Runnable that, when run, appends the Bubble2 it was given to the owning Bubble's bubbles list.
 */
package com.galrotor.bubbles;

class AddBubbleTask implements Runnable {
    final Bubble bubble;
    final Bubble2 bubbleItem;

    AddBubbleTask(Bubble bubble, Bubble2 bubbleItem) {
        this.bubble = bubble;
        this.bubbleItem = bubbleItem;
    }

    @Override
    public void run() {
        bubble.bubbles.add(bubbleItem);
    }
}
