// Stand-in for the identity platform's REST server (the sign-in service the SDK talks to, which
// can't be had): a plain JDK HTTP server on 127.0.0.1 at a port of its own choosing. It answers each
// endpoint family the SDK calls (service discovery, tenant info, public keys, global config,
// sessions, documents, KYC hashes, access codes, account info, SCEP, FIDO2, managed wallets, SMS gateway,
// credentials, analytics) with values computed from the request and from what it keeps of earlier
// ones (documents per DID, accounts linked per community and DID, SCEP certificates per user); the
// licence check always refuses.
// Encrypted payloads use the SDK's own scheme (ECDH on secp256k1, SHA-256 of x, AES-256/GCM) with
// this server's key, for the public key the request names in its "publickey" header.
// A test points the SDK at it by setting the tenant's dns (and community) to baseUrl().
// Remote web pages (document scanning, web logins) post their answers to it, as such a page does;
// Pushy's device registration and session links are answered over TLS (tlsBaseUrl()).
package com.ixdevik.blockid.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IdentityPlatformServer {
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");
    private static final String[] SERVICES = {"authn", "authz", "acr", "walletapi", "webauthn", "docuverify", "reports",
            "adminconsole", "sessions", "user_management", "licenses", "vcs"};

    private final HttpServer server;
    /** FIDO2: the user named in the caller's last options request, and each user's credential ids. */
    private final Map<String, String> fidoUserByCaller = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> fidoCredentials = new ConcurrentHashMap<>();
    /** The admin console's settings per key path ("mobile_app_configs.<package>"); a test or run sets them. */
    public final JsonObject config = new JsonObject();
    /** What a remote web page posted for its session: a document scan, or a web login's answer. */
    private final Map<String, JsonObject> pageAnswers = new ConcurrentHashMap<>();
    /** Each DID's last device update (push id, provider, device). */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Each session's auth request, as session/new was sent it. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Each session's authenticate payload by its path, opened with the key sent beside it. */
    public final Map<String, String> authenticated = new ConcurrentHashMap<>();
    /** Per DID: the documents registered for it (by type and id), their data as the wallet sealed it. */
    private final Map<String, Map<String, JsonObject>> documents = new ConcurrentHashMap<>();
    /** Per community and DID: the users linked by a redeemed access code, with their user names. */
    private final Map<String, Map<String, String>> links = new ConcurrentHashMap<>();
    /**
     * The access codes held, each with the address it was mailed to: made by the code call, or, for an
     * invitation made in the admin console, put here by a test. A code not held is not found or redeemed.
     */
    public final Map<String, String> accessCodes = new ConcurrentHashMap<>();
    /** Per community and user: the SCEP certificate issued last. */
    private final Map<String, JsonObject> certificates = new ConcurrentHashMap<>();
    private final BigInteger privateKey;
    private HttpsServer tlsServer;
    /** Trusts (and serves) this server's TLS certificate, once tlsBaseUrl() has started it. */
    public HandshakeCertificates tls;
    /** This server's public key: hex of the uncompressed secp256k1 point. */
    public final String publicKey;

    private IdentityPlatformServer() throws IOException {
        privateKey = new BigInteger(1, randomBytes(32)).mod(CURVE.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
        publicKey = hex(CURVE.getG().multiply(privateKey).normalize().getEncoded(false));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static IdentityPlatformServer start() throws IOException {
        IdentityPlatformServer standIn = new IdentityPlatformServer();
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (tlsServer != null) {
            tlsServer.stop(0);
        }
    }

    /**
     * The same endpoints over TLS on a port of their own, for a client that takes https only (the
     * Pushy SDK): a self-signed certificate for 127.0.0.1, which such a client trusts through tls.
     */
    public synchronized String tlsBaseUrl() throws Exception {
        if (tlsServer == null) {
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            tls = new HandshakeCertificates.Builder().heldCertificate(certificate)
                    .addTrustedCertificate(certificate.certificate()).build();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls.sslContext()));
            https.createContext("/", this::handle);
            https.start();
            tlsServer = https;
        }
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String clientKey = exchange.getRequestHeaders().getFirst("publickey");
        JsonObject request = readRequest(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), clientKey);
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.endsWith("/licensecheck")) {
            // The licence is never granted here.
            status = 403;
            reply.addProperty("message", "license not authorized");
        } else if (path.endsWith("/sd")) {
            for (String service : SERVICES) {
                reply.addProperty(service, baseUrl());
            }
            reply.addProperty("global_caas", baseUrl() + "/global");
        } else if (path.endsWith("/publickeys")) {
            reply.addProperty("message", "ok");
            reply.addProperty("publicKey", publicKey);
            // The community's OTP key, made from this server's key and the community's name: the
            // wallet's TOTP secret is the ECDH secret of it with the wallet's key (getTOTP(seed)),
            // which only the wallet and this server can make.
            BigInteger otpKey = new BigInteger(1, sha(privateKey + "/otp/" + segment(path, "community")));
            reply.addProperty("otpSeed", hex(CURVE.getG().multiply(otpKey).normalize().getEncoded(false)));
        } else if (path.endsWith("/.well-known")) {
            reply.addProperty("public_key", publicKey);
            reply.addProperty("auth_endpoint", baseUrl() + "/authenticate");
        } else if (path.endsWith("/community_info/fetch")) {
            String dns = text(request, "dns");
            String community = text(request, "communityName");
            JsonObject tenant = new JsonObject();
            tenant.addProperty("id", id("tenant", dns));
            tenant.addProperty("tenanttag", community);
            tenant.addProperty("name", dns);
            JsonObject communityInfo = new JsonObject();
            communityInfo.addProperty("id", id("community", dns + "/" + community));
            communityInfo.addProperty("tenantid", id("tenant", dns));
            communityInfo.addProperty("name", community);
            reply.addProperty("message", "ok");
            reply.add("tenant", tenant);
            reply.add("community", communityInfo);
        } else if (path.endsWith("/config/fetch")) {
            // Every asked key path is there, with the settings held for it (none: empty).
            JsonObject data = new JsonObject();
            JsonElement keyPaths = request.get("key_paths");
            if (keyPaths != null && keyPaths.isJsonArray()) {
                for (JsonElement keyPath : keyPaths.getAsJsonArray()) {
                    JsonElement settings = config.get(keyPath.getAsString());
                    data.add(keyPath.getAsString(), settings == null ? new JsonObject() : settings);
                }
            }
            reply.add("data", data);
        } else if (path.endsWith("/session/new")) {
            // A new session keeps the auth request it was made with; its link answers it (below).
            String session = id("session", request.toString() + System.nanoTime());
            sessions.put(session, request);
            reply.addProperty("sessionId", session);
            reply.addProperty("serviceEnv", "standin");
        } else if (path.matches(".*/sessions/session/[^/]+") && exchange.getRequestMethod().equals("GET")) {
            // A session link (https://<sessions host>/sessions/session/<id>): its auth request, or 404.
            reply = sessions.get(segment(path, "session"));
            if (reply == null) {
                status = 404;
                reply = new JsonObject();
                reply.addProperty("message", "Session not exist");
            }
        } else if (path.matches(".*/session/[^/]+/response")) {
            // The web page posts its answer here; the polling app gets it sealed, or 404 before.
            String session = segment(path, "session");
            if (exchange.getRequestMethod().equals("POST")) {
                pageAnswers.put(session, request);
                reply.addProperty("message", "ok");
            } else if (pageAnswers.containsKey(session)) {
                reply.addProperty("sessionId", session);
                reply.addProperty("publicKey", publicKey);
                reply.addProperty("data", encrypt(clientKey, pageAnswers.get(session).toString()));
            } else {
                status = 404;
                reply.addProperty("message", "Session not exist");
            }
        } else if (path.endsWith("/document_share_session/create")) {
            // A new scanning session; its page (url) posts the scanned document back to that url.
            String session = id("docsession", request + "/" + System.nanoTime());
            reply.addProperty("sessionId", session);
            reply.addProperty("url", baseUrl() + "/document_share_session/" + session);
        } else if (path.endsWith("/document_share_session/result")) {
            // What the session's page posted, sealed for the caller; no status yet before that.
            JsonObject asked = sentData(request);
            reply.addProperty("publicKey", publicKey);
            reply.addProperty("data", encrypt(clientKey, pageAnswers.getOrDefault(text(asked, "sessionId"), new JsonObject()).toString()));
        } else if (path.contains("/document_share_session/") && exchange.getRequestMethod().equals("POST")) {
            pageAnswers.put(path.substring(path.lastIndexOf('/') + 1), request);
            reply.addProperty("message", "ok");
        } else if (path.matches(".*/devices/did/[^/]+/update")) {
            // A device's push id and details, kept per DID.
            devices.put(segment(path, "did"), request);
            reply.addProperty("status", "ok");
            reply.addProperty("message", "ok");
        } else if (path.equals("/pushy/register")) {
            // Pushy's device registration (its enterprise endpoint set to tlsBaseUrl() + "/pushy"):
            // a token made for that device, and the device's secret.
            String device = text(request, "androidId") + "/" + text(request, "app") + text(request, "appId");
            reply.addProperty("token", id("pushy", device));
            reply.addProperty("auth", id("pushy-auth", device + "/" + System.nanoTime()));
        } else if (path.endsWith("/ial")) {
            // The DID's assurance level: proofed (IAL2) once it holds a registered identity document.
            boolean proofed = documents.getOrDefault(segment(path, "userdid"), Map.of()).values().stream()
                    .anyMatch(document -> text(document, "category").equals("identity_document"));
            JsonObject ial = new JsonObject();
            ial.addProperty("value", proofed ? "IAL2" : "IAL1");
            reply.addProperty("did", segment(path, "userdid"));
            reply.add("ial", ial);
        } else if (path.endsWith("/attestation/options") || path.endsWith("/assertion/options")) {
            JsonObject asked = sentData(request);
            String username = text(asked, "username");
            String dns = text(asked, "dns");
            fidoUserByCaller.put(String.valueOf(clientKey), username);
            JsonObject options = new JsonObject();
            options.addProperty("status", "ok");
            options.addProperty("challenge", b64url(sha(username + "/" + System.nanoTime())));
            options.addProperty("timeout", 60000);
            String rpId = dns.replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");
            if (path.endsWith("/attestation/options")) {
                JsonObject rp = new JsonObject();
                rp.addProperty("name", dns);
                rp.addProperty("id", rpId);
                JsonObject user = new JsonObject();
                user.addProperty("name", username);
                user.addProperty("displayName", text(asked, "displayName"));
                user.addProperty("id", b64url(sha(username)));
                JsonObject es256 = new JsonObject();
                es256.addProperty("type", "public-key");
                es256.addProperty("alg", -7);
                JsonArray params = new JsonArray();
                params.add(es256);
                options.addProperty("attestation", "direct");
                options.add("rp", rp);
                options.add("user", user);
                options.add("pubKeyCredParams", params);
                options.add("excludeCredentials", new JsonArray());
            } else {
                options.addProperty("rpId", rpId);
                options.addProperty("userVerification", "required");
                options.add("allowCredentials", fidoCredentials.getOrDefault(username, new JsonArray()));
            }
            reply.addProperty("status", "ok");
            reply.addProperty("data", encrypt(clientKey, options.toString()));
        } else if (path.endsWith("/attestation/result") || path.endsWith("/assertion/result")) {
            JsonObject sent = sentData(request);
            String username = fidoUserByCaller.getOrDefault(String.valueOf(clientKey), "");
            String rawId = text(sent, "rawId");
            if (path.endsWith("/attestation/result")) {
                JsonObject credential = new JsonObject();
                credential.addProperty("id", rawId);
                credential.addProperty("type", "public-key");
                fidoCredentials.computeIfAbsent(username, u -> new JsonArray()).add(credential);
            }
            JsonObject outcome = new JsonObject();
            outcome.addProperty("sub", username);
            outcome.addProperty("authenticatorId", rawId);
            reply.addProperty("status", "ok");
            reply.addProperty("data", encrypt(clientKey, outcome.toString()));
        } else if (path.endsWith("/verify")) {
            // Document verification: one certification per asked verification, verified when the
            // document carries what it needs (this stand-in cannot judge faces or documents).
            JsonObject asked = sentData(request);
            JsonObject document = asked.has("document") && asked.get("document").isJsonObject() ? asked.getAsJsonObject("document") : new JsonObject();
            JsonArray certifications = new JsonArray();
            JsonElement verifications = asked.get("verifications");
            if (verifications != null && verifications.isJsonArray()) {
                for (JsonElement verification : verifications.getAsJsonArray()) {
                    String type = verification.getAsString();
                    JsonObject certification = new JsonObject();
                    certification.addProperty("type", type);
                    String face = text(document, "image1").isEmpty() ? text(document, "liveId") : text(document, "image1");
                    certification.addProperty("verified", type.equals("face_compare") ? !face.isEmpty() && !text(document, "image2").isEmpty()
                            : type.equals("face_liveness") ? !face.isEmpty() : !text(document, "id").isEmpty());
                    if (type.equals("ssn_verify")) {
                        // The person whom the SSN and the date of birth sent (yyyyMMdd) name: with no
                        // records here, under the names sent, else named after the SSN.
                        String dob = text(document, "dob");
                        String ssn = text(document, "ssn");
                        JsonArray people = new JsonArray();
                        if (dob.matches("\\d{8}") && ssn.length() >= 4) {
                            JsonObject person = new JsonObject();
                            String[] names = {"firstName", "middleName", "lastName"};
                            String[] fromSsn = {"Holder", "", "of SSN " + ssn.substring(ssn.length() - 4)};
                            for (int i = 0; i < names.length; i++) {
                                person.add(names[i], value(text(document, names[i]).isEmpty() ? fromSsn[i] : text(document, names[i])));
                            }
                            JsonObject born = new JsonObject();
                            born.add("year", value(dob.substring(0, 4)));
                            born.add("month", value(String.valueOf(Integer.parseInt(dob.substring(4, 6)))));
                            born.add("day", value(String.valueOf(Integer.parseInt(dob.substring(6)))));
                            person.add("dateOfBirth", born);
                            for (String list : new String[] {"addresses", "phones", "emails"}) {
                                person.add(list, new JsonArray());
                            }
                            people.add(person);
                        }
                        JsonObject metadata = new JsonObject();
                        metadata.add("verifiedPeople", people);
                        certification.add("metadata", metadata);
                        certification.addProperty("token", id("ssn", ssn + "/" + dob));
                        certification.addProperty("authority", baseUrl());
                    } else if (type.equals("face_liveness") && !face.isEmpty()) {
                        // The liveness token names the image that was judged.
                        certification.addProperty("token", id("liveness", face));
                    }
                    certifications.add(certification);
                }
            }
            JsonObject result = new JsonObject();
            result.add("certifications", certifications);
            reply.addProperty("status", "ok");
            reply.addProperty("data", encrypt(clientKey, result.toString()));
        } else if (path.contains("/vcs/vc/") && path.endsWith("/download")) {
            // A credential download link: the credential it names, sealed for the caller.
            String name = path.substring(path.indexOf("/vcs/vc/") + 8, path.lastIndexOf('/'));
            JsonObject vc = new JsonObject();
            vc.addProperty("id", "urn:vc:" + name);
            JsonArray types = new JsonArray();
            types.add("VerifiableCredential");
            types.add("EmploymentCredential");
            vc.add("type", types);
            vc.addProperty("issuanceDate", "2024-01-02T03:04:05.000Z");
            JsonObject issuer = new JsonObject();
            issuer.addProperty("id", "did:issuer:" + baseUrl());
            vc.add("issuer", issuer);
            JsonObject subject = new JsonObject();
            subject.addProperty("id", name);
            vc.add("credentialSubject", subject);
            JsonObject credential = new JsonObject();
            credential.add("vc", vc);
            reply.addProperty("publicKey", publicKey);
            reply.addProperty("data", encrypt(clientKey, credential.toString()));
        } else if (path.contains("/msg_gateway/")) {
            // The community's active SMS gateway, its service number made from the tenant's and community's ids.
            JsonObject gateway = new JsonObject();
            String number = new BigInteger(id("sms", segment(path, "tenant") + "/" + segment(path, "community")), 16).toString();
            gateway.addProperty("smsServiceNumber", "+1" + number.substring(0, 10));
            JsonArray list = new JsonArray();
            list.add(gateway);
            JsonObject gateways = new JsonObject();
            gateways.add("list", list);
            reply.addProperty("publicKey", publicKey);
            reply.addProperty("data", encrypt(clientKey, gateways.toString()));
        } else if (path.endsWith("/kyc_hash/fetch")) {
            // The user's KYC hash: SHA-256 of the DID, the dob sent and the identity documents
            // registered for that DID (in the order of their keys), sealed for the caller.
            String did = segment(path, "userdid");
            JsonObject sent = sentData(request);
            StringBuilder known = new StringBuilder(did + "/" + text(sent, "dob"));
            new TreeMap<>(documents.getOrDefault(did, Map.of())).values().stream()
                    .filter(document -> text(document, "category").equals("identity_document"))
                    .forEach(document -> known.append('/').append(document));
            reply.addProperty("publicKey", publicKey);
            reply.addProperty("data", encrypt(clientKey, hex(sha(known.toString()))));
        } else if (path.endsWith("/docs/fetch")) {
            // The documents registered for the DID, or those of the ids asked for.
            JsonElement ids = request.get("id");
            JsonArray docs = new JsonArray();
            for (JsonObject document : documents.getOrDefault(segment(path, "userdid"), Map.of()).values()) {
                if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().contains(document.get("id"))) {
                    docs.add(document);
                }
            }
            JsonObject result = new JsonObject();
            result.add("docs", docs);
            reply.addProperty("data", encrypt(clientKey, result.toString()));
        } else if (path.endsWith("/pwd-policy")) {
            // Password resets are allowed for the directory module that this server names in the
            // accounts it links (see redeem), after the device's own check.
            reply.addProperty("allowed", segment(path, "module").equals(id("module", segment(path, "community"))));
            reply.addProperty("authtype", "Fingerprint");
            JsonArray descriptions = new JsonArray();
            descriptions.add("At least 8 characters with a digit, not holding the user name");
            reply.add("descriptions", descriptions);
            JsonObject rules = new JsonObject();
            rules.addProperty("min_enabled", true);
            rules.addProperty("min", 8);
            rules.addProperty("min_numbers_enabled", true);
            rules.addProperty("min_numbers", 1);
            rules.addProperty("noUsername_enabled", true);
            rules.addProperty("noUsername", true);
            reply.add("rules", rules);
        } else if (path.endsWith("/scep/check") || path.endsWith("/scep/request")) {
            // One certificate per community and user: a check renews any certificate but the one
            // issued here last, a request issues a new one.
            String user = segment(path, "community") + "/" + text(request, "userId");
            JsonObject held = certificates.get(user);
            if (path.endsWith("/check") && held != null && text(held, "scep_hash").equals(text(request, "ipfs_hash"))) {
                reply.addProperty("status", "valid");
                reply.addProperty("expiry", text(held, "scep_expiry"));
            } else {
                JsonObject origin = new JsonObject();
                origin.addProperty("api", baseUrl());
                origin.addProperty("tag", exchange.getRequestHeaders().getFirst("X-TenantTag"));
                origin.addProperty("community", segment(path, "community"));
                JsonObject issued = new JsonObject();
                issued.add("origin", origin);
                issued.addProperty("userId", text(request, "userId"));
                issued.add("account", request.get("account"));
                issued.addProperty("scep_hash", id("scep", user + "/" + System.nanoTime()));
                issued.addProperty("scep_privatekey", hex(randomBytes(32)));
                issued.addProperty("scep_expiry", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                        .format(Instant.now().plus(365, ChronoUnit.DAYS)));
                certificates.put(user, issued);
                reply.addProperty("status", path.endsWith("/check") ? "renewed" : "issued");
                reply.addProperty("data", encrypt(clientKey, issued.toString()));
            }
        } else if (path.matches(".*/acr/community/[^/]+/code") && exchange.getRequestMethod().equals("POST")) {
            // A new access code, mailed to emailTo; the mail's link carries it.
            String code = id("code", request + "/" + System.nanoTime());
            JsonObject sent = sentData(request);
            accessCodes.put(code, text(sent, "emailTo"));
            reply.addProperty("code", code);
        } else if (path.matches(".*/acr/community/[^/]+/[^/]+(/redeem)?")
                && !accessCodes.containsKey(path.replaceAll(".*/acr/community/[^/]+/([^/]+).*", "$1"))) {
            status = 404;
            reply.addProperty("message", "Access code not found");
        } else if (path.contains("/reports/") || path.endsWith("/authenticate") || path.contains("/devices/")
                || path.contains("/link/") || path.contains("/unregister/")) {
            if (path.endsWith("/authenticate")) {
                authenticated.put(path, String.valueOf(decrypt(text(request, "publicKey"), text(request, "data"))));
            }
            reply.addProperty("status", "ok");
            reply.addProperty("message", "ok");
        } else {
            // Documents, access codes, account info, SCEP, FIDO2, wallets and credentials: the
            // answer names what was asked, encrypted for the caller when it sent its key.
            JsonObject data = new JsonObject();
            data.addProperty("path", path);
            data.addProperty("did", segment(path, "userdid"));
            data.addProperty("community", segment(path, "community"));
            data.addProperty("requestId", id("request", request.toString()));
            // Ids a caller reads back: the new wallet's or account's id, an access code's uuid (the
            // last path segment), and the user's OTP seeds (none yet), sealed like the payload.
            data.addProperty("id", id("object", path + "/" + request));
            data.addProperty("uuid", path.substring(path.lastIndexOf('/') + 1));
            // A stored document's hash (document register/remove).
            data.addProperty("documentHash", id("document", path + "/" + request));
            Map<String, String> linked = links.computeIfAbsent(segment(path, "community") + "/" + segment(path, "userdid"), key -> new ConcurrentHashMap<>());
            JsonObject seeds = new JsonObject();
            JsonArray userIds = new JsonArray();
            linked.forEach((userId, username) -> {
                seeds.addProperty(username, id("otpseed", segment(path, "community") + "/" + userId));
                userIds.add(userId);
            });
            data.addProperty("otpseeds", clientKey == null ? seeds.toString() : encrypt(clientKey, seeds.toString()));
            data.add("userIdList", userIds);
            JsonObject sent = sentData(request);
            if (path.endsWith("/docs")) {
                // A document registered (POST) or removed (DELETE) for the DID.
                Map<String, JsonObject> held = documents.computeIfAbsent(segment(path, "userdid"), did -> new ConcurrentHashMap<>());
                if (exchange.getRequestMethod().equals("DELETE")) {
                    held.remove(text(sent, "type") + "/" + text(sent, "id"));
                } else {
                    JsonObject document = new JsonObject();
                    for (String field : new String[] {"id", "type", "category", "proofedBy", "data"}) {
                        document.add(field, sent.get(field));
                    }
                    held.put(text(sent, "type") + "/" + text(sent, "id"), document);
                }
            }
            if (path.endsWith("/unlinkuser")) {
                linked.remove(text(sent, "userId"));
            }
            if (path.matches(".*/acr/community/[^/]+/[^/]+/redeem")) {
                // A redeemed code links the user it was made for, on this tenant.
                String code = path.substring(0, path.lastIndexOf('/'));
                JsonObject origin = new JsonObject();
                origin.addProperty("api", baseUrl());
                origin.addProperty("tag", exchange.getRequestHeaders().getFirst("X-TenantTag"));
                origin.addProperty("community", segment(path, "community"));
                data.add("origin", origin);
                String userId = "user-" + code.substring(code.lastIndexOf('/') + 1);
                data.addProperty("userId", userId);
                String login = text(sent, "userId");
                if (!login.isEmpty()) {
                    // Signed in with a directory login: its account, in this community's directory
                    // module, is linked to the DID.
                    String dns = baseUrl().replace("http://", "");
                    String communityId = id("community", dns + "/" + segment(path, "community"));
                    JsonObject account = new JsonObject();
                    account.addProperty("username", login);
                    account.addProperty("source", "athena");
                    account.addProperty("tenantId", id("tenant", dns));
                    account.addProperty("communityId", communityId);
                    account.addProperty("authModuleId", id("module", communityId));
                    data.add("account", account);
                    links.computeIfAbsent(segment(path, "community") + "/" + text(request, "did"), did -> new ConcurrentHashMap<>()).put(userId, login);
                }
            }
            if (path.matches(".*/acr/community/[^/]+/[^/]+")) {
                // An access code's payload: the invited user, and the directory login that a code
                // named "authn..." asks for.
                String code = path.substring(path.lastIndexOf('/') + 1);
                JsonObject payload = new JsonObject();
                payload.addProperty("userid", "user-" + code);
                payload.addProperty("authType", code.startsWith("authn") ? "authn" : "");
                data.add("accesscodepayload", payload);
            }
            data.add("request", request);
            reply.addProperty("status", "ok");
            reply.addProperty("message", "ok");
            // Some answers are judged by a body code (password reset).
            reply.addProperty("code", "200");
            reply.addProperty("data", clientKey == null ? data.toString() : encrypt(clientKey, data.toString()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The body as JSON; an encrypted "data" field is opened with the caller's key. */
    private JsonObject readRequest(String body, String clientKey) {
        JsonObject json = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (parsed.isJsonObject()) {
                json = parsed.getAsJsonObject();
            }
            JsonElement data = json.get("data");
            if (clientKey != null && data != null && data.isJsonPrimitive()) {
                String plain = decrypt(clientKey, data.getAsString());
                if (plain != null) {
                    JsonElement opened = JsonParser.parseString(plain);
                    json.add("data", opened);
                }
            }
        } catch (RuntimeException notJson) {
            // An empty or non-JSON body counts as no request fields.
        }
        return json;
    }

    private String encrypt(String clientKey, String plain) {
        try {
            byte[] nonce = randomBytes(12);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, clientKey, nonce).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(nonce, nonce.length + sealed.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    private String decrypt(String clientKey, String data) {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, clientKey, Arrays.copyOf(in, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode, String clientKey, byte[] nonce) throws Exception {
        byte[] peer = unhex(clientKey.startsWith("0x") ? clientKey.substring(2) : clientKey);
        if (peer.length == 64) {
            byte[] encoded = new byte[65];
            encoded[0] = 4;
            System.arraycopy(peer, 0, encoded, 1, 64);
            peer = encoded;
        }
        ECPoint point = CURVE.getCurve().decodePoint(peer);
        byte[] shared = point.multiply(privateKey).normalize().getAffineXCoord().getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(shared), "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }

    private static byte[] sha(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A stable id made from what it names. */
    private static String id(String kind, String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((kind + ":" + value).getBytes(StandardCharsets.UTF_8));
            return hex(Arrays.copyOf(digest, 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path segment after name, e.g. the user's DID after "userdid". */
    private static String segment(String path, String name) {
        Matcher matcher = Pattern.compile("/" + name + "/([^/]+)").matcher(path);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A value as the verification service wraps it. */
    private static JsonObject value(String text) {
        JsonObject value = new JsonObject();
        value.addProperty("value", text);
        return value;
    }

    /** The request's opened "data" object, or none. */
    private static JsonObject sentData(JsonObject request) {
        return request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] unhex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
