/*
 * An ImageView that fades its image when disabled.
 */
package com.dravelia.catfishair.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CFAImageView extends ImageView {

    public CFAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean state) {
        // Alpha changes only on a real state change; 63 of 255 leaves about a quarter opacity.
        if (this.isEnabled() != state)
        {
            setImageAlpha(state ? 255 : 63);
        }
        super.setEnabled(state);
    }
}
