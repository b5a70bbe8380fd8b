/*
 * Bundles three untyped values and implements six callback interfaces, so one instance can be
 * passed as whichever callback a caller needs. Each method casts first, second and third to the
 * types it expects, so the constructor arguments must match the interface the instance is used as.
 * onResult stores a password policy on a matched account and reports success. apply builds client
 * metrics from dropped-event rows, the last upload window and the database size. apiResponse turns
 * a session auth lookup into a returned request or an error dialog. execute persists an event and
 * schedules upload work, and onIALResponse forwards an unenroll result.
 */
package app.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.kernel.apis.GetSessionAuthRequestApi;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel2;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import events.LastUploadReader;

import com.google.android.datatransport.Encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import listeners.ActivityDismissListener;

import com.google.android.datatransport.runtime.logging.Logging;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreAccess;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

import app.util.PrivateAccess;

import app.nfc.NfcReader;

import resources.ResourceHelper;

import scheduling.EventUploader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public final class MultiTaskCallback implements LinkedAccountResolver.BooleanCallback, SynchronizationGuard.CriticalSection, EventStoreAccess.QueryFunction, BlockIDSDK.IALCallback, ApiResponseCallback, NfcReader.ReaderListener {

    /**
     * Their meaning depends on which interface method is invoked; a value of the wrong type fails
     * with ClassCastException at that method's cast.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiTaskCallback(Object obj, Object obj2, Object obj3) {
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onResult(boolean matched) {
        BIDLinkedAccount linkedAccount = (BIDLinkedAccount) this.first;
        BIDPasswordPolicy passwordPolicy = (BIDPasswordPolicy) this.second;
        ApiResponseCallback apiResponseCallback = (ApiResponseCallback) this.third;
        // Success is reported to the third value even when matched is false; only the policy
        // update and account selection are skipped in that case.
        if (matched) {
            linkedAccount.setPasswordPolicy(passwordPolicy);
            BIDVault.getInstance().setSelectedAccount(linkedAccount);
        }
        apiResponseCallback.apiResponse(true, null, null, null);
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore eventStore = (SQLiteEventStore) this.first;
        Map map = (Map) this.second;
        ClientMetrics.Builder metricsBuilder = (ClientMetrics.Builder) this.third;
        Cursor cursor = (Cursor) obj;

        Encoding encoding = Encoding.of("proto");
        // Overwritten on every row by the switch below.
        LogEventDropped.Reason reason = LogEventDropped.Reason.REASON_UNKNOWN;
        while (cursor.moveToNext()) {
            String string = cursor.getString(0);
            int reasonCode = cursor.getInt(1);
            // Maps stored codes 0 to 6 to a drop reason; for example 2 becomes CACHE_FULL, while
            // any other value, such as 9, is logged and treated as REASON_UNKNOWN.
            switch (reasonCode) {
                case 0:
                    reason = LogEventDropped.Reason.REASON_UNKNOWN;
                    break;
                case 1:
                    reason = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                    break;
                case 2:
                    reason = LogEventDropped.Reason.CACHE_FULL;
                    break;
                case 3:
                    reason = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                    break;
                case 4:
                    reason = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                    break;
                case 5:
                    reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    break;
                case 6:
                    reason = LogEventDropped.Reason.SERVER_ERROR;
                    break;
                default:
                    Logging.d("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                    reason = LogEventDropped.Reason.REASON_UNKNOWN;
                    break;
            }
            // Column 2 is passed below as the dropped-event count for this row.
            long logDroppedTimestamp = cursor.getLong(2);
            // Creates the per-source list on first sight, so two rows for the same source end up
            // as two entries in one list.
            if (!map.containsKey(string)) {
                map.put(string, new ArrayList());
            }
            ((List) map.get(string)).add(LogEventDropped.newBuilder().setEventsDroppedCount(logDroppedTimestamp).setReason(reason).build());
        }
        // Entries are added to whatever map was passed in, so lists already present in it are
        // emitted as well.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            LogSourceMetrics.Builder sourceBuilder = LogSourceMetrics.newBuilder();
            LogSourceMetrics sourceMetrics = sourceBuilder.setLogSource((String) entry.getKey()).setLogEventDroppedList((List) entry.getValue()).build();
            metricsBuilder.addLogSourceMetrics(sourceMetrics);
        }
        // Current wall-clock time from the store's private field; LastUploadReader combines it
        // with the stored last_metrics_upload_ms row to produce the TimeWindow.
        long millis = PrivateAccess.<Clock>get(eventStore, "wallClock").getTime();
        SQLiteDatabase database = EventStoreAccess.getDatabase(eventStore);
        // The read runs inside a transaction; the finally block always ends it, and if the query
        // throws, timeWindow is never assigned and the exception propagates.
        database.beginTransaction();
        TimeWindow timeWindow;
        try {
            timeWindow = (TimeWindow) EventStoreAccess.tryWithCursor(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new LastUploadReader(millis));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        metricsBuilder.setWindow(timeWindow);
        long pageCount = EventStoreAccess.getDatabase(eventStore).compileStatement("PRAGMA page_count").simpleQueryForLong();
        // Size in bytes is page_count times page_size; for example, 100 pages of 4096 bytes give
        // 409600.
        long usedBytes = EventStoreAccess.getDatabase(eventStore).compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
        long maxBytes = EventStoreAccess.maxStorageBytes();

        StorageMetrics storageStats = StorageMetrics.newBuilder().setCurrentCacheSizeBytes(usedBytes).setMaxCacheSizeBytes(maxBytes).build();
        metricsBuilder.setGlobalMetrics(GlobalMetrics.newBuilder().setStorageMetrics(storageStats).build());
        metricsBuilder.setAppNamespace(PrivateAccess.<Provider<String>>get(eventStore, "packageName").get());
        return metricsBuilder.build();
    }

    @Override
    public final void apiResponse(final boolean success, final String message, final ErrorManager.ErrorResponse errorResponse, final Object obj) {
        final ScanQRCodeActivity scanQRCodeActivity = (ScanQRCodeActivity) this.first;
        String scannedData = (String) this.second;
        ErrorDialog errorDialog = (ErrorDialog) this.third;
        String responseJson = (String) obj;
        String errorMessage;
        int msgResId;

        if (success) {
            try {
                AuthRequestModel2 requestModel = (AuthRequestModel2)
                        new Gson().fromJson(responseJson, AuthRequestModel2.class);
                scanQRCodeActivity.returnAuthRequest(requestModel.getAuthRequestModel(scannedData));
            } catch (Exception e) {
                scanQRCodeActivity.progressBar.setVisibility(View.GONE);
                scanQRCodeActivity.showUnsupportedQrError();
            }
        } else {
            // errorResponse is dereferenced here, so a failed response must carry one; connection
            // errors get the offline dialog.
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                errorDialog.showError(ResourceHelper.getDrawable(scanQRCodeActivity, R.drawable.overlay_no_internet), scanQRCodeActivity.getString(R.string.label_your_are_offline), scanQRCodeActivity.getString(R.string.label_please_check_your_internet_connection), new com.ixdevik.kernel.ui.acr.ActivityDismissListener(scanQRCodeActivity, errorDialog, 7));
            } else {

                scanQRCodeActivity.progressBar.setVisibility(View.GONE);
                Drawable drawable = ResourceHelper.getDrawable(scanQRCodeActivity, R.drawable.overlay_general_network);
                msgResId = R.string.label_error;
                // TextUtils.isEmpty covers both null and "", so either one falls back to the
                // requested-session-not-available message.
                errorMessage = TextUtils.isEmpty(errorResponse.getMessage())
                        ? GetSessionAuthRequestApi.SessionAuthRequestError.K_REQUESTED_SESSION_NOT_AVAILABLE.getMessage()
                        : errorResponse.getMessage();
                errorDialog.showError(drawable, scanQRCodeActivity.getString(msgResId), errorMessage, new ActivityDismissListener(scanQRCodeActivity, 1));
            }
        }
    }

    @Override
    public final Object execute() {
        EventUploader uploader = (EventUploader) this.first;
        TransportContext eventContext = (TransportContext) this.second;
        EventInternal eventRecord = (EventInternal) this.third;
        uploader.eventStore.persist(eventContext, eventRecord);
        uploader.workScheduler.schedule(eventContext, 1);
        return null;
    }

    @Override
    public final void onIALResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse) {
        BlockIDSDK.dispatchUnenrollPinResponse((BlockIDSDK) this.first, (APIKeyPair) this.second, (BIDDocumentProvider.IDocumentUnEnrollmentListener) this.third, success, message, errorResponse);
    }
}
