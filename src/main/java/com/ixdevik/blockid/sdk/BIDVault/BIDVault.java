/*
 * Keeps the SDK's persistent state in SecurePrefs under the fixed names in VaultKeys: tenants,
 * license, wallet, device and OTP values, registration flags, linked accounts and identity
 * documents. Objects are written as JSON via BIDUtil or Gson, and most object setters store an
 * empty string for null so the matching getter returns null. Documents are split into an index
 * list under docs_list, one small entry per document, plus the full document body under that
 * entry's random uuid. init must run once with a Context before getInstance returns anything but
 * null.
 */
package com.ixdevik.blockid.sdk.BIDVault;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.camera.lifecycle.d_2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.SecurePrefs;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



public class BIDVault {

    private static BIDVault instance;
    private Context context;

    private BIDVault() {

    }

    /**
     * Only the first call creates the instance and initialises SecurePrefs; later calls are
     * ignored even with a different Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BIDVault();
            instance.context = context;
            SecurePrefs.initialize(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static BIDVault getInstance() {
        return instance;
    }

    public BIDTenant getBidTenant() {
        String tenantJsonString = SecurePrefs.getInstance().getString(VaultKeys.K_TENANT);
        return TextUtils.isEmpty(tenantJsonString) ? null : BIDUtil.JSONStringToObject(tenantJsonString, BIDTenant.class);
    }

    /**
     * A null tenant is saved as an empty string, which getBidTenant turns back into null.
     */
    public void setBidTenant(BIDTenant tenant) {
        String tenantJson = "";
        if (tenant != null) {
            tenantJson = BIDUtil.objectToJSONString(tenant, true);
        }
        SecurePrefs.getInstance().putString(VaultKeys.K_TENANT, tenantJson);
    }

    /**
     * Falls back to the K_TENANT value when no app tenant is stored; for example after
     * setAppTenant(null) this returns the tenant from setBidTenant.
     */
    public BIDTenant getAppTenant() {
        String key = VaultKeys.K_APP_TENANT;
        if (TextUtils.isEmpty(SecurePrefs.getInstance().getString(VaultKeys.K_APP_TENANT))) {
            key = VaultKeys.K_TENANT;
        }
        String tenantJsonString = SecurePrefs.getInstance().getString(key);
        return TextUtils.isEmpty(tenantJsonString) ? null : BIDUtil.JSONStringToObject(tenantJsonString, BIDTenant.class);
    }

    public void setAppTenant(BIDTenant tenant) {
        String tenantJson = "";
        if (tenant != null) {
            tenantJson = BIDUtil.objectToJSONString(tenant, true);
        }
        SecurePrefs.getInstance().putString(VaultKeys.K_APP_TENANT, tenantJson);
    }

    /**
     * Despite its name this removes a document: entries that the negated matcher rejects are
     * dropped, the body under doc's uuid is deleted, and the remaining index is rewritten.
     */
    public void saveDocuments(LinkedHashMap<String, Object> doc, List<JSONObject> allDocument) {
        try {

            // keep every document except the ones matching doc
            Iterator<JSONObject> iterator = allDocument.iterator();
            Objects.requireNonNull(iterator);
            d_2 documentMatcher = new d_2(doc, 3);
            Predicate<Object> itemMapper = documentMatcher.negate();
            List objects = allDocument.stream().filter(itemMapper).collect(Collectors.toList());
            // If doc has no "uuid" this throws before anything is written, and the catch below
            // leaves storage unchanged.
            SecurePrefs.getInstance().removeKeys(new String[]{doc.get("uuid").toString()});
            JSONArray newArray = new JSONArray(objects);
            SecurePrefs.getInstance().putString(VaultKeys.K_DOC_LIST, newArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSameDocument(LinkedHashMap doc, JSONObject i) {
        return matchesDocument(doc, i);
    }

    /**
     * All four fields must be equal by String.equals against the map's values, so the comparison
     * is case-sensitive; since addDocument stores type, category and proofedBy lowercased, a map
     * holding "DL" does not match a stored "dl". A missing field throws JSONException and yields
     * false.
     */
    private static boolean matchesDocument(LinkedHashMap doc, JSONObject jsonObject) {
        boolean val = false;
        try {
            if (jsonObject.getString("id").equals(doc.get("id"))
                    && jsonObject.getString("type").equals(doc.get("type"))
                    && jsonObject.getString("category").equals(doc.get("category"))
                    && jsonObject.getString("proofedBy").equals(doc.get("proofedBy"))) {
                val = true;
            }
            return val;
        } catch (JSONException e) {
            return val;
        }
    }

    public String getDocsList() {
        return SecurePrefs.getInstance().getString(VaultKeys.K_DOC_LIST);
    }

    /**
     * Every call creates a fresh uuid, so adding the same document twice gives two index entries
     * with separate bodies. A missing id, type, category or proofedBy throws inside the try and
     * nothing is stored.
     */
    public void addDocument(LinkedHashMap<String, Object> documentMap) {
        if (documentMap == null) return;
        try {
            JSONObject obj = new JSONObject(documentMap);
            String uuid = UUID.randomUUID().toString();
            JSONObject newDocument = new JSONObject();
            // Only these four fields plus the uuid go into the index; the full map is kept
            // separately under the uuid key.
            newDocument.put("id", obj.get("id"));
            newDocument.put("type", obj.get("type").toString().toLowerCase());
            newDocument.put("category", obj.get("category").toString().toLowerCase());
            newDocument.put("proofedBy", obj.get("proofedBy").toString().toLowerCase());
            newDocument.put("uuid", uuid);
            JSONArray docsList;
            if (!TextUtils.isEmpty(BIDVault.getInstance().getDocsList())) {
                docsList = new JSONArray(BIDVault.getInstance().getDocsList());
            } else {
                docsList = new JSONArray();
            }
            docsList.put(newDocument);
            // The index is written before the body, so both puts are needed for an entry to have
            // readable content.
            SecurePrefs.getInstance().putString(VaultKeys.K_DOC_LIST, docsList.toString());
            SecurePrefs.getInstance().putString(uuid, obj.toString());
        } catch (JSONException e) {
            // Do nothing...
        }
    }

    /**
     * getPreferenceValue, getCachedValue, getStoredValue and getValue all read the same store by
     * raw key, so anything written through putValue or storeValue is visible through each of them.
     */
    public String getPreferenceValue(String key) {
        return SecurePrefs.getInstance().getString(key);
    }

    public void putValue(String key, String value) {
        SecurePrefs.getInstance().putString(key, value);
    }

    public String getCachedValue(String key) {
        return SecurePrefs.getInstance().getString(key);
    }

    public String getStoredValue(String key) {
        return SecurePrefs.getInstance().getString(key);
    }

    public void storeValue(String key, String value) {
        SecurePrefs.getInstance().putString(key, value);
    }

    /**
     * clearKey and deleteKey both remove exactly one key, wrapped as a one-element array.
     */
    public void clearKey(String key) {
        SecurePrefs.getInstance().removeKeys(new String[]{key});
    }

    public String getValue(String key) {
        return SecurePrefs.getInstance().getString(key);
    }

    public void deleteKey(String key) {
        SecurePrefs.getInstance().removeKeys(new String[]{key});
    }

    /**
     * A null license is stored as an empty string so getLicense returns null.
     */
    public void setLicense(BIDLicense license) {
        String licenseJson = "";
        if (license != null) {
            licenseJson = BIDUtil.objectToJSONString(license, true);
        }
        SecurePrefs.getInstance().putString(VaultKeys.K_LICENSE_MODULE, licenseJson);
    }


    public BIDLicense getLicense() {
        String license = SecurePrefs.getInstance().getString(VaultKeys.K_LICENSE_MODULE);
        return TextUtils.isEmpty(license) ? null : BIDUtil.JSONStringToObject(license, BIDLicense.class);
    }

    public void setLicenseKey(String licenseKey) {
        SecurePrefs.getInstance().putString(VaultKeys.K_LICENSE_KEY, licenseKey);
    }

    public void setDeviceId(String deviceId) {
        SecurePrefs.getInstance().putString(VaultKeys.K_DVC_ID, deviceId);
    }

    public String getDeviceId() {
        return SecurePrefs.getInstance().getString(VaultKeys.K_DVC_ID);
    }

    public void setOtpSeed(String otpSeed) {
        SecurePrefs.getInstance().putString(VaultKeys.K_OTP_SEED, otpSeed);
    }

    public String getOtpSeed() {
        return SecurePrefs.getInstance().getString(VaultKeys.K_OTP_SEED);
    }

    public void setLiveIdRegistered(boolean isRegistered) {
        SecurePrefs.getInstance().putBoolean(VaultKeys.K_LIVEID_REGISTERED, isRegistered);
    }

    public boolean isLiveIdRegistered() {
        return SecurePrefs.getInstance().getBoolean(VaultKeys.K_LIVEID_REGISTERED);
    }

    public void setUserIal(String ial) {
        SecurePrefs.getInstance().putString(VaultKeys.K_USER_IAL, ial);
    }

    public String getUserIal() {
        return SecurePrefs.getInstance().getString(VaultKeys.K_USER_IAL);
    }

    public void setPinRegistered(boolean isRegistered) {
        SecurePrefs.getInstance().putBoolean(VaultKeys.K_PIN_REGISTERED, isRegistered);
    }

    public boolean isPinRegistered() {
        return SecurePrefs.getInstance().getBoolean(VaultKeys.K_PIN_REGISTERED);
    }

    public void setServerPublicKey(String key) {
        SecurePrefs.getInstance().putString(VaultKeys.K_SERVER_PUBLIC_KEY, key);
    }

    public String getServerPublicKey() {
        return SecurePrefs.getInstance().getString(VaultKeys.K_SERVER_PUBLIC_KEY);
    }

    /**
     * A null wallet is stored as an empty string, which getDefaultWallet maps back to null.
     */
    public void setDefaultWallet(BIDWallet wallet) {
        String walletJsonString = "";
        if (wallet != null) {
            walletJsonString = BIDUtil.objectToJSONString(wallet, true);
        }
        SecurePrefs.getInstance().putString(VaultKeys.K_DEFAULT_WALLET, walletJsonString);
    }

    public BIDWallet getDefaultWallet() {
        String wallet = SecurePrefs.getInstance().getString(VaultKeys.K_DEFAULT_WALLET);
        return TextUtils.isEmpty(wallet) ? null : BIDUtil.JSONStringToObject(wallet, BIDWallet.class);
    }

    /**
     * Serialised with Gson rather than BIDUtil; a null list is written as the JSON text null.
     */
    public void setLinkedAccounts(List<BIDLinkedAccount> linkedAccounts) {
        SecurePrefs.getInstance().putString(VaultKeys.K_LINKED_ACCOUNTS, new Gson().toJson(linkedAccounts));
    }

    public List<BIDLinkedAccount> getLinkedAccounts() {
        String linkedAccounts = SecurePrefs.getInstance().getString(VaultKeys.K_LINKED_ACCOUNTS);
        // The TypeToken keeps the element type so Gson builds BIDLinkedAccount objects instead of
        // generic maps.
        Type type = new TypeToken<ArrayList<BIDLinkedAccount>>() {
        }.getType();
        return new Gson().fromJson(linkedAccounts, type);
    }

    public void setSelectedAccount(BIDLinkedAccount account) {
        SecurePrefs.getInstance().putString(VaultKeys.K_SELECTED_ACCOUNT, new Gson().toJson(account));
    }

    /**
     * Returns null when nothing was stored, because Gson maps a null string or the text null to
     * null.
     */
    public BIDLinkedAccount getSelectedAccount() {
        String linkedAccounts = SecurePrefs.getInstance().getString(VaultKeys.K_SELECTED_ACCOUNT);
        Type type = new TypeToken<BIDLinkedAccount>() {
        }.getType();
        return new Gson().fromJson(linkedAccounts, type);
    }

    /**
     * Stored as a JSON array of strings; getTrustedSessionSources reads it back with a
     * List<String> TypeToken.
     */
    public void setTrustedSessionSources(List<String> trustedSessionSources) {
        SecurePrefs.getInstance().putString(VaultKeys.K_TRUSTED_SESSION_SOURCES, new Gson().toJson(trustedSessionSources));
    }

    public List<String> getTrustedSessionSources() {
        String trustedSessionSources = SecurePrefs.getInstance().getString(VaultKeys.K_TRUSTED_SESSION_SOURCES);
        Type type = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(trustedSessionSources, type);
    }

    public void clearAll() {
        SecurePrefs.getInstance().clearAll();
    }

    /**
     * These strings are the persisted key names; renaming one leaves data saved under the old name
     * unreachable. Document bodies share the store under random UUID keys, which do not clash with
     * these fixed names.
     */
    @Keep
    public class VaultKeys {
        public static final String K_LICENSE_KEY = "K_BID_LICENSE_KEY";
        public static final String K_LICENSE_MODULE = "K_LICENSE_MODULE";
        public static final String K_TENANT = "K_BID_TENANT";
        public static final String K_APP_TENANT = "K_APP_TENANT";
        public static final String K_DEFAULT_WALLET = "K_DEFAULT_WALLET";
        public static final String K_LIVEID_REGISTERED = "K_LIVEID_REGISTERED";
        public static final String K_OTP_SEED = "K_OTP_SEED";
        public static final String K_USER_IAL = "K_USER_IAL";
        public static final String K_DVC_ID = "K_DVC_ID";
        public static final String K_PIN_REGISTERED = "K_PIN_REGISTERED";
        public static final String K_SERVER_PUBLIC_KEY = "K_SERVER_PUBLIC_KEY";
        public static final String K_DOC_LIST = "docs_list";
        public static final String K_LINKED_ACCOUNTS = "linked_accounts";
        public static final String K_SELECTED_ACCOUNT = "SELECTED_ACCOUNT";
        public static final String K_TRUSTED_SESSION_SOURCES = "K_TRUSTED_SESSION_SOURCES";

        /**
         * Only a holder of constants, so it is never instantiated.
         */
        private VaultKeys() {}
    }
}
