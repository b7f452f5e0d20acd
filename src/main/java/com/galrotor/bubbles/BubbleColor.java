package com.galrotor.bubbles;

/**
 * The bubble colours. A colour's index (its ordinal) is what new_bubbles_color stores, as "i,j,".
 * Every entry before LAST can be selected; LAST marks items that take no bubble colour.
 */
public enum BubbleColor {
    BLUE(0xff3399ff), GREEN(0xff33cc33), RED(0xffff3333), YELLOW(0xffffee33),
    PINK(0xffff66cc), PURPLE(0xff9933ff), ORANGE(0xffff9900), CLEAR(0x80ffffff),
    LAST(0);

    /** ARGB colour, used to tint the bubble and for swatches */
    public final int color;

    BubbleColor(int color) {
        this.color = color;
    }
}
