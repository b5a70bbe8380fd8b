// Stand-in for WebAuthnKit-Android's internal authenticator session (the library is not served by
// Maven Central): makes ES256 credentials and signs assertions with them, as WebAuthn specifies
// the authenticator data, attestation object ("none" or self-"packed") and signatures. Credentials
// are kept in the app's private preferences; each use is confirmed through the platform's
// Authenticator. Runs off the main thread: it waits for the user's answer.
package fidoplatform;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yubico.yubikit.fido.Cbor;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import accounts.AccountInfo;
import fidodata.CredDescriptor;
import fidodata.CredParam;
import fidodata.UserEntity;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class PlatformSession {
    private static final int ES256 = -7;
    private static final String STORE = "fido2_platform_credentials";

    private final ClientPlatform platform;

    PlatformSession(ClientPlatform platform) {
        this.platform = platform;
    }

    /** A new credential: its id and the attestation object for clientDataHash. */
    public Object[] makeCredential(String rpId, byte[] clientDataHash, UserEntity user, List<CredParam> params,
                                   int attestation) throws Exception {
        boolean es256 = false;
        for (CredParam param : params) {
            es256 |= param.alg == ES256;
        }
        if (!es256) {
            throw new IllegalArgumentException("No supported key algorithm offered");
        }
        List<AccountInfo> accounts = new ArrayList<>();
        accounts.add(new AccountInfo(user.name));
        confirm(accounts, true);

        // In this stub, the EC key pair is generated in the app's own process, and its PKCS#8
        // private key is kept as Base64 in shared preferences. WebAuthnKit-Android instead creates
        // its ECDSA keys inside the Android KeyStore, which does not hand the private key out.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        byte[] credentialId = new byte[32];
        new SecureRandom().nextBytes(credentialId);

        JsonObject stored = new JsonObject();
        stored.addProperty("rpId", rpId);
        stored.addProperty("userName", user.name);
        stored.addProperty("userHandle", b64(user.id));
        stored.addProperty("privateKey", b64(keyPair.getPrivate().getEncoded()));
        stored.addProperty("signCount", 0);
        prefs().edit().putString(b64(credentialId), stored.toString()).apply();

        ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
        Map<Integer, Object> coseKey = new LinkedHashMap<>();
        coseKey.put(1, 2);
        coseKey.put(3, ES256);
        coseKey.put(-1, 1);
        coseKey.put(-2, unsigned32(publicKey.getW().getAffineX()));
        coseKey.put(-3, unsigned32(publicKey.getW().getAffineY()));
        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        authData.write(sha256(rpId.getBytes(StandardCharsets.UTF_8)));
        authData.write(0x45); // user present, user verified, attested credential data
        authData.write(ByteBuffer.allocate(4).putInt(0).array());
        authData.write(new byte[16]); // AAGUID of an unnamed authenticator
        authData.write(ByteBuffer.allocate(2).putShort((short) credentialId.length).array());
        authData.write(credentialId);
        authData.write(Cbor.encode(coseKey));

        Map<String, Object> attStmt = new LinkedHashMap<>();
        String fmt = "none";
        if (attestation != 1) {
            // Self attestation: the new key signs its own registration.
            fmt = "packed";
            attStmt.put("alg", ES256);
            attStmt.put("sig", sign(keyPair.getPrivate(), authData.toByteArray(), clientDataHash));
        }
        Map<String, Object> attestationObject = new LinkedHashMap<>();
        attestationObject.put("fmt", fmt);
        attestationObject.put("attStmt", attStmt);
        attestationObject.put("authData", authData.toByteArray());
        return new Object[]{credentialId, Cbor.encode(attestationObject)};
    }

    /** An assertion for clientDataHash: credential id, authenticator data, signature, user handle. */
    public Object[] getAssertion(String rpId, byte[] clientDataHash, List<CredDescriptor> allowed) throws Exception {
        List<String> ids = new ArrayList<>();
        List<AccountInfo> accounts = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            JsonObject stored = JsonParser.parseString((String) entry.getValue()).getAsJsonObject();
            if (rpId.equals(stored.get("rpId").getAsString()) && isAllowed(entry.getKey(), allowed)) {
                ids.add(entry.getKey());
                accounts.add(new AccountInfo(stored.get("userName").getAsString()));
            }
        }
        if (ids.isEmpty()) {
            throw new IllegalStateException("No credential of this device is allowed");
        }
        AccountInfo chosen = confirm(accounts, false);
        String id = ids.get(Math.max(0, accounts.indexOf(chosen)));
        JsonObject stored = JsonParser.parseString(prefs().getString(id, null)).getAsJsonObject();
        int signCount = stored.get("signCount").getAsInt() + 1;
        stored.addProperty("signCount", signCount);
        prefs().edit().putString(id, stored.toString()).apply();

        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        authData.write(sha256(rpId.getBytes(StandardCharsets.UTF_8)));
        authData.write(0x05); // user present, user verified
        authData.write(ByteBuffer.allocate(4).putInt(signCount).array());
        PrivateKey privateKey = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(unb64(stored.get("privateKey").getAsString())));
        byte[] signature = sign(privateKey, authData.toByteArray(), clientDataHash);
        return new Object[]{unb64(id), authData.toByteArray(), signature, unb64(stored.get("userHandle").getAsString())};
    }

    private static boolean isAllowed(String id, List<CredDescriptor> allowed) {
        if (allowed == null || allowed.isEmpty()) {
            return true;
        }
        for (CredDescriptor descriptor : allowed) {
            if (Arrays.equals(descriptor.id, unb64(id))) {
                return true;
            }
        }
        return false;
    }

    /** Has the user pick and confirm an account; waits for the answer. A refusal throws. */
    private AccountInfo confirm(List<AccountInfo> accounts, boolean isRegistration) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        Continuation<AccountInfo> continuation = new Continuation<AccountInfo>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                answer.complete(result);
            }
        };
        Object result = platform.authenticator.authenticate(accounts, isRegistration, continuation);
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            answer.complete(result);
        }
        Object value = answer.get();
        if (value instanceof Result.Failure) {
            throw new IllegalStateException(((Result.Failure) value).exception);
        }
        if (value == null) {
            throw new IllegalStateException("The user did not confirm the credential");
        }
        return (AccountInfo) value;
    }

    private SharedPreferences prefs() {
        return platform.activity.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static byte[] sign(PrivateKey key, byte[] authData, byte[] clientDataHash) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(authData);
        signature.update(clientDataHash);
        return signature.sign();
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] unsigned32(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
        return out;
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
