/*
 * Touch listener that SwipeDownListener installs once a finger lands while a row's button is open.
 * It forwards every event, with the canvas, row and draw arguments captured at creation, to
 * ButtonSwipeCallback.handleActionUp. handleActionUp acts only on ACTION_UP and then replaces this
 * listener with the no-op one. Returning false leaves the RecyclerView's own touch handling
 * running.
 */
package com.ixdevik.kernel.utils;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeActionListener implements View.OnTouchListener
{
    public final ButtonSwipeCallback swipeCallback;
    public final RecyclerView.ViewHolder viewHolder;
    public final int actionState;
    public final boolean isCurrentlyActive;
    public final float dY;
    public final Canvas canvas;
    public final RecyclerView recyclerView;

    public SwipeActionListener(ButtonSwipeCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive)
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
        ButtonSwipeCallback.handleActionUp( this.swipeCallback, this.canvas, this.recyclerView, this.viewHolder, this.dY, this.actionState, this.isCurrentlyActive, event );
        return false;
    }
}
