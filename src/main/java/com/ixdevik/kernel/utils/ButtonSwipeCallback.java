/*
 * Turns a horizontal swipe on a RecyclerView row into a revealed action button instead of a
 * dismissal. onChildDraw tracks the drag, marks a side visible once it passes 200 px and holds the
 * row open there, while drawButtons paints the button and records its bounds. Touch listeners
 * swapped into the RecyclerView carry the gesture on: SwipeReleaseListener on lift,
 * SwipeDownListener on the next press, then SwipeActionListener. SwipeActionListener's ACTION_UP
 * reaches handleActionUp, which hit-tests the button, opens the row's credential and resets all
 * state.
 */
package com.ixdevik.kernel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.R;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;

import java.util.Objects;

import org.json.JSONException;

import branding.BrandingConfig;
import cards.SwipeListener;

public final class ButtonSwipeCallback extends ItemTouchHelper.Callback
{
    /**
     * Raised by SwipeReleaseListener on lift or cancel; while it is set,
     * convertToAbsoluteDirection reports no directions. handleActionUp clears it.
     */
    public boolean isSwipeActive = false;
    public final Context context;
    /**
     * Stays GONE until onChildDraw sees the drag pass 200 px either way; handleActionUp puts it
     * back to GONE.
     */
    public ButtonsState buttonsState;
    /**
     * Bounds of the last painted button in RecyclerView coordinates, matching the touch event's x
     * and y; null when no button is showing.
     */
    public RectF buttonRect;
    public final ButtonListener listener;
    public RecyclerView.ViewHolder activeViewHolder;

    public ButtonSwipeCallback(Context context, ButtonListener listener)
    {
        buttonsState = ButtonsState.GONE;
        buttonRect = null;
        activeViewHolder = null;
        this.context = context;
        this.listener = listener;
    }

    /**
     * ItemTouchHelper reads the allowed swipe directions here. Returning 0 while isSwipeActive
     * keeps it from finishing the swipe. The flag drops to false only once no button is open,
     * after which the normal left/right flags come back.
     */
    @Override
    public final int convertToAbsoluteDirection(int flags, int layoutDirection)
    {
        if (isSwipeActive)
        {
            isSwipeActive = buttonsState != ButtonsState.GONE;
            return 0;
        }
        else
        {
            return 3084;
        }
    }

    /**
     * Called for every event SwipeActionListener sees, but only ACTION_UP does anything. It
     * redraws the row at dX 0, restores a no-op touch listener and re-enables child clicks,
     * undoing SwipeReleaseListener. A tap inside buttonRect while a side is visible opens that
     * row's credential. Either way the state returns to GONE and the held row is dropped, so the
     * next swipe starts fresh.
     */
    public static void handleActionUp(ButtonSwipeCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, MotionEvent event)
    {
        Objects.requireNonNull( swipeCallback );
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            swipeCallback.drawDefault( canvas, recyclerView, viewHolder, 0.0F, dY, actionState, isCurrentlyActive );
            recyclerView.setOnTouchListener( NoOpTouchListener.instance );
            for (int i1 = 0; i1 < recyclerView.getChildCount(); i1++)
            {
                recyclerView.getChildAt( i1 ).setClickable( true );
            }
            swipeCallback.isSwipeActive = false;
            if (swipeCallback.listener != null)
            {
                RectF rect = swipeCallback.buttonRect;
                if (rect != null)
                {
                    ButtonsState state;
                    if (rect.contains( event.getX(), event.getY() ) && ((state = swipeCallback.buttonsState) == ButtonsState.LEFT_VISIBLE || state == ButtonsState.RIGHT_VISIBLE))
                    {
                        ButtonListener listener = swipeCallback.listener;
                        // An unbound row gives -1. Any index outside the credentials array makes
                        // getJSONObject throw JSONException, which is caught below, so nothing
                        // opens.
                        int position = viewHolder.getAdapterPosition();
                        // The listener must be a SwipeListener; any other
                        // ButtonListener subclass makes this cast throw.
                        SwipeListener buttonListener = (SwipeListener) listener;
                        try
                        {
                            Objects.requireNonNull( buttonListener );
                            VerifiableCredentialsActivity activity = buttonListener.activity;
                            activity.openDetail( activity.credentials.getJSONObject( position ) );
                        } catch (JSONException e)
                        {
                            // ignored: the entry cannot be opened
                        }
                    }
                }
            }
            swipeCallback.buttonsState = ButtonsState.GONE;
            swipeCallback.activeViewHolder = null;
        }
    }

    /**
     * Runs on each frame of a drag. With no button open, the row follows the finger and a fresh
     * SwipeReleaseListener holding this frame's offsets replaces the touch listener. Once a side
     * is visible, dX is clamped. For example, after a drag to -250 sets RIGHT_VISIBLE, a later
     * frame at -120 is still drawn at -200, so the right-hand button stays uncovered.
     */
    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            if (buttonsState != ButtonsState.GONE)
            {
                if (buttonsState == ButtonsState.LEFT_VISIBLE)
                    dX = Math.max( dX, 200.0F );
                if (buttonsState == ButtonsState.RIGHT_VISIBLE)
                    dX = Math.min( dX, -200.0F );
                super.onChildDraw( canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
            }
            else
            {
                recyclerView.setOnTouchListener( new SwipeReleaseListener( this, canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive ) );
            }
            // Passing -200 exposes the right-edge button and passing 200 exposes the left one;
            // offsets in between leave the state unchanged.
            if (dX < -200.0F)
                buttonsState = ButtonsState.RIGHT_VISIBLE;
            else if (dX > 200.0F)
                buttonsState = ButtonsState.LEFT_VISIBLE;
        }
        if (buttonsState == ButtonsState.GONE)
        {
            super.onChildDraw( canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
        }
        activeViewHolder = viewHolder;
    }

    /**
     * Rows swipe left or right (3084); they are never dragged.
     */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        return makeMovementFlags( 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT );
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        return false;
    }

    /**
     * A swipe only opens the buttons; convertToAbsoluteDirection keeps the row from being swiped away.
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    /**
     * Paints nothing when no row is held. buttonRect is cleared first, so a stale rectangle cannot
     * catch taps once no side is visible. The button is 180 px wide and the row's full height, at
     * the exposed edge. A row spanning 0..1080 with RIGHT_VISIBLE gets a button at 900..1080,
     * inside the 200 px the clamped row uncovers.
     */
    public final void drawButtons(Canvas canvas)
    {
        RecyclerView.ViewHolder viewHolder = activeViewHolder;
        if (viewHolder != null)
        {
            ButtonsState state;
            View itemView = viewHolder.itemView;
            Paint paint = new Paint();
            buttonRect = null;
            state = buttonsState;
            RectF buttonRect;
            if (state == ButtonsState.LEFT_VISIBLE)
            {
                buttonRect = new RectF( itemView.getLeft(), itemView.getTop(), itemView.getLeft() + 180.0F, itemView.getBottom() );
                paint.setColor( Color.WHITE );
                canvas.drawRoundRect( buttonRect, 16.0F, 16.0F, paint );
                drawButton( canvas, buttonRect, paint );
                this.buttonRect = buttonRect;
            }
            else if (state == ButtonsState.RIGHT_VISIBLE)
            {
                buttonRect = new RectF( itemView.getRight() - 180.0F, itemView.getTop(), itemView.getRight(), itemView.getBottom() );
                paint.setColor( Color.WHITE );
                canvas.drawRoundRect( buttonRect, 16.0F, 16.0F, paint );
                drawButton( canvas, buttonRect, paint );
                this.buttonRect = buttonRect;
            }
        }
    }


    /**
     * Decodes the icon on each call and centers it horizontally, with its top at the rectangle's
     * vertical middle. The label is centered using its measured width, with its baseline one icon
     * height plus 20 dp lower. For a 900..1080 button and a 48 px icon, the icon's left edge is
     * 990 - 24 = 966.
     */
    public final void drawButton(Canvas canvas, RectF buttonRect, Paint paint)
    {
        // icon drawn above the button label
        Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), 2131230978 );
        int size = bitmap.getWidth() / 2;
        float left = buttonRect.centerX() - size;
        float top = buttonRect.centerY();
        canvas.drawBitmap( bitmap, left, top, paint );
        float size2 = context.getResources().getDimension( R.dimen.dimen_14sp );
        paint.setColor( Color.BLACK );
        paint.setAntiAlias( true );
        paint.setTextSize( size2 );
        paint.setTypeface( Typeface.createFromAsset( context.getAssets(), BrandingConfig.instance.fonts.getBold() ) );
        float textWidth = paint.measureText( context.getString( com.ixdevik.kernel.blockid.R.string.label_view ) );
        canvas.drawText( context.getString( com.ixdevik.kernel.blockid.R.string.label_view ), buttonRect.centerX() - textWidth / 2.0F, buttonRect.centerY() + bitmap.getHeight() + context.getResources().getDimension( R.dimen.dimen_20dp ), paint );
    }

    /**
     * Has no members. handleActionUp casts the stored instance to SwipeListener to reach its
     * activity.
     */
    public static abstract class ButtonListener
    {
    }

    // Gives the static release handler access to the base drawing
    private void drawDefault(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        super.onChildDraw( canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
    }
}
