/*
 * Packs several unrelated callbacks into one function object, and its integer kind picks the body
 * that runs when it is invoked with one argument. The face-capture kinds pass a landmark string
 * back to a CoreActivity. The other kinds decrypt a nonce, fetch a token, clear telemetry or
 * disposables, report a failure, or choose where certificates come from. receiver and captured are
 * cast differently for each kind, so each kind must be built with the matching types or the cast
 * throws ClassCastException.
 */
package app.core.handlers

import android.graphics.Bitmap
import android.util.Base64
import app.journey.ApiCaller
import app.config.AppConfigManager
import appconfig.CertificateUpdater
import app.signing.CompatHelper
import app.config.ConfigManager
import app.config.ConfigMapper
import app.facematch.CallbackConsumer
import db.ErrorInfo
import telemetry.analytics.AnalyticsEventFactory
import app.network.ErrorMapper
import app.facecheck.IntegrityLambda
import app.capture.IndexedFunction
import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.network.endpoints.token.TokenDetails
import `in`.gov.valberio.network.models.nonce.NonceDecryptedResponse
import `in`.gov.valberio.network.models.nonce.NonceResponse
import `in`.gov.valberio.network.models.token.Token
import `in`.gov.valberio.utility.errors.GenericException
import app.integrity.TokenManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import app.util.TimeFormatter
import app.devicetoken.DeviceTokenRepository
import securestore.KeyAlias
import securestore.SecureKeyStore
import telemetry.TelemetryRepositoryImpl
import app.util.RequestIds

/**
 * Shared single-argument function object; [kind] selects which callback body runs,
 * using [receiver] and [captured] as its captured values.
 */
class CallbackLambda(val kind: Int, val receiver: Any?, val captured: Any?) :
    Lambda<Any?>(1),
    (Any?) -> Any? {

    /**
     * Kind 2 runs face detection on the first bitmap of the captured pair and passes the landmark
     * string on through an IntegrityLambda. Any other kind, which from invoke means kind 3, sends
     * face-match details with the landmarks parsed from the string.
     */
    fun onLandmark(value: String) {
        when (kind) {
            2 -> {
                val activity = receiver as CoreActivity
                val pair = captured as Pair<*, *>
                activity.detectFace(pair.first as Bitmap, IntegrityLambda(activity, pair, value, 1))
            }

            else -> {
                val activity = receiver as CoreActivity
                CoreActivity.sendFaceMatchDetails(
                    activity,
                    activity.capturedBitmap,
                    activity.firstImgLandMark,
                    captured as Bitmap,
                    CoreActivity.parseLandMark(value)
                )
            }
        }
    }

    /**
     * For kind 8, the token manager is released and the emitter only ever receives a
     * GenericException. Other errors are wrapped as InternalSNAPI1. Other kinds do nothing.
     */
    fun onError(error: Throwable) {
        when (kind) {
            8 -> {
                TimeFormatter.logError("PlayIntegrity Error - " + error.message)
                (receiver as TokenManager).release()
                val emitter = captured as ObservableEmitter<*>
                // tryOnError drops the error when the journey has already let go of the token.
                if (error is GenericException) {
                    emitter.tryOnError(error)
                } else {
                    emitter.tryOnError(GenericException(ErrorInfo.InternalSNAPI1))
                }
            }
        }
    }

    /**
     * Each branch casts input, receiver and captured to the types it expects. Branches 5 and 9
     * return the value they build, and every other branch returns Unit.
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            2 -> {
                onLandmark(input as String)
                return Unit
            }

            3 -> {
                onLandmark(input as String)
                return Unit
            }

            // The nonce and the two optional keys are all decrypted with the same private key. A
            // key that is missing from the response stays null in the emitted result and is not
            // decrypted.
            4 -> {
                val response = input as NonceResponse
                val repository = receiver as DeviceTokenRepository
                val key = SecureKeyStore.getPrivateKey(KeyAlias.NonceRSAKey)
                val nonce = repository.decrypt(response.encryptedNonce, key)
                val decryptionKey = response.encryptedDecryptionKey?.let { repository.decrypt(it, key) }
                val verificationKey = response.encryptedVerificationKey?.let { repository.decrypt(it, key) }
                // The decrypted nonce is Base64 text, so it is decoded once more and read as
                // UTF-8. Only the nonce is decoded this way; the keys are emitted as they were
                // decrypted.
                val bytes = Base64.decode(nonce, Base64.DEFAULT)
                val decoded = String(bytes, Charsets.UTF_8)
                (captured as ObservableEmitter<NonceDecryptedResponse>).onNext(
                    NonceDecryptedResponse(decoded, decryptionKey, verificationKey)
                )
                return Unit
            }

            // Builds the token request from the telemetry header and the incoming JWS, with the
            // last two fields empty. The fetchToken result is returned for the caller to chain,
            // and captured must be the String passed as its first argument.
            5 -> {
                val jws = input as String
                val telemetryRepository = receiver as TelemetryRepositoryImpl
                val details = TokenDetails(telemetryRepository.headerInfo, jws, "", "")
                return telemetryRepository.tokenRepository.fetchToken(captured as String, details)
            }

            // Telemetry is cleared before the emitter completes, so subscribers see completion
            // only after the clear.
            6 -> {
                (receiver as TelemetryRepositoryImpl).clearTelemetry()
                (captured as ObservableEmitter<*>).onComplete()
                return Unit
            }

            // Disposables are cleared first, so the follow-up starts without the ApiCaller's
            // earlier subscriptions.
            7 -> {
                (receiver as ApiCaller).disposables.clear()
                (captured as () -> Unit).invoke()
                return Unit
            }

            8 -> {
                onError(input as Throwable)
                return Unit
            }

            // Stores the token's config hash in the shared ObjectRef so the caller can read it. It
            // then returns an Observable of certificates: the cached ones when their hash equals
            // the token's, otherwise a new fetch.
            9 -> {
                val token = input as Token
                TimeFormatter.log("Initialising Step: 4/5")
                (receiver as Ref.ObjectRef<String?>).element = token.configHash
                val provider = (captured as ConfigManager).configLoader as AppConfigManager
                val certificateHash = token.certificateHash
                // Reuse the stored certificates while their hash still matches the token's.
                val observable: Observable<*> =
                    if (AppConfigManager.appCertificates.certificateHash == certificateHash) {
                        Observable.just(AppConfigManager.appCertificates)
                    } else {
                        val configManager = AppConfigManager.configRepository as ConfigManager
                        val txnId = AnalyticsEventFactory.transactionId
                        // The fetch uses a timestamped form of the analytics transaction id and
                        // maps the reply with the certificate mapper. Errors are mapped through
                        // ErrorMapper, and each emitted result is passed to CertificateUpdater
                        // afterwards.
                        configManager.certificateApi
                            .fetch(RequestIds.timestampedTxnId(txnId))
                            .map(IndexedFunction(ConfigMapper.CERTIFICATE, 14))
                            .onErrorResumeNext(ErrorMapper(txnId, configManager.connectivityProvider, CompatHelper(0)))
                            .doAfterNext(CallbackConsumer(CertificateUpdater, 6))
                    }
                return observable
            }

            else -> {
                // Unlisted kinds go to onError, which does nothing for them. The argument must
                // still be a Throwable.
                onError(input as Throwable)
                return Unit
            }
        }
    }
}
