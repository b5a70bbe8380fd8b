package com.ixdevik.kernel.ui.simbindingworkflow;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the selection activity whose isIdle flag alone decides the result of d: true whenever the
 * activity is not idle.
 */
public final class SimSelectionTouchInterceptor extends RecyclerView.x_2 {
    public final SimSelectionActivity activity;

    public SimSelectionTouchInterceptor(SimSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean d(MotionEvent motionEvent) {
        return !activity.isIdle;
    }
}
