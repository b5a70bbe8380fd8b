/*
 * A data holder for one entry on a consent screen, whose viewType says which kind of data it
 * carries. Each constructor fills only its own group of fields and leaves the rest null, so only
 * the getters matching the type return data.
 */
package com.ixdevik.kernel.ui.userconsent;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class ConsentScreenViews {


    private String labelName, labelNameVal, labelName2, labelNameVal2;
    private String labelDocType, labelDocNumber, labelDocImg;
    private String labelLiveID;
    private Bitmap docFrontImg, docBackImg;
    private int viewType;
    /**
     * These constants are the intended viewType values. No constructor checks that layoutType
     * matches the data it is given.
     */
    public static final int LayoutTypeName = 0;
    public static final int LayoutTypeLiveID = 1;
    public static final int LayoutTypeDocument = 2;
    public static final int LayoutTypeVC = 3;
    private Bitmap liveID;

    //first name and last name data
    public ConsentScreenViews(int layoutType, String labelName, String labelFirstNameVal, String labelNameLast, String labelLastNameVal) {
        this.labelName = labelName;
        this.labelNameVal = labelFirstNameVal;
        this.labelName2 = labelNameLast;
        this.labelNameVal2 = labelLastNameVal;
        viewType = layoutType;
    }


    //live id data
    public ConsentScreenViews(int layoutType, Bitmap liveID, String labelLiveID) {
        viewType = layoutType;
        this.liveID = liveID;
        this.labelLiveID = labelLiveID;
    }


    //Document data
    public ConsentScreenViews(int layoutType, String labelDocType, String labelDocNumber, String labelDocImg, Bitmap imgFront, Bitmap imgBack) {
        this.viewType = layoutType;
        this.labelDocType = labelDocType;
        this.labelDocNumber = labelDocNumber;
        this.labelDocImg = labelDocImg;
        this.docFrontImg = imgFront;
        this.docBackImg = imgBack;
    }

    public String getLiveIDLabel() {
        return labelLiveID;
    }

    public Bitmap getLiveIDBitmap() {
        return liveID;
    }

    /**
     * This field is public and also has a getter. The map reference is stored as given, so later
     * changes made by the caller show through here.
     */
    public Map<String, String > vcInfo;

    /**
     * Intended for the LayoutTypeVC entries. Only vcInfo and viewType are set.
     */
    public ConsentScreenViews(int trustCardViewViewtype, Map<String, String > info) {
        this.vcInfo = info;
        viewType = trustCardViewViewtype;
    }

    public Map<String, String> getVcInfo() {return vcInfo;}

    public String getLabelName() {
        return labelName;
    }

    public String getLabelNameVal() {
        return labelNameVal;
    }

    public String getLabelName2() {
        return labelName2;
    }

    public String getLabelNameVal2() {
        return labelNameVal2;
    }

    public String getLabelDocType() {
        return labelDocType;
    }

    public String getLabelDocNumber() {
        return labelDocNumber;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Changing the type does not change the stored data, so the getters for the new type may
     * return null.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getLabelDocImg() {
        return labelDocImg;
    }

    public Bitmap getDocFrontImg() {
        return docFrontImg;
    }

    public Bitmap getDocBackImg() {
        return docBackImg;
    }


}
