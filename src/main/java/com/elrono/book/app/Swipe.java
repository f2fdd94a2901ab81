package com.elrono.book.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;

/**
 * Swipe to reveal, not to dismiss. A swipe to the right opens the row on its left button (leftIcon,
 * onLeftClicked), a swipe to the left on its right button (rightIcon, onRightClicked); an icon of 0
 * means no button on that side. The row stays shifted by one button width until the button is
 * tapped or another touch closes it, and onDraw, called from the list's decoration, paints the
 * button under it.
 */
public class Swipe extends ItemTouchHelper.Callback {

    private static final int BUTTON_WIDTH_DP = 80;

    private int leftIcon;
    private int rightIcon;
    private SwipeButton actions;

    private RecyclerView recyclerView;
    // The open row and its shift: +width shows the left button, -width the right one.
    private RecyclerView.ViewHolder shown;
    private float shownDx;
    private boolean pressed;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Swipe(int leftIcon, int rightIcon, SwipeButton actions) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.actions = actions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = (leftIcon != 0 ? ItemTouchHelper.RIGHT : 0) | (rightIcon != 0 ? ItemTouchHelper.LEFT : 0);
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Dragging the row past one button width is enough to open it.
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return (float) buttonWidth() / viewHolder.itemView.getWidth();
    }

    /**
     * ItemTouchHelper keeps a swiped row as gone until the adapter removes it. This row stays, so
     * the helper is told to let go of it, and from here on the row's shift is kept here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        attach((RecyclerView) viewHolder.itemView.getParent());
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper) recyclerView.getItemDecorationAt(i)).onChildViewDetachedFromWindow(viewHolder.itemView);
            }
        }
        shown = viewHolder;
        shownDx = (direction == ItemTouchHelper.RIGHT) ? buttonWidth() : -buttonWidth();
        viewHolder.itemView.setTranslationX(shownDx);
        recyclerView.invalidate();
    }

    /**
     * A new swipe closes the row that is open.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) hide();
    }

    /**
     * While swiped, the row never moves further than one button width.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            dX = Math.max(-buttonWidth(), Math.min(buttonWidth(), dX));
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void onDraw(Canvas c, String leftText, String rightText) {
        if (shown == null) return;
        boolean left = shownDx > 0;
        RectF button = buttonRect();
        paint.setColor(Color.parseColor(Constant.COLOR_MSG[left ? 0 : 4]));
        c.drawRect(button, paint);

        // Icon in the upper half, text below it, both centred on the button.
        int iconSize = Outil.dpToPx(24);
        float centerX = button.centerX();
        float centerY = button.centerY();
        Drawable icon = ContextCompat.getDrawable(recyclerView.getContext(), left ? leftIcon : rightIcon);
        if (icon != null) {
            icon.setBounds((int) (centerX - iconSize / 2), (int) (centerY - iconSize), (int) (centerX + iconSize / 2), (int) centerY);
            icon.draw(c);
        }
        String text = left ? leftText : rightText;
        if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(Outil.dpToPx(14));
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, centerX, centerY + Outil.dpToPx(18), paint);
        }
    }

    private int buttonWidth() {
        return Outil.dpToPx(BUTTON_WIDTH_DP);
    }

    private RectF buttonRect() {
        View v = shown.itemView;
        if (shownDx > 0) {
            return new RectF(v.getLeft(), v.getTop(), v.getLeft() + buttonWidth(), v.getBottom());
        }
        return new RectF(v.getRight() - buttonWidth(), v.getTop(), v.getRight(), v.getBottom());
    }

    /**
     * Puts the open row back.
     */
    private void hide() {
        if (shown == null) return;
        shown.itemView.setTranslationX(0);
        shown = null;
        recyclerView.invalidate();
    }

    /**
     * Listens to the list once: taps on the open button, and the open row leaving the list (a new
     * adapter or a recycled view).
     */
    private void attach(RecyclerView rv) {
        if (recyclerView == rv) return;
        recyclerView = rv;
        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return onTouch(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                onTouch(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (shown != null && shown.itemView == view) {
                    view.setTranslationX(0);
                    shown = null;
                }
            }
        });
    }

    /**
     * A tap (down and up) on the open button runs its action with the row's position, after the
     * row is put back. A touch anywhere else only puts the row back.
     */
    private boolean onTouch(MotionEvent e) {
        if (shown == null) return false;
        boolean onButton = buttonRect().contains(e.getX(), e.getY());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = onButton;
                if (!onButton) hide();
                return onButton;
            case MotionEvent.ACTION_UP:
                if (!pressed) return false;
                pressed = false;
                if (onButton) {
                    boolean left = shownDx > 0;
                    int position = shown.getAdapterPosition();
                    hide();
                    if (position != RecyclerView.NO_POSITION) {
                        if (left) actions.onLeftClicked(position);
                        else actions.onRightClicked(position);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return false;
        }
        return pressed;
    }
}
