package androidx.fragment.app;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.branding.uifonts.FontsModel;

/**
 * Not a Fragment-library class: the R8 name under this package of the body-font helper and of the
 * linked-accounts accessor.
 */
public final class x0_2 {

    /** Body text: the branding's regular font. */
    public static void h(FontsModel fonts, AssetManager assets, TextView view) {
        view.setTypeface(Typeface.createFromAsset(assets, fonts.getRegular()));
    }

    /**
     * The linked accounts (a List of BIDLinkedAccount), or null while the SDK is locked.
     */
    public static Object g() {
        return BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
    }
}
