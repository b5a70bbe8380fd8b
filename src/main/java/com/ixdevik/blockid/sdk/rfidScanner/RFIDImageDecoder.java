/*
 * Reads a JPEG 2000 image, either a bare codestream or one wrapped in the JP2 file format, and
 * turns it into an ARGB bitmap. decode first builds the JJ2000 decoding chain in a fixed order:
 * parameter defaults, the file format check, header decoding, the bitstream reader, entropy
 * decoding, ROI descaling, dequantization, the inverse wavelet transform, data conversion and the
 * inverse component transform. It then walks every tile and merges up to three components into one
 * shared pixel array.
 */
package com.ixdevik.blockid.sdk.rfidScanner;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes the JPEG 2000 face image of a passport chip (DG2) into a bitmap, with the pure-Java
 * JJ2000 decoder (no desktop imaging classes, which Android lacks): one band is grey, three are
 * red, green and blue.
 */
public class RFIDImageDecoder {
    private final InputStream inputStream;

    public RFIDImageDecoder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Bitmap decode() throws IOException {
        // Only parameters whose fourth column holds a default are copied. Nothing else is ever put
        // into the list below, so the decoder runs on these defaults alone.
        ParameterList defaults = new ParameterList();
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        ParameterList parameters = new ParameterList(defaults);
        RandomAccessIO in = new ISRandomAccessIO(inputStream);
        FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        // JP2 wraps the codestream in boxes, so the header decoder must start reading at the first
        // codestream's offset rather than at the file start.
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        HeaderInfo info = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, parameters, info);
        DecoderSpecs specs = header.getDecoderSpecs();
        // The original bit depth of each component feeds both the dequantizer and the inverse
        // component transform.
        int[] depths = new int[header.getNumComps()];
        for (int c = 0; c < depths.length; c++) {
            depths[c] = header.getOriginalBitDepth(c);
        }
        BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, info);
        // The stages wrap each other from the inside out: the entropy decoder reads from the
        // bitstream reader, the ROI descaler from the entropy decoder, the dequantizer from the
        // descaler, and the inverse wavelet transform from the dequantizer.
        InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depths, specs), specs);
        wavelet.setImgResLevel(reader.getImgRes());
        // The converter delivers integer samples, which the DataBlkInt cast inside the tile loop
        // relies on.
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depths, parameters);

        int width = image.getImgWidth();
        int[] pixels = new int[width * image.getImgHeight()];
        // Components beyond the third, such as an extra alpha band, are never read.
        int bands = Math.min(depths.length, 3);
        Coord tiles = image.getNumTiles(null);
        // Each tile is decoded on its own, and its samples are placed in the shared array at the
        // component's offset from the image origin.
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < bands; c++) {
                    DataBlkInt block = new DataBlkInt(0, 0, image.getTileCompWidth(image.getTileIdx(), c), image.getTileCompHeight(image.getTileIdx(), c));
                    block = (DataBlkInt) image.getInternCompData(block, c);
                    int bits = image.getNomRangeBits(c);
                    int left = image.getCompULX(c) - image.getImgULX();
                    int top = image.getCompULY(c) - image.getImgULY();
                    for (int y = 0; y < block.h; y++) {
                        for (int x = 0; x < block.w; x++) {
                            // Samples are centred on 0: shifted back up, kept in range, then 8 bits.
                            int value = (block.data[block.offset + y * block.scanw + x] >> image.getFixedPoint(c)) + (1 << (bits - 1));
                            // Worked example for 12-bit samples: the offset is 2048, so a sample
                            // of 1000 becomes 3048 and is clamped to 0..4095. Shifting right by 4
                            // then gives 190. A 5-bit sample is shifted left by 3 instead.
                            value = Math.max(0, Math.min((1 << bits) - 1, value));
                            value = bits > 8 ? value >> (bits - 8) : value << (8 - bits);
                            // With one band the grey value fills red, green and blue, so 0x80
                            // gives 0x808080. With three bands, component 0 lands in bits 16-23,
                            // component 1 in bits 8-15 and component 2 in bits 0-7. OR-ing lets
                            // each component of the same pixel add its part in turn.
                            pixels[(top + y) * width + left + x] |= 0xff000000 | (bands == 1 ? value * 0x010101 : value << (16 - 8 * c));
                        }
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, image.getImgHeight(), Bitmap.Config.ARGB_8888);
    }
}
