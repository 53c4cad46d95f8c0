/*
 * Dispatches on kind to run one of several RxJava sources, casting first and second to the types
 * that branch expects. As a Completable source it compares two face crops by the dot product of
 * their embeddings. As an Observable source it can decrypt and verify a config response (12),
 * build an encrypted capture request (13), fetch a nonce (14), return a cached or freshly fetched
 * integrity token (15), request a Play Integrity token (16), or run device prerequisite checks
 * (any other kind). Kind 15 builds a nested kind 14 task and chains its output, and as a failure
 * listener the task clears a GraphicOverlay.
 */
package app.facematch.task

import telemetry.analytics.AnalyticsEventFactory
import android.app.ActivityManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.gson.Gson
import com.valberio.facedetection.utils.GraphicOverlay
import api.KeyRepository
import prerequisite.PreRequisiteHandler
import devicecheckapi.DeviceCheckClient
import emittercallbacks.EmitterSuccessCallback
import app.crypto.CertificateEncryptor
import errorcallbacks.EmitterFailureCallback
import db.ErrorInfo
import `in`.gov.valberio.core.localFaceMatch.models.LocalFaceMatchDetails
import `in`.gov.valberio.network.endpoints.config.server.ConfigResponse
import `in`.gov.valberio.network.models.config.internal.AppConfiguration
import `in`.gov.valberio.network.models.createPid.CaptureDetails
import `in`.gov.valberio.network.models.createPid.CaptureRdRequest
import `in`.gov.valberio.network.models.createPid.Data
import `in`.gov.valberio.network.models.createPid.FaceData
import `in`.gov.valberio.network.models.createPid.Skey
import `in`.gov.valberio.network.models.nonce.DeviceKey
import `in`.gov.valberio.network.models.nonce.NonceRequest
import `in`.gov.valberio.utility.errors.GenericException
import app.integrity.IntegrityInitLambda
import app.integrity.TokenManager
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import securestore.KeyAlias
import securestore.SecureKeyStore
import app.core.handlers.CallbackLambda
import completion.EmitterCompleteAction
import app.token.ErrorEmitterAdapter
import app.token.TokenErrorMapper
import app.devicetoken.DeviceTokenRepository
import app.capture.IndexedFunction
import app.capture.CaptureDependencies
import app.signing.CompatHelper
import com.google.android.gms.common.GoogleApiAvailabilityLight
import prefs.PrefsMode
import prefs.PrefsClient
import com.google.android.gms.security.ProviderInstaller
import app.config.AppConfigManager
import app.config.DeviceIds
import app.core.AppInfo
import app.facematch.CallbackConsumer
import shared.LocalFaceMatcher
import telemetry.TelemetryLog
import com.google.android.gms.tasks.OnFailureListener
import app.network.ErrorMapper
import app.network.TokenServiceMode
import app.network.TracingInterceptor
import app.util.Base64Encoder
import utils.BitmapUtils
import app.util.EncryptedPrefs
import app.util.DateFormatter
import app.util.RequestIds
import app.facecheck.IntegrityLambda

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * kind selects the branch in the Observable subscribe, while first and second are untyped and are
 * cast inside each branch, so a kind paired with the wrong argument types throws
 * ClassCastException inside subscribe, which Observable.create reports through onError.
 */
class EmitterTask(
    @JvmField val kind: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : OnFailureListener, CompletableOnSubscribe,
    ObservableOnSubscribe<Any> {

    /**
     * Both faces are cropped using their own landmarks before embedding, so the two vectors
     * describe comparable regions; if either extraction yields null embeddings, matched stays null
     * and the result is MatchFailed.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        val params = first as LocalFaceMatchDetails
        val matcher = second as LocalFaceMatcher
        val ekycBitmap = BitmapUtils.cropFace(params.ekycBitmap, params.ekycBitmapLandMark)
        val capturedBitmap = BitmapUtils.cropFace(params.capturedBitmap, params.capturedBitmapLandMark)
        val ekycEmbeddings = matcher.faceEmbedder.extract(ekycBitmap).embeddings
        var matched: Boolean? = null
        if (ekycEmbeddings != null) {
            val capturedEmbeddings = matcher.faceEmbedder.extract(capturedBitmap).embeddings
            if (capturedEmbeddings != null) {
                // Dot product of the two face embeddings
                var score = 0.0f
                // Iterates over the eKYC vector's indices, so the captured vector must hold at
                // least as many elements or the loop throws an index exception.
                for (i in ekycEmbeddings.indices) {
                    score += ekycEmbeddings[i] * capturedEmbeddings[i]
                }
                val similarity = score.toDouble()
                TelemetryLog.appendLog(matchScore = similarity)
                // The comparison is strict, so a score of 0.30 completes while a score of exactly
                // 0.27 errors.
                matched = similarity > 0.27
            }
        }
        // Null (no embeddings) and false are handled the same way and both end in MatchFailed.
        if (matched == true) {
            emitter.onComplete()
        } else {
            emitter.tryOnError(GenericException(ErrorInfo.MatchFailed))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            12 -> {
                val configResponse = first as ConfigResponse
                val repository = second as KeyRepository
                val cryptoHelper = repository.cryptoHelper
                // Any exception during unwrapping, slicing, decryption or parsing becomes
                // InternalCH2, while a readable payload whose hash does not match becomes
                // InternalCH1.
                try {
                    // The RSA-wrapped session key is unwrapped first because the payload and the
                    // hmac both need it.
                    val encryptedKey = Base64.decode(configResponse.skey.trim(), Base64.DEFAULT)
                    val privateKey = SecureKeyStore.getPrivateKey(KeyAlias.TokenRSAKey)
                    val sessionKey = cryptoHelper.rsaDecrypt(encryptedKey, privateKey)
                    val value = configResponse.data.value
                    val payload = Base64.decode(value.trim(), Base64.DEFAULT)
                    // The first 19 bytes of the payload hold the IV
                    val iv = cryptoHelper.slice(0, payload, 19)
                    // The cipher text runs from byte 19 to the end, so a payload of 51 bytes
                    // leaves 32 bytes of cipher text.
                    val cipherText = cryptoHelper.slice(19, payload, payload.size)
                    val decrypted = if (iv != null && cipherText != null) {
                        cryptoHelper.aesDecrypt(cipherText, sessionKey, iv)
                    } else {
                        null
                    }
                    val json = if (decrypted != null) String(decrypted, Charsets.UTF_8) else null
                    // The hmac field is decrypted with the same session key and IV as the payload,
                    // and its plaintext is the expected SHA-256 of the decrypted config.
                    val hmacBytes = Base64.decode(configResponse.hmac.trim(), Base64.DEFAULT)
                    val expectedHash = if (iv != null) {
                        cryptoHelper.aesDecrypt(hmacBytes!!, sessionKey, iv)
                    } else {
                        null
                    }
                    var digest: ByteArray? = null
                    if (decrypted != null) {
                        try {
                            val messageDigest = MessageDigest.getInstance("SHA-256")
                            messageDigest.update(decrypted)
                            messageDigest.reset()
                            // digest(decrypted) hashes the plaintext after reset, so the result is
                            // SHA-256 of the decrypted bytes alone.
                            digest = messageDigest.digest(decrypted)
                        } catch (e: NoSuchAlgorithmException) {
                            e.toString()
                        }
                    }
                    // Only when the decrypted hmac equals the computed digest is the JSON parsed
                    // into AppConfiguration and emitted as the single item.
                    if (Arrays.equals(expectedHash, digest)) {
                        emitter.onNext(Gson().fromJson(json, AppConfiguration::class.java))
                        emitter.onComplete()
                    } else {
                        emitter.tryOnError(GenericException(ErrorInfo.InternalCH1))
                    }
                } catch (e: Exception) {
                    emitter.tryOnError(GenericException(ErrorInfo.InternalCH2))
                }
                return
            }
            13 -> {
                val input = first as CaptureDetails
                val dependencies = second as CaptureDependencies
                val encryptionCertificateProvider = dependencies.certificateProvider
                // A missing payload certificate throws here, and Observable.create turns that into
                // onError.
                val certificate = encryptionCertificateProvider.payloadCertificate!!
                val encrypter = CertificateEncryptor(certificate)
                // A fresh AES session key is generated for every request, and the same key
                // encrypts the payload and the hmac and is itself RSA-wrapped.
                val sessionKey = CertificateEncryptor.generateAesKey()!!
                // The one timestamp is shared by FaceData, the payload encryption, the session-key
                // encryption and the hmac encryption, so all of them must see the same value.
                val timestamp = DateFormatter.format(Date())
                val embeddings = input.embeddings
                val encodedEmbeddings: String?
                if (embeddings != null) {
                    // Record layout: 64-byte header followed by little-endian floats
                    val buffer = ByteBuffer.allocate(embeddings.size * 4 + 64)
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val header = "FIE0001000101000000002048000000000000000000000000000000000000000".toByteArray()
                    for (headerByte in header) {
                        buffer.put(headerByte)
                    }
                    for (embedding in embeddings) {
                        buffer.putFloat(embedding)
                    }
                    encodedEmbeddings = Base64Encoder.encode(buffer.array())
                } else {
                    encodedEmbeddings = null
                }
                val base64EncodedImages = input.base64EncodedImages
                val capturedImage = input.auditData?.capturedImage
                val encodedImage: String?
                if (capturedImage != null) {
                    val stream = ByteArrayOutputStream()
                    // Quality 100 JPEG; NO_WRAP, so the string has no line breaks.
                    capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                } else {
                    encodedImage = null
                }
                // Any of the embeddings, the audit image or the image list may be null here and is
                // passed through as null.
                val faceData = FaceData(base64EncodedImages, encodedEmbeddings, encodedImage, timestamp)
                val faceDataBytes = Gson().toJson(faceData).toByteArray()
                // The serialised FaceData JSON is encrypted with the session key and timestamp,
                // then Base64 encoded into the data value.
                val encryptedData = Base64Encoder.encode(CertificateEncryptor.concatEncrypted(timestamp, sessionKey, faceDataBytes))
                val data = Data("J", encryptedData)
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                dateFormat.timeZone = TimeZone.getTimeZone("GMT")
                // The expiry is the certificate's notAfter formatted as yyyyMMdd in GMT, so the
                // day does not shift with the device time zone.
                val expiry = dateFormat.format(encrypter.notAfter)
                var encryptedSessionKey: String? = null
                // If RSA-OAEP wrapping returns null, Skey is built with a null encrypted key
                // rather than failing.
                val sessionKeyBytes = encrypter.rsaOaepEncrypt(timestamp, sessionKey)
                if (sessionKeyBytes != null) {
                    encryptedSessionKey = Base64Encoder.encode(sessionKeyBytes)
                }
                val skey = Skey(expiry, encryptedSessionKey)
                // The same FaceData is serialised again, and its SHA-256 is encrypted with the
                // session key to form the hmac, so the receiver can check the decrypted payload
                // against it.
                val hashInput = Gson().toJson(faceData).toByteArray()
                val hash = CertificateEncryptor.sha256(hashInput)!!
                val hmac = Base64Encoder.encode(CertificateEncryptor.gcmEncrypt(timestamp, sessionKey, hash).second as ByteArray)
                // Exactly one request is emitted before completion.
                emitter.onNext(
                    CaptureRdRequest(input.deviceConfig, skey, hmac, data, input.pidOptions, input.auditData)
                )
                emitter.onComplete()
                return
            }
            14 -> {
                val nonceRepository = first as DeviceTokenRepository
                val txnId = second as String
                val context = nonceRepository.context
                var backCameraResolution: String? = null
                try {
                    val characteristics = DeviceTokenRepository.getCameraCharacteristics(context, 0)
                    val size = characteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                    // Integer division truncates megapixels, so a 4032 x 3024 array (12,192,768
                    // pixels) becomes "12 MP"; a null size produces "null MP".
                    backCameraResolution = (if (size != null) size.height * size.width / 1000000 else null).toString() + " MP"
                } catch (e: Exception) {
                    // Camera details are optional
                }
                var frontCameraResolution: String? = null
                try {
                    val characteristics = DeviceTokenRepository.getCameraCharacteristics(context, 1)
                    val size = characteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                    // If the lookup throws, frontCameraResolution stays null and later toString()
                    // sends the text "null".
                    frontCameraResolution = (if (size != null) size.height * size.width / 1000000 else null).toString() + " MP"
                } catch (e: Exception) {
                    // Camera details are optional
                }
                val deviceHash = DeviceIds.getDeviceId(context)
                val appId = AppInfo.appId
                val appVersion = AppInfo.appVersion
                val manager = context.getSystemService("activity") as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(memoryInfo)
                val format = DecimalFormat("#.##")
                val totalMem = memoryInfo.totalMem
                val bytes = totalMem.toDouble()
                // Units are 1024-based, and the largest unit above 1 wins, so 6,000,000,000 bytes
                // is 5.588 GB and is formatted as "5.59 GB".
                val megabytes = bytes / 1.048576E06
                val gigabytes = bytes / 1.073741824E09
                val terabytes = bytes / 1.099511627776E12
                val ramSize = if (terabytes > 1.0) format.format(terabytes) + " TB"
                else if (gigabytes > 1.0) format.format(gigabytes) + " GB"
                else if (megabytes > 1.0) format.format(megabytes) + " MB"
                else if (bytes / 1024.0 > 1.0) format.format(bytes / 1024.0) + " KB"
                else format.format(totalMem) + " Bytes"
                // Builds a comma-joined list with no leading comma, for example
                // "armeabi-v7a,armeabi".
                var abis32 = ""
                for (abi in Build.SUPPORTED_32_BIT_ABIS) {
                    if (abis32 != "") {
                        abis32 = abis32 + ","
                    }
                    abis32 = abis32 + abi
                }
                var abis64 = ""
                for (abi in Build.SUPPORTED_64_BIT_ABIS) {
                    if (abis64 != "") {
                        abis64 = abis64 + ","
                    }
                    abis64 = abis64 + abi
                }
                // The 64-bit list is preferred and the 32-bit list is used only when no 64-bit ABI
                // is reported.
                val supportedAbis = if (abis64 == "") abis32 else abis64
                val keyAlias = KeyAlias.NonceRSAKey
                val preferenceStore = nonceRepository.preferenceStore as PrefsClient
                // The flag in cipher preferences ensures the nonce key pair is generated once and
                // reused on later calls.
                val keyCreated = preferenceStore.getPreferences(PrefsMode.CIPHER)
                    .getBoolean("public_key_for_nonce_key_alias", false)
                val keyStoreManager = nonceRepository.keyStoreManager
                if (!keyCreated) {
                    SecureKeyStore.generateKeyPair(keyAlias)
                    preferenceStore.putBoolean("public_key_for_nonce_key_alias", true)
                }
                // Flag 0 is Base64.DEFAULT, which inserts line breaks, hence the newline stripping
                // on the next line.
                val publicKey = Base64.encodeToString(SecureKeyStore.getPublicKey(keyAlias).encoded, 0)
                val deviceKey = DeviceKey(publicKey.replace("\n", ""), deviceHash, deviceHash)
                val request = NonceRequest(
                    appId, appVersion, ramSize, frontCameraResolution.toString(), backCameraResolution.toString(),
                    supportedAbis, deviceKey, Build.MODEL, "Android", Build.VERSION.RELEASE.toString(),
                    Build.VERSION.SDK_INT.toString(), 0, deviceHash, Build.MANUFACTURER, Build.BOARD
                )
                // Sets a shared static mode on TracingInterceptor before the nonce request is
                // issued.
                TracingInterceptor.processingMode = TokenServiceMode.NONCE
                val url = RequestIds.timestampedTxnId(txnId)
                val observable = nonceRepository.nonceApi.getNonce(url, request)
                val errorMapper = TokenErrorMapper()
                // Network errors are passed through ErrorMapper with the transaction id before
                // they reach the callbacks below.
                val resumed = observable.onErrorResumeNext(ErrorMapper(txnId, nonceRepository.tracker, errorMapper))
                val onNext = CallbackLambda(4, nonceRepository, emitter)
                val onError = ErrorEmitterAdapter(emitter)
                // blockingSubscribe holds the subscribing thread until the nonce call terminates,
                // and the callbacks forward results and errors to this task's emitter.
                resumed.blockingSubscribe(
                    CallbackConsumer(onNext, 9),
                    CallbackConsumer(onError, 10),
                    EmitterCompleteAction(emitter, 0)
                )
                return
            }
            15 -> {
                val tokenRepository = first as TokenManager
                val txnId = second as String
                val appConfiguration = AppConfigManager.appConfiguration
                val security = appConfiguration.config.security
                // The token and its expiry are read from encrypted preferences, and the expiry is
                // stored as epoch milliseconds in text form.
                val jws = EncryptedPrefs.getEncryptedString(tokenRepository.client, "key_jws")
                val validTill = EncryptedPrefs.getEncryptedString(tokenRepository.client, "key_jws_valid_till")
                // A missing expiry becomes 0, so any cached token counts as expired, while a
                // malformed value throws NumberFormatException and ends in onError.
                val validTillMillis = if (validTill != null) validTill.toLong() else 0L
                if (jws != null && jws.length != 0 && System.currentTimeMillis() <= validTillMillis) {
                    // A cached token is still valid
                    val currentTimeMillis = System.currentTimeMillis()
                    val startTime = tokenRepository.playIntegrityStartTime
                    // The recorded duration is now minus the start time, so a start of 1000 ms and
                    // a now of 1450 ms logs 450 ms.
                    val data = AnalyticsEventFactory.createTransitionEvent(
                        tokenRepository.analyticsSession, "PlayIntegrityCache", AnalyticsEventFactory.lastStateName,
                        startTime, currentTimeMillis - startTime, true, 12
                    )
                    tokenRepository.analyticsStore.recordTransition(data)
                    // Updated after recording, so the next transition names PlayIntegrityCache as
                    // its previous state.
                    AnalyticsEventFactory.lastStateName = "PlayIntegrityCache"
                    emitter.onNext(jws)
                    emitter.onComplete()
                } else {
                    val nonceRepository = tokenRepository.nonceRepository
                    // With no valid cache, a kind 14 task fetches a nonce, and each nonce is
                    // mapped through concatMap into the integrity token flow.
                    val observable = Observable.create(EmitterTask(14, nonceRepository, txnId))
                    val tokens = observable.concatMap(IndexedFunction(IntegrityInitLambda(tokenRepository, 0), 7) as io.reactivex.functions.Function<Any, io.reactivex.ObservableSource<Any?>>)
                    val onNext = IntegrityLambda(tokenRepository, security, emitter, 5)
                    val onError = CallbackLambda(8, tokenRepository, emitter)
                    // Blocks until the chained nonce and token stream terminates, forwarding
                    // items, errors and completion to the outer emitter.
                    tokens.blockingSubscribe(
                        CallbackConsumer(onNext, 21),
                        CallbackConsumer(onError, 22),
                        EmitterCompleteAction(emitter, 2)
                    )
                }
                return
            }
            16 -> {
                val integrityManager = first as IntegrityManager
                val nonce = second as String
                // Returns at once, and the Play Integrity Task later delivers either the token to
                // IntegrityInitLambda or the failure to tryOnError.
                val task = integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                task.addOnSuccessListener { IntegrityInitLambda(emitter, 1).invoke(it) }
                task.addOnFailureListener { emitter.tryOnError(it) }
                return
            }
            else -> {
                // Checks run in a fixed order: USB debugging, root signals, the stored time-out,
                // Play services versions, the security provider, the network, then the remote
                // device check; the first failing step emits its own error and stops.
                val securityChecker = first as PreRequisiteHandler
                val txnId = second as String
                val rootCheckHelper = securityChecker.rootCheckHelper
                try {
                    // A missing adb_enabled setting defaults to 0 and counts as disabled.
                    if (Settings.Secure.getInt(securityChecker.deviceSettings.resolver, "adb_enabled", 0) == 1) {
                        emitter.tryOnError(GenericException(ErrorInfo.UsbDebuggingEnabled))
                    } else {
                        val detector = rootCheckHelper.detector
                        // Any detector returning true, or build tags containing test-keys, skips
                        // the inner block and falls through to the rooted-device error.
                        if (!detector.detectRootManagementApps()) {
                            if (!detector.detectPotentiallyDangerousApps() && !detector.checkForBinary("su") &&
                                !detector.checkForDangerousProps() && !detector.checkForRWPaths()
                            ) {
                                val tags = Build.TAGS
                                if ((tags == null || !tags.contains("test-keys")) && !detector.checkSuExists() &&
                                    !detector.checkForRootNative() && !detector.checkForMagiskBinary()
                                ) {
                                    val timeoutTill = EncryptedPrefs.getEncryptedString(securityChecker.storage, "app_time_out_till")
                                    val timeout: Long? = if (timeoutTill != null) timeoutTill.toLong() else null
                                    if (timeout != null) {
                                        // A stored time-out still in the future, for example 5000
                                        // against a current 4000, blocks with AppTimeOut.
                                        if (timeout >= System.currentTimeMillis()) {
                                            emitter.tryOnError(GenericException(ErrorInfo.AppTimeOut))
                                            return
                                        }
                                        // An expired time-out is cleared, so later runs skip this
                                        // check.
                                        EncryptedPrefs.putEncryptedString(securityChecker.storage, "app_time_out_till", null)
                                    }
                                    val availability = GoogleApiAvailabilityLight.getInstance()
                                    val minimumVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                                    val playContext = securityChecker.context
                                    // Both checks must return 0, which is
                                    // ConnectionResult.SUCCESS, for the library's own minimum
                                    // version and for 13000000.
                                    if (availability.isGooglePlayServicesAvailable(playContext, minimumVersion) == 0 &&
                                        availability.isGooglePlayServicesAvailable(playContext, 13000000) == 0
                                    ) {
                                        val appContext = securityChecker.context
                                        try {
                                            // Either Play services exception from updating the
                                            // security provider maps to
                                            // NotUptoDateSecurityProvider.
                                            ProviderInstaller.installIfNeeded(appContext)
                                        } catch (e: GooglePlayServicesRepairableException) {
                                            emitter.tryOnError(GenericException(ErrorInfo.NotUptoDateSecurityProvider))
                                            return
                                        } catch (e: GooglePlayServicesNotAvailableException) {
                                            emitter.tryOnError(GenericException(ErrorInfo.NotUptoDateSecurityProvider))
                                            return
                                        }
                                        if (securityChecker.network.isConnected()) {
                                            // The remote check ends the emitter asynchronously
                                            // through the success or failure callback, so
                                            // subscribe returns before the result.
                                            DeviceCheckClient().check(
                                                txnId,
                                                EmitterSuccessCallback(emitter, 4),
                                                EmitterFailureCallback(emitter, 3)
                                            )
                                            return
                                        }
                                        emitter.tryOnError(GenericException(ErrorInfo.NoNetwork))
                                        return
                                    }
                                    emitter.tryOnError(GenericException(ErrorInfo.UnsupportedGooglePlayService))
                                    return
                                }
                            }
                        }
                        // One of the root checks matched
                        val error = rootCheckHelper.rootedDeviceError()
                        emitter.tryOnError(GenericException(error))
                    }
                } catch (e: Exception) {
                    // Any exception from the settings, detectors, preference parsing or Play
                    // services calls becomes InternalPRHI2.
                    emitter.tryOnError(GenericException(ErrorInfo.InternalPRHI2))
                }
                return
            }
        }
    }

    override fun onFailure(e: Exception) {
        val graphicOverlay = first as GraphicOverlay
        // Clearing under drawLock keeps a concurrent draw from iterating the overlay list while it
        // changes, and postInvalidate schedules the redraw from any thread.
        synchronized(graphicOverlay.drawLock) {
            graphicOverlay.overlays.clear()
        }
        graphicOverlay.postInvalidate()
        graphicOverlay.postInvalidate()
    }
}
