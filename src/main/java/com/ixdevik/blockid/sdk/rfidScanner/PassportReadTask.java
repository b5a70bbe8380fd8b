/*
 * Reads an ICAO e-passport chip over NFC on a background thread and reports to a listener on the
 * main thread. doInBackground opens the card and tries PACE with the access key and the card's
 * EF.CardAccess. It falls back to BAC only when PACE did not succeed and an unauthenticated read
 * of EF.COM fails, then reads the SOD, DG1 and DG2 files. The document signer's signature and
 * issuer name and the first face image go into the shared dataMap, while DG1 is kept in a field.
 * onPostExecute parses that MRZ into passport fields and merges them into the same map before
 * calling the listener; any exception from the read becomes an invalid chip data error.
 */
package com.ixdevik.blockid.sdk.rfidScanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Base64;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model.MrzDataParsing;
import com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model.PassportData;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;

import org.jmrtd.BACKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jnbis.WsqDecoder;

public class PassportReadTask extends AsyncTask<Void, Void, Exception> {
    
    private final IsoDep nfcTag;
    private final IRFIDScanResponseListener listener;
    private final BACKeySpec accessKey;
    /**
     * Caller-owned map filled in place by both doInBackground and onPostExecute; on success this
     * same instance is handed to the listener.
     */
    private final LinkedHashMap<String, Object> dataMap;
    /**
     * Set in doInBackground and read in onPostExecute, which only touches it when doInBackground
     * returned null, so it is assigned by then.
     */
    private DG1File dg1File;
    private DG2File dg2File;
    
    public PassportReadTask(IsoDep isoDep, BACKeySpec accessKey, LinkedHashMap<String, Object> dataMap,
            IRFIDScanResponseListener listener) {
        this.nfcTag = isoDep;
        this.accessKey = accessKey;
        this.dataMap = dataMap;
        this.listener = listener;
        
    }
    
    /**
     * Picks a decoder by MIME type, compared ignoring case: JPEG 2000 goes to RFIDImageDecoder,
     * WSQ to jnbis, and anything else to BitmapFactory, whose decodeStream returns null for data
     * it cannot decode.
     */
    private Bitmap decodeImageStream(String mimeType, InputStream inputStream) throws IOException {
        Bitmap bm;
        if (mimeType.equalsIgnoreCase("image/jp2") || mimeType.equalsIgnoreCase("image/jpeg2000")) {
            bm = new RFIDImageDecoder(inputStream).decode();
        } else if (mimeType.equalsIgnoreCase("image/x-wsq")) {
            org.jnbis.Bitmap wsqImage = new WsqDecoder().decode(inputStream);
            byte[] singlePixels = wsqImage.getPixels();
            int[] pixels = new int[singlePixels.length];
            for (int i = 0; i < singlePixels.length; i++) {
                // Each 8-bit gray sample is masked to 0..255 and copied into red, green and blue
                // with alpha 0xff; for example byte 0x80 becomes 0xFF808080.
                pixels[i] = 0xff << 24 | (singlePixels[i] & 0xff) << 16 | (singlePixels[i] & 0xff) << 8 | (singlePixels[i] & 0xff);
            }
            // The stride equals the width, so rows of the WSQ pixel array are read back to back.
            bm = Bitmap.createBitmap(pixels, 0, wsqImage.getWidth(), wsqImage.getWidth(), wsqImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bm = BitmapFactory.decodeStream(inputStream);
        }
        return bm;
    }
    
    
    @Override
    public Exception doInBackground(Void... params) {
        PassportService passportService = null;
        try {
            CardService cs = CardService.getInstance(nfcTag);
            cs.open();
            passportService = new PassportService(cs, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
                    PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
            passportService.open();
            
            // Becomes true after any doPACE call returns; it stays false if EF.CardAccess is
            // absent or unreadable, lists no PACEInfo, or doPACE throws, because the catch only
            // logs.
            boolean paceSucceeded = false;
            try {
                CardAccessFile cardAccessFile = new CardAccessFile(
                        passportService.getInputStream(PassportService.EF_CARD_ACCESS));
                Collection<SecurityInfo> securityInfoCollection = cardAccessFile.getSecurityInfos();
                for (SecurityInfo securityInfo : securityInfoCollection) {
                    if (securityInfo instanceof PACEInfo) {
                        PACEInfo paceInfo = (PACEInfo) securityInfo;
                        passportService
                                .doPACE(accessKey, paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()),
                                        null);
                        paceSucceeded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The applet is selected after the PACE attempt, and the flag tells the service
            // whether a PACE channel is already set up.
            passportService.sendSelectApplet(paceSucceeded);
            
            
            // Without PACE, a test read of EF.COM decides whether BAC is needed: if the chip
            // refuses the read, BAC runs with the same key, and a BAC failure propagates to the
            // outer catch.
            if (!paceSucceeded) {
                try {
                    passportService.getInputStream(PassportService.EF_COM).read();
                } catch (Exception ce) {
                    passportService.doBAC(accessKey);
                }
            }
            
            SODFile sodFile = new SODFile(passportService.getInputStream(PassportService.EF_SOD));
            
            
            // The document signer certificate's signature bytes, Base64 without line breaks, and
            // its issuer DN are stored under "signature" and "dn".
            String signature = Base64
                    .encodeToString(sodFile.getDocSigningCertificate().getSignature(), Base64.NO_WRAP);
            String dn = sodFile.getDocSigningCertificate().getIssuerDN().toString();
            
            dataMap.put("signature", signature);
            dataMap.put("dn", dn);
            
            CardFileInputStream dg1In = passportService.getInputStream(PassportService.EF_DG1);
            dg1File = new DG1File(dg1In);
            
            CardFileInputStream dg2In = passportService.getInputStream(PassportService.EF_DG2);
            dg2File = new DG2File(dg2In);
            
            // Face images from every FaceInfo are flattened into one list and only the first is
            // decoded; with none, no "rfidFace" entry is added and the read still succeeds.
            List<FaceInfo> faceInfos = dg2File.getFaceInfos();
            List<FaceImageInfo> allFaceImageInfos = new ArrayList<FaceImageInfo>();
            for (FaceInfo faceInfo : faceInfos) {
                allFaceImageInfos.addAll(faceInfo.getFaceImageInfos());
            }
            if (!allFaceImageInfos.isEmpty()) {
                FaceImageInfo faceImageInfo = allFaceImageInfos.iterator().next();
                int imageLength = faceImageInfo.getImageLength();
                DataInputStream dataInputStream = new DataInputStream(faceImageInfo.getImageInputStream());
                // The image is read fully into a buffer of the declared length so the decoder gets
                // a bounded stream; readFully throws EOFException if fewer bytes arrive.
                byte[] buffer = new byte[imageLength];
                dataInputStream.readFully(buffer, 0, imageLength);
                InputStream inputStream = new ByteArrayInputStream(buffer, 0, imageLength);
                
                Bitmap bm = decodeImageStream(faceImageInfo.getMimeType(), inputStream);
                bm = BitmapUtils.resizeBitmap(bm, 500.0F, false);
                
                dataMap.put("rfidFace", BitmapUtils.encodeBitmap(bm));
                
            }
        } catch (Exception e) {
            // Returning the exception instead of throwing hands it to onPostExecute; the finally
            // block still closes the passport service.
            return e;
        } finally {
            if (passportService != null) {
                passportService.close();
            }
        }
        return null;
    }
    
    @Override
    public void onPostExecute(Exception result) {
        // Success needs both a clean read and MRZ parsing that returns non-null; either failure
        // gives the same K_INVALID_PP_E_CHIP_DATA error with a null map, and the exception detail
        // is not passed on.
        if (result == null) {
            MrzDataParsing mrzData = new MrzDataParsing();
            PassportData passportData = mrzData.getPassportData(dg1File.getMRZInfo());
            if (passportData != null) {
                // Parsed passport fields are merged after the chip entries, so a field with the
                // same key would overwrite "signature", "dn" or "rfidFace".
                dataMap.putAll(BIDUtil.convertObjectToMap(passportData));
                listener.onRFIDResponse(dataMap, null);
            } else {
                listener.onRFIDResponse(null, new ErrorManager.ErrorResponse(
                        ErrorManager.CustomErrors.K_INVALID_PP_E_CHIP_DATA.getCode(),
                        ErrorManager.CustomErrors.K_INVALID_PP_E_CHIP_DATA.getMessage()));
                
            }
        } else {
            listener.onRFIDResponse(null, new ErrorManager.ErrorResponse(
                    ErrorManager.CustomErrors.K_INVALID_PP_E_CHIP_DATA.getCode(),
                    ErrorManager.CustomErrors.K_INVALID_PP_E_CHIP_DATA.getMessage()));
            
        }
        
    }
    
    
}
