package com.ixdevik.blockid.sdk.rfidScanner;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes the JPEG 2000 face image of a passport chip (DG2) into a bitmap. The image is read
 * through javax.imageio, whose JPEG 2000 reader comes from jai-imageio-jpeg2000.
 */
public class RFIDImageDecoder {
    private final InputStream inputStream;

    public RFIDImageDecoder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Bitmap decode() throws IOException {
        BufferedImage image = ImageIO.read(inputStream);
        if (image == null) {
            throw new IOException("No JPEG 2000 reader could decode the face image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
