package com.ixdevik.kernel.ui.restore.restoresuccess;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class DocumentRestored {
    /**
     * The name of the document that was restored.
     */
    public String mAssetTitle;
    /**
     * The icon of the document that was restored.
     */
    public Bitmap mAssetIcon;
}
