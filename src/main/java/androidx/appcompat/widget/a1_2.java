package androidx.appcompat.widget;

import android.view.Gravity;
import android.view.View;

import com.dravelia.catfishair.activity.IdCaptureActivity;

import tooltip.TooltipPopup;

/**
 * Not an AppCompat class: the R8 name under this package of one Runnable standing for several
 * deferred steps; `type` selects the step and `target` is what it runs on.
 */
public final class a1_2 implements Runnable {

    public final Object target;
    public final int type;

    public a1_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 3: {
                // Once laid out, the "tap to capture" hint is centred under the document frame.
                IdCaptureActivity activity = (IdCaptureActivity) target;
                View hint = activity.tapToCaptureView;
                hint.setX((activity.scanWidth - hint.getWidth()) / 2.0F);
                hint.setY(activity.bottomLeftPoint.y + activity.density * 10.0F);
                return;
            }
            case 4: {
                // The tooltip's window is shown once its root view is attached and visible.
                TooltipPopup tooltip = (TooltipPopup) target;
                if (tooltip.rootView.isShown()) {
                    tooltip.popupWindow.showAtLocation(tooltip.rootView, Gravity.NO_GRAVITY,
                            tooltip.rootView.getWidth(), tooltip.rootView.getHeight());
                }
                return;
            }
            default:
        }
    }
}
