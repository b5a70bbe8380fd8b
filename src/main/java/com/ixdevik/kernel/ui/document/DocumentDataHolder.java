/*
 * Holds one scanned document's data in a single lazily created instance, so screens can share it
 * without passing it between them. Callers fetch it with getInstance, fill it through the setters
 * and read it back later. discardDocumentData drops the current instance, so the next getInstance
 * call starts from a fresh, empty one.
 */
package com.ixdevik.kernel.ui.document;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;

@Keep
public class DocumentDataHolder {

    /**
     * Null until the first getInstance call, and null again after discardDocumentData.
     */
    private static DocumentDataHolder sharedInstance;
    private LinkedHashMap<String, Object> documentMap;
    private String documentType;
    private String liveIDImageBase64;
    private String liveIDProofedBy;
    private boolean isForPresentation;
    private boolean showRfidNotScanned;

    /**
     * Private so that getInstance is the way to obtain an object; constructing a second one while
     * an instance exists throws.
     */
    private DocumentDataHolder() {
        if (sharedInstance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }

    public static DocumentDataHolder getInstance() {
        if (sharedInstance == null)
            sharedInstance = new DocumentDataHolder();
        return sharedInstance;
    }

    /**
     * Clears the document, type and live ID data on the current object, which matters for callers
     * still holding a reference to it. It then forgets the instance so getInstance builds a new
     * one.
     */
    public void discardDocumentData() {
        documentMap = null;
        documentType = null;
        liveIDImageBase64 = null;
        liveIDProofedBy = null;
        isForPresentation = false;
        sharedInstance = null;
    }

    public LinkedHashMap<String, Object> getDocumentMap() {
        return documentMap;
    }

    public void setDocumentMap(LinkedHashMap<String, Object> documentMap) {
        this.documentMap = documentMap;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getLiveIDImageBase64() {
        return liveIDImageBase64;
    }

    public void setLiveIDImageBase64(String liveIDImageBase64) {
        this.liveIDImageBase64 = liveIDImageBase64;
    }

    public String getLiveIDProofedBy() {
        return liveIDProofedBy;
    }

    public void setLiveIDProofedBy(String liveIDProofedBy) {
        this.liveIDProofedBy = liveIDProofedBy;
    }

    public boolean isForPresentation() {
        return isForPresentation;
    }

    public void setForPresentation(boolean forPresentation) {
        isForPresentation = forPresentation;
    }

    public boolean isShowRfidNotScanned() {
        return showRfidNotScanned;
    }

    public void setShowRfidNotScanned(boolean showRfidNotScanned) {
        this.showRfidNotScanned = showRfidNotScanned;
    }
}
