package com.ixdevik.kernel.ui.simbindingworkflow;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the selection activity whose isIdle flag alone decides the result of onInterceptTouchEvent: true whenever the
 * activity is not idle.
 */
public final class SimSelectionTouchInterceptor extends RecyclerView.SimpleOnItemTouchListener {
    public final SimSelectionActivity activity;

    public SimSelectionTouchInterceptor(SimSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return !activity.isIdle;
    }
}
