/*
 * Shared touch listener that returns false for every event; handleActionUp installs it to end the
 * swipe listener chain.
 */
package com.ixdevik.kernel.utils;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener
{
    public static final NoOpTouchListener instance = new NoOpTouchListener();

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
