/*
 * Limits an edit text to eight characters and draws eight evenly spaced underlines beneath its
 * text.
 */
package com.ixdevik.kernel.ui.enrollpin.pinview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PIN entry field: an edit text limited to 8 characters that draws one underline per character
 * in the line colour, with a cursor in the cursor colour.
 */
public class PinView extends AppCompatEditText {

    public static final int ITEM_COUNT = 8;
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The length filter makes ITEM_COUNT a hard maximum, so pasted text is cut to 8
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        // The stroke is 2 dp converted to pixels, for example 6 px at density 3.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public final void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public final void setCursorColor(int color) {
        // setTextCursorDrawable exists only from API 29, so on older devices the cursor keeps its
        // theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize((int) (2 * getResources().getDisplayMetrics().density), (int) getTextSize());
            setTextCursorDrawable(cursor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float itemWidth = width / ITEM_COUNT;
        // The line sits one stroke width above the bottom padding, which keeps the whole stroke
        // inside the content area.
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        for (int i = 0; i < ITEM_COUNT; i++) {
            float start = getPaddingLeft() + i * itemWidth;
            // Each slot gets a line across its middle 80%: with 800 px of content width, each slot
            // is 100 px wide, and slot 0's line runs from 10 to 90 px past the left padding.
            canvas.drawLine(start + itemWidth * 0.1f, y, start + itemWidth * 0.9f, y, linePaint);
        }
    }
}
