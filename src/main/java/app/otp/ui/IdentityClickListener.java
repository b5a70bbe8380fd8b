/*
 * Forwards a tap on an asset row to the AssetAdapter's listener, cast to MyIdentityActivity. It
 * passes the full asset list, the position from bind time, and false to mark a row tap rather than
 * a status-icon tap.
 */
package app.otp.ui;

import android.view.View;

import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;

public final class IdentityClickListener implements android.view.View.OnClickListener {
    public final AssetAdapter adapter;
    public final int position;

    public IdentityClickListener(AssetAdapter assetAdapter, int position) {
        this.adapter = assetAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AssetAdapter assetAdapter = this.adapter;
        int position = this.position;
        ((MyIdentityActivity) assetAdapter.listener).onAssetClicked(assetAdapter.assets, position, false);
    }
}
