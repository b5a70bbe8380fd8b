package com.ixdevik.blockid.sdk.document;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.stream.Collectors;

/**
 * <p>
 * This BIDDocumentProvider internally handles the BIDVault and manages the enrolled documents with the SDK. <br>
 * <br/>
 * This is a singleton class, to get the instance call - ** getInstance() **<br/>
 * <br/>
 * </p>
 */
@Keep
public class BIDDocumentProvider {
    /**
     * Lazily created by getInstance(); every caller shares this one provider and its staged
     * document list.
     */
    private static BIDDocumentProvider sharedInstance;
    /**
     * Documents staged by setEnrolledDocument() until saveDocumentInVault() writes them; null
     * before the first staging and after reset().
     */
    private ArrayList<LinkedHashMap<String, Object>> tempDocumentData;

    private BIDDocumentProvider() {

    }

    /**
     * <p>
     * Removes live ID documents from the list
     * </p>
     *
     * @param jsonArrayUserDocument The list of documents
     * @return the list without live ID documents
     */
    private List<JSONObject> removeLiveID(List<JSONObject> jsonArrayUserDocument) {
        // A document with no readable "type" is kept, because isLiveId() returns false for it.
        return jsonArrayUserDocument.stream()
                .filter(jsonObject -> !isLiveId(jsonObject))
                .collect(Collectors.toList());
    }

    /**
     * <p>
     * Matches the @param id value to the @param jsonObject and returns a Boolean value
     * </p>
     *
     * @param id         id value which need to verify
     * @param jsonObject The JSONObject of the document
     * @return Boolean
     */
    public static boolean matchesId(String id, JSONObject jsonObject) {
        try {
            // The raw value must equal the String, so a numeric id such as 42 never matches "42";
            // a missing "id" key gives false.
            return jsonObject.get("id").equals(id);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * <p>
     * Matches the @param type value to the @param jsonObject and returns a Boolean value
     * </p>
     *
     * @param type       type value which need to verify
     * @param jsonObject The JSONObject of the document
     * @return Boolean
     */
    private static boolean matchesType(String type, JSONObject jsonObject) {
        try {
            return jsonObject.get("type").equals(type);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * <p>
     * Compares the "proofedBy" value of the @param LinkedHashMap with the one of @param jsonObject, ignoring case
     * </p>
     *
     * @param docData    LinkedHashMap need to verify
     * @param jsonObject The JSONObject of the document
     * @return Boolean
     */
    private static boolean matchesProofedBy(LinkedHashMap docData, JSONObject jsonObject) {
        try {
            // Case-insensitive, so "BlockID" matches "blockid". docData must hold "proofedBy": a
            // null there throws NullPointerException, which this method does not catch.
            return jsonObject.getString("proofedBy").equalsIgnoreCase(docData.get("proofedBy").toString());
        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * Exact, case-sensitive match; a document without "category" never matches.
     */
    private static boolean matchesCategory(String category, JSONObject jsonObject) {
        try {
            if (jsonObject.get("category").equals(category)) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * <p>
     * Checks whether the document is a live ID
     * </p>
     *
     * @param jsonObject The JSONObject of the document
     * @return Boolean
     */
    private static boolean isLiveId(JSONObject jsonObject) {
        try {
            // Case-sensitive, so only the exact value "liveid" is treated as a live ID here.
            if (jsonObject.getString("type").equals(RegisterDocType.LIVE_ID.getValue())) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * <p>
     * Filters the documents by id, type and category and removes live ID documents<br/>
     * </p>
     *
     * @param jsonArrayUserDocument the user Document from the vault in the JSONArray format
     * @return JSONarray
     */
    private JSONArray filteredDocumentArray(final JSONArray jsonArrayUserDocument, String id, String type, String category) {
        // Filters run in a fixed order: category, then type, then id. Each narrows the previous
        // result unless that result is empty.
        try {

            List<JSONObject> listDoc = new ArrayList<>();
            if (null != jsonArrayUserDocument) {

                //Filters the documents by the filter parameters which are passed; an empty result is refilled from all documents before the next filter.
                if (!TextUtils.isEmpty(category)) {
                    // Example: if the category matches nothing but type "dl" matches two
                    // documents, the result is those two, because the type filter starts again
                    // from all documents.
                    if (listDoc.isEmpty()) {
                        listDoc = BIDUtil.convertArrayToList(jsonArrayUserDocument);
                    }
                    listDoc = listDoc.stream().filter(jsonObject -> matchesCategory(category, jsonObject)).collect(Collectors.toList());
                }
                if (!TextUtils.isEmpty(type)) {
                    if (listDoc.isEmpty()) {
                        listDoc = BIDUtil.convertArrayToList(jsonArrayUserDocument);
                    }
                    listDoc = listDoc.stream().filter(jsonObject -> matchesType(type, jsonObject)).collect(Collectors.toList());
                }
                if (!TextUtils.isEmpty(id)) {
                    if (listDoc.isEmpty()) {
                        listDoc = BIDUtil.convertArrayToList(jsonArrayUserDocument);
                    }
                    listDoc = listDoc.stream().filter(jsonObject -> matchesId(id, jsonObject)).collect(Collectors.toList());
                }
                // With no filters at all, the whole vault minus live IDs is returned, as an empty
                // array rather than null when nothing remains.
                if (TextUtils.isEmpty(id) && TextUtils.isEmpty(type) && TextUtils.isEmpty(category)) {
                    return new JSONArray(removeLiveID(BIDUtil.convertArrayToList(jsonArrayUserDocument)));
                }
                // null when the filters matched nothing. If every match was a live ID, the result
                // is an empty array instead.
                return listDoc.isEmpty() ? null : new JSONArray(removeLiveID(listDoc));
            }

        } catch (Exception e) {
            // Any failure, such as an entry that is not a JSON object, yields null rather than a
            // partial list.
            return null;
        }

        return null;
    }

    /**
     * Gets the user documents from saved local data.
     *
     * @param id The id value
     * @param type The type value
     * @param category The category value
     * @return JSONarray
     */
    private JSONArray getDocumentList(String id, String type, String category) {
        // A live ID lookup returns null without reading the vault.
        if (!TextUtils.isEmpty(type) && type.equals(RegisterDocType.LIVE_ID.getValue())) {
            return null;
        }
        try {
            String vaultDocData = BIDVault.getInstance().getDocsList();

            if (TextUtils.isEmpty(vaultDocData)) {
                return null;
            }

            JSONArray jsonArrayUserDocument = new JSONArray(vaultDocData);
            return filteredDocumentArray(jsonArrayUserDocument, id, type, category);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * <p>
     * sharedInstance method used to get sharedInstance of BIDDocumentProvider
     * </p>
     * @return BIDDocumentProvider
     */
    public static synchronized BIDDocumentProvider getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BIDDocumentProvider();
        }

        return sharedInstance;
    }


    // PUBLIC methods

    /**
     * <p>
     * Returns the number of documents which are stored in the vault.
     * </p>
     */
    public int getDocumentCount() {
        try {

            // Counts every stored entry, live IDs included, unlike the filtered lookups. A list
            // that cannot be parsed counts as 0.
            return new JSONArray(BIDVault.getInstance().getDocsList()).length();
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * All enrolled documents except live IDs, as their full stored JSON, or null when there are
     * none.
     */
    public String getEnrolledDocumentList(){
        return documentList(null, null, null);
    }

    /**
     * The vault list holds index entries; each full document is read separately through the
     * entry's "uuid". Here the live ID type is rejected ignoring case.
     */
    private String documentList(String id, String type, String category) {
        try {
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(RegisterDocType.LIVE_ID.getValue()))
                return null;

            if (TextUtils.isEmpty(BIDVault.getInstance().getDocsList())){
                return null;
            }

            JSONArray filteredDocUuidArray = filteredDocumentArray(new JSONArray(BIDVault.getInstance().getDocsList()),  id,  type,  category);
            JSONArray docArray = new JSONArray();
            if (filteredDocUuidArray != null && filteredDocUuidArray.length() > 0) {
                for (int i = 0; i < filteredDocUuidArray.length(); i++) {
                    JSONObject uuidObj = filteredDocUuidArray.getJSONObject(i);
                    // A missing "uuid" or a stored value that is not valid JSON throws
                    // JSONException, so the whole call returns null, not a partial array.
                    String uuid = uuidObj.getString("uuid");
                    JSONObject docObj = new JSONObject(BIDVault.getInstance().getStoredValue(uuid));
                    docArray.put(docObj);
                }

                // Returns null rather than "[]" when nothing was found.
                return docArray.length() > 0 ? docArray.toString() : null;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }


    /**
     * <p>
     * Gets the specific document from the enrolled documents based on the filter parameters passed by the user.
     * </p>
     *
     * @param id       The user id of document
     * @param type     The type of document
     * @param category The document category
     */
    public String getUserDocument(String id, String type, String category) {
        String response = documentList(id, type, category);
        // The response is logged even when it is null.
        AnalyticsHelper.getInstance().logDocumentsEvent(AnalyticsEvent.E_DOCS_REQUESTED, response);
        return response;
    }

    /**
     * <p>
     * To check if the specific document is enrolled with BlockID SDK or not
     * </p>
     *
     * @param type     The type of document
     * @param category The document category
     * Return Boolean
     */
    public boolean isDocumentEnrolled(String type, String category) {
        // A null lookup result means not enrolled. Live IDs are never counted.
        JSONArray jsonArrayUserDocument = getDocumentList(null, type, category);
        String userDoc = jsonArrayUserDocument != null ? jsonArrayUserDocument.toString() : "";
        return !TextUtils.isEmpty(userDoc);
    }

    /**
     * Looks up the matching stored entry and hands it, together with the current full list, to the
     * vault.
     */
    private void removeDocument(final LinkedHashMap<String, Object> documentData) {
        try {
            String vaultDocData = BIDVault.getInstance().getDocsList();
            JSONArray jsonArrayUserDocument = new JSONArray(vaultDocData);
            List<JSONObject> documentObjects = BIDUtil.convertArrayToList(jsonArrayUserDocument);

            JSONObject documentObject = checkDocumentExist(documentData);
            if (documentObject == null) {
                return;
            }
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // Gson turns JSON numbers held as Object into Double, so 3 comes back as 3.0 in the
            // map.
            LinkedHashMap<String, Object> map = gson.fromJson(documentObject.toString(), new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());

            BIDVault.getInstance().saveDocuments(map, documentObjects);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject checkDocumentExist(final LinkedHashMap<String, Object> docData) {
        JSONObject doc;
        try {
            // Type and category are lowercased before the lookup and id is used as given. A
            // missing id, type or category ends in the catch below and returns null.
            JSONArray array = getDocumentList(docData.get("id").toString(), docData.get("type").toString().toLowerCase(), docData.get("category").toString().toLowerCase());

            // get(0) throws when nothing matches, which gives null. With several matches, the
            // first in vault order wins.
            doc = BIDUtil.convertArrayToList(array).stream().filter(document -> matchesProofedBy(docData, document)).collect(Collectors.toList()).get(0);

        } catch (Exception exception) {
            doc = null;
        }
        return doc;
    }

    /**
     * <p>
     * To check if a specific document exist in user vault
     * </p>
     *
     * @param documentData document detail which wants to verify
     * Return Boolean
     */
    public boolean checkUserDocumentExist(final LinkedHashMap<String, Object> documentData) {
        JSONObject documentObject = checkDocumentExist(documentData);
        return null != documentObject;
    }

    /**
     * <p>
     * Enrolls the specific document with the SDK after successful registration on the server.
     * </p>
     *
     * @param documentData              The document data
     * @param applicationContext        Context of the application which is using the SDK
     * @param keyPair                   Instance of APIKeyPair class
     * @param tenant                    The Tenant data instance
     * @param did                       Instance of the current device DID
     * @param keepImageInCopy           Whether the locally saved copy of an identity document keeps its images
     * @param ial2AuthenticationEnabled Whether the images of an identity document are sent to the server
     * @param userId                    The user id
     * @param mListener                 Callback instance to inform the caller for the closure of this call
     */
    public void enrollDocument(LinkedHashMap<String, Object> documentData, Context applicationContext, APIKeyPair keyPair, BIDTenant tenant,
                               String did,  boolean keepImageInCopy, boolean ial2AuthenticationEnabled, String userId, IDocumentEnrollmentListener mListener) {
        // AssertionError is an Error, so callers catching Exception will not intercept it.
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            throw new AssertionError("SDK is locked");
        }

        // Copy the original object so that we can replace image key value as required.
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, Object> copyDocumentData = (LinkedHashMap<String, Object>) documentData.clone();


        // If the document is an identity document and does not need a saved copy of the image then remove the image keys.
        if (documentData.get("category").toString().equals(RegisterDocCategory.identity_document.name())) {

            // The two flags act independently. For example, with ial2 off and keepImageInCopy on,
            // the server receives no images but the stored copy keeps them.
            if(!ial2AuthenticationEnabled){
                documentData.remove("image");
                documentData.remove("imageBack");
            }

            if (!keepImageInCopy) {
                copyDocumentData.remove("image");
                copyDocumentData.remove("imageBack");
            }

        }


        // initialize() must run before getInstance() is used for the request.
        com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.initialize(applicationContext);
        // The "blockid" default applies only to the request. copyDocumentData is stored exactly as
        // copied. A "proof" value must be a String, or the cast throws.
        com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.getInstance().registerDocument(applicationContext, keyPair, tenant, did, userId, 1.0, 1.0,
                BIDUtil.objectToJSONString(documentData, true), documentData.get("id").toString(), documentData.get("type").toString(), documentData.get("category").toString(),
                documentData.get("proofedBy") != null ? documentData.get("proofedBy").toString() : "blockid",
                documentData.get("proof") != null ? new String[]{(String) documentData.get("proof")} : null,
                documentData.get("doe") != null ? documentData.get("doe").toString() : null, (isSuccess, message, error, response) -> onEnrollDocumentResult(copyDocumentData, mListener, isSuccess, message, error, (UserAPI.RegisterUserDataResponse) response));
    }

    /**
     * <p>
     * Removes the specific document from the SDK after successfully removed from the server
     * </p>
     *
     * @param documentData          LinkedHashMap<String, Object> of the document
     * @param applicationContext    Context of the application which is using the SDK
     * @param keyPair               Instance of APIKeyPair class
     * @param tenant                The Tenant data instance
     * @param did                   Instance of the current device DID
     * @param userId                The user id
     * @param mDocUnRegisterCallBack Callback instance to inform the caller for the closure of this call
     */
    public void unEnrollDocument(LinkedHashMap<String, Object> documentData, Context applicationContext, APIKeyPair keyPair, BIDTenant tenant
            , String did,  String userId, IDocumentUnEnrollmentListener mDocUnRegisterCallBack) {
        if (!BIDAuthProvider.getInstance().isSDKUnLocked()) {
            throw new AssertionError("SDK is locked");
        }

        com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.initialize(applicationContext);
        // documentData must hold non-null id, type, category and proofedBy; a null one throws
        // NullPointerException before any request is sent.
        com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI.getInstance().removeDocument(applicationContext, keyPair, tenant, did, userId, 1.0, 1.0, documentData.get("id").toString(), documentData.get("type").toString(), documentData.get("category").toString(), documentData.get("proofedBy").toString(), (isSuccess, message, error, response) -> onUnEnrollDocumentResult(documentData, mDocUnRegisterCallBack, isSuccess, message, error, (UserAPI.RegisterUserDataResponse) response));
    }

    // PUBLIC enums

    /**
     * There are two categories of documents one is Identity_document and another is Misc_document
     */
    @Keep
    public enum RegisterDocCategory {
        /**
         * name() of these constants is used as the stored category string, so they stay
         * lower-case.
         */
        identity_document,
        misc_document
    }

    // PUBLIC interface

    /**
     * <p>
     * IDocumentEnrollmentListener interface receives the result of a document enrollment
     * </p>
     */
    @Keep
    public interface IDocumentEnrollmentListener {
        /**
         * <p>
         * Will get an error response or complete response
         * </p>
         *
         * @param isSuccess The isSuccess
         * @param errorResponse The errorResponse
         */
        void onEnrollment(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);

    }

    /**
     * Receives the result of unEnrollDocument(); the vault is changed before this is called.
     */
    @Keep
    public interface IDocumentUnEnrollmentListener {
        /**
         * <p>
         * Will get an error response or complete response
         * </p>
         *
         * @param isSuccess The isSuccess
         * @param errorResponse The errorResponse
         */
        void onUnEnrollment(boolean isSuccess, ErrorManager.ErrorResponse errorResponse);

    }


    //Before enrolling the document in sdk vault successfully. We will maintain in temp array.

    /**
     * Reset the local data.
     */
    public void reset() {
        // Drops staged documents that were never saved; stored vault documents are not touched.
        tempDocumentData = null;
    }

    /**
     * Enrolled a document
     *
     * @param documentData LinkedHashMap
     */
    public void setEnrolledDocument(LinkedHashMap<String, Object> documentData) {
        if (tempDocumentData == null) {
            tempDocumentData = new ArrayList<>();
        }
        // The map is kept by reference, so later changes to it by the caller show up when it is
        // saved.
        tempDocumentData.add(documentData);
    }

    /**
     * Save enrolled document in BIDVault
     */
    public void saveDocumentInVault() {
        // The staged list is not cleared after saving, so a second call passes the same documents
        // to the vault again unless reset() ran first.
        if (tempDocumentData == null) {
            return;
        }
        for (LinkedHashMap<String, Object> documentData : tempDocumentData) {
            BIDVault.getInstance().addDocument(documentData);
        }
    }

    /**
     * Writes straight to the vault, bypassing the staged list.
     */
    public void setDocument(final LinkedHashMap<String, Object> documentData) {
        BIDVault.getInstance().addDocument(documentData);
    }

    public void removeUserDocument(final LinkedHashMap<String, Object> documentData) {
        removeDocument(documentData);

    }

    /**
     * The vault is written and the IAL updated only on success, and always before the listener
     * runs; the listener is called in every case.
     */
    public void onEnrollDocumentResult(LinkedHashMap<String, Object> documentData, IDocumentEnrollmentListener mListener, boolean isSuccess, String successResponse, ErrorManager.ErrorResponse error, UserAPI.RegisterUserDataResponse registerDocumentResponse) {

        if (isSuccess) {
            setDocument(documentData);
            if (registerDocumentResponse != null && registerDocumentResponse.ial != null && !TextUtils.isEmpty(registerDocumentResponse.ial.value))
                BIDVault.getInstance().setUserIal(registerDocumentResponse.ial.value);
        }
        mListener.onEnrollment(isSuccess, error);
    }

    /**
     * The local copy is removed only after the server confirmed the removal; a failed call leaves
     * the vault unchanged.
     */
    public void onUnEnrollDocumentResult(LinkedHashMap<String, Object> documentData, IDocumentUnEnrollmentListener mListener, boolean isSuccess, String successResponse, ErrorManager.ErrorResponse error, UserAPI.RegisterUserDataResponse registerDocumentResponse) {

        if (isSuccess) {
            removeUserDocument(documentData);
            if (registerDocumentResponse != null && registerDocumentResponse.ial != null && !TextUtils.isEmpty(registerDocumentResponse.ial.value))
                BIDVault.getInstance().setUserIal(registerDocumentResponse.ial.value);
        }
        mListener.onUnEnrollment(isSuccess, error);
    }
}
