/*
 * Read-only holder of four font asset paths: bold, semi-bold, regular and italic. Nothing in the
 * class assigns the fields, and @Keep exempts it from shrinking.
 */
package com.ixdevik.kernel.branding.uifonts;

import androidx.annotation.Keep;

@Keep
public class FontsModel {
    private String fontBold;
    private String fontSemiBold;
    private String fontRegular;
    private String fontItalic;

    public String getBold() {
        return fontBold;
    }

    public String getItalic() {
        return fontItalic;
    }

    public String getRegular() {
        return fontRegular;
    }


    public String getSemiBold() {
        return fontSemiBold;
    }

}
