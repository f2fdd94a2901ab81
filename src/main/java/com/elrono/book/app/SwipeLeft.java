package com.elrono.book.app;

import android.graphics.Canvas;

/**
 * Swipe with its left button only: a swipe to the right reveals the icon and text, and a tap on
 * it calls onLeftClicked(position).
 */
public class SwipeLeft extends Swipe {

    public SwipeLeft(int icon, SwipeLeftButton actions) {
        super(icon, 0, actions);
    }

    public void onDraw(Canvas c, String text) {
        onDraw(c, text, null);
    }
}
