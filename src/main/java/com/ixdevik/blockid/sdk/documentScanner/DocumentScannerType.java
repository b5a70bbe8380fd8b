package com.ixdevik.blockid.sdk.documentScanner;

import androidx.annotation.Keep;

/**
 * The DocumentScannerType enum contains the various document types.
 *
 */
@Keep
public enum DocumentScannerType {
  /**
   * Each value is the exact string the K_DOCUMENT_SCAN_TYPE extra must equal and the string passed
   * to createDocumentSession.
   */
  DL("dl_object"),
  PPT("ppt_object"),
  IDCARD("idcard_object");
  private final String docType;

  DocumentScannerType(String docType) {
    this.docType = docType;
  }

  public String getValue() {
    return docType;
  }
}
