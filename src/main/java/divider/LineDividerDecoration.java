/*
 * Draws a line under each row of a RecyclerView except the last, and reserves room for it.
 * getItemOffsets adds height() below every item view, and onDraw paints the drawable into that
 * gap, spanning the parent's width inside its horizontal padding. With a null drawable nothing is
 * drawn and the offset is 0.
 */
package divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line between the rows of a list: the given drawable, or the theme's list divider.
 */
public final class LineDividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;

    public LineDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    public LineDividerDecoration(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    private int height() {
        // A drawable with no intrinsic height (-1) or zero height still gets 1 pixel, so the line
        // is never empty; e.g. intrinsic height -1 gives 1.
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // This applies to every row, the last one included, so the last row also gets a blank gap
        // even though onDraw draws nothing there.
        outRect.bottom = height();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // No line under the last row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height());
            divider.draw(canvas);
        }
    }
}
