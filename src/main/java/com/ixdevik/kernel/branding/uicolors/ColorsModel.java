/*
 * Holds the UI color palette as strings, one field per named color, each read through exactly one
 * getter. Nothing here parses or checks the strings, so a getter returns null for any color never
 * supplied and passes a malformed value to the caller unchanged. Getter names follow getX, except
 * dirtyOrange and getprimary4.
 */
package com.ixdevik.kernel.branding.uicolors;

import androidx.annotation.Keep;

/**
 * Colors model class
 */
@Keep
public class ColorsModel {

    /**
     * Neutral shades from white through greys to black, each read by a getX getter of the same
     * name.
     */
    private String white;
    private String whiteThree;
    private String whiteTwo;

    private String black;
    private String darkGrey;
    private String charcoalGrey;
    private String warmGrey;
    private String dividerGrey;
    private String verticalGreyLine;
    private String horizontalGreyLine;
    private String veryLightPinkThree;
    private String inkDarker;

    /**
     * Error shades numbered 1 to 5; the number is only part of the name, and nothing here orders
     * or relates them.
     */
    private String error1;
    private String error2;
    private String error3;
    private String error4;
    private String error5;

    /**
     * misc10 follows misc3 directly, and there are no misc4 to misc9 fields, so getMisc10 is the
     * only getter after getMisc3.
     */
    private String nastyGreen;
    private String misc1;
    private String misc2;
    private String misc3;
    private String misc10;

    private String illust1;
    private String illust2;
    private String illust3;
    private String illust4;

    /**
     * The natural fields are declared in the order 06, 02, 05, while their getters are
     * getNatural02, getNatural05 and getNatural06.
     */
    private String natural06;
    private String natural02;
    private String natural05;
    private String dirtyOrange;
    private String dullOrange;

    /**
     * primary1 to primary3 are read with getPrimaryN, but primary4 is read through getprimary4
     * with a lower-case p.
     */
    private String primary1;
    private String primary2;
    private String primary3;
    private String primary4;

    private String secondary1;
    private String secondary2;
    private String secondary3;
    private String secondary4;

    /**
     * Unlike its neighbour getDullOrange, this getter has no get prefix, so code that looks for
     * getDirtyOrange will not find it.
     */
    public String dirtyOrange() {
        return dirtyOrange;
    }

    public String getBlack() {
        return black;
    }

    public String getCharcoalGrey() {
        return charcoalGrey;
    }

    public String getDarkGrey() {
        return darkGrey;
    }

    public String getDividerGrey() {
        return dividerGrey;
    }

    public String getDullOrange() {
        return dullOrange;
    }

    public String getError1() {
        return error1;
    }

    public String getError2() {
        return error2;
    }

    public String getError3() {
        return error3;
    }

    public String getError4() {
        return error4;
    }

    public String getError5() {
        return error5;
    }

    public String getHorizontalGreyLine() {
        return horizontalGreyLine;
    }

    public String getIllust1() {
        return illust1;
    }

    public String getIllust2() {
        return illust2;
    }

    public String getIllust3() {
        return illust3;
    }

    public String getIllust4() {
        return illust4;
    }

    public String getInkDarker() {
        return inkDarker;
    }

    public String getMisc1() {
        return misc1;
    }

    public String getMisc10() {
        return misc10;
    }

    public String getMisc2() {
        return misc2;
    }

    public String getMisc3() {
        return misc3;
    }

    public String getNastyGreen() {
        return nastyGreen;
    }

    public String getNatural02() {
        return natural02;
    }

    public String getNatural05() {
        return natural05;
    }

    public String getNatural06() {
        return natural06;
    }

    public String getPrimary1() {
        return primary1;
    }

    public String getPrimary2() {
        return primary2;
    }

    public String getPrimary3() {
        return primary3;
    }

    public String getSecondary1() {
        return secondary1;
    }

    public String getSecondary2() {
        return secondary2;
    }

    public String getSecondary3() {
        return secondary3;
    }

    public String getSecondary4() {
        return secondary4;
    }

    public String getVerticalGreyLine() {
        return verticalGreyLine;
    }

    public String getVeryLightPinkThree() {
        return veryLightPinkThree;
    }

    public String getWarmGrey() {
        return warmGrey;
    }

    public String getWhite() {
        return white;
    }

    public String getWhiteThree() {
        return whiteThree;
    }

    public String getWhiteTwo() {
        return whiteTwo;
    }

    /**
     * The p after get is lower-case, and renaming the method changes every call site that reads
     * primary4.
     */
    public String getprimary4() {
        return primary4;
    }
}
