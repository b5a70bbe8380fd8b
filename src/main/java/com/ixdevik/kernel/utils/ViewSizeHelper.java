/*
 * Sets a view's height and width from dp values, converted with the system display density and
 * truncated to whole pixels.
 */
package com.ixdevik.kernel.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public final class ViewSizeHelper {

    public static void setSizeDp(View view, int heightDp, int widthDp){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height comes first in the arguments. Example: 33 dp at density 2.625 gives 86.625,
        // stored as 86 px. The view must already have layout params.
        float heightFinal = (heightDp * Resources.getSystem().getDisplayMetrics().density);
        float widthFinal = (widthDp * Resources.getSystem().getDisplayMetrics().density);

        params.height = (int) heightFinal;
        params.width = (int) widthFinal;
        view.setLayoutParams(params);
    }
}
