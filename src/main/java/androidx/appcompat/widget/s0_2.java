package androidx.appcompat.widget;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.ixdevik.kernel.branding.uifonts.FontsModel;

/**
 * Not an AppCompat class: the R8 name under this package of a title-font helper and an outlined
 * string builder.
 */
public final class s0_2 {

    /** Titles and headers: the branding's bold font. */
    public static void g(FontsModel fonts, AssetManager assets, TextView view) {
        view.setTypeface(Typeface.createFromAsset(assets, fonts.getBold()));
    }

    /** A builder holding start, number and then end. */
    public static StringBuilder d(String start, int number, String end) {
        StringBuilder builder = new StringBuilder(start);
        builder.append(number);
        builder.append(end);
        return builder;
    }
}
