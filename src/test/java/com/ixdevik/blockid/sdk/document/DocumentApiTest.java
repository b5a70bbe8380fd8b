/*
 * Tests the SDK's document calls end to end against a fresh local server for each test, after
 * GrantedSdk.register has set up a wallet with only the licence modules each test names. Each
 * callback appends one entry to both outcomes and errors, so the same index in the two lists
 * belongs to the same call. The register helper blocks on the main looper until its own callback
 * has arrived. The stored helper reads the vault back to show whether anything was kept.
 */
package com.ixdevik.blockid.sdk.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's document API for callers: BlockIDSDK.registerDocument / unRegisterDocument
 * and getKYC against the server stand-in, kept in the vault through BIDDocumentProvider; the licence module
 * gate, the lock and the duplicate check.
 */
@RunWith(AppTestRunner.class)
public class DocumentApiTest {

    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private IdentityPlatformServer server;
    /**
     * JUnit builds a new instance for each test, so the list starts empty. It grows in step with
     * errors: entry i of both lists comes from the same callback.
     */
    private final List<Boolean> outcomes = new ArrayList<>();
    private final List<ErrorManager.ErrorResponse> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = IdentityPlatformServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a minimal misc membership document. Only id varies; memberNo stays "M-1", which is
     * what the stored-content check looks for. The category is written from the enum name, so it
     * matches what stored() asks for.
     */
    private static LinkedHashMap<String, Object> card(String id) {
        LinkedHashMap<String, Object> card = new LinkedHashMap<>();
        card.put("id", id);
        card.put("type", "membership");
        card.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
        card.put("proofedBy", "acme");
        card.put("memberNo", "M-1");
        return card;
    }

    /**
     * Records the list size first, so the wait ends on this call's own callback and not on one
     * already recorded. GrantedSdk.await runs the main looper for up to 15 seconds and fails the
     * test if nothing arrives.
     */
    private void register(LinkedHashMap<String, Object> document) throws InterruptedException {
        int before = outcomes.size();
        BlockIDSDK.getInstance().registerDocument(RuntimeEnvironment.getApplication(), document, null, "session", "reference",
                (success, error) -> {
                    outcomes.add(success);
                    errors.add(error);
                });
        GrantedSdk.await(() -> outcomes.size() > before);
    }

    /**
     * Counts the membership documents kept in misc_document by passing a null id. A null answer
     * counts as zero, so "nothing stored" and "empty list" assert the same way.
     */
    private static int stored() throws Exception {
        String list = BIDDocumentProvider.getInstance().getUserDocument(null, "membership", "misc_document");
        return list == null ? 0 : new JSONArray(list).length();
    }

    /**
     * Checks the order register, duplicate refusal, then removal. After the removal the stored
     * count must be back to zero.
     */
    @Test
    public void documentIsRegisteredStoredAndRemoved() throws Exception {
        GrantedSdk.register(server, "mod_misc");
        register(card("M-1"));
        assertEquals(List.of(true), outcomes);
        assertEquals(1, stored());
        assertTrue(BIDDocumentProvider.getInstance().getUserDocument("M-1", "membership", "misc_document").contains("\"memberNo\":\"M-1\""));

        // the same document again is refused
        register(card("M-1"));
        // Index 1 is the second registration's callback; index 0 holds the first, successful one.
        assertEquals(ErrorManager.CustomErrors.K_DOCUMENT_ENROLLED.getCode(), errors.get(1).getCode());

        List<Boolean> removed = new ArrayList<>();
        // Removal is given a fresh card with the same id, not the stored map.
        BlockIDSDK.getInstance().unRegisterDocument(RuntimeEnvironment.getApplication(), card("M-1"), (success, error) -> removed.add(success));
        GrantedSdk.await(() -> !removed.isEmpty());
        assertEquals(List.of(true), removed);
        assertEquals(0, stored());
    }

    /**
     * Checks that KYC is refused before any identity document exists. It then sets a LiveID,
     * registers a driving licence with the same face, and fetches the KYC hash.
     */
    @Test
    public void kycHashIsFetchedForTheRegisteredLicence() throws Exception {
        GrantedSdk.register(server, "mod_identity");
        List<String> hashes = new ArrayList<>();
        BlockIDSDK.KYCCallback kyc = (success, hash, error) -> {
            outcomes.add(success);
            hashes.add(hash);
            errors.add(error);
        };
        // There is no await here: the assertion below reads errors.get(0) at once, so the refusal
        // must be delivered before getKYC returns.
        BlockIDSDK.getInstance().getKYC(kyc);   // no identity document yet
        assertEquals(ErrorManager.KYC.KYC_NOT_COMPLETE.getCode(), errors.get(0).getCode());

        LinkedHashMap<String, Object> liveId = new LinkedHashMap<>();   // the user's face, enrolled first
        liveId.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        liveId.put("type", RegisterDocType.LIVE_ID.getValue());
        liveId.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        liveId.put("proofedBy", "blockid");
        // A 4x4 bitmap compressed to PNG and Base64 encoded without line breaks gives a small
        // valid face image. The LiveID and the licence share it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String face = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        liveId.put("face", face);
        BIDAuthProvider.getInstance().setLiveID(liveId);
        LinkedHashMap<String, Object> licence = new LinkedHashMap<>();
        licence.put("id", "D1234567");
        licence.put("type", RegisterDocType.DL.getValue());
        licence.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
        licence.put("proofedBy", "blockid");
        // The remaining fields get placeholder text such as "firstName-value"; only their presence
        // is needed.
        for (String field : new String[] {"firstName", "lastName", "doe", "image"}) {
            licence.put(field, field + "-value");
        }
        licence.put("dob", "19900315");
        licence.put("face", face);   // the same face as the LiveID
        // This adds the second outcome, so after it outcomes is [false, true].
        register(licence);
        BlockIDSDK.getInstance().getKYC(kyc);
        // Waits for the third entry, the answer to the second getKYC call.
        GrantedSdk.await(() -> outcomes.size() > 2);
        assertEquals(List.of(false, true, true), outcomes);   // refused, registered, fetched
        // Index 1 of hashes is the fetched one, since index 0 came from the refused call. The hash
        // itself is the assertion message, so a failure shows the value received.
        assertTrue(hashes.get(1), hashes.get(1).matches("[0-9a-f]{64}"));
    }

    @Test
    public void withoutTheLicenceModuleNothingIsSent() throws Exception {
        // Only mod_identity is granted, so a misc_document card hits the module gate. Nothing
        // reaches the vault.
        GrantedSdk.register(server, "mod_identity");
        register(card("M-2"));
        assertEquals(List.of(false), outcomes);
        assertEquals(ErrorManager.License.MODULE_NOT_ENABLED.getCode(), errors.get(0).getCode());
        assertEquals(0, stored());
    }

    @Test
    public void lockedSdkRefusesRegistration() throws Exception {
        GrantedSdk.register(server, "mod_misc");
        // Locking after a full setup isolates the lock as the only reason for refusal.
        BIDAuthProvider.getInstance().lockSDK();
        register(card("M-3"));
        assertEquals(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), errors.get(0).getCode());
        assertEquals(0, stored());
    }

    @Test
    public void documentWithoutCategoryIsRefused() throws Exception {
        GrantedSdk.register(server, "mod_misc");
        LinkedHashMap<String, Object> card = card("M-4");
        // Removing the category from an otherwise valid card shows that category is checked on its
        // own.
        card.remove("category");
        register(card);
        assertEquals(ErrorManager.CustomErrors.K_CATEGORY_IS_MANDATORY.getCode(), errors.get(0).getCode());
    }
}
