package adapters;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between the rows of an asset list.
 */
public final class AssetItemDecoration extends DividerItemDecoration {

    public AssetItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
