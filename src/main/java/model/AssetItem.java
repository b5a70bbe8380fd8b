package model;

import android.graphics.Bitmap;

/**
 * One row of the My Identity asset list: the enrolled check mark (null when not enrolled), the
 * asset's icon, its name, and the status icon (enrol / remove / locked).
 */
public final class AssetItem {

    public final Bitmap successIcon;
    public final Bitmap icon;
    public final String name;
    public final Bitmap statusIcon;

    public AssetItem(Bitmap successIcon, Bitmap icon, String name, Bitmap statusIcon) {
        this.successIcon = successIcon;
        this.icon = icon;
        this.name = name;
        this.statusIcon = statusIcon;
    }
}
