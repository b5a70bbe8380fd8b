/*
 * Moves legacy identity and authentication data out of the vault into the current document store
 * and reports the outcome through DataMigrationHelper.IMigrationListener. migrateAllDocuments
 * walks BIDDocumentType, turns each legacy entry that holds a value into a flat map, saves it
 * through BIDDocumentProvider and then asks TenantInfoApi for the tenant. finishTenantMigration
 * runs from that callback: on failure it removes the saved maps again, and on success it stores
 * the tenant ids and deletes the legacy keys.
 */
package com.ixdevik.blockid.sdk.DataMigration;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.camera.dlModule.model.DriverLicenseData;
import com.ixdevik.blockid.sdk.cameramodule.camera.nationalID.model.NationalIDData;
import com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model.PassportData;
import com.ixdevik.blockid.sdk.datamodel.BIDDriverLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDNationalID;
import com.ixdevik.blockid.sdk.datamodel.BIDPassport;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ObjectToMapMigrationData {
    private static ObjectToMapMigrationData instance;

    private ObjectToMapMigrationData() {
    }

    private String readVaultValue(String key) {
        return BIDVault.getInstance().getPreferenceValue(key);
    }

    /**
     * Rebuilds a legacy driver licence as a BIDDriverLicense, then flattens it: the nested
     * metadata entry is dropped and the metadata object's own fields are appended at top level
     * after category. Returns null when readOldDriverLicense yields null, and buildDocumentMap
     * passes that null on.
     */
    private LinkedHashMap<String, Object> buildDriverLicenseMap() {
        BIDDriverLicense driverLicense = new BIDDriverLicense();

        OldBIDDriverLicense oldLicense = readOldDriverLicense();
        if (oldLicense == null) return null;

        driverLicense.id = oldLicense.id;
        driverLicense.type = oldLicense.type;
        driverLicense.face = oldLicense.photo;
        driverLicense.barcodeInfo = oldLicense.barcode_info;
        driverLicense.image = oldLicense.image_front;
        driverLicense.imageBack = oldLicense.image_back;
        driverLicense.metadata = oldLicense.metadata;
        driverLicense.ocr = oldLicense.ocr;

        LinkedHashMap<String, Object> dlTempMap = BIDUtil.convertObjectToMap(driverLicense);
        dlTempMap.remove("metadata");
        dlTempMap.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());

        LinkedHashMap<String, Object> metaMap = BIDUtil.convertObjectToMap(driverLicense.metadata);
        // putAll keeps insertion order but overwrites on clashes, so a metadata field with the
        // same name as a document field or category replaces that value.
        dlTempMap.putAll(metaMap);
        return dlTempMap;
    }

    /**
     * Dispatches on the legacy type. It is only called for types whose vault key is non-empty,
     * which is why buildPinMap does not check its own value.
     */
    private LinkedHashMap<String, Object> buildDocumentMap(BIDDocumentType docType) {
        if (docType.equals(BIDDocumentType.passport)) {
            return buildPassportMap();
        } else if (docType.equals(BIDDocumentType.driverLicense)) {
            return buildDriverLicenseMap();
        } else if (docType.equals(BIDDocumentType.nationalID)) {
            return buildNationalIdMap();
        } else if (docType.equals(BIDDocumentType.AUTH_LIVE_ID)) {
            return buildLiveIdMap();
        } else if (docType.equals(BIDDocumentType.AUTH_PIN)) {
            return buildPinMap();
        }
        return null;
    }

    /**
     * Reads the saved tenant and fetches its info; the callback hands that same tenant object and
     * the list of saved documents to finishTenantMigration, which updates the tenant.
     */
    private void requestTenantInfo(List<LinkedHashMap<String, Object>> tempDocArray, DataMigrationHelper.IMigrationListener listener) {
        BIDTenant tenant = BIDVault.getInstance().getBidTenant();
        TenantInfoApi.getInstance().fetchTenantInfo(tenant,
                (success, accessToken, error, registerTenantInfoResponse) ->
                        finishTenantMigration(tempDocArray, listener, tenant, success, accessToken, error, registerTenantInfoResponse));
    }

    /**
     * On failure, every map saved by migrateAllDocuments is removed and the listener gets the
     * K_TENANT_REGISTRATION_FAIL code and message. On success, the community and tenant ids from
     * fetchInfoRes go into the tenant, which is saved back to the vault; the legacy keys are
     * cleared, and the listener gets true with a null error.
     */
    public void finishTenantMigration(List tempDocArray, DataMigrationHelper.IMigrationListener listener, BIDTenant tenant, boolean isSuccess, String accessToken, ErrorManager.ErrorResponse error, TenantInfoApi.FetchTenantInfoResponse fetchInfoRes) {
        if (!isSuccess) {
            // roll back the documents added before the tenant lookup
            if (tempDocArray != null && tempDocArray.size() > 0) {
                // The list holds the same map objects that were passed to setDocument, in enum
                // order, so each removeUserDocument call gets a document added in this run; the
                // raw List type is why each item is cast.
                for (Object oneDoc : tempDocArray)
                    BIDDocumentProvider.getInstance().removeUserDocument((LinkedHashMap<String, Object>) oneDoc);
            }
            listener.onMigrationComplete(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_REGISTRATION_FAIL.getCode(),
                    ErrorManager.CustomErrors.K_TENANT_REGISTRATION_FAIL.getMessage()));
        } else {
            tenant.setCommunityId(fetchInfoRes.getCommunity().id);
            tenant.setTenantId(fetchInfoRes.getTenant().id);
            BIDVault.getInstance().setBidTenant(tenant);

            // Uses the same non-empty test as migrateAllDocuments. BIDAuthProvider.initialize runs
            // once per key found, so with both a PIN and a live ID stored it runs twice, each time
            // just before that key is deleted; the deleted keys are the ones hasVaultDocuments
            // tests.
            for (BIDDocumentType docType : BIDDocumentType.values()) {
                if (!TextUtils.isEmpty(readVaultValue(docType.getVaultKeyId(docType)))) {
                    BIDAuthProvider.getInstance().initialize();
                    removeVaultValue(docType.getVaultKeyId(docType));
                }
            }
            listener.onMigrationComplete(true, null);
        }
    }

    /**
     * Reads by enum name rather than vaultKeyId. For passport, driverLicense and nationalID the
     * two strings are identical (for example, nationalID reads key nationalID), so this matches
     * the key tested in migrateAllDocuments.
     */
    private String readDocumentValue(BIDDocumentType documentType) {
        return readVaultValue(documentType.name());
    }

    /**
     * Wraps the stored live-ID string as the face of a fixed-id LIVE_ID document marked
     * verifiedScan and proofed by blockid; returns null if the key is empty.
     */
    private LinkedHashMap<String, Object> buildLiveIdMap() {
        String data = readVaultValue(BIDDocumentType.getVaultKeyId(BIDDocumentType.AUTH_LIVE_ID));
        if (TextUtils.isEmpty(data)) return null;

        LinkedHashMap<String, Object> liveidMap = new LinkedHashMap<>();
        liveidMap.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        liveidMap.put("type", RegisterDocType.LIVE_ID.getValue());
        liveidMap.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        liveidMap.put("proofedBy", "blockid");
        liveidMap.put("face", data);
        liveidMap.put("verifiedScan", true);
        return liveidMap;
    }

    private void removeVaultValue(String key) {
        BIDVault.getInstance().deleteKey(key);
    }

    /**
     * Copies the front and back images, OCR, MRZ and QR data from the legacy national ID and
     * flattens metadata the same way as the driver licence; returns null if readOldNationalId
     * yields null.
     */
    private LinkedHashMap<String, Object> buildNationalIdMap() {
        BIDNationalID nationalID = new BIDNationalID();

        OldBIDNationalID oldNationalID = readOldNationalId();
        if (oldNationalID == null) return null;

        nationalID.id = oldNationalID.id;
        nationalID.face = oldNationalID.photo;
        nationalID.type = oldNationalID.type;
        nationalID.image = oldNationalID.image_front;
        nationalID.imageBack = oldNationalID.image_back;
        nationalID.metadata = oldNationalID.metadata;
        nationalID.mrzResult = oldNationalID.mrz_result;
        nationalID.ocr = oldNationalID.ocr_front;
        nationalID.ocrBack = oldNationalID.ocr_back;
        nationalID.qrCodeData = oldNationalID.qr_code_data;

        LinkedHashMap<String, Object> nationalIdMap = BIDUtil.convertObjectToMap(nationalID);
        nationalIdMap.remove("metadata");
        nationalIdMap.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        nationalIdMap.putAll(BIDUtil.convertObjectToMap(nationalID.metadata));
        return nationalIdMap;
    }

    /**
     * Same flattening as the driver licence, plus dn and signature. The stored photo becomes face
     * and, only when isRFIDScan is set, rfidFace as well.
     */
    private LinkedHashMap<String, Object> buildPassportMap() {
        BIDPassport passport = new BIDPassport();

        OldBIDPassport oldPassport = readOldPassport();
        if (oldPassport == null) return null;

        passport.id = oldPassport.id;
        passport.type = oldPassport.type;
        String face = oldPassport.photo;
        passport.face = face;
        passport.dn = oldPassport.dn;
        passport.image = oldPassport.image;
        passport.metadata = oldPassport.metadata;
        passport.mrzResult = oldPassport.mrz_result;
        passport.ocr = oldPassport.ocr;
        passport.signature = oldPassport.signature;
        if (oldPassport.isRFIDScan) passport.rfidFace = face;

        LinkedHashMap<String, Object> passportMap = BIDUtil.convertObjectToMap(passport);
        passportMap.remove("metadata");
        // Sets image explicitly after conversion, so the key is present whatever
        // convertObjectToMap did with that field; if the key already exists, its position in the
        // map is kept.
        passportMap.put("image", passport.image);
        passportMap.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        passportMap.putAll(BIDUtil.convertObjectToMap(passport.metadata));
        return passportMap;
    }

    /**
     * Stores the PIN string under a fixed PIN document id in the misc_document category, unlike
     * the other four entries, which use identity_document.
     */
    private LinkedHashMap<String, Object> buildPinMap() {
        String pin = readVaultValue(BIDDocumentType.getVaultKeyId(BIDDocumentType.AUTH_PIN));
        LinkedHashMap<String, Object> pinMap = new LinkedHashMap<>();
        pinMap.put("id", BIDAuthProvider.K_PIN_DOCUMENT_ID);
        pinMap.put("type", RegisterDocType.PIN.getValue());
        pinMap.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
        pinMap.put("proofedBy", "blockid");
        pinMap.put("pin", pin);
        return pinMap;
    }

    public static ObjectToMapMigrationData getInstance() {
        if (instance == null)
            instance = new ObjectToMapMigrationData();
        return instance;
    }

    /**
     * Parses the legacy JSON stored under the driverLicense key into the old class; the two
     * readers below do the same for the national ID and passport.
     */
    private OldBIDDriverLicense readOldDriverLicense() {
        return BIDUtil.JSONStringToObject(readDocumentValue(BIDDocumentType.driverLicense), OldBIDDriverLicense.class);
    }

    private OldBIDNationalID readOldNationalId() {
        return BIDUtil.JSONStringToObject(readDocumentValue(BIDDocumentType.nationalID), OldBIDNationalID.class);
    }

    private OldBIDPassport readOldPassport() {
        return BIDUtil.JSONStringToObject(readDocumentValue(BIDDocumentType.passport), OldBIDPassport.class);
    }

    @Keep
    public class OldBIDDocumentData implements Serializable {
        public String id;
        public String type;
        public String photo;

        private OldBIDDocumentData() {
        }
    }

    @Keep
    public class OldBIDDriverLicense extends OldBIDDocumentData {
        public String ocr;
        public String barcode_info;
        public String image_front;
        public String image_back;
        public DriverLicenseData metadata;

        private OldBIDDriverLicense() {
        }
    }

    @Keep
    public class OldBIDNationalID extends OldBIDDocumentData {
        public String mrz_result;
        public String image_front;
        public String image_back;
        public String ocr_front;
        public String ocr_back;
        public String qr_code_data;
        public NationalIDData metadata;

        private OldBIDNationalID() {
        }
    }

    @Keep
    public class OldBIDPassport extends OldBIDDocumentData {
        public String dn;
        public String image;
        public String signature;
        public String ocr;
        public String mrz_result;
        public PassportData metadata;
        public boolean isRFIDScan = false;

        private OldBIDPassport() {
        }
    }

    /**
     * Legacy vault keys, in the order that migration, clean-up and checks visit them. Each
     * constant's string is the key its old data is stored under; the two auth entries use keys
     * that differ from their names.
     */
    @Deprecated
    @Keep
    public enum BIDDocumentType {
        passport("passport"),
        driverLicense("driverLicense"),
        nationalID("nationalID"),
        AUTH_PIN("com.bid.auth.pin"),
        AUTH_LIVE_ID("com.bid.auth.liveid");

        private final String vaultKeyId;

        BIDDocumentType(String _key) {
            vaultKeyId = _key;
        }

        public static String getVaultKeyId(BIDDocumentType type) {
            return type.vaultKeyId;
        }
    }

    /**
     * Parses a metadata JSON string into the data class chosen by comparing scannedDocType with
     * the name of RegisterDocType.DL, PPT or NATIONAL_ID, then converts it to a map. Any other
     * type returns null, and a null scannedDocType throws NullPointerException.
     */
    public LinkedHashMap<String, Object> convertMetadata(String metaDataStr, String scannedDocType) {
        Object document;
        if (scannedDocType.equals(RegisterDocType.DL.name())) {
            document = BIDUtil.JSONStringToObject(metaDataStr, DriverLicenseData.class);
        } else if (scannedDocType.equals(RegisterDocType.PPT.name())) {
            document = BIDUtil.JSONStringToObject(metaDataStr, PassportData.class);
        } else if (scannedDocType.equals(RegisterDocType.NATIONAL_ID.name())) {
            document = BIDUtil.JSONStringToObject(metaDataStr, NationalIDData.class);
        } else return null;

        return BIDUtil.convertObjectToMap(document);
    }

    /**
     * Saves each legacy entry as a new document before the tenant lookup, keeping the maps so that
     * a failed lookup can remove them again; the vault keys stay until finishTenantMigration
     * succeeds.
     */
    public void migrateAllDocuments(DataMigrationHelper.IMigrationListener listener) {
        ArrayList<LinkedHashMap<String, Object>> tempDocArray = new ArrayList<>();
        for (BIDDocumentType docType : BIDDocumentType.values()) {
            if (!TextUtils.isEmpty(readVaultValue(docType.getVaultKeyId(docType)))) {
                LinkedHashMap document = buildDocumentMap(docType);
                BIDDocumentProvider.getInstance().setDocument(document);
                tempDocArray.add(document);
            }
        }
        requestTenantInfo(tempDocArray, listener);
    }

    /**
     * Returns true as soon as any legacy key holds a non-empty value. For example, with only the
     * PIN stored the loop returns at AUTH_PIN, and with nothing stored it returns false.
     */
    public boolean hasVaultDocuments() {
        for (BIDDocumentType docType : BIDDocumentType.values())
            if (!TextUtils.isEmpty(readVaultValue(docType.getVaultKeyId(docType)))) return true;
        return false;
    }
}
