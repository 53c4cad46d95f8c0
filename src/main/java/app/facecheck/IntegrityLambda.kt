/*
 * Routes several unrelated callbacks through one function object: the constructor slots first,
 * second and third hold call-site context, and kind selects the branch that runs on each
 * invocation. Kind 0 launches detection-result handling on the main dispatcher. Kind 2 chains a
 * landmark check of the second document, kind 3 decides whether an update popup is due, kind 4
 * builds the telemetry upload observable, and kind 6 saves a success flag before passing on config
 * and certificates. Kinds 1 and 5 both go to handleResult, which either sends face-match landmarks
 * or decrypts and verifies an integrity token, then updates the encrypted retry state and resolves
 * an emitter.
 */
package app.facecheck

import android.graphics.Bitmap
import android.util.Base64
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.UpdateAvailability
import facematch.AndFlagCallback
import facematch.FaceMatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.google.gson.Gson
import com.valberio.facedetection.utils.GraphicOverlay
import db.ErrorInfo
import prefs.PrefsClient
import prefs.PrefsMode
import ui.permissions.UpdateDialogBuilder
import telemetry.analytics.AnalyticsEventFactory
import telemetry.analytics.AnalyticsStore
import org.jose4j.jwe.JsonWebEncryption
import app.network.ErrorMapper
import org.jose4j.jws.JsonWebSignature
import `in`.gov.valberio.core.CoreActivity
import `in`.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData
import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import `in`.gov.valberio.network.models.config.internal.Security
import `in`.gov.valberio.network.models.jwsPlayload.PlayIntegrityVerdict
import `in`.gov.valberio.network.models.telemetry.TelemetryRequest
import `in`.gov.valberio.network.models.token.Token
import `in`.gov.valberio.utility.errors.GenericException
import `in`.gov.valberio.utility.utils.CustomBuildConfig
import io.reactivex.ObservableEmitter
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.spec.SecretKeySpec
import detection.BooleanPair
import org.jose4j.jwx.JsonWebStructure
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import telemetry.TelemetryErrorMapper
import telemetry.TelemetryRepositoryImpl
import app.integrity.TokenManager
import app.defaults.PlayIntegrityChecker
import app.config.ConfigManager
import app.util.EncryptedPrefs
import app.util.CoroutineLauncher
import app.util.RequestIds
import app.util.TimeFormatter

// One lambda class shared by several call sites; [kind] picks the behaviour.
class IntegrityLambda(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Interprets result by kind. Kind 1 treats it as the user's landmark JSON, and any other kind
     * treats it as a compact JWE token. The integrity branch finishes by calling onNext or onError
     * on the emitter held in third.
     */
    @Suppress("UNCHECKED_CAST")
    fun handleResult(result: String?) {
        when (kind) {
            // Kind 1: first is the activity, second pairs the user selfie bitmap with the document
            // bitmap, and third is the document's landmark JSON. result must be non-null or the !!
            // throws.
            1 -> {
                val userLandmarkJson = result!!
                val coreActivity = first as CoreActivity
                val documents = second as Pair<*, *>
                val userSelfieBm = documents.first as Bitmap
                val uidLandmarkJson = third as String
                // Both landmark strings are parsed the same way, so the match call receives each
                // bitmap beside its own parsed landmarks.
                val userImageLandmark = CoreActivity.parseLandMark(userLandmarkJson)
                val uidSelfieBm = documents.second as Bitmap
                val uidImageLandmark = CoreActivity.parseLandMark(uidLandmarkJson)
                CoreActivity.sendFaceMatchDetails(
                    coreActivity,
                    userSelfieBm,
                    userImageLandmark,
                    uidSelfieBm,
                    uidImageLandmark
                )
            }
            else -> {
                // Any other kind: first is the token manager, second the Security config, and
                // third the emitter waiting for the verified token.
                val tokenManager = first as TokenManager
                val decryptionKey = tokenManager.nonceResponse.decryptionKey
                val client = tokenManager.client
                // Decryption needs the AES key and verification needs the EC public key, so both
                // must be present before the token is touched.
                if (decryptionKey != null && tokenManager.nonceResponse.verificationKey != null) {
                    val jwe = result!!
                    val decryptionKeyText = tokenManager.nonceResponse.decryptionKey
                    val verificationKeyText = tokenManager.nonceResponse.verificationKey

                    // Stays false unless decryption, the signature check, parsing and the verdict
                    // check all succeed. Any exception on the way leaves it false, which leads to
                    // the failure counter below.
                    var verified = false
                    try {
                        //JWS decryption
                        val secretKey: SecretKeySpec? = if (decryptionKeyText != null) {
                            // The key text is Base64, and the decoded bytes become a raw AES key;
                            // for example, 32 decoded bytes give an AES-256 key.
                            val keyBytes = Base64.decode(decryptionKeyText, Base64.DEFAULT)
                            SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
                        } else null
                        val jwsDecoded: String? = try {
                            // If the string is not a JWE, parsing or the cast throws. The inner
                            // catch turns that into a null plaintext instead of aborting the outer
                            // flow.
                            val jweObject = JsonWebStructure.fromCompactSerialization(jwe) as JsonWebEncryption
                            if (secretKey != null) {
                                val oldKey = jweObject.key
                                if (oldKey != null) secretKey.equals(oldKey)
                            }
                            // The key must be set before plaintextString is read, because jose4j
                            // decrypts lazily with whatever key is set at that moment.
                            jweObject.key = secretKey
                            jweObject.plaintextString
                        } catch (e: Exception) {
                            TimeFormatter.logError("JWS decryption failed with exception: " + e.localizedMessage)
                            null
                        }
                        if (jwsDecoded != null) {
                            //JWS Verification
                            val publicKey: PublicKey? = if (verificationKeyText != null) {
                                val keyBytes = Base64.decode(verificationKeyText, Base64.DEFAULT)
                                // The verification key is an X.509-encoded elliptic-curve public
                                // key, built from the decoded Base64 bytes.
                                KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(keyBytes))
                            } else null
                            val jwsEncoded: String? = try {
                                // The decrypted plaintext is itself a compact JWS, so the token is
                                // signed and then encrypted.
                                val jwsObject = JsonWebStructure.fromCompactSerialization(jwsDecoded) as JsonWebSignature
                                // a changed key invalidates any earlier verification
                                jwsObject.key = publicKey
                                // jose4j's payload getter checks the signature against the set key
                                // and throws on mismatch, so a non-null payload means the
                                // signature verified.
                                jwsObject.payload
                            } catch (e: Exception) {
                                TimeFormatter.logError("JWS verification failed with exception: " + e.localizedMessage)
                                null
                            }
                            if (jwsEncoded != null) {
                                //Payload
                                val verdict: PlayIntegrityVerdict? = Gson().fromJson(
                                    jwsEncoded, PlayIntegrityVerdict::class.java
                                )
                                // A payload that Gson maps to null, or a verdict that
                                // PlayIntegrityChecker rejects, leaves verified false.
                                verified = verdict != null && PlayIntegrityChecker.verify(verdict)
                            }
                        }
                    } catch (e: Exception) {
                        TimeFormatter.logError("Play Integrity process failed with exception: " + e.localizedMessage)
                    }

                    if (verified) {
                        // Duration is measured from the start time the token manager saved; for
                        // example, a start of 1000 ms and a now of 1450 ms record a 450 ms
                        // transition.
                        val currentTimeMillis = System.currentTimeMillis()
                        val startTime = tokenManager.playIntegrityStartTime
                        val data: TransitionEventData = AnalyticsEventFactory.createTransitionEvent(
                            tokenManager.analyticsSession,
                            "PlayIntegrityApi",
                            AnalyticsEventFactory.lastStateName,
                            startTime,
                            currentTimeMillis - startTime,
                            true,
                            12
                        )
                        tokenManager.analyticsStore.recordTransition(data)
                        // Set after recording, so the next transition names this step as its
                        // predecessor.
                        AnalyticsEventFactory.lastStateName = "PlayIntegrityApi"
                        val store = client as PrefsClient
                        // A pass clears both the consecutive-failure counter and any lockout
                        // deadline.
                        store.putString(
                            "play_integrity_failed_counter",
                            "0",
                            PrefsMode.CIPHER
                        )
                        store.putString(
                            "app_time_out_till",
                            null,
                            PrefsMode.CIPHER
                        )
                        // The token is stored with the configured expiry before it is emitted to
                        // the subscriber.
                        TokenManager.storeToken(tokenManager, jwe, (second as Security).safetynetTokenExpiresIn)
                        (third as ObservableEmitter<String>).onNext(jwe)
                        return
                    }

                    TimeFormatter.logError("PlayIntegrity Error - Device Integrity Not Good")
                    TokenManager.reportIntegrityFailure(tokenManager)
                    val security = second as Security
                    val maxRetryAttempt = security.maxSafetyNetRetryAttempts
                    val timeOut = security.appTimeOutPeriodInHours
                    val store = client as PrefsClient
                    // The counter is stored as a string and read with default "0", then
                    // incremented, so a first failure gives 1. A non-numeric stored value throws
                    // from toInt.
                    val counter =
                        store.getPreferences(PrefsMode.CIPHER).getString(
                            "play_integrity_failed_counter", "0"
                        )?.toInt()?.plus(1)
                    if (counter != null) {
                        // Reaching the limit resets the counter and sets a lockout deadline. For
                        // example, with a limit of 3, the third consecutive failure sets the
                        // deadline to now + appTimeOutPeriodInHours × 3,600,000 ms, which is now +
                        // 7,200,000 ms for 2 hours.
                        if (counter >= maxRetryAttempt) {
                            store.putString(
                                "play_integrity_failed_counter",
                                "0",
                                PrefsMode.CIPHER
                            )
                            store.putString(
                                "app_time_out_till", (System.currentTimeMillis() + timeOut * 3600000).toString(),
                                PrefsMode.CIPHER
                            )
                        } else {
                            // Below the limit, only the incremented count is saved, and no lockout
                            // is set.
                            store.putString(
                                "play_integrity_failed_counter",
                                counter.toString(),
                                PrefsMode.CIPHER
                            )
                        }
                    }
                    (third as ObservableEmitter<String>).onError(GenericException(ErrorInfo.ForceReInstallApp))
                    return
                }

                // no keys to check the token with: it cannot be verified, so the integrity step fails
                TimeFormatter.logError("PlayIntegrity Error - no keys to verify the token")
                // Reported the same way as a failed verdict, but the retry counter and lockout
                // time are left unchanged.
                TokenManager.reportIntegrityFailure(tokenManager)
                (third as ObservableEmitter<String>).onError(GenericException(ErrorInfo.InternalSNAPI1))
            }
        }
    }

    /**
     * Returns Unit for every kind except 4, which returns the telemetry observable for the caller
     * to subscribe to or chain.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0: value is the detector output. A new main-dispatcher scope launches
                // DetectionResultHandler with the overlay, the processor, that output and the
                // frame bitmap, which may be null.
                val scope = CoroutineScope(Dispatchers.Main)
                val overlay = first as GraphicOverlay
                val processor = second as VisionProcessorBase
                val bitmap = third as Bitmap?
                CoroutineLauncher.launch(scope, null, 0, DetectionResultHandler(overlay, processor, value, bitmap, null), 3)
            }

            1 -> {
                handleResult(value as String?)
            }

            2 -> {
                // Kind 2: value is the face flag from the first document. Landmarks are then
                // detected on the second bitmap, and AndFlagCallback receives both that flag and
                // the callback.
                val firstHasFace = value as Boolean
                val faceMatcher = first as FaceMatcher
                val documents = second as Pair<*, *>
                val secondDocument = documents.second as Bitmap
                val callback = third as (Boolean) -> Unit
                faceMatcher.detectLandmarks(secondDocument, AndFlagCallback(callback, firstHasFace))
            }

            3 -> {
                val appUpdateInfo = value as AppUpdateInfo
                val availableVersionCode = appUpdateInfo.availableVersionCode()
                val updateDialog = first as UpdateDialogBuilder

                // The last version code shown in the popup defaults to the installed build's code,
                // so before any popup has been shown, an update must be newer than the running
                // build.
                val shownVersionCode = EncryptedPrefs.getEncryptedInt(
                    updateDialog.preferenceHandler,
                    "version_code_shown_for_popup",
                    (second as CustomBuildConfig).appVersionCode
                )

                // The comparison is strictly greater, so a version already shown does not trigger
                // the popup again; for example, shown 41 and available 42 shows it, while
                // available 41 does not.
                val isNewerVersion = availableVersionCode > shownVersionCode

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && isNewerVersion) {
                    // The available version is recorded before the callback runs, so the popup is
                    // offered once per version.
                    EncryptedPrefs.putEncryptedInt(
                        updateDialog.preferenceHandler,
                        "version_code_shown_for_popup",
                        availableVersionCode
                    )
                    (third as (Any?) -> Any?).invoke(true)
                } else {
                    (third as (Any?) -> Any?).invoke(false)
                }
            }

            4 -> {
                value as Token
                val repository = first as TelemetryRepositoryImpl
                val url = second as String
                val telemetryRequest = third as TelemetryRequest

                val preferences = repository.preferenceHandler as PrefsClient
                // Both flags are written before the request is built, so they are set even if the
                // upload later fails.
                preferences.putBoolean("telemetry_api_is_called", true)
                preferences.putBoolean("is_Data_Reset", false)
                // The request uses a timestamped transaction URL built from url, while ErrorMapper
                // receives the plain url.
                val fullUrl = RequestIds.timestampedTxnId(url)
                val observable = repository.telemetryAPI.saveTelemetry(fullUrl, telemetryRequest)
                val telemetryErrorMapper = TelemetryErrorMapper()
                // Upload errors are replaced by the stream ErrorMapper resumes with, using the
                // connectivity provider and the telemetry error mapper.
                return observable.onErrorResumeNext(
                    ErrorMapper(url, repository.connectivityProvider, telemetryErrorMapper)
                )
            }

            5 -> {
                handleResult(value as String?)
            }

            6 -> {
                val configuration = value as AppConfiguration?
                EncryptedPrefs.putEncryptedString((first as ConfigManager).sharedPrefHandler, "success_flag_from_two_api", "true")
                val configCallback = second as (Any?, Any?) -> Unit
                // Kind 6: configuration must be non-null. The certificates are read from the
                // shared ObjectRef at call time, so a value assigned after this lambda was built
                // is still seen.
                configCallback.invoke(configuration!!, (third as Ref.ObjectRef<*>).element as AppCertificates)
            }
        }

        return Unit
    }
}
