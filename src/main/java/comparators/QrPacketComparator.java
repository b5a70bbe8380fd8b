package comparators;

import com.ixdevik.kernel.ui.restore.viaQR.QRDataPacket;

import java.util.Comparator;

/**
 * Orders the frames of a multi-frame QR transfer by their index, so their data joins in sending
 * order.
 */
public enum QrPacketComparator implements Comparator<QRDataPacket> {
    INSTANCE;

    @Override
    public int compare(QRDataPacket first, QRDataPacket second) {
        return Integer.compare(first.index, second.index);
    }
}
