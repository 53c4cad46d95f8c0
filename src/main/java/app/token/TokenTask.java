/*
 * Supplies a token to an RxJava emitter in one of two ways. It reuses the cached token when that
 * token's expiry for the current operation is still ahead and the key store holds a secret key.
 * Otherwise it builds an encrypted token request and waits for the server's reply. A fresh request
 * first makes sure a key pair exists, writing the encoded public key, its hash and the intent name
 * into tokenDetails. It then stores the encrypter, session key, timestamp and token data in the
 * repository's shared TokenSession, encrypts the body under that session key and forwards the
 * response to the emitter.
 */
package app.token;

import android.util.Base64;

import com.google.gson.Gson;

import db.ErrorInfo;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;
import in.gov.valberio.network.endpoints.token.TokenData;
import in.gov.valberio.network.endpoints.token.TokenDetails;
import in.gov.valberio.network.models.HeaderInfo;
import in.gov.valberio.network.models.createPid.Data;
import in.gov.valberio.network.models.createPid.Skey;
import in.gov.valberio.network.models.token.Token;
import in.gov.valberio.network.models.token.TokenRequest;
import in.gov.valberio.utility.errors.GenericException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import kotlin.NoWhenBranchMatchedException;

import app.util.TimeFormatter;
import app.util.DateFormatter;
import app.util.RequestIds;
import app.util.Base64Encoder;

import app.crypto.CertificateEncryptor;

import app.network.ErrorMapper;
import app.network.TokenServiceMode;
import app.network.TracingInterceptor;

import app.dallavan.DallaVanActions;

import securestore.KeyAlias;
import securestore.SecureKeyStore;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.AnalyticsStore;

import app.facematch.CallbackConsumer;

import completion.EmitterCompleteAction;

import app.core.ConnectivityProvider;

/**
 * The token fetch of TokenRepositoryImpl.fetchToken: hands back the cached token or asks the
 * server for a new one.
 */
public final class TokenTask implements ObservableOnSubscribe {
    /**
     * Source of the cached token, key store, session, analytics logger, API and connectivity
     * provider that subscribe uses.
     */
    public final TokenRepositoryImpl tokenRepositoryImpl;
    public final TokenDetails tokenDetails;
    public final String txnId;
    /**
     * Used as the start of the analytics transition and handed to the response handler, so elapsed
     * times are measured from when the fetch began.
     */
    public final long startTime;

    /**
     * The argument order differs from the field order: startTime comes before tokenDetails and
     * txnId.
     */
    public TokenTask(TokenRepositoryImpl tokenRepositoryImpl, long startTime, TokenDetails tokenDetails, String txnId) {
        this.tokenRepositoryImpl = tokenRepositoryImpl;
        this.startTime = startTime;
        this.tokenDetails = tokenDetails;
        this.txnId = txnId;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        // A cached token is reused only when it is non-null and the expiry and key checks below
        // pass; every other case falls through to a server request.
        Token cachedToken = tokenRepositoryImpl.getToken();
        SecureKeyStore secureKeyStore = tokenRepositoryImpl.keyStore;
        if (cachedToken != null) {
            // Expiry of the token kind used by the current RD service operation
            Long expiresAtMs;
            // Cases 0 and 5 both read the capture expiry, and an ordinal outside 0 to 5 throws
            // NoWhenBranchMatchedException out of subscribe.
            switch (DallaVanActions.operation.ordinal()) {
                case 0:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getCaptureTokenExpiresAtMs();
                    break;
                case 1:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getLocalFaceMatchTokenExpiresAtMs();
                    break;
                case 2:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getCheckLightingTokenExpiresAtMs();
                    break;
                case 3:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getCheckDeviceTokenExpiresAtMs();
                    break;
                case 4:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getDeviceInfoTokenExpiryTime();
                    break;
                case 5:
                    expiresAtMs = cachedToken.getTokenExpiryTime().getCaptureTokenExpiresAtMs();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // Example: with the clock at 1000 ms, an expiry of 61000 reuses the token, while 900
            // or null sends a new request. The key check stops an unexpired token from being
            // reused when the key store holds no secret key.
            if (expiresAtMs != null && expiresAtMs > System.currentTimeMillis() && secureKeyStore.hasSecretKey()) {
                long elapsed = System.currentTimeMillis() - startTime;
                // elapsed is the time since startTime; the event is built from the previous
                // lastStateName, which is then set to TokenCache for the next event.
                TransitionEventData transitionEventData = AnalyticsEventFactory.createTransitionEvent(tokenRepositoryImpl.eventFactory, "TokenCache", AnalyticsEventFactory.lastStateName, startTime, elapsed, Boolean.TRUE, 12);
                ((AnalyticsStore) tokenRepositoryImpl.analyticsLogger).recordTransition(transitionEventData);
                AnalyticsEventFactory.lastStateName = "TokenCache";
                // onComplete right after onNext ends the stream, and the return skips the network
                // request.
                emitter.onNext(cachedToken);
                emitter.onComplete();
                return;
            }
        }
        // Key setup runs only when no secret key exists; otherwise the public key, hash and intent
        // name already held in tokenDetails go into the request unchanged.
        if (!secureKeyStore.hasSecretKey()) {
            try {
                KeyAlias keyAlias = KeyAlias.TokenRSAKey;
                SecureKeyStore.generateKeyPair(keyAlias);
                byte[] encoded = SecureKeyStore.getPublicKey(keyAlias).getEncoded();
                // Base64.DEFAULT wraps lines, so the newlines are removed before the key is placed
                // in the request.
                String encodedKey = Base64.encodeToString(encoded, Base64.DEFAULT);
                // The hash is written only when one was computed; with no hash, tokenDetails keeps
                // its earlier value.
                String keyHash = encoded != null ? SecureKeyStore.sha256Base64(encoded) : null;
                Objects.requireNonNull(encodedKey);
                tokenDetails.setEncodedPublicKey(encodedKey.replace("\n", ""));
                if (keyHash != null) {
                    tokenDetails.setHashOfPublicKey(keyHash.replace("\n", ""));
                }
                tokenDetails.setIntentName(("in.gov.valberio.dallavan.face." + DallaVanActions.actionName).trim());
            } catch (Exception e) {
                TimeFormatter.log("Token Api Error - InternalTokenAPIRequestFail");
                // Any failure while generating or encoding the key ends the fetch with
                // InternalTokenAPIRequestFail; tryOnError does not deliver the error if the
                // emitter is already disposed.
                emitter.tryOnError(new GenericException(ErrorInfo.InternalTokenAPIRequestFail));
                return;
            }
        }
        // The encrypter, session key, timestamp and token data are written into the shared
        // session, overwriting the values from any earlier fetch.
        TokenSession tokenSession = tokenRepositoryImpl.session;
        X509Certificate payloadCertificate = tokenRepositoryImpl.payloadCertificateProvider.getPayloadCertificate();
        // A null certificate or generated key throws NullPointerException from subscribe.
        Objects.requireNonNull(payloadCertificate);
        tokenSession.encrypter = new CertificateEncryptor(payloadCertificate);
        byte[] generatedKey = CertificateEncryptor.generateAesKey();
        Objects.requireNonNull(generatedKey);
        tokenSession.sessionKey = generatedKey;
        // One timestamp goes into the token data and, through the session, into each encryption
        // step below, so every part of the request uses the same value.
        String timeStamp = DateFormatter.format(new Date());
        tokenSession.timeStamp = timeStamp;
        String jws = tokenDetails.getJws();
        String encodedPublicKey = tokenDetails.getEncodedPublicKey();
        String hashOfPublicKey = tokenDetails.getHashOfPublicKey();
        String intentName = tokenDetails.getIntentName();
        tokenSession.tokenData = new TokenData(timeStamp, jws, encodedPublicKey, hashOfPublicKey, intentName);
        byte[] sessionKey = tokenSession.sessionKey;
        // The token data is serialized to JSON, encoded as UTF-8, encrypted under the session key
        // with the timestamp, then Base64-encoded into the request Data.
        String tokenJson = new Gson().toJson(tokenSession.tokenData);
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = tokenJson.getBytes(charset);
        String payloadTimeStamp = tokenSession.timeStamp;
        Data data = new Data("J", Base64Encoder.encode(CertificateEncryptor.concatEncrypted(payloadTimeStamp, sessionKey, bytes)));
        CertificateEncryptor certificateEncryptor = tokenSession.encrypter;
        // The expiry is the encrypter's notAfter written as yyyyMMdd in GMT; Locale.US keeps the
        // digit form the same whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String certificateExpiry = simpleDateFormat.format(certificateEncryptor.notAfter);
        // The session key is encrypted by the certificate encrypter's rsaOaepEncrypt; if that
        // returns null, the Skey carries a null key.
        byte[] encryptedSessionKey = tokenSession.encrypter.rsaOaepEncrypt(tokenSession.timeStamp, tokenSession.sessionKey);
        String encodedSessionKey = encryptedSessionKey != null ? Base64Encoder.encode(encryptedSessionKey) : null;
        Skey skey = new Skey(certificateExpiry, encodedSessionKey);
        // The token data is serialized again for the digest; its SHA-256 is passed through
        // gcmEncrypt under the session key, and only the second part of the returned pair becomes
        // the encoded HMAC field.
        byte[] digest = CertificateEncryptor.sha256(new Gson().toJson(tokenSession.tokenData).getBytes(charset));
        Objects.requireNonNull(digest);
        String encodedHmac = Base64Encoder.encode((byte[]) CertificateEncryptor.gcmEncrypt(tokenSession.timeStamp, tokenSession.sessionKey, digest).getSecond());
        HeaderInfo headerInfo = tokenDetails.getHeaderInfo();
        TokenRequest tokenRequest = new TokenRequest(headerInfo, skey, encodedHmac, data, true);
        // processingMode is a static field set to TOKEN just before the request is made, so it
        // stays TOKEN for this call and afterwards until something changes it.
        TracingInterceptor.processingMode = TokenServiceMode.TOKEN;
        String requestId = RequestIds.timestampedTxnId(txnId);
        Observable response = tokenRepositoryImpl.api.requestToken(requestId, tokenRequest);
        TokenErrorMapper tokenErrorMapper = new TokenErrorMapper();
        ConnectivityProvider connectivityProvider = tokenRepositoryImpl.connectivityProvider;
        // Errors from the API call go to ErrorMapper, together with the transaction id, the
        // connectivity provider and a TokenErrorMapper, and its result replaces the failed stream.
        Observable observableOnErrorResumeNext = response.onErrorResumeNext(new ErrorMapper(txnId, connectivityProvider, tokenErrorMapper));
        TokenResponseHandler tokenResponseHandler = new TokenResponseHandler(tokenRepositoryImpl, startTime, emitter);
        CallbackConsumer onNextConsumer = new CallbackConsumer(tokenResponseHandler, 15);
        ErrorEmitterAdapter errorEmitterAdapter = new ErrorEmitterAdapter(emitter);
        // blockingSubscribe waits on the calling thread until the request ends. Values go to
        // TokenResponseHandler, errors go to the emitter through ErrorEmitterAdapter, and
        // completion goes to EmitterCompleteAction.
        observableOnErrorResumeNext.blockingSubscribe(onNextConsumer, new CallbackConsumer(errorEmitterAdapter, 16), new EmitterCompleteAction(emitter, 1));
    }
}
