/*
 * Builds and manages a tooltip popup from a filled Builder. The constructor puts the content view
 * and an arrow ImageView into a LinearLayout and wraps that in a transparent, unclipped
 * PopupWindow. Two global-layout listeners act on the content layout's tree: one caps the content
 * width at maxWidth, and the other moves the showing window beside the anchor. The dismissed flag
 * is set by the window's dismiss listener and turns later layout passes and dismiss calls into
 * no-ops.
 */
package tooltip;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdevik.kernel.blockid.R;

/**
 * A tooltip shown in a PopupWindow next to an anchor view: the content view with the text and an
 * arrow pointing at the anchor. Tapping it dismisses it. TooltipManager fills the Builder; the
 * window is shown once the anchor's root view is attached (androidx.appcompat.widget.a1_2 case 4)
 * and moved next to the anchor once its size is known.
 */
public final class TooltipPopup {

    public final Builder builder;
    public final View rootView;
    public final LinearLayout contentLayout;
    public final PopupWindow popupWindow;
    /**
     * Set only by the PopupWindow's dismiss listener and never reset here.
     */
    public boolean dismissed;

    /**
     * Limits the content to the builder's maximum width once it has been laid out.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Once dismissed, the listener only unregisters itself.
            if (dismissed) {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
            }
            // A maxWidth of 0 or less means no cap. Example: maxWidth 300 and a measured content
            // width of 420 set the layout width to 300. The listener is removed at the end, so it
            // runs once.
            if (builder.maxWidth > 0 && builder.contentView.getWidth() > builder.maxWidth) {
                ViewGroup.LayoutParams params = builder.contentView.getLayoutParams();
                params.width = (int) builder.maxWidth;
                builder.contentView.setLayoutParams(params);
            }
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Places the window beside the anchor, on the side given by the gravity.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener positionLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Returns without unregistering while the window is not yet showing, so a later layout
            // pass can still place it.
            if (dismissed || !popupWindow.isShowing()) {
                return;
            }
            // Removed before the update below, so the window is placed once after it shows and its
            // own relayout does not move it again.
            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int[] anchor = new int[2];
            builder.anchorView.getLocationOnScreen(anchor);
            int anchorWidth = builder.anchorView.getWidth();
            int anchorHeight = builder.anchorView.getHeight();
            int width = contentLayout.getWidth();
            int height = contentLayout.getHeight();
            float x;
            float y;
            // TOP centres the window above the anchor, START and END centre it vertically on the
            // left or right, and any other value centres it below. Gravity.LEFT and RIGHT are
            // different constants from START and END and also go below. Example: anchor at
            // (100,500), 80×40, with content 200×60 and margin 8 under BOTTOM gives x = 100 +
            // (80-200)/2 = 40 and y = 500 + 40 + 8 = 548.
            switch (builder.gravity) {
                case Gravity.TOP:
                    x = anchor[0] + (anchorWidth - width) / 2f;
                    y = anchor[1] - height - builder.margin;
                    break;
                case Gravity.START:
                    x = anchor[0] - width - builder.margin;
                    y = anchor[1] + (anchorHeight - height) / 2f;
                    break;
                case Gravity.END:
                    x = anchor[0] + anchorWidth + builder.margin;
                    y = anchor[1] + (anchorHeight - height) / 2f;
                    break;
                default:
                    x = anchor[0] + (anchorWidth - width) / 2f;
                    y = anchor[1] + anchorHeight + builder.margin;
                    break;
            }
            // Negative coordinates are clamped to 0 so the window does not start past the left or
            // top screen edge; -1 for width and height keeps the current size.
            popupWindow.update((int) Math.max(0, x), (int) Math.max(0, y), -1, -1);
        }
    };

    public TooltipPopup(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        rootView = builder.anchorView.getRootView();

        TextView textView = builder.contentView.findViewById(R.id.txt_tooltip);
        // Content without a txt_tooltip view keeps what it has, and the text and typeface are
        // ignored.
        if (textView != null) {
            textView.setText(builder.text);
            if (builder.typeface != null) {
                textView.setTypeface(builder.typeface);
            }
        }
        int padding = (int) builder.padding;
        builder.contentView.setPadding(padding, padding, padding, padding);

        ImageView arrowView = new ImageView(context);
        arrowView.setImageDrawable(builder.arrowDrawable);
        // TOP and BOTTOM arrows stack with the content and take width×height as given. LEFT and
        // RIGHT arrows lie beside it, so the sizes swap. Example: arrowWidth 24 and arrowHeight 12
        // give a 24×12 slot for an up arrow and 12×24 for a left one.
        boolean vertical = builder.arrowDirection == ArrowDrawable.TOP || builder.arrowDirection == ArrowDrawable.BOTTOM;
        LinearLayout.LayoutParams arrowParams = vertical
                ? new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight)
                : new LinearLayout.LayoutParams((int) builder.arrowHeight, (int) builder.arrowWidth);
        arrowParams.gravity = Gravity.CENTER;

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The arrow sits on the side that faces the anchor.
        if (builder.arrowDirection == ArrowDrawable.TOP || builder.arrowDirection == ArrowDrawable.LEFT) {
            contentLayout.addView(arrowView, arrowParams);
            contentLayout.addView(builder.contentView);
        } else {
            // Every direction other than TOP or LEFT, including the Builder's default 4, puts the
            // arrow after the content.
            contentLayout.addView(builder.contentView);
            contentLayout.addView(arrowView, arrowParams);
        }
        // A tap anywhere on the tooltip, arrow included, dismisses it.
        contentLayout.setOnClickListener(v -> dismiss());

        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Transparent, so that only the content and the arrow are visible; setOutsideTouchable
        // below lets a touch outside the window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // With clipping off, update can place the window partly beyond the screen edges.
        popupWindow.setClippingEnabled(false);
        // Runs however the window closes (tap, outside touch or dismiss()) and marks it dismissed
        // before the caller's listener is told.
        popupWindow.setOnDismissListener(() -> {
            dismissed = true;
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss();
            }
        });
    }

    public final void dismiss() {
        // After the first dismissal, further calls do nothing.
        if (!dismissed) {
            popupWindow.dismiss();
        }
    }

    /**
     * What TooltipManager sets before building the tooltip; negative sizes mean "use the default".
     */
    public static final class Builder {
        public final Context context;
        public PopupWindow.OnDismissListener onDismissListener;
        public View anchorView;
        public View contentView;
        public int textColor;
        public int arrowColor;
        public int backgroundColor;
        public Typeface typeface;
        public String text;
        public boolean showClose;
        public boolean showWarning;
        /**
         * The default places the tooltip below the anchor.
         */
        public int gravity = Gravity.BOTTOM;
        /**
         * The default of 0 leaves the content width uncapped.
         */
        public float maxWidth;
        public float margin = -1f;
        public float padding = -1f;
        public float offset = -1f;
        public long animationDuration;
        /**
         * 4 matches none of the ArrowDrawable constants, so the constructor gives it a horizontal
         * layout with the arrow after the content.
         */
        public int arrowDirection = 4;
        public Drawable arrowDrawable;
        public float arrowWidth;
        public float arrowHeight;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
