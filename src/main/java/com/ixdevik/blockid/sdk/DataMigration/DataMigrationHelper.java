/*
 * Entry point for moving legacy vault data into the current document store. A lazily created
 * single instance hands metadata conversion, the check for pending migration and the migration run
 * itself to ObjectToMapMigrationData, which does the work and reports the result through
 * IMigrationListener.
 */
package com.ixdevik.blockid.sdk.DataMigration;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.LinkedHashMap;

@Keep
public class DataMigrationHelper {
    private static DataMigrationHelper mDataMigrationHelper;

    private IMigrationListener listener;

    private DataMigrationHelper() {

    }

    public static DataMigrationHelper getInstance() {
        if (mDataMigrationHelper == null)
            mDataMigrationHelper = new DataMigrationHelper();

        return mDataMigrationHelper;
    }

    public LinkedHashMap<String, Object> convertMetaDataToMap(String metaDataStr, String scannedDocType) {
        return ObjectToMapMigrationData.getInstance().convertMetadata(metaDataStr, scannedDocType);
    }

    public boolean isDataMigrationRequired() {
        return ObjectToMapMigrationData.getInstance().hasVaultDocuments();
    }

    /**
     * Runs the migration only when isTenantChanged is true. Otherwise it returns without ever
     * calling the listener, so a caller must not wait for a callback in that case.
     */
    public void startMigration(Context context, APIKeyPair apiKeyPair, BIDTenant savedTenant,
                               BIDTenant bidTenant, String tenantCommunityUrl,
                               boolean isTenantChanged, String accessToken, IMigrationListener listener) {
        this.listener = listener;

        if (isTenantChanged)
            ObjectToMapMigrationData.getInstance().migrateAllDocuments(listener);
    }

    @Keep
    public interface IMigrationListener {
        void onMigrationComplete(boolean isComplete, ErrorManager.ErrorResponse error);
    }
}
