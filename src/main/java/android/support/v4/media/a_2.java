package android.support.v4.media;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdevik.kernel.branding.uicolors.ColorsModel;

/**
 * Not a support-library class: the R8 name under this package of small helpers shared by the
 * screens (string building, branded buttons, row inflation).
 */
public final class a_2 {

    public static StringBuilder f(String start) {
        return new StringBuilder(start);
    }

    /**
     * Branded main button: the branding's accent (primary1) as background tint, secondary4 as text
     * colour.
     */
    public static void j(ColorsModel colors, Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colors.getPrimary1())));
        button.setTextColor(Color.parseColor(colors.getSecondary4()));
    }

    /** Inflates layout with parent's context into root. */
    public static View b(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
