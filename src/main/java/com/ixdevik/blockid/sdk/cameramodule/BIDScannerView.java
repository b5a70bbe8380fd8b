/*
 * Hosts the inflated scanner layout in a FrameLayout and sizes it to a 480 by 640 camera frame. In
 * portrait it takes the screen width minus a margin and derives the height in that ratio. In
 * landscape it keeps the size from super.onMeasure and only resizes an optional overlay.
 * setScannerWidthMargin supplies the margin and overlay that onMeasure reads on later measure
 * passes.
 */
package com.ixdevik.blockid.sdk.cameramodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.ixdevik.blockid.sdk.R;

@Keep
public class BIDScannerView extends FrameLayout {
    private final Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mItemView;
    private AppCompatButton mBtnCapture;

    //Camera Resolution
    private final int mSupportedCameraHeight = 640;
    private final int mSupportedCameraWidth = 480;

    private View mAppScannerOverlay;
    private int mScannerWidthMargin = 0;

    public BIDScannerView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public BIDScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public BIDScannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    public View getView() {
        return mItemView;
    }

    /**
     * The layout is inflated without a parent, so its root's XML layout params are not applied;
     * onLayout sizes it instead.
     */
    public void initView(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemView = mLayoutInflater.inflate(R.layout.view_bid_scanner, null);
        mBtnCapture = mItemView.findViewById(R.id.btn_capture);
        addView(mItemView);
    }

    public boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        // Values follow Configuration: 2 is landscape and 1 is portrait. Any other value, such as
        // undefined, counts as not portrait.
        if (orientation == 2) {
            return false;
        }
        if (orientation == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills the whole view from its top-left corner.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float density = getResources().getDisplayMetrics().density;

        // Screen size is converted to dp, so the margin is subtracted in dp before scaling back to
        // pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / density);
        int height = (int) (getResources().getDisplayMetrics().heightPixels / density);

        if (isPortraitMode()) {
            width -= mScannerWidthMargin;

            // The ratio is applied in integer dp before density. At density 2, a 1080 px wide
            // screen and margin 20, width is 520 dp and height is 520*640/480 = 693 dp, giving
            // 1040 px wide by 1386 px tall.
            int surfaceHeight = (int) (width * mSupportedCameraHeight / mSupportedCameraWidth * density);
            int surfaceWidth = (int) ((float) width * density);
            setMeasuredDimension(surfaceWidth, surfaceHeight);

            if (mAppScannerOverlay != null) {
                mAppScannerOverlay.getLayoutParams().width = surfaceWidth;
                mAppScannerOverlay.getLayoutParams().height = surfaceHeight;
            }

        } else {
            // No setMeasuredDimension call here, so the view keeps its super.onMeasure size. For a
            // 1080 px tall screen at density 2, the overlay becomes 810 px wide (540*480/640 = 405
            // dp) and 1080 px tall.
            int surfaceHeight = (int) ((float) height * density);
            int surfaceWidth = (int) (height * mSupportedCameraWidth / mSupportedCameraHeight * density);

            if (mAppScannerOverlay != null) {
                mAppScannerOverlay.getLayoutParams().width = surfaceWidth;
                mAppScannerOverlay.getLayoutParams().height = surfaceHeight;
            }
        }
    }

    /**
     * @param margin width margin applied in portrait mode; not used in landscape mode
     * @param view   overlay whose size is matched to the scanner area
     */
    public void setScannerWidthMargin(int margin, View view) {
        mScannerWidthMargin = margin;
        mAppScannerOverlay = view;
    }

}
