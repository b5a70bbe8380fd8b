package cards;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space below each credential card of the list.
 */
public final class CardSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacingPx;

    public CardSpacingDecoration(Context context) {
        this.spacingPx = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = spacingPx;
    }
}
