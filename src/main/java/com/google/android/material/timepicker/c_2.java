package com.google.android.material.timepicker;

/**
 * Not a Material class: the R8 name of Material's package-private RadialViewGroup ("c" in the
 * shrunk build). Written in the timepicker package so that code outside it can reach the view
 * group's package-level members.
 */
public final class c_2 {

    private c_2() {
    }

    /** RadialViewGroup.updateLayoutParams ("s" in the shrunk build) on radialViewGroup. */
    public static void s(Object radialViewGroup) {
        ((RadialViewGroup) radialViewGroup).updateLayoutParams();
    }
}
