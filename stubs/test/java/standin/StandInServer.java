/*
 * Stand-in for the backend server of the app (faceRdService v2) and for an AUA's callback URL,
 * which cannot be had here. A JDK HttpServer on 127.0.0.1 that does the server's side of the
 * protocol with real crypto: it opens the app's AES-GCM/RSA-OAEP payloads with the private key of
 * the PayloadEncryption certificate it publishes, issues tokens (with the model key wrapped to the
 * app's TokenRSAKey), encrypts its configuration to the app, encrypts nonces to the NonceRSAKey and
 * answers from what it decrypted. With the payload certificate it publishes the certificate of the
 * signer of KYC documents (signer.p12), which the app checks signed documents with. Its keys,
 * certificates, configuration and model key are the files under stubs/test/resources/standin.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer implements AutoCloseable {
    public static final Path DIR = Paths.get(System.getProperty("basedir", "."), "stubs/test/resources/standin");
    private static final String API = "/faceRdService/v2/";
    private static final int TOKEN_EXPIRES_IN = 600;
    public static final String SIGNER_PASSWORD = "testpass";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final PrivateKey privateKey;
    private final X509Certificate certificate;
    private final String certificateValue;
    private final X509Certificate signerCertificate;
    private final JsonObject configuration;
    private final byte[] modelKey;
    private final byte[] modelIv;
    /** The tokens issued, with the time each was issued. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** How long an issued token is accepted; past it the server answers 403-600 (token expired). */
    public volatile long tokenLifetimeMillis = TOKEN_EXPIRES_IN * 1000L;

    /** What the server decrypted or received last, for the tests to compare with what they sent. */
    public volatile JsonObject lastTokenData;
    public volatile JsonObject lastFaceData;
    public final List<JsonObject> telemetry = new ArrayList<>();
    public final List<String> callbacks = new ArrayList<>();
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public StandInServer() throws Exception {
        String keyPem = new String(Files.readAllBytes(DIR.resolve("server-key.pem")), StandardCharsets.US_ASCII);
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pemBody(keyPem)));
        String certPem = new String(Files.readAllBytes(DIR.resolve("server-cert.pem")), StandardCharsets.US_ASCII);
        certificateValue = Base64.getEncoder().encodeToString(pemBody(certPem));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pemBody(certPem)));
        signerCertificate = (X509Certificate) signer().getCertificate("signer");
        configuration = JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("server-config.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        Properties model = new Properties();
        model.load(Files.newBufferedReader(DIR.resolve("model-key.properties")));
        modelKey = Base64.getDecoder().decode(model.getProperty("key"));
        modelIv = Base64.getDecoder().decode(model.getProperty("iv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    /** The base URL the app is pointed at, with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String callbackUrl() {
        return baseUrl() + "callback";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The key store of the signer of KYC documents (alias "signer", password SIGNER_PASSWORD). */
    public static KeyStore signer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("signer.p12"))) {
            keyStore.load(in, SIGNER_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    /** The hash that names the served certificate set (the app keeps it with its certificates). */
    public String certificateHash() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(certificate.getEncoded());
        return hex(digest.digest(signerCertificate.getEncoded()));
    }

    /** The hash that names the served configuration. */
    public String configHash() throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(gson.toJson(configuration).getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] modelKey() {
        return modelKey.clone();
    }

    private void handle(HttpExchange exchange) throws IOException {
        long start = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        calls.merge(path, 1, Integer::sum);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        String contentType = "application/json";
        try {
            if (path.equals("/callback")) {
                contentType = "application/xml";
                answer = callback(new String(body, StandardCharsets.UTF_8));
            } else if (!path.startsWith(API)) {
                throw new ApiError(404, "404-000", "Unknown path");
            } else {
                String name = path.substring(API.length());
                // The certificate request carries no body.
                JsonObject request = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!name.equals("token") && !name.equals("nonce")) {
                    String token = exchange.getRequestHeaders().getFirst("Authorization");
                    if (token == null || !tokens.containsKey(token)) {
                        throw new ApiError(403, "403-602", "Auth failed");
                    }
                    if (System.currentTimeMillis() - tokens.get(token) >= tokenLifetimeMillis) {
                        throw new ApiError(403, "403-600", "Auth token expired");
                    }
                }
                switch (name) {
                    case "token": answer = token(request); break;
                    case "config": answer = config(request); break;
                    case "certificate": answer = certificates(); break;
                    case "nonce": answer = nonce(request); break;
                    case "createPidData": answer = createPidData(request); break;
                    case "saveTelemetry": answer = saveTelemetry(request); break;
                    default: throw new ApiError(404, "404-000", "Unknown API");
                }
            }
        } catch (ApiError e) {
            status = e.status;
            answer = "{\"error\":{\"code\":\"" + e.code + "\",\"message\":\"" + e.getMessage() + "\"}}";
        } catch (Exception e) {
            status = 500;
            answer = "{\"error\":{\"code\":\"500-999\",\"message\":\"" + e + "\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("X-Processing-Time", String.valueOf(System.currentTimeMillis() - start));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Token: opens the TokenData, wraps the model key to the app's key when it sent one. */
    private String token(JsonObject request) throws Exception {
        byte[] plain = openPayload(request, "sKey", "422-614", "422-616");
        JsonObject tokenData = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        lastTokenData = tokenData;
        if (!tokenData.has("jws") || tokenData.get("jws").getAsString().isEmpty()) {
            throw new ApiError(400, "400-610", "Missing JWS token");
        }
        JsonObject token = new JsonObject();
        String value = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32));
        tokens.put(value, System.currentTimeMillis());
        token.addProperty("token", value);
        token.addProperty("configHash", configHash());
        token.addProperty("tokenExpiresIn", TOKEN_EXPIRES_IN);
        token.addProperty("certificateHash", certificateHash());
        String encodedPublicKey = tokenData.has("encodedPublicKey") ? tokenData.get("encodedPublicKey").getAsString() : "";
        if (!encodedPublicKey.isEmpty()) {
            PublicKey devicePublicKey = devicePublicKey(encodedPublicKey, tokenData.get("hashOfPublicKey").getAsString());
            token.addProperty("encrytedAESKey", b64(rsaSha1(devicePublicKey, modelKey)));
            token.addProperty("hashofAESKey", b64(MessageDigest.getInstance("SHA-256").digest(modelKey)));
            token.addProperty("encrytedIV", b64(rsaSha1(devicePublicKey, modelIv)));
        }
        return gson.toJson(token);
    }

    /** Config: the served configuration, AES-GCM under a fresh key wrapped to the app's key. */
    private String config(JsonObject request) throws Exception {
        PublicKey devicePublicKey = devicePublicKey(request.get("encodedPublicKey").getAsString(), request.get("hashOfPublicKey").getAsString());
        JsonObject appConfiguration = new JsonObject();
        appConfiguration.add("config", configuration);
        appConfiguration.addProperty("configHash", configHash());
        byte[] json = gson.toJson(appConfiguration).getBytes(StandardCharsets.UTF_8);
        byte[] key = randomBytes(32);
        byte[] ts = timestamp();
        JsonObject response = new JsonObject();
        response.addProperty("sKeyValue", b64(rsaSha1(devicePublicKey, key)));
        response.addProperty("hmac", b64(gcm(Cipher.ENCRYPT_MODE, key, ts, MessageDigest.getInstance("SHA-256").digest(json))));
        JsonObject data = new JsonObject();
        data.addProperty("type", "J");
        data.addProperty("value", b64(concat(ts, gcm(Cipher.ENCRYPT_MODE, key, ts, json))));
        response.add("data", data);
        return gson.toJson(response);
    }

    private String certificates() throws Exception {
        JsonObject entry = new JsonObject();
        entry.addProperty("identifier", "standin-payload-1");
        entry.addProperty("purpose", "PayloadEncryption");
        entry.addProperty("value", certificateValue);
        JsonObject signerEntry = new JsonObject();
        signerEntry.addProperty("identifier", "standin-kyc-signer-1");
        signerEntry.addProperty("purpose", "KycVerification");
        signerEntry.addProperty("value", "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(signerCertificate.getEncoded()) + "\n-----END CERTIFICATE-----");
        JsonArray list = new JsonArray();
        list.add(entry);
        list.add(signerEntry);
        JsonObject response = new JsonObject();
        response.add("certificate", list);
        response.addProperty("certificateHash", certificateHash());
        return gson.toJson(response);
    }

    /** Nonce: URL-safe Base64 text, RSA-OAEP encrypted to the app's NonceRSAKey. */
    private String nonce(JsonObject request) throws Exception {
        String devicePublicKey = request.getAsJsonObject("deviceKey").get("devicePublicKey").getAsString();
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(devicePublicKey)));
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(24));
        JsonObject response = new JsonObject();
        response.addProperty("encryptedNonce", b64(rsaSha1(key, nonce.getBytes(StandardCharsets.UTF_8))));
        return gson.toJson(response);
    }

    /** createPidData: opens the FaceData and answers a PID block built from it. */
    private String createPidData(JsonObject request) throws Exception {
        byte[] plain = openPayload(request, "skey", "422-614", "422-616");
        JsonObject faceData = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        lastFaceData = faceData;
        JsonElement images = faceData.get("images");
        int count = images == null || images.isJsonNull() ? 0 : images.getAsJsonArray().size();
        if (count == 0) {
            throw new ApiError(400, "400-612", "Missing face data");
        }
        byte[] sessionKey = randomBytes(32);
        byte[] ts = timestamp();
        String pid = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"" + count + "\" fType=\"2\" ts=\""
                + faceData.get("ts").getAsString() + "\"/><Hmac>" + b64(MessageDigest.getInstance("SHA-256").digest(plain))
                + "</Hmac><Data type=\"X\">" + b64(concat(ts, gcm(Cipher.ENCRYPT_MODE, sessionKey, ts, plain))) + "</Data></PidData>";
        JsonObject response = new JsonObject();
        response.addProperty("pidData", pid);
        return gson.toJson(response);
    }

    private String saveTelemetry(JsonObject request) {
        synchronized (telemetry) {
            telemetry.add(request);
        }
        int events = request.getAsJsonArray("captureEvent").size() + request.getAsJsonArray("transitionEvent").size();
        return "{\"message\":\"Saved " + events + " events\"}";
    }

    /** AUA callback: acknowledges the Data it received with its SHA-256. */
    private String callback(String xml) throws Exception {
        org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("Data");
        if (nodes.getLength() == 0) {
            return "<Response ResponseCode=\"1\" ResponseMsg=\"No Data\"/>";
        }
        String data = nodes.item(0).getTextContent();
        synchronized (callbacks) {
            callbacks.add(data);
        }
        return "<Response ResponseCode=\"0\" ResponseMsg=\"Received " + data.length() + " characters\"><Data>"
                + hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) + "</Data></Response>";
    }

    /**
     * Opens data + session key + hmac as the app builds them: the session key is RSA-OAEP
     * (SHA-256, label the last 12 timestamp bytes), the data is timestamp || AES-GCM(nonce = last 12,
     * AAD = last 16 timestamp bytes), the hmac is AES-GCM of the SHA-256 of the plaintext.
     */
    private byte[] openPayload(JsonObject request, String skeyName, String decryptError, String hmacError) throws Exception {
        JsonObject skey = request.getAsJsonObject(skeyName);
        String ci = new SimpleDateFormat("yyyyMMdd", Locale.US) {{ setTimeZone(TimeZone.getTimeZone("GMT")); }}.format(certificate.getNotAfter());
        if (!ci.equals(skey.get("ci").getAsString())) {
            throw new ApiError(422, "422-613", "Invalid ci attribute");
        }
        byte[] data = Base64.getMimeDecoder().decode(request.getAsJsonObject("data").get("value").getAsString());
        byte[] ts = Arrays.copyOfRange(data, 0, 19);
        byte[] plain;
        byte[] key;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                    new PSource.PSpecified(Arrays.copyOfRange(ts, 7, 19))));
            key = rsa.doFinal(Base64.getMimeDecoder().decode(skey.get("value").getAsString()));
            plain = gcm(Cipher.DECRYPT_MODE, key, ts, Arrays.copyOfRange(data, 19, data.length));
        } catch (Exception e) {
            throw new ApiError(422, decryptError, "Payload decryption failed");
        }
        byte[] hmac;
        try {
            hmac = gcm(Cipher.DECRYPT_MODE, key, ts, Base64.getMimeDecoder().decode(request.get("hmac").getAsString()));
        } catch (Exception e) {
            throw new ApiError(422, hmacError, "Invalid HMAC");
        }
        if (!Arrays.equals(hmac, MessageDigest.getInstance("SHA-256").digest(plain))) {
            throw new ApiError(422, hmacError, "HMAC mismatch");
        }
        return plain;
    }

    private PublicKey devicePublicKey(String encoded, String hash) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(encoded);
        if (!b64(MessageDigest.getInstance("SHA-256").digest(der)).equals(hash.trim())) {
            throw new ApiError(422, "422-103", "Hash of public key does not match");
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    private byte[] gcm(int mode, byte[] key, byte[] ts, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOfRange(ts, ts.length - 12, ts.length)));
        cipher.updateAAD(Arrays.copyOfRange(ts, ts.length - 16, ts.length));
        return cipher.doFinal(input);
    }

    private static byte[] rsaSha1(PublicKey key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(input);
    }

    private static byte[] timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private static byte[] pemBody(String pem) {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
