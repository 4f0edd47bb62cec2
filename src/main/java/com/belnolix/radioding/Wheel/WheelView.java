/*
 * Keeps currentItem plus a pixel offset for the drag in progress. Moves add the finger's travel to
 * offset, and onDraw shifts every row by it. On release, offset is rounded to whole items, folded
 * into currentItem and reset to zero. Listeners are told at the first move of a drag and again at
 * its end. A tap without a move changes nothing and tells no one.
 */
package com.belnolix.radioding.Wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows its adapter's items in a column around the current one. A vertical drag
 * moves the items with the finger; on release the item nearest the centre becomes current.
 */
public class WheelView extends View {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Forty density-independent pixels, so rows are spaced the same on every screen density.
     */
    private final int itemHeight;
    private ArrayWheelAdapter adapter;
    private int currentItem;
    private float lastY;
    /**
     * Pixels dragged since the last release; positive means downward.
     */
    private int offset;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Needs an adapter. The index is clamped to the item range, and an empty adapter gives 0.
        currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Truncated to whole pixels on each move, so fractions of a pixel per event are
                // lost.
                offset += (int) (event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up shows later items.
                setCurrentItem(currentItem - Math.round((float) offset / itemHeight));
                offset = 0;
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        // Subtracting half of descent plus ascent centres the text's height on the middle line,
        // shifted by the live drag.
        float baseline = getHeight() / 2f + offset - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            float y = baseline + (i - currentItem) * itemHeight;
            // Only rows within one item height of the view are drawn.
            if (y > -itemHeight && y < getHeight() + itemHeight) {
                paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(i), getWidth() / 2f, y, paint);
            }
        }
    }
}
