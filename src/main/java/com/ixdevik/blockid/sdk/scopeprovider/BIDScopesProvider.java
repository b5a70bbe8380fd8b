/*
 * Gathers the user data a relying party asks for, given as a comma-separated list of scope names,
 * into an ordered map and hands it to a ScopeCallback. Each request first resolves the target
 * linked account through getTargetAccount. setScopeListData then walks the known scope names and
 * pulls each requested one from the document provider, the vault, the auth provider or device
 * settings, and finally adds creds and the SDK DID. When fido is requested with arguments, a FIDO2
 * assertion runs on the resolved account and deliverScopeResult adds its JSON before the callback
 * fires. getInstance must run first, because it stores the Context and the coordinates that the
 * location, deviceid and device_info scopes read from static fields.
 */
package com.ixdevik.blockid.sdk.scopeprovider;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.Keep;
import androidx.fragment.app.x0_2;

import com.google.gson.JsonObject;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.fido2.FIDO2KeyType;
import com.ixdevik.blockid.sdk.fido2.FIDO2NativeHelper;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.stream.Collectors;

@Keep
public class BIDScopesProvider {
  @Keep
  public class DeviceInfo {
    private final String deviceid;
    private final String user_agent;
    private final String network_info;
    private final String device_name;
    private final String device_os;
    private final String os;
    private final String os_version;
    private final String device_make;
    private final String device_model;
    /**
     * The osVersion argument fills both device_os and os_version, while os takes the separate os
     * argument, which the device_info scope passes as "android".
     */
    public DeviceInfo(String deviceId, String agent, String network, String name, String osVersion, String os, String deviceMake, String deviceModel) {
      this.deviceid = deviceId;
      this.user_agent = agent;
      this.network_info = network;
      this.device_name = name;
      this.os = os;
      this.device_os = osVersion;
      this.os_version = osVersion;
      this.device_make = deviceMake;
      this.device_model = deviceModel;
    }

    /**
     * Returns null if serialization or reparsing throws, in which case the device_info scope is
     * stored with a null value rather than being omitted.
     */
    public JSONObject toJson() {
      JSONObject obj;
      try {
        obj = new JSONObject(BIDUtil.objectToJSONString(this, true));
      } catch (Exception e) {
        obj = null;
      }
      return obj;
    }
  }

  /** @noinspection unused*/
  @Keep
  public class Location {
    private final double lat;
    private final double lon;
    /**
     * Built from the static coordinates last parsed by getInstance, so it reports 0.0, 0.0 until a
     * parse succeeds.
     */
    public Location(double latitude, double longitude) {
      this.lat = latitude;
      this.lon = longitude;
    }
  }


  /**
   * Lists every scope name the collection loop recognizes, and its order fixes the order of
   * entries in the result map, whatever order the caller lists them in. creds is absent on purpose
   * because it is handled after the loop, and fido matches no case there.
   */
  private final String validSCopes = "firstname, lastname, ial, ppt, dl, aal, scep_creds, nationalid, " +
    "ssn, ssnl4, location, deviceid, dl_front_image, dl_back_image, ppt_image, liveid," +
    "nationalid_front_image, nationalid_back_image, device_info,dl_object, ppt_object, " +
          "nationalid_object, liveid_object, ssn_object, fido";
  /**
   * Replaced with a new map on every setScopeListData call, so the map a caller receives belongs
   * to that call only.
   */
  private LinkedHashMap<String, Object> scopesMap = null;
  /**
   * Static and kept across calls. A failed parse leaves the previous value, and before any success
   * it is 0.0.
   */
  private static double mLat;
  private static double mLon;
  /**
   * Read by the deviceid and device_info scopes; if getInstance has never supplied a Context,
   * those scopes throw and are omitted.
   */
  private static Context mContext;

  private static BIDScopesProvider sharedInstance = null;

  private BIDScopesProvider() {
  }

  /**
   * Each call overwrites the stored Context and coordinates, even when the singleton already
   * exists. A null or non-numeric coordinate makes parseDouble throw, and the throw is swallowed
   * so the prior value stays.
   */
  public static synchronized BIDScopesProvider getInstance(Context context, String latitude, String longitude) {
    if (sharedInstance == null) {
      sharedInstance = new BIDScopesProvider();
    }
    mContext = context;
    try {
      mLat = Double.parseDouble(latitude);
    } catch (Exception e) {
    }
    try {
      mLon = Double.parseDouble(longitude);
    } catch (Exception e) {
    }
    return sharedInstance;
  }

  public interface ScopeCallback {
    void onScopeData(LinkedHashMap<String, Object> scopeData);
  }

  /**
   * Adapts a boolean match result to the resolver callback. The account is passed only on success,
   * otherwise null, and the status is always 0.
   */
  public static void invokeAccountCallback(LinkedAccountResolver.MatchCallback callback, BIDLinkedAccount account, boolean success) {
    callback.onMatch(success, !success ? null : account, 0);
  }


  /**
   * The scope map is built before the account check, so an unresolved account still yields data
   * such as documents and device info, just without userid, account or scep_creds. The FIDO
   * assertion runs only when an account was found, fido was requested and fidoArgs is non-null.
   */
  public void checkAndGetScopeData(Context context, final String usersDid, String scopes, final LinkedHashMap<String, Object> fidoArgs, final String did, final BIDOrigin origin, final boolean credContainer, final FIDO2KeyType fidoKeyType, final String authData, final String ial, final ScopeCallback callback) {
    List<String> validScopesList = getStringArrayList(validSCopes);
    final List<String> allowedScopesList = getStringArrayList(scopes);

    // The matched flag and status are not read; only whether account is null steers the flow.
    getTargetAccount(usersDid, origin, (matched, account, status) -> {
      LinkedHashMap<String, Object> scopeMap = setScopeListData(account, validScopesList, allowedScopesList, did, origin, credContainer, ial);
      if (account == null) {
        callback.onScopeData(scopeMap);
      } else {
        if (allowedScopesList != null && allowedScopesList.contains("fido") && fidoArgs != null) {
          // The callback is not answered here but from the assertion's completion, which routes
          // through deliverScopeResult to attach the assertion JSON.
          FIDO2NativeHelper.getInstance().assertWithLinkedAccount(context, fidoKeyType, account, authData, fidoArgs,
                  (hasResult, result, errorResponse) -> deliverScopeResult(callback, scopeMap, hasResult, result, errorResponse));
        } else {
          callback.onScopeData(scopeMap);
        }
      }
    });
  }


  /**
   * Same flow as the FIDO-capable overload but never runs an assertion, so a requested fido scope
   * adds nothing.
   */
  public void checkAndGetScopeData(final String usersDid, String scopes, final String did, final BIDOrigin origin, final boolean credContainer, final String ial, final ScopeCallback callback) {
    List<String> validScopesList = getStringArrayList(validSCopes);
    List<String> allowedScopesList = getStringArrayList(scopes);

    getTargetAccount(usersDid, origin, (matched, account, status) -> {
      LinkedHashMap<String, Object> scopeMap = setScopeListData(account, validScopesList, allowedScopesList, did, origin, credContainer, ial);
      callback.onScopeData(scopeMap);
    });
  }


  /**
   * Splits on commas with any surrounding whitespace, so "firstname , dl" gives ["firstname",
   * "dl"]. Null or empty input yields an empty list, and the result of Arrays.asList cannot grow
   * or shrink.
   */
  private List<String> getStringArrayList(String allowedScopes) {
    List<String> items = new ArrayList<>();
    if (!TextUtils.isEmpty(allowedScopes)) {
      items = Arrays.asList(allowedScopes.split("\\s*,\\s*"));
    }
    return items;
  }

  /**
   * Entries land in this order: userid and account, then requested scopes in validSCopes order,
   * then creds, then did. A requested name not in validScopes is silently ignored.
   */
  private LinkedHashMap<String, Object> setScopeListData(BIDLinkedAccount account, List<String> validScopes, List<String> allowedScopes, String did, BIDOrigin origin, boolean credContainer, String ial) {
    String IP = null;
    scopesMap = new LinkedHashMap<>();
    String userId = account != null ? account.getUserId() : null;
    try {
      if (!TextUtils.isEmpty(userId)) {
        scopesMap.put("userid", userId);
        // Serializing the account sits inside the outer try, so a failure here skips every scope,
        // though creds and did are still added afterwards.
        if (account.getAccount() != null) {
          scopesMap.put("account", new JSONObject(BIDUtil.objectToJSONString(account.getAccount(), true)));
        }
      }

      for (String scope : validScopes) {
        // Filtering by the requested list while iterating the valid list is what makes the output
        // order follow validSCopes.
        if (allowedScopes == null || !allowedScopes.contains(scope)) {
          continue;
        }

        JSONObject dataObject;
        String documentData;
        // Stays -1 for a name that matches no case, such as fido, so the second switch adds
        // nothing for it.
        byte scopeIndex = -1;
        // Picks a case by the name's hashCode and then confirms with equals, so two names sharing
        // a hash cannot map to the wrong index.
        switch (scope.hashCode()) {
          case -1845541001:
            if (scope.equals("liveid_object")) {
              scopeIndex = 21;
            }
            break;
          case -1543207689:
            if (scope.equals("device_info")) {
              scopeIndex = 17;
            }
            break;
          case -1458646495:
            if (scope.equals("lastname")) {
              scopeIndex = 1;
            }
            break;
          case -1382478259:
            if (scope.equals("nationalid")) {
              scopeIndex = 6;
            }
            break;
          case -1102433529:
            if (scope.equals("liveid")) {
              scopeIndex = 14;
            }
            break;
          case -607505759:
            if (scope.equals("scep_creds")) {
              scopeIndex = 5;
            }
            break;
          case -253880368:
            if (scope.equals("ppt_image")) {
              scopeIndex = 13;
            }
            break;
          case -208614091:
            if (scope.equals("nationalid_back_image")) {
              scopeIndex = 16;
            }
            break;
          case 3208:
            if (scope.equals("dl")) {
              scopeIndex = 3;
            }
            break;
          case 104020:
            if (scope.equals("ial")) {
              scopeIndex = 2;
            }
            break;
          case 111220:
            if (scope.equals("ppt")) {
              scopeIndex = 4;
            }
            break;
          case 114190:
            if (scope.equals("ssn")) {
              scopeIndex = 7;
            }
            break;
          case 109739990:
            if (scope.equals("ssnl4")) {
              scopeIndex = 8;
            }
            break;
          case 133788987:
            if (scope.equals("firstname")) {
              scopeIndex = 0;
            }
            break;
          case 573237974:
            if (scope.equals("dl_object")) {
              scopeIndex = 18;
            }
            break;
          case 881525610:
            if (scope.equals("ppt_object")) {
              scopeIndex = 19;
            }
            break;
          case 1109192177:
            if (scope.equals("deviceid")) {
              scopeIndex = 10;
            }
            break;
          case 1299196954:
            if (scope.equals("dl_back_image")) {
              scopeIndex = 12;
            }
            break;
          case 1568720526:
            if (scope.equals("dl_front_image")) {
              scopeIndex = 11;
            }
            break;
          case 1592628880:
            if (scope.equals("ssn_object")) {
              scopeIndex = 22;
            }
            break;
          case 1901043637:
            if (scope.equals("location")) {
              scopeIndex = 9;
            }
            break;
          case 2011582833:
            if (scope.equals("nationalid_object")) {
              scopeIndex = 20;
            }
            break;
          case 2071218387:
            if (scope.equals("nationalid_front_image")) {
              scopeIndex = 15;
            }
        }
        // The per-scope try means a missing document field or a failing provider drops only that
        // scope and the loop continues.
        try {
        switch (scopeIndex) {
          case 0:
            documentData = this.getDocumentInitial("firstName");
            if (!TextUtils.isEmpty(documentData)) {
              scopesMap.put("firstname", documentData);
            }
            break;
          case 1:
            documentData = this.getDocumentInitial("lastName");
            if (!TextUtils.isEmpty(documentData)) {
              scopesMap.put("lastname", documentData);
            }
            break;
          case 2:
            // Stored even when ial is null, unlike the document scopes that skip empty values.
            scopesMap.put("ial", ial);
            break;
          case 3:
            dataObject = this.getDlScopeData();
            if (dataObject != null) {
              scopesMap.put("dl", dataObject);
            }
            break;
          case 4:
            dataObject = this.getPPScopeData();
            if (dataObject != null) {
              scopesMap.put("ppt", dataObject);
            }
            break;
          case 5:
            // Adds three keys only when both the token and the hash are non-empty. The scope name
            // maps to a fixed label, not to the credential itself.
            if (account != null && !TextUtils.isEmpty(account.getSceptoken()) &&
              !TextUtils.isEmpty(account.getSmartcardhash())) {
              scopesMap.put("signatureToken", account.getSceptoken());
              scopesMap.put("hash", account.getSmartcardhash());
              scopesMap.put("scep_creds", "SCEP credentials");
            }
            break;
          case 6:
            dataObject = this.getNationalIDScopeData();
            if (dataObject != null) {
              scopesMap.put("nationalid", dataObject);
            }
            break;
          case 7:
            dataObject = this.getSSNScopeData();
            if (dataObject != null) {
              scopesMap.put("ssn", dataObject);
            }
            break;
          case 8:
            dataObject = this.getSSNL4ScopeData();
            if (dataObject != null) {
              // Stored under "ssnL4" with a capital L, unlike the lower-case scope name that
              // selects it.
              scopesMap.put("ssnL4", dataObject);
            }
            break;
          case 9:
            Location object = new Location(mLat, mLon);
            scopesMap.put("location", new JSONObject(BIDUtil.objectToJSONString(object, true)));
            break;
          case 10:
            // ANDROID_ID is read through the stored Context. The same value is reused for the
            // deviceid field inside device_info.
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            scopesMap.put("deviceid", deviceId);
            break;
          case 11:
            dataObject = this.getDocumentData(RegisterDocType.DL.getValue());
            if (dataObject != null) {
              // getString throws when the document has no image field, and the per-scope catch
              // then omits this scope.
              scopesMap.put("dl_front_image", dataObject.getString("image"));
            }
            break;
          case 12:
            dataObject = this.getDocumentData(RegisterDocType.DL.getValue());
            if (dataObject != null) {
              scopesMap.put("dl_back_image", dataObject.getString("imageBack"));
            }
            break;
          case 13:
            dataObject = this.getDocumentData(RegisterDocType.PPT.getValue());
            if (dataObject != null) {
              scopesMap.put("ppt_image", dataObject.getString("image"));
            }
            break;
          case 14:
            documentData = BIDAuthProvider.getInstance().getLiveIDb64Image();
            if (!TextUtils.isEmpty(documentData)) {
              // Newlines are stripped so the base64 image becomes a single line, matching how
              // getDocumentData cleans document images.
              scopesMap.put("liveid", documentData.replace("\n", ""));
            }
            break;
          case 15:
            dataObject = this.getDocumentData(RegisterDocType.NATIONAL_ID.getValue());
            if (dataObject != null) {
              scopesMap.put("nationalid_front_image", dataObject.getString("image"));
            }
            break;
          case 16:
            dataObject = this.getDocumentData(RegisterDocType.NATIONAL_ID.getValue());
            if (dataObject != null) {
              scopesMap.put("nationalid_back_image", dataObject.getString("imageBack"));
            }
            break;
          case 17:
            try {
              // A failed IP lookup is logged and leaves IP null, so device_info is still built
              // with a null network field.
              IP = IPProvider.getInstance().getIPAddress();
            } catch (Exception e) {
              e.printStackTrace();
            }

            String user_agent = null;
            try {
              user_agent = WebSettings.getDefaultUserAgent(mContext);
            } catch (Exception ignored) {
            }

            DeviceInfo device = new DeviceInfo(
              Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID),
              user_agent,
              IP,
              BIDUtil.getDeviceName(mContext),
              Build.VERSION.RELEASE,
              "android",
              Build.MANUFACTURER,
              Build.MODEL);
            scopesMap.put("device_info", device.toJson());
            break;
          case 18:
            dataObject = this.getDocumentData(RegisterDocType.DL.getValue());
            if (dataObject != null) {
              scopesMap.put("dl_object", dataObject);
            }
            break;
          case 19:
            dataObject = this.getDocumentData(RegisterDocType.PPT.getValue());
            if (dataObject != null) {
              scopesMap.put("ppt_object", dataObject);
            }
            break;
          case 20:
            dataObject = this.getDocumentData(RegisterDocType.NATIONAL_ID.getValue());
            if (dataObject != null) {
              scopesMap.put("nationalid_object", dataObject);
            }
            break;
          case 21:
            dataObject = this.getLiveIdObject();
            if (dataObject != null) {
              scopesMap.put("liveid_object", dataObject);
            }
            break;
          case 22:
            dataObject = this.getDocumentData(RegisterDocType.SSN.getValue());
            if (dataObject != null) {
              scopesMap.put("ssn_object", dataObject);
            }
        }
        } catch (Exception scopeException) {
          // A failure in one scope omits that scope only
          scopeException.printStackTrace();
        }
      }
    } catch (Exception exception) {
      // A failure outside a single scope stops collecting further scopes
      exception.printStackTrace();
    }

    if (allowedScopes != null && allowedScopes.contains("creds") && !(did == null || did.isEmpty())) {
      // creds bypasses the valid-scope loop and needs a non-empty did. When credContainer is true
      // the did string is stored as given; otherwise getCredObj expands it into claim URLs.
      scopesMap.put("creds", !credContainer ? getCredObj(did, origin) : did);
    }

    // Added after every scope and on every path, so each delivered map carries the SDK's DID even
    // when collection failed.
    scopesMap.put("did", BlockIDSDK.getInstance().getDID());

    return scopesMap;
  }

  /**
   * Builds one URL per comma-separated entry. For "dl,ppt" the map gets a key "dl" pointing to api
   * + "/api/r1/community/" + community + "/claims/user/" + DID + "/claim/dl", and likewise for
   * "ppt".
   */
  public JsonObject getCredObj(String credContainer, BIDOrigin origin) {
    // Entries are not trimmed, so "dl, ppt" produces a key " ppt" with a leading space in both the
    // key and the URL.
    final String[] credType = credContainer.split(",");
    JsonObject creds = new JsonObject();
    for (int i = 0; i < credType.length; i++) {
      creds.addProperty(credType[i], origin.getApi() +
        "/api/r1/community/" +
        origin.getCommunity() + "/claims/user/" +
        BlockIDSDK.getInstance().getDID() +
        "/claim/" + credType[i]);
    }
    return creds;
  }

  /**
   * Reads a field from the first identity document, fetched with no id or type filter. An empty
   * array, a missing key or unparsable JSON all end in null, which the callers treat as "do not
   * add".
   */
  private String getDocumentInitial(String key) {
    String value = null;

    try {
      String document = BIDDocumentProvider.getInstance().getUserDocument((String) null, (String) null, BIDDocumentProvider.RegisterDocCategory.identity_document.name());
      if (TextUtils.isEmpty(document)) {
        return null;
      }
      JSONArray documentArray = new JSONArray(document);
      JSONObject documentObj = documentArray.getJSONObject(0);
      if (documentObj != null) {
        value = documentObj.getString(key);
      }
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Returns the first stored document of the given type, or null when none exists or anything
   * fails. Each call parses the stored string anew, so callers can strip fields without affecting
   * later calls.
   */
  private JSONObject getDocumentData(String documentType) {
    try {
      String document = BIDDocumentProvider.getInstance().getUserDocument((String)null, documentType, BIDDocumentProvider.RegisterDocCategory.identity_document.name());
      JSONObject documentObj;
      if (TextUtils.isEmpty(document)) {
        return null;
      } else {
        JSONArray documentArray = new JSONArray(document);
        documentObj = documentArray.getJSONObject(0);
        // Base64 fields can carry line breaks; removing them keeps the values single-line in the
        // scope JSON.
        if (documentObj.has("face")) {
          documentObj.put("face", documentObj.getString("face").replace("\n", ""));
        }
        if (documentObj.has("image")) {
          documentObj.put("image", documentObj.getString("image").replace("\n", ""));
        }
        if (documentObj.has("imageBack")) {
          documentObj.put("imageBack", documentObj.getString("imageBack").replace("\n", ""));
        }

        return documentObj;
      }
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Returns the driver's licence fields with the images, OCR, barcode and bookkeeping fields
   * removed. The unconditional removes do nothing when a key is absent.
   */
  private JSONObject getDlScopeData() {
    String docType = RegisterDocType.DL.getValue();
    JSONObject dlData = getDocumentData(docType);
    if (dlData == null) {
      return null;
    }
      dlData.remove("image");
      dlData.remove("type");
      dlData.remove("id");
      dlData.remove("category");
      dlData.remove("face");
      dlData.remove("proofedBy");
      dlData.remove("verifiedScan");
      if (dlData.has("image")) {
        dlData.remove("image");
      }
      if (dlData.has("imageBack")) {
        dlData.remove("imageBack");
      }
      if (dlData.has("ocr")) {
        dlData.remove("ocr");
      }
      if (dlData.has("barcodeInfo")) {
        dlData.remove("barcodeInfo");
      }
    return dlData;
  }

  /**
   * Same pattern for the passport, additionally dropping MRZ, dn, signature and RFID face data.
   */
  private JSONObject getPPScopeData() {
    String docType = RegisterDocType.PPT.getValue();
    JSONObject dlData = getDocumentData(docType);
    if (dlData == null) {
      return null;
    }
      dlData.remove("image");
      dlData.remove("type");
      dlData.remove("id");
      dlData.remove("category");
      dlData.remove("face");
      dlData.remove("proofedBy");
      dlData.remove("verifiedScan");
      if (dlData.has("ocr")) {
        dlData.remove("ocr");
      }
      if (dlData.has("mrzResult")) {
        dlData.remove("mrzResult");
      }
      if (dlData.has("dn")) {
        dlData.remove("dn");
      }
      if (dlData.has("signature")) {
        dlData.remove("signature");
      }
      if (dlData.has("rfidFace")) {
        dlData.remove("rfidFace");
      }
    return dlData;
  }

  /**
   * Same pattern for the national ID, dropping MRZ, both images and both OCR results.
   */
  private JSONObject getNationalIDScopeData() {
    String docType = RegisterDocType.NATIONAL_ID.getValue();
    JSONObject dlData = getDocumentData(docType);
    if (dlData == null) {
      return null;
    }
      dlData.remove("image");
      dlData.remove("type");
      dlData.remove("id");
      dlData.remove("category");
      dlData.remove("face");
      dlData.remove("proofedBy");
      dlData.remove("verifiedScan");
      if (dlData.has("mrzResult")) {
        dlData.remove("mrzResult");
      }
      if (dlData.has("image")) {
        dlData.remove("image");
      }
      if (dlData.has("imageBack")) {
        dlData.remove("imageBack");
      }
      if (dlData.has("ocr")) {
        dlData.remove("ocr");
      }
      if (dlData.has("ocrBack")) {
        dlData.remove("ocrBack");
      }
    return dlData;
  }

  /**
   * Keeps the ssn field itself, which getSSNL4ScopeData depends on, while dropping expiry, proof,
   * image and bookkeeping fields.
   */
  private JSONObject getSSNScopeData() {
    String docType = RegisterDocType.SSN.getValue();
    JSONObject dlData = getDocumentData(docType);
    if (dlData == null) {
      return null;
    }
    dlData.remove("type");
    dlData.remove("id");
    dlData.remove("category");
    dlData.remove("face");
    dlData.remove("proofedBy");
    dlData.remove("doe");
    dlData.remove("proof");
    if (dlData.has("verifiedScan")) {
      dlData.remove("verifiedScan");
    }
    if (dlData.has("image")) {
      dlData.remove("image");
    }
    return dlData;
  }

  /**
   * Masks the SSN from a freshly fetched copy, so the full ssn scope in the same map is
   * unaffected. A record without an ssn field yields null and the scope is omitted.
   */
  private JSONObject getSSNL4ScopeData() {
    JSONObject ssnData = getSSNScopeData();
    if (ssnData == null) {
      return null;
    }
    JSONObject nData;
    try {
      String nS = ssnData.getString("ssn");
      // Matches every character that has at least four characters after it, so "123456789" becomes
      // "XXXXX6789" and an input of four or fewer characters is unchanged.
      String nSL4 = ".(?=.{4})";
      nSL4 = nS.replaceAll(nSL4, "X");
      ssnData.remove("ssn");
      ssnData.put("ssn", nSL4);
      nData = ssnData;
    } catch (JSONException e) {
      nData = null;
    }
    return nData;
  }

  /**
   * True only when id, type and category all equal the live ID constants. A missing key throws
   * JSONException and counts as no match.
   */
  public static boolean isLiveIdObject(JSONObject liveidObject) {
    boolean present = false;
    try {
      present = liveidObject.get("id").equals(BIDAuthProvider.K_LIVEID_DOCUMENT_ID) &&
        liveidObject.get("type").equals(RegisterDocType.LIVE_ID.getValue()) &&
                liveidObject.get("category").equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name());
    } catch (JSONException ignored) {
    }
    return present;
  }

  /**
   * Finds the live ID entry in the vault's document list and loads its stored record by uuid. When
   * several entries match, the first is used; no list or no match gives null.
   */
  private JSONObject getLiveIdObject() {
      String docList =
        BIDVault.getInstance().getDocsList();
      if (TextUtils.isEmpty(docList)) {
        return null;
      }
    try {
      JSONArray arr = new JSONArray(docList);
      List<JSONObject> genObjs = BIDUtil.convertArrayToList(arr).stream()
        .filter(BIDScopesProvider::isLiveIdObject)
        .collect(Collectors.toList());

      if (genObjs != null && genObjs.size() > 0) {
        JSONObject object = genObjs.get(0);
        String uuid = object.getString("uuid");
        String stored = BIDVault.getInstance().getStoredValue(uuid);
        JSONObject returnData = new JSONObject(stored);
        if (returnData.has("face")) {
          returnData.put("face", returnData.getString("face").replace("\n", ""));
        }
        return returnData;
      }
    } catch (JSONException e) {
    }
     return null;
  }

  /**
   * Always calls the callback exactly once. A missing or unparsable assertion result leaves the
   * map without fido, and errorResponse does not change what is delivered.
   */
  public static void deliverScopeResult(final ScopeCallback callback, LinkedHashMap<String, Object> finalScopeMap,
                                        boolean hasResult, String result, ErrorManager.ErrorResponse errorResponse) {
    if (!hasResult) {
      callback.onScopeData(finalScopeMap);
      return;
    }
    try {
      JSONObject fido = new JSONObject(result);
      finalScopeMap.put("fido", fido);
      callback.onScopeData(finalScopeMap);
    }catch (JSONException e){
      callback.onScopeData(finalScopeMap);
    }
  }

  /**
   * With no target id, the currently selected account is checked against the origin and passed on
   * only if it matches. Otherwise the list returned by x0_2.g() is searched by id and origin, and
   * the resolver answers the callback directly.
   */
  public void getTargetAccount(String targetOneId, BIDOrigin targetOrigin, LinkedAccountResolver.MatchCallback callback) {
    if (TextUtils.isEmpty(targetOneId)) {
      BIDLinkedAccount linkedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
      LinkedAccountResolver.getInstance().verifyOriginMatch(
              targetOrigin,
              linkedAccount,
              matched -> invokeAccountCallback(callback, linkedAccount, matched));
    }else {
      List<BIDLinkedAccount> accounts = (List<BIDLinkedAccount>) x0_2.g();
      LinkedAccountResolver.getInstance().findAccountByOrigin(targetOneId, targetOrigin, accounts, callback);
    }
  }
}
