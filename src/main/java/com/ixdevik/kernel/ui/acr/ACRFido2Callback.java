package com.ixdevik.kernel.ui.acr;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;

import android.widget.PopupWindow;

import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

/**
 * Both the FIDO2 success flag and the error response are ignored. The activity always shows the
 * stored string. target must be an ACRActivity and value a String.
 */
public final class ACRFido2Callback implements BlockIDSDK.FIDO2Callback, PopupWindow.OnDismissListener {
    public final Object target;
    public final Object value;

    @Override // com.ixdevik.blockid.sdk.BlockIDSDK.FIDO2Callback
    public final void onFIDO2Response(boolean z, ErrorManager.ErrorResponse errorResponse) {
        ACRActivity aCRActivity = (ACRActivity) this.target;
        String str = (String) this.value;
        aCRActivity.showMessageDialog(str);
    }

    /**
     * The tooltip that TooltipManager showed (target) was closed: another one may now be shown,
     * and the caller's listener (value, may be null) is told.
     */
    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        TooltipManager tooltipManager = (TooltipManager) this.target;
        tooltipManager.currentTooltip = null;
        if (this.value != null) {
            ((TooltipManager.DismissListener) this.value).onDismiss();
        }
    }

    public ACRFido2Callback(Object obj, Object obj2) {
        this.target = obj;
        this.value = obj2;
    }
}
