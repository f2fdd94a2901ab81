package com.elrono.book.app;

/**
 * Actions of the two buttons that Swipe reveals. position is the row's adapter position.
 */
public abstract class SwipeButton {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
