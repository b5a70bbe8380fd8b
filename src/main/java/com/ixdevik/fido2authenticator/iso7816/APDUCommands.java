/*
 * Holds one immutable command APDU and serialises it. The create overloads default Ne to 256 and
 * treat missing data as empty, and withDetailer changes only the logging text. toBytes chooses the
 * short or extended encoding from Nc and Ne.
 */
package com.ixdevik.fido2authenticator.iso7816;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * ISO 7816-4 command APDU: header, optional data (Nc bytes) and expected response length (Ne).
 * Encoded as a short APDU when Nc <= 255 and Ne <= 256, else as an extended-length APDU.
 */
public class APDUCommands {

    /**
     * 256 is the largest Ne a short APDU can carry, written as Le 0x00.
     */
    private static final int K_DEFAULT_NE = 256;

    private final int cla;
    private final int ins;
    private final int p1;
    private final int p2;
    private final byte[] data;
    private final int ne;
    private final APDUCommandDetailer detailer;

    private APDUCommands(int cla, int ins, int p1, int p2, byte[] data, int ne, APDUCommandDetailer detailer) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        // Null data becomes an empty array, so Nc is 0 and no Lc field is written.
        this.data = data != null ? data : new byte[0];
        this.ne = ne;
        this.detailer = detailer;
    }

    public static APDUCommands create(int cla, int ins, int p1, int p2) {
        return create(cla, ins, p1, p2, null, K_DEFAULT_NE);
    }

    public static APDUCommands create(int cla, int ins, int p1, int p2, int ne) {
        return create(cla, ins, p1, p2, null, ne);
    }

    public static APDUCommands create(int cla, int ins, int p1, int p2, byte[] data) {
        return create(cla, ins, p1, p2, data, K_DEFAULT_NE);
    }

    public static APDUCommands create(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        return new APDUCommands(cla, ins, p1, p2, data, ne, null);
    }

    public static APDUCommands create(int cla, int ins, int p1, int p2, byte[] data, int offset, int length, int ne,
                                      APDUCommandDetailer detailer) {
        // Copies the range from offset to offset+length, so the command keeps its own slice of the
        // caller's array.
        return new APDUCommands(cla, ins, p1, p2, Arrays.copyOfRange(data, offset, offset + length), ne, detailer);
    }

    public APDUCommands withDetailer(APDUCommandDetailer detailer) {
        return new APDUCommands(cla, ins, p1, p2, data, ne, detailer);
    }

    public int getCla() {
        return cla;
    }

    public int getIns() {
        return ins;
    }

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public int getNc() {
        return data.length;
    }

    public int getNe() {
        return ne;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        int nc = data.length;
        // Short form example: Nc 10 and Ne 256 give CLA INS P1 P2, then 0x0A, the 10 data bytes
        // and 0x00.
        if (nc <= 255 && ne <= 256) {
            if (nc > 0) {
                out.write(nc);
                out.write(data, 0, nc);
            }
            if (ne > 0) {
                // Le 0x00 stands for 256.
                out.write(ne == 256 ? 0 : ne);
            }
        } else {
            // The extended form opens with a 0x00 byte. write(int) keeps only the low 8 bits, so
            // nc>>8 and nc give the two length bytes; for example, Nc 300 becomes 0x01 0x2C.
            out.write(0);
            if (nc > 0) {
                out.write(nc >> 8);
                out.write(nc);
                out.write(data, 0, nc);
            }
            if (ne > 0) {
                // Extended Le 0x0000 stands for 65536.
                int le = ne >= 65536 ? 0 : ne;
                out.write(le >> 8);
                out.write(le);
            }
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return detailer != null ? detailer.details(this) : super.toString();
    }

    /**
     * Describes a command for logging.
     */
    public interface APDUCommandDetailer {
        String details(APDUCommands apduCommands);
    }
}
