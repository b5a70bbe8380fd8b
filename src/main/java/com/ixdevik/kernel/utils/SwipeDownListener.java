/*
 * Waits for the first press after a button has been revealed. SwipeReleaseListener installs it,
 * and on ACTION_DOWN it swaps itself for a SwipeActionListener built from the same captured
 * callback, row and draw arguments. Other actions pass through untouched, and returning false lets
 * the RecyclerView keep processing the press.
 */
package com.ixdevik.kernel.utils;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class SwipeDownListener implements View.OnTouchListener
{
    public final ButtonSwipeCallback swipeCallback;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isCurrentlyActive;

    /**
     * dX is not stored; the redraw in handleActionUp always passes 0 for it.
     */
    public SwipeDownListener(ButtonSwipeCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        this.swipeCallback = swipeCallback;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        final ButtonSwipeCallback swipeCallback = this.swipeCallback;
        final Canvas canvas = this.canvas;
        final RecyclerView recyclerView = this.recyclerView;
        final RecyclerView.ViewHolder viewHolder = this.viewHolder;
        final float dY = this.dY;
        int actionState = this.actionState;
        final boolean isCurrentlyActive = this.isCurrentlyActive;
        Objects.requireNonNull( swipeCallback );
        // Only the press swaps listeners, so the ACTION_UP that ends this same touch reaches
        // SwipeActionListener and is hit-tested against the button.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            recyclerView.setOnTouchListener( new SwipeActionListener( swipeCallback, canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive ) );
        return false;
    }
}
