/*
 * Gson target for one scanned QR code: its part index among total parts.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import androidx.annotation.Keep;

@Keep
public class QRDataPacket {
    public String did;
    public String data;
    public String purpose;
    public int index;
    public int total;
}
