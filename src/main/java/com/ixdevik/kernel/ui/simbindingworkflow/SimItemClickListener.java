package com.ixdevik.kernel.ui.simbindingworkflow;

import android.view.View;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.simCardHelper.SimDetail;

import resources.ResourceHelper;

/**
 * {@link View.OnClickListener} implementation for {@link SimDetail}.<br><br>
 * It is the responsibility of this listener to save state in {@link SimDetailAdapter#simDetails}
 * via {@link SimDetail#selected}. Additionally, the {@link SimItemClickListener} updates the UI
 * to show which SIM(s) are selected for the user.
 */
public final class SimItemClickListener implements View.OnClickListener {
    public final SimDetailAdapter adapter;
    public final int position;

    public SimItemClickListener(SimDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // select one SIM at most
        for (int i = 0; i < adapter.simDetails.size(); i++) {
            SimDetail tmpDetail = adapter.simDetails.get(i);
            if (i == position) {
                // Clicking an already selected SIM deselects it, so having no selection at all is
                // possible.
                tmpDetail.selected = !adapter.simDetails.get(i).selected;
            } else {
                tmpDetail.selected = false;
            }
            // Every row is rebound so the previously selected row loses its highlight.
            adapter.notifyItemChanged(i);
        }
        // The adapter's listener must be a SimSelectionActivity, or this cast throws. The send
        // button is enabled only while the clicked SIM ends up selected.
        SimSelectionActivity host = (SimSelectionActivity) adapter.listener;
        boolean hasSelection = adapter.simDetails.get(position).selected;
        host.sendTextButton.setBackground(ResourceHelper.getDrawable(host, hasSelection ? R.drawable.shape_bottom_enable : R.drawable.shape_bottom_disable));
        host.sendTextButton.setEnabled(hasSelection);
    }
}
