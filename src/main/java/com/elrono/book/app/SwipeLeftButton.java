package com.elrono.book.app;

/**
 * Action of the one button that SwipeLeft reveals: only onLeftClicked is used.
 */
public abstract class SwipeLeftButton extends SwipeButton {
}
