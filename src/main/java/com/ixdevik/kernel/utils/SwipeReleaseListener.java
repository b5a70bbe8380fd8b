/*
 * onChildDraw installs this listener on every drag frame while no button is open, and it holds
 * that frame's drawing arguments. On lift or cancel it raises isSwipeActive on the callback. If a
 * button is then showing, it hands touch handling to a SwipeDownListener and makes every attached
 * row unclickable, so a tap on a row does not register as a click while the button is open. It
 * always returns false, so the RecyclerView still handles each event.
 */
package com.ixdevik.kernel.utils;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class SwipeReleaseListener implements View.OnTouchListener
{
    public final ButtonSwipeCallback swipeCallback;
    public final int actionState;
    public final boolean isCurrentlyActive;
    public final float dX;
    public final float dY;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;

    public SwipeReleaseListener(ButtonSwipeCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        this.swipeCallback = swipeCallback;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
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
        final float dX = this.dX;
        final float dY = this.dY;
        int actionState = this.actionState;
        final boolean isCurrentlyActive = this.isCurrentlyActive;
        Objects.requireNonNull( swipeCallback );
        // Action 3 is ACTION_CANCEL. Any other action, such as a move, sets the flag back to
        // false.
        swipeCallback.isSwipeActive = 3 == event.getAction() || event.getAction() == MotionEvent.ACTION_UP;
        if (swipeCallback.isSwipeActive)
        {
            if (swipeCallback.buttonsState != ButtonsState.GONE)
            {
                recyclerView.setOnTouchListener( new SwipeDownListener( swipeCallback, canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive ) );
                // Only children currently attached are disabled; handleActionUp re-enables them
                // the same way on the next lift.
                for (int i1 = 0; i1 < recyclerView.getChildCount(); i1++)
                {
                    recyclerView.getChildAt( i1 ).setClickable( false );
                }
            }
        }
        return false;
    }
}
