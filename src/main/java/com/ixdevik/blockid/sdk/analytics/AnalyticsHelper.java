/*
 * Builds analytics event records and hands them to AnalyticsApi for sending. One shared instance
 * holds the context, tenant and API key pair set by initialize. Each log method checks that
 * BlockIDSDK is ready, calls buildEvent to fill the device, app and identity fields, and adds its
 * own event-specific fields. It then converts the record to a map with BIDUtil and passes it to
 * trackEvent. User ids, document ids and the license key are sent only as SHA-256 hashes.
 * logEventWithReason skips the readiness check, and logAppEvent still sends when the SDK is not
 * ready, just without the common fields.
 */
package com.ixdevik.blockid.sdk.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.analytics.AnalyticsApi;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class AnalyticsHelper {

    /**
     * Shared instance, created on the first call to initialize or getInstance.
     */
    private static AnalyticsHelper instance;

    private Context context;
    private APIKeyPair apiKeyPair;
    private BIDTenant tenant;

    private AnalyticsHelper() { }

    /**
     * Must run before any log call, because buildEvent reads context without a null check. Calling
     * it again keeps the same instance and only replaces the three stored values.
     */
    public static void initialize(Context context, BIDTenant tenant, APIKeyPair apiKeyPair) {
        if (instance == null)
            instance = new AnalyticsHelper();

        instance.context = context;
        instance.tenant = tenant;
        instance.apiKeyPair = apiKeyPair;
    }

    /**
     * Creates an empty instance if initialize has not run yet; that instance has null context,
     * tenant and key pair until initialize is called.
     */
    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Fills the fields shared by all events. With isLogSdkReady true it returns null when the SDK
     * is not ready; with false it still builds the record, leaving person_id and person_publickey
     * null. eventName takes precedence, and the free-form event string is used only when eventName
     * is null.
     */
    private AnalyticEventData buildEvent(AnalyticsEvent eventName, String event, boolean isLogSdkReady) {
        // Return null if readiness is required and SDK is not ready
        if (isLogSdkReady && !BlockIDSDK.getInstance().isReady())
            return null;

        // Create default event data
        AnalyticEventData eventData = new AnalyticEventData();
        eventData.sender = "com.ixdevik.blockid.sdk";
        eventData.sender_version = "1.20.20.67DC1B37";
        // Only a SHA-256 hash of the license key is sent, and the field is null when no key pair
        // was supplied.
        eventData.license_hash = apiKeyPair == null ? null : BIDUtil.getSha256Hash(apiKeyPair.licenseKey());
        eventData.authenticator_id = context.getPackageName();
        eventData.authenticator_name = appLabel(context);
        eventData.authenticator_os = "Android";
        eventData.person_id = BlockIDSDK.getInstance().isReady() ? BlockIDSDK.getInstance().getDID() : null;
        eventData.person_publickey = BlockIDSDK.getInstance().isReady() ? BlockIDSDK.getInstance().getPublicKey() : null;
        eventData.device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any exception from getDefaultUserAgent leaves user_agent null instead of aborting the
        // event; the same pattern guards authenticator_version and network_info below.
        try { eventData.user_agent = WebSettings.getDefaultUserAgent(context); } catch (Exception ex) { eventData.user_agent = null; }
        eventData.type = "event";
        eventData.event_name = eventName == null ? event : eventName.name();
        // Seconds since the Unix epoch, so 1,234,567 ms becomes 1,234 s by integer division;
        // toIntExact throws ArithmeticException instead of wrapping if the value leaves int range.
        eventData.epoch_time = Math.toIntExact(System.currentTimeMillis() / 1000);
        try { eventData.authenticator_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; } catch (PackageManager.NameNotFoundException exception) { eventData.authenticator_version = null; }
        try { eventData.network_info = IPProvider.getInstance().getIPAddress(); } catch (Exception exception) { eventData.network_info = null; }

        return eventData;
    }

    public void logEvent(AnalyticsEvent event) {
        // Silently drops the event when the SDK is not ready; this early return is what keeps
        // buildEvent's null result from being dereferenced below.
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * Adds the access code, tenant id and community id from acrEventData to the common fields;
     * acrEventData must be non-null.
     */
    public void logAcrEvent(AnalyticsEvent event, ACREventData acrEventData) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.access_code = acrEventData.access_code;
        data.tenant_id = acrEventData.tenant_id;
        data.community_id = acrEventData.community_id;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * Sends the linked user id only as a SHA-256 hash, along with the origin and the optional
     * location carried by AccountLink.
     */
    public void logAccountLinkEvent(AnalyticsEvent event, AccountLink account_link) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.user_id = BIDUtil.getSha256Hash(account_link.user_id);
        data.location = account_link.location;
        data.origin = account_link.origin;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * Copies the session fields from session_args and records method as auth_factor. session_url
     * is set only for a non-empty upViewUrl, so an empty string leaves it null.
     */
    public void logSessionEvent(AnalyticsEvent event, Session session_args, String method, String upViewUrl) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.session_id = session_args.session_id;
        data.uwl_version = session_args.uwl_version;
        data.session_mode = session_args.session_mode;
        data.location = session_args.location;
        data.auth_factor = method;
        if (!TextUtils.isEmpty(upViewUrl))
            data.session_url = upViewUrl;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * Parses documents_array_string as a JSON array of objects, each needing id, type and
     * category; any parse error or missing key drops the whole event. A one-element array with id
     * abc yields one DocumentData whose doc_id is the hash of abc. An empty array sends an empty
     * list, while a null or empty string sends nothing.
     */
    public void logDocumentsEvent(AnalyticsEvent event, String documents_array_string) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        if (TextUtils.isEmpty(documents_array_string))
            return;

        AnalyticEventData data = buildEvent(event, null, true);

        ArrayList<DocumentData> arrayOfDocuments;
        try {
            arrayOfDocuments = new ArrayList<>();
            JSONArray documents = new JSONArray(documents_array_string);
            for (int index = 0; index < documents.length(); index++) {
                DocumentData documentData = new DocumentData();
                String id = documents.getJSONObject(index).getString("id");
                documentData.doc_id = BIDUtil.getSha256Hash(id);
                documentData.doc_type = documents.getJSONObject(index).getString("type");
                documentData.doc_category = documents.getJSONObject(index).getString("category");
                arrayOfDocuments.add(documentData);
            }
        } catch (Exception ex) {
            return;
        }

        data.documents = arrayOfDocuments;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * Like logAccountLinkEvent but without location, and method is sent in the reason field.
     */
    public void logAccountUnlinkEvent(AnalyticsEvent event, String method, AccountLink account_link) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.user_id = BIDUtil.getSha256Hash(account_link.user_id);
        data.origin = account_link.origin;
        data.reason = method;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * document must contain id, type and category, since each is read with toString and a missing
     * entry throws NullPointerException.
     */
    public void logDocumentEvent(AnalyticsEvent event, LinkedHashMap<String, Object> document) {
        if(!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.doc_id = BIDUtil.getSha256Hash(document.get("id").toString());
        data.doc_type = document.get("type").toString();
        data.doc_category = document.get("category").toString();

        // Location is attached only when BIDUtil.validateMapKeys returns false for both latitude
        // and longitude; otherwise location stays null.
        if (!BIDUtil.validateMapKeys(document, "latitude") && !BIDUtil.validateMapKeys(document, "longitude")) {
            data.location = new Location(
                    document.get("latitude").toString(),
                    document.get("longitude").toString()
            );
        }

        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * status is a primitive boolean, so records built by the other methods carry its default false
     * rather than null.
     */
    public void logStatusEvent(AnalyticsEvent event, boolean status) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);
        data.status = status;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    public void logEventWithValue(AnalyticsEvent event, String value) {
        if (!BlockIDSDK.getInstance().isReady())
            return;

        AnalyticEventData data = buildEvent(event, null, true);

        // Only the listed events store value, in the field that matches them; for any other event
        // value is ignored and the common record is sent unchanged.
        switch (event) {
            case E_DATA_ENCRYPTION:
            case E_DATA_DECRYPTION:
                data.public_key = value;
                break;
            case E_SDK_LOGIN:
                data.method = value;
                break;
            case E_QR_SCANNED:
                data.payload = value;
                break;
        }
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    public void logEventWithReason(AnalyticsEvent event, String reason) {
        // Passes false so the record is built even when the SDK is not ready, in which case the
        // person fields are null.
        AnalyticEventData data = buildEvent(event, null, false);
        data.reason = reason;
        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, BIDUtil.convertObjectToMap(data));
    }

    /**
     * The tenant argument shadows the stored field and is the one passed to trackEvent. When the
     * SDK is not ready buildEvent returns null and only payload is sent. Otherwise payload entries
     * are added after the common fields and overwrite any entry with the same key.
     */
    public void logAppEvent(String event, BIDTenant tenant, LinkedHashMap<String, Object> payload) {
        AnalyticEventData data = buildEvent(null, event, true);
        LinkedHashMap<String, Object> payloadMap = new LinkedHashMap<>();
        if (data != null)
            payloadMap.putAll(BIDUtil.convertObjectToMap(data));

        if (payload != null)
            payloadMap.putAll(payload);

        AnalyticsApi.getInstance().trackEvent(context, tenant, apiKeyPair, payloadMap);
    }

    /**
     * A labelRes of 0 means the label has no string resource, so the literal nonLocalizedLabel is
     * used; otherwise the resource is resolved for the current locale.
     */
    private static String appLabel(Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Coordinates are held as strings because logDocumentEvent builds them with toString from the
     * document map.
     */
    @Keep
    public static class Location {
        public String latitude;
        public String longitude;

        public Location(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Keep
    public static class Origin {
        public String api;
        public String tag;
        public String community_name;
    }

    @Keep
    public static class AccountLink {
        public String user_id;
        public Origin origin;
        public Location location;

        /**
         * Copies api and tag from BIDOrigin into a new Origin and maps community to
         * community_name; origin must be non-null.
         */
        public AccountLink(String user_id, BIDOrigin origin) {
            this.user_id = user_id;
            this.origin = new Origin();
            this.origin.api = origin.api;
            this.origin.tag = origin.tag;
            this.origin.community_name = origin.community;
        }

        /**
         * Same copy as the other constructor, and also keeps location, which logAccountLinkEvent
         * sends but logAccountUnlinkEvent does not.
         */
        public AccountLink(String user_id, BIDOrigin origin, Location location) {
            this.user_id = user_id;
            this.origin = new Origin();
            this.origin.api = origin.api;
            this.origin.tag = origin.tag;
            this.origin.community_name = origin.community;
            this.location = location;
        }
    }

    @Keep
    public static class Session {
        public String session_id;
        public String uwl_version;
        public String session_mode;
        public Location location;

        public Session(String sessionId, String uwlVersion, String sessionMode, Location location) {
            session_id = sessionId;
            session_mode = sessionMode;
            uwl_version = uwlVersion;
            this.location = location;
        }
    }

    /**
     * Non-static inner class, so instances can only be created through an AnalyticsHelper
     * instance, as logDocumentsEvent does.
     */
    @Keep
    public class DocumentData {
        public String doc_id;
        public String doc_type;
        public String doc_category;
    }

    @Keep
    public static class ACREventData {
        public String tenant_id;
        public String community_id;
        public String access_code;

        public ACREventData(String tenant_id, String community_id, String access_code) {
            this.tenant_id = tenant_id;
            this.community_id = community_id;
            this.access_code = access_code;
        }

    }

    /**
     * One flat record for every kind of event. Each log method fills only its own fields and
     * leaves the rest at their defaults: null, 0 or false.
     */
    @Keep
    public class AnalyticEventData {
        public String sender;
        public String sender_version;
        public String license_hash;
        public String authenticator_id;
        public String authenticator_name;
        public String authenticator_os;
        public String authenticator_version;
        public String person_id;
        public String person_publickey;
        public String device_id;
        public String user_agent;
        public String network_info;
        public String doc_id;
        public String doc_type;
        public String doc_category;
        public Location location;
        public String type;
        public String event_name;
        public String session_id;
        public String uwl_version;
        public String session_mode;
        public String auth_factor;
        public String session_url;
        public ArrayList<DocumentData> documents;
        public String user_id;
        public Origin origin;
        public String public_key;
        public String method;
        public String reason;
        public String payload;
        public String community_id;
        public String tenant_id;
        public String access_code;
        public boolean status;
        public int epoch_time;

        public String getEvent_name() {
            return this.event_name;
        }
    }
}
