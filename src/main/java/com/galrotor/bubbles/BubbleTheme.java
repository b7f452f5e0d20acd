package com.galrotor.bubbles;

/**
 * The look of the wallpaper: plain bubbles, or the halloween or christmas theme.
 */
public enum BubbleTheme {
    NONE, THEME_HALLOWEEN, THEME_CHRISTMAS
}
