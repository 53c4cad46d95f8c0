package app.token;

import text.StringUtils;

import text.Utf8Charsets;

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

import model.TransactionInfo;

import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;

import app.util.AppLogger;
import app.util.DateFormatter;
import app.util.BytesUtils;
import app.util.Base64Encoder;

import app.crypto.CertificateEncryptor;

import app.network.ErrorMapper;
import app.network.PayloadCertificateProvider;
import app.network.TokenServiceMode;
import app.network.TracingInterceptor;

import app.token2.TokenErrorMapper;
import app.token2.TokenRepositoryImpl;
import app.token2.TokenResponseHandler;
import app.token2.TokenSession;
import app.token2.ErrorEmitterAdapter;

import app.dallavan.DallaVanActions;

import securestore.KeyAlias;
import securestore.SecureKeyStore;

import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.AnalyticsStore;

import app.facematch.task.ExpireEventsAction;

import fetch.ResultHolder;

import guard.TaskRunnable;

import scheduling.ScheduledExecutor;
import scheduling.ScheduledRunnableTask;
import scheduling.ScheduleCancelable;

import tasks.ScheduledCallableTask;

import provider.ValueProvider;
import provider.ValueSource;

import config.EnvironmentConfig;

import eventstore.EventDatabase;

import sql.SqlStatement;

import clock.SystemClock2;

import transactions.TransactionStore;
import transactions.TransactionStoreApi;

import reactive.FunctionConsumer;

import completion.EmitterCompleteAction;

import connectivity.ConnectivityProvider;

/**
 * One class serves several callers; the constructor decides the mode and what owner, payload,
 * extra and v hold, so each method casts the fields to the types its own caller passed.
 */
public final class TokenTask implements TaskRunnable, ScheduleCancelable, ValueSource, ObservableOnSubscribe {
    // Selects which of the combined operations this instance performs.
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final long v;

    public TokenTask(ServiceContext owner, Iterable payload, EnvironmentConfig extra, long v) {
        this.mode = 0;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.v = v;
    }

    public TokenTask(Object owner, Object payload, long v, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.v = v;
        this.extra = extra;
    }

    /**
     * The argument order differs from the field order: startTime goes into v, tokenDetails into
     * payload and txnId into extra.
     */
    public TokenTask(TokenRepositoryImpl tokenRepositoryImpl, long startTime, TokenDetails tokenDetails, String txnId) {
        this.mode = 4;
        this.owner = tokenRepositoryImpl;
        this.v = startTime;
        this.payload = tokenDetails;
        this.extra = txnId;
    }

    @Override
    public final ScheduledFuture schedule(ResultHolder resultHolder) {
        ScheduledFuture scheduleRunTask;
        ScheduledFuture scheduleTask;
        // Mode 1 schedules payload as a Callable. Every other mode takes the Runnable path, so
        // there payload must be a Runnable and extra a TimeUnit.
        switch (this.mode) {
            case 1:
                ScheduledExecutor scheduledExecutor = (ScheduledExecutor) this.owner;
                Callable task = (Callable) this.payload;
                long delay = this.v;
                TimeUnit timeUnit = (TimeUnit) this.extra;
                scheduleTask = scheduledExecutor.baseExecutor.schedule(new ScheduledCallableTask(scheduledExecutor, task, resultHolder, 2), delay, timeUnit);
                return scheduleTask;
            default:
                ScheduledExecutor scheduledExecutor2 = (ScheduledExecutor) this.owner;
                Runnable task2 = (Runnable) this.payload;
                long delay2 = this.v;
                TimeUnit timeUnit2 = (TimeUnit) this.extra;
                scheduleRunTask = scheduledExecutor2.baseExecutor.schedule(new ScheduledRunnableTask(scheduledExecutor2, task2, resultHolder, 2), delay2, timeUnit2);
                return scheduleRunTask;
        }
    }

    /**
     * This method expects the first constructor's fields. With an empty id list the attempt update
     * is skipped, but expiry still runs.
     */
    @Override
    public final Object incrementAttempts() {
        ServiceContext serviceContext = (ServiceContext) this.owner;
        Iterable iterable = (Iterable) this.payload;
        EnvironmentConfig environmentConfig = (EnvironmentConfig) this.extra;
        EventDatabase eventDatabase = (EventDatabase) serviceContext.eventStore;
        if (iterable.iterator().hasNext()) {
            String idList = EventDatabase.joinIds(iterable);
            eventDatabase.runInTransaction(new SqlStatement(eventDatabase, "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + idList, "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", 6));
        }
        // v is an offset added to the clock, for example now 1000 plus v 500 gives 1500.
        long nextTime = ((SystemClock2) serviceContext.clock).now() + this.v;
        eventDatabase.runInTransaction(new ExpireEventsAction(nextTime, environmentConfig));
        return null;
    }

    @Override
    public final void saveTransaction(ValueProvider valueProvider) {
        String id = (String) this.owner;
        String type = (String) this.payload;
        long time = this.v;
        TransactionInfo transactionInfo = (TransactionInfo) this.extra;
        TransactionStoreApi transactionStore = (TransactionStoreApi) valueProvider.get();
        ((TransactionStore) transactionStore).save(id, type, time, transactionInfo);
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        TokenRepositoryImpl tokenRepositoryImpl = (TokenRepositoryImpl) this.owner;
        TokenDetails tokenDetails = (TokenDetails) this.payload;
        String txnId = (String) this.extra;
        Token cachedToken = tokenRepositoryImpl.getCachedToken();
        long startTime = this.v;
        SecureKeyStore secureKeyStore = tokenRepositoryImpl.keyStore;
        if (cachedToken != null) {
            // Expiry of the token kind used by the current RD service operation
            Long expiresAtMs;
            // Operations 0 and 5 both check the capture token's expiry. Adding a new operation
            // constant without a case here throws instead of silently reusing the cache.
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
            // The cached token is reused only if its expiry is known, still in the future, and the
            // secret key still exists. A null expiry or a missing key always leads to a new
            // request.
            if (expiresAtMs != null && expiresAtMs > System.currentTimeMillis() && secureKeyStore.hasSecretKey()) {
                long elapsed = System.currentTimeMillis() - startTime;
                TransitionEventData transitionEventData = AnalyticsEventFactory.createTransitionEvent(tokenRepositoryImpl.sequencer, "TokenCache", AnalyticsEventFactory.lastTransition, startTime, elapsed, Boolean.TRUE, 12);
                ((AnalyticsStore) tokenRepositoryImpl.deviceInfo).recordTransition(transitionEventData);
                // This is set after recording, so the event above still names the previous
                // transition.
                AnalyticsEventFactory.lastTransition = "TokenCache";
                emitter.onNext(cachedToken);
                emitter.onComplete();
                // Returning here skips the network request entirely.
                return;
            }
        }
        if (!secureKeyStore.hasSecretKey()) {
            try {
                KeyAlias keyAlias = KeyAlias.TokenRSAKey;
                SecureKeyStore.createRSAKey(keyAlias);
                byte[] encoded = SecureKeyStore.getPublicKey(keyAlias).getEncoded();
                // Flag 0 is Base64.DEFAULT, which wraps lines, so the newlines are removed before
                // the key is placed in the request.
                String encodedKey = Base64.encodeToString(encoded, 0);
                String keyHash = encoded != null ? SecureKeyStore.hash(encoded) : null;
                Objects.requireNonNull(encodedKey);
                tokenDetails.setEncodedPublicKey(StringUtils.replace(encodedKey, "\n", ""));
                if (keyHash != null) {
                    tokenDetails.setHashOfPublicKey(StringUtils.replace(keyHash, "\n", ""));
                }
                tokenDetails.setIntentName(StringUtils.trim(StringUtils.concat("in.gov.valberio.dallavan.face.", DallaVanActions.actionName)).toString());
            } catch (Exception e) {
                AppLogger.log("Token Api Error - InternalTokenAPIRequestFail");
                ErrorCode errorCode = ErrorInfo.InternalTokenAPIRequestFail;
                emitter.tryOnError(new GenericException(errorCode));
            }
        }
        TokenSession tokenSession = tokenRepositoryImpl.session;
        PayloadCertificateProvider encryptionCertificateProvider = tokenRepositoryImpl.tokenValidator;
        X509Certificate payloadCertificate = encryptionCertificateProvider.getPayloadCertificate();
        Objects.requireNonNull(payloadCertificate);
        // The encrypter, session key and timestamp are stored on the session first because the
        // data, the key block and the HMAC below must all use the same three values.
        tokenSession.encrypter = new CertificateEncryptor(payloadCertificate);
        byte[] generatedKey = CertificateEncryptor.generateAesKey();
        Objects.requireNonNull(generatedKey);
        tokenSession.sessionKey = generatedKey;
        String timeStamp = DateFormatter.format(new Date());
        tokenSession.timeStamp = timeStamp;
        String jws = tokenDetails.getJws();
        String encodedPublicKey = tokenDetails.getEncodedPublicKey();
        String hashOfPublicKey = tokenDetails.getHashOfPublicKey();
        String intentName = tokenDetails.getIntentName();
        tokenSession.tokenData = new TokenData(timeStamp, jws, encodedPublicKey, hashOfPublicKey, intentName);
        byte[] sessionKey = tokenSession.sessionKey;
        String tokenJson = new Gson().toJson(tokenSession.tokenData);
        Charset charset = Utf8Charsets.UTF_8;
        byte[] bytes = tokenJson.getBytes(charset);
        String payloadTimeStamp = tokenSession.timeStamp;
        Data data = new Data("J", Base64Encoder.encode(CertificateEncryptor.concatEncrypted(payloadTimeStamp, sessionKey, bytes)));
        CertificateEncryptor certificateEncryptor = tokenSession.encrypter;
        // The certificate expiry goes out as yyyyMMdd in GMT. Locale.US keeps the digits ASCII,
        // and GMT means the day never shifts with the device time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String certificateExpiry = simpleDateFormat.format(certificateEncryptor.notAfter);
        CertificateEncryptor certificateEncryptor2 = tokenSession.encrypter;
        byte[] sessionKey2 = tokenSession.sessionKey;
        String keyTimeStamp = tokenSession.timeStamp;
        byte[] encryptedSessionKey = certificateEncryptor2.rsaOaepEncrypt(keyTimeStamp, sessionKey2);
        // If the session key cannot be encrypted, the Skey carries a null value.
        String encodedSessionKey = encryptedSessionKey != null ? Base64Encoder.encode(encryptedSessionKey) : null;
        Skey skey = new Skey(certificateExpiry, encodedSessionKey);
        String tokenJson2 = new Gson().toJson(tokenSession.tokenData);
        byte[] bytes2 = tokenJson2.getBytes(charset);
        // The HMAC field is the SHA-256 of the same token JSON as the data block, encrypted with
        // the same session key and timestamp.
        byte[] digest = CertificateEncryptor.sha256(bytes2);
        Objects.requireNonNull(digest);
        byte[] sessionKey3 = tokenSession.sessionKey;
        String hmacTimeStamp = tokenSession.timeStamp;
        String encodedHmac = Base64Encoder.encode((byte[]) CertificateEncryptor.gcmEncrypt(hmacTimeStamp, sessionKey3, digest).value);
        HeaderInfo headerInfo = tokenDetails.getHeaderInfo();
        TokenRequest tokenRequest = new TokenRequest(headerInfo, skey, encodedHmac, data, false, 16, null);
        TokenServiceMode previousMode = TracingInterceptor.processingMode;
        // processingMode is a static field, so this setting is shared by every caller that reads
        // it.
        TracingInterceptor.processingMode = TokenServiceMode.TOKEN;
        String apiPath = BytesUtils.toApiPath(txnId);
        Observable response = tokenRepositoryImpl.api.requestToken(apiPath, tokenRequest);
        TokenErrorMapper tokenErrorMapper = new TokenErrorMapper();
        ConnectivityProvider connectivityProvider = tokenRepositoryImpl.encryptor;
        // Network failures are mapped to app errors before they reach the emitter.
        Observable observableOnErrorResumeNext = response.onErrorResumeNext(new ErrorMapper(txnId, connectivityProvider, tokenErrorMapper));
        TokenResponseHandler tokenResponseHandler = new TokenResponseHandler(tokenRepositoryImpl, startTime, emitter);
        FunctionConsumer onNextConsumer = new FunctionConsumer(tokenResponseHandler, 15);
        ErrorEmitterAdapter errorEmitterAdapter = new ErrorEmitterAdapter(1, emitter, ObservableEmitter.class, "onError", "onError(Ljava/lang/Throwable;)V", 0);
        // blockingSubscribe holds the calling thread until the token call ends, so this subscribe
        // must run off the main thread. Values, errors and completion are all forwarded to this
        // emitter.
        observableOnErrorResumeNext.blockingSubscribe(onNextConsumer, new FunctionConsumer(errorEmitterAdapter, 16), new EmitterCompleteAction(emitter, 1));
    }
}
