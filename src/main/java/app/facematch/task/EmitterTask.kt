package app.facematch.task

import app.faceauth.preview.CallbackAdapter
import telemetry.analytics.AnalyticsEventFactory
import analytics.AnalyticsRecorder
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.Surface
import androidx.camera.lifecycle.d_2
import camera.CameraXInstance
import camera.SurfaceRequestImpl
import camerainit.CameraInitTask
import capture.CaptureRequestQueue
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.internal.mlkit_vision_face_bundled.h5_2
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.gson.Gson
import com.valberio.facedetection.utils.GraphicOverlay
import components.IntegrityComponent
import concurrent.FutureCompleter
import concurrent.FutureResolver
import configdata.ConfigRepository
import converter.ResponseConverter
import crypto.IntegrityRequestHelper
import devicecheck.DeviceSecurityChecker
import devicecheckapi.DeviceCheckClient
import emittercallbacks.EmitterSuccessCallback
import encryption.PidEncrypter
import errorcallbacks.EmitterFailureCallback
import db.ErrorInfo
import futures.FutureChain
import futures.FutureHelpers
import http.HttpResponseBody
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
import integrity.IntegrityTokenRepository
import integrityapi.IntegrityClient
import integrityapi.IntegrityClientFactory
import integrityapi.TokenRequest
import integrityapi.TokenRequestCall
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import securestore.KeyAlias
import app.core.handlers.CallbackLambda
import listeners.SuccessListenerWrapper
import metrics.DropReason
import nonce.EmitterCompleteAction
import nonce.EmitterErrorReference
import nonce.NonceErrorMapper
import nonce.NonceRepository
import persistence.EventStore
import pid.FunctionWrapper
import pid.PidRepository
import playcore.ConnectRunnable
import playcore.LazyProvider
import playcore.PlayCoreLogger
import app.signing.CompatHelper
import playservices.PlayServicesAvailability
import playservices.PlayServicesVersion
import preferences.PreferenceFile
import preferences.PreferenceStore
import preview.CompleterCallback
import preview.TextureViewSurfaceProvider
import processing.CameraCallback
import processing.ProcessingRequest
import provider.SecurityProviderInstaller
import registry.Registrable
import registry.Registry
import rootlists.RootPackages
import scheduling.EventUploader
import scheduling.LogEventDroppedTask
import sdk.ConfigStore
import sdk.DeviceIdentity
import serialization.JsonConverterFactory
import app.core.AppInfo
import app.facematch.CallbackConsumer
import shared.LocalFaceMatcher
import synchronization.GuardedWork
import tasks.FailureListener
import tasks.MainThreadExecutors
import tasks.TaskSource
import tokens.ErrorResumeFunction
import app.network.TokenServiceMode
import tokens.TokenServiceState
import utils.Base64Encoder
import utils.BitmapUtils
import utils.CameraLog
import app.util.ContextUtils
import utils.DateFormatter
import utils.EndpointUrls
import app.util.MainExecutor
import app.facecheck.IntegrityLambda

import java.io.ByteArrayOutputStream
import java.lang.reflect.Type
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
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * One holder for many small jobs, chosen by kind; first and second are cast to the types each
 * branch expects, so a kind paired with the wrong arguments throws ClassCastException when that
 * branch runs.
 */
class EmitterTask(
    @JvmField val kind: Int,
    @JvmField val first: Any,
    @JvmField val second: Any
) : FutureResolver<Any?>, GuardedWork<Any?>, Registrable, FailureListener, CompletableOnSubscribe,
    ObservableOnSubscribe<Any>, ResponseConverter<Any, Any> {

    /**
     * Ignores kind, so any instance used as a Completable source runs the face match on first and
     * second.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        val params = first as LocalFaceMatchDetails
        val matcher = second as LocalFaceMatcher
        // Both faces are cropped to their landmarks before embedding, so the score compares only
        // the face regions.
        val ekycBitmap = BitmapUtils.cropFace(params.ekycBitmap, params.ekycBitmapLandMark)
        val capturedBitmap = BitmapUtils.cropFace(params.capturedBitmap, params.capturedBitmapLandMark)
        val ekycEmbeddings = matcher.faceEmbedder.extract(ekycBitmap).embeddings
        var matched: Boolean? = null
        // If either embedding comes back null, matched stays null and the match fails below.
        if (ekycEmbeddings != null) {
            val capturedEmbeddings = matcher.faceEmbedder.extract(capturedBitmap).embeddings
            if (capturedEmbeddings != null) {
                // Dot product of the two face embeddings
                var score = 0.0f
                // Walks the eKYC embedding length; the captured embedding must be at least as long
                // or indexing throws.
                for (i in ekycEmbeddings.indices) {
                    score += ekycEmbeddings[i] * capturedEmbeddings[i]
                }
                val similarity = score.toDouble()
                CompatHelper.logCaptureEvent(faceMatchScore = similarity)
                // Strictly greater, so a score of exactly 0.27 counts as a mismatch.
                matched = similarity > 0.27
            }
        }
        if (matched == true) {
            emitter.onComplete()
        } else {
            // tryOnError does not throw if the subscriber has already gone.
            emitter.tryOnError(GenericException(ErrorInfo.MatchFailed))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            12 -> {
                val configResponse = first as ConfigResponse
                val repository = second as ConfigRepository
                val cryptoHelper = repository.cryptoHelper
                try {
                    // Base64 flag 0 is DEFAULT. The RSA-wrapped session key is unwrapped first
                    // because the payload and the hmac both need it.
                    val encryptedKey = Base64.decode(configResponse.skey.trim(), 0)
                    val keyStoreManager = repository.keyStoreManager
                    val privateKey = keyStoreManager.loadPrivateKey(KeyAlias.TokenRSAKey)
                    val sessionKey = cryptoHelper.rsaDecrypt(encryptedKey, privateKey)
                    val value = configResponse.data.value
                    val payload = Base64.decode(value.trim(), 0)
                    // The first 19 bytes of the payload hold the IV
                    val iv = cryptoHelper.slice(0, payload, 19)
                    val cipherText = cryptoHelper.slice(19, payload, payload.size)
                    val decrypted = if (iv != null && cipherText != null) {
                        cryptoHelper.aesDecrypt(cipherText, sessionKey, iv)
                    } else {
                        null
                    }
                    val json = if (decrypted != null) String(decrypted, Charsets.UTF_8) else null
                    // The hmac field is AES-decrypted with the same session key and IV, and the
                    // result is compared with the SHA-256 of the plaintext.
                    val hmacBytes = Base64.decode(configResponse.hmac.trim(), 0)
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
                            digest = messageDigest.digest(decrypted)
                        } catch (e: NoSuchAlgorithmException) {
                            e.toString()
                        }
                    }
                    // Configuration is emitted only when the decrypted hash equals the computed
                    // digest; a mismatch gives InternalCH1.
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
                val pidRepository = second as PidRepository
                val encryptionCertificateProvider = pidRepository.encryptionCertificateProvider
                // A missing certificate or session key throws here and the observable fails.
                val certificate = encryptionCertificateProvider.loadCertificate()!!
                val encrypter = PidEncrypter(certificate)
                val sessionKey = PidEncrypter.generateSessionKey()!!
                // One timestamp is shared by the data encryption, the session key encryption and
                // the hmac, so all three must use the same value.
                val timestamp = DateFormatter.format(Date())
                val embeddings = input.embeddings
                val encodedEmbeddings: String?
                if (embeddings != null) {
                    // Record layout: 64-byte header followed by little-endian floats
                    val buffer = ByteBuffer.allocate(embeddings.size * 4 + 64)
                    // Byte order only affects putFloat; the header bytes are written one at a
                    // time.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val header = "FIE0001000101000000002048000000000000000000000000000000000000000".toByteArray()
                    for (headerByte in header) {
                        buffer.put(headerByte)
                    }
                    for (embedding in embeddings) {
                        buffer.putFloat(embedding)
                    }
                    // The whole backing array is encoded, including any bytes past the last float.
                    encodedEmbeddings = Base64Encoder.encode(buffer.array())
                } else {
                    encodedEmbeddings = null
                }
                val base64EncodedImages = input.base64EncodedImages
                val capturedImage = input.auditData?.capturedImage
                val encodedImage: String?
                if (capturedImage != null) {
                    val stream = ByteArrayOutputStream()
                    // Quality 100 JPEG; Base64 flag 2 is NO_WRAP, so the string has no line
                    // breaks.
                    capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    encodedImage = Base64.encodeToString(stream.toByteArray(), 2)
                } else {
                    encodedImage = null
                }
                val faceData = FaceData(base64EncodedImages, encodedEmbeddings, encodedImage, timestamp)
                val faceDataBytes = Gson().toJson(faceData).toByteArray()
                val encryptedData = Base64Encoder.encode(PidEncrypter.encryptData(timestamp, sessionKey, faceDataBytes))
                val data = Data("J", encryptedData)
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                dateFormat.timeZone = TimeZone.getTimeZone("GMT")
                val expiry = dateFormat.format(encrypter.certificateExpiry)
                var encryptedSessionKey: String? = null
                val sessionKeyBytes = encrypter.encryptSessionKey(timestamp, sessionKey)
                if (sessionKeyBytes != null) {
                    encryptedSessionKey = Base64Encoder.encode(sessionKeyBytes)
                }
                val skey = Skey(expiry, encryptedSessionKey)
                // The hash is taken over the same JSON of faceData that was encrypted into data.
                val hashInput = Gson().toJson(faceData).toByteArray()
                val hash = PidEncrypter.sha256(hashInput)!!
                val hmac = Base64Encoder.encode(PidEncrypter.encryptHmac(timestamp, sessionKey, hash).cipherText as ByteArray)
                emitter.onNext(
                    CaptureRdRequest(input.deviceConfig, skey, hmac, data, input.pidOptions, input.auditData)
                )
                emitter.onComplete()
                return
            }
            14 -> {
                val nonceRepository = first as NonceRepository
                val txnId = second as String
                val context = nonceRepository.context
                var backCameraResolution: String? = null
                try {
                    // Camera id 0 here and id 1 below. Pixel count is divided with integer math,
                    // so 4032 x 3024 = 12,192,768 gives "12 MP". If the array size is missing the
                    // text becomes "null MP"; if the lookup throws the value stays null.
                    val characteristics = NonceRepository.getCameraCharacteristics(context, 0)
                    val size = characteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                    backCameraResolution = (if (size != null) size.height * size.width / 1000000 else null).toString() + " MP"
                } catch (e: Exception) {
                    // Camera details are optional
                }
                var frontCameraResolution: String? = null
                try {
                    val characteristics = NonceRepository.getCameraCharacteristics(context, 1)
                    val size = characteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                    frontCameraResolution = (if (size != null) size.height * size.width / 1000000 else null).toString() + " MP"
                } catch (e: Exception) {
                    // Camera details are optional
                }
                val deviceHash = DeviceIdentity.getDeviceHash(context)
                val appId = AppInfo.appId
                val appVersion = AppInfo.appVersion
                // "activity" is the ActivityManager system service name.
                val manager = context.getSystemService("activity") as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(memoryInfo)
                val format = DecimalFormat("#.##")
                val totalMem = memoryInfo.totalMem
                val bytes = totalMem.toDouble()
                // Binary units: 4,000,000,000 bytes gives 3.73 GB. The checks are strict, so
                // exactly 1 GiB is shown as "1024 MB".
                val megabytes = bytes / 1.048576E06
                val gigabytes = bytes / 1.073741824E09
                val terabytes = bytes / 1.099511627776E12
                val ramSize = if (terabytes > 1.0) format.format(terabytes) + " TB"
                else if (gigabytes > 1.0) format.format(gigabytes) + " GB"
                else if (megabytes > 1.0) format.format(megabytes) + " MB"
                else if (bytes / 1024.0 > 1.0) format.format(bytes / 1024.0) + " KB"
                else format.format(totalMem) + " Bytes"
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
                // The 64-bit list wins when present; the lists are comma-joined, e.g. x86_64 and
                // arm64-v8a give "x86_64,arm64-v8a".
                val supportedAbis = if (abis64 == "") abis32 else abis64
                val keyAlias = KeyAlias.NonceRSAKey
                val preferenceStore = nonceRepository.preferenceStore as PreferenceStore
                val keyCreated = preferenceStore.getPreferences(PreferenceFile.CIPHER)
                    .getBoolean("public_key_for_nonce_key_alias", false)
                val keyStoreManager = nonceRepository.keyStoreManager
                // The RSA key is created only once; the preference flag records that it exists so
                // later calls reuse it.
                if (!keyCreated) {
                    keyStoreManager.createRsaKey(keyAlias)
                    preferenceStore.putBoolean("public_key_for_nonce_key_alias", true)
                }
                // DEFAULT Base64 wraps lines, so the newlines are stripped before sending.
                val publicKey = Base64.encodeToString(keyStoreManager.loadPublicKey(keyAlias).encoded, 0)
                val deviceKey = DeviceKey(publicKey.replace("\n", ""), deviceHash, deviceHash)
                val request = NonceRequest(
                    appId, appVersion, ramSize, frontCameraResolution.toString(), backCameraResolution.toString(),
                    supportedAbis, deviceKey, Build.MODEL, "Android", Build.VERSION.RELEASE.toString(),
                    Build.VERSION.SDK_INT.toString(), 0, deviceHash, Build.MANUFACTURER, Build.BOARD
                )
                // Set before the request so token handling treats the call as the nonce step.
                TokenServiceState.processingMode = TokenServiceMode.NONCE
                val url = EndpointUrls.nonce(txnId)
                val observable = nonceRepository.nonceApi.getNonce(url, request)
                val errorMapper = NonceErrorMapper()
                val resumed = observable.onErrorResumeNext(ErrorResumeFunction(txnId, nonceRepository.tracker, errorMapper))
                val onNext = CallbackLambda(4, nonceRepository, emitter)
                val onError = EmitterErrorReference(
                    1, emitter, ObservableEmitter::class.java, "onError",
                    "onError(Ljava/lang/Throwable;)V", 0
                )
                // Blocks the subscribing thread until the nonce call ends; values, errors and
                // completion are forwarded to this emitter.
                resumed.blockingSubscribe(
                    CallbackConsumer(onNext, 9),
                    CallbackConsumer(onError, 10),
                    EmitterCompleteAction(emitter, 0)
                )
                return
            }
            15 -> {
                val tokenRepository = first as IntegrityTokenRepository
                val txnId = second as String
                val appConfiguration = (tokenRepository.configSource as ConfigStore).appConfiguration
                val security = appConfiguration.config.security
                val jws = ContextUtils.getEncryptedString(tokenRepository.storage, "key_jws")
                val validTill = ContextUtils.getEncryptedString(tokenRepository.storage, "key_jws_valid_till")
                // With no stored expiry the limit is 0, so the cached token is never used; a
                // non-numeric stored value throws.
                val validTillMillis = if (validTill != null) validTill.toLong() else 0L
                if (jws != null && jws.length != 0 && System.currentTimeMillis() <= validTillMillis) {
                    // A cached token is still valid
                    val currentTimeMillis = System.currentTimeMillis()
                    val startTime = tokenRepository.startTime
                    val data = AnalyticsEventFactory.createTransition(
                        tokenRepository.eventSource, "PlayIntegrityCache", AnalyticsEventFactory.deviceModel,
                        startTime, currentTimeMillis - startTime, true, 12
                    )
                    (tokenRepository.analyticsRecorder as AnalyticsRecorder).recordTransition(data)
                    AnalyticsEventFactory.deviceModel = "PlayIntegrityCache"
                    emitter.onNext(jws)
                    emitter.onComplete()
                } else {
                    val nonceRepository = tokenRepository.nonceRepository as NonceRepository
                    // No usable cached token: fetch a nonce (kind 14), then turn it into an
                    // integrity token, blocking until done.
                    val observable = Observable.create(EmitterTask(14, nonceRepository, txnId))
                    val tokens = observable.concatMap(FunctionWrapper(IntegrityInitLambda(tokenRepository, 0), 7))
                    val onNext = IntegrityLambda(tokenRepository, security, emitter, 5)
                    val onError = CallbackLambda(8, tokenRepository, emitter)
                    tokens.blockingSubscribe(
                        CallbackConsumer(onNext, 21),
                        CallbackConsumer(onError, 22),
                        EmitterCompleteAction(emitter, 2)
                    )
                }
                return
            }
            16 -> {
                val playServices = first as h5_2
                val nonce = second as String
                var context = playServices.a
                // The integrity component is built once under the class lock; later calls reuse it
                // whatever context they pass.
                val component = synchronized(IntegrityClientFactory::class.java) {
                    if (IntegrityClientFactory.component == null) {
                        val holder = h5_2()
                        val applicationContext = context.applicationContext
                        if (applicationContext != null) {
                            context = applicationContext
                        }
                        holder.a = context
                        IntegrityClientFactory.component = IntegrityComponent(context)
                    }
                    IntegrityClientFactory.component
                }
                val integrityClient = (component.managerProvider as LazyProvider).get() as IntegrityClient
                val requestHelper = IntegrityRequestHelper(4)
                requestHelper.nonce = nonce
                val cloudProjectNumber = requestHelper.cloudProjectNumber as Long?
                val request = TokenRequest(nonce, cloudProjectNumber)
                val service = integrityClient.service
                val task = run request@{
                    if (service.connector == null) {
                        return@request Base64Encoder.failedTask(IntegrityServiceException(-2, null))
                    }
                    val nonceBytes = try {
                        // Flag 10 is URL_SAFE plus NO_WRAP; a nonce that is not valid for those
                        // flags gives a failed task instead of a throw.
                        Base64.decode(nonce, 10)
                    } catch (e: IllegalArgumentException) {
                        return@request Base64Encoder.failedTask(IntegrityServiceException(-13, e))
                    }
                    service.logger.info("requestIntegrityToken(%s)", request)
                    val completionSource = TaskSource()
                    val connector = service.connector
                    val call = TokenRequestCall(service, completionSource, nonceBytes, cloudProjectNumber, completionSource, request)
                    // The task is registered as pending under the connector lock before the
                    // connect is posted, so its completion listener is in place when the call
                    // finishes.
                    synchronized(connector.lock) {
                        connector.pendingTasks.add(completionSource)
                        completionSource.task.addOnCompleteListener(IntegrityRequestHelper(5, connector, completionSource))
                    }
                    synchronized(connector.lock) {
                        // Every request increments the bind count; only a count already above 0 is
                        // logged as an existing connection.
                        if (connector.bindCount.getAndIncrement() > 0) {
                            val logger = connector.logger
                            val args = arrayOfNulls<Any>(0)
                            // Level 3 is Log.DEBUG.
                            if (Log.isLoggable("PlayCore", 3)) {
                                Log.d("PlayCore", PlayCoreLogger.format(logger.tag, "Already connected to the service.", args))
                            }
                        }
                    }
                    connector.handler().post(ConnectRunnable(connector, completionSource, call))
                    completionSource.task
                }
                val onSuccess = SuccessListenerWrapper(IntegrityInitLambda(emitter, 1), 6)
                // Success and failure listeners run on the main thread.
                val executor = MainThreadExecutors.main
                task.addOnSuccessListener(executor, onSuccess)
                task.addOnFailureListener(executor, CallbackAdapter(emitter, 29))
                return
            }
            else -> {
                val securityChecker = first as DeviceSecurityChecker
                val txnId = second as String
                val rootCheckHelper = securityChecker.rootCheckHelper
                // Checks run in a fixed order and the first failure wins: USB debugging, root
                // signs, the app timeout, Play services, the security provider, the network, then
                // the server device check.
                try {
                    if (Settings.Secure.getInt(securityChecker.deviceSettings.resolver, "adb_enabled", 0) == 1) {
                        emitter.tryOnError(GenericException(ErrorInfo.UsbDebuggingEnabled))
                    } else {
                        val detector = rootCheckHelper.detector
                        val managementApps = Arrays.asList(*RootPackages.managementApps)
                        if (!detector.hasInstalledPackages(ArrayList(managementApps))) {
                            val dangerousApps = ArrayList<String>()
                            dangerousApps.addAll(Arrays.asList(*RootPackages.dangerousApps))
                            if (!detector.hasInstalledPackages(dangerousApps) && !detector.hasBinary("su") &&
                                !detector.hasDangerousProps() && !detector.hasWritableSystemPaths()
                            ) {
                                val tags = Build.TAGS
                                if ((tags == null || !tags.contains("test-keys")) && !detector.canRunSu() &&
                                    !detector.hasNativeRootTraces() && !detector.hasBinary("magisk")
                                ) {
                                    // A stored timeout still in the future blocks the check; an
                                    // expired one is cleared so it is not read again.
                                    val timeoutTill = ContextUtils.getEncryptedString(securityChecker.storage, "app_time_out_till")
                                    val timeout: Long? = if (timeoutTill != null) timeoutTill.toLong() else null
                                    if (timeout != null) {
                                        if (timeout >= System.currentTimeMillis()) {
                                            emitter.tryOnError(GenericException(ErrorInfo.AppTimeOut))
                                            return
                                        }
                                        ContextUtils.putEncryptedString(securityChecker.storage, "app_time_out_till", null)
                                    }
                                    val playServices = securityChecker.playServices
                                    val availability = PlayServicesAvailability.instance
                                    val minimumVersion = PlayServicesVersion.minimumVersion
                                    val playContext = playServices.a
                                    // 0 is ConnectionResult.SUCCESS; both the configured minimum
                                    // and 13000000 must be met.
                                    if (availability.isAvailable(playContext, minimumVersion) == 0 &&
                                        availability.isAvailable(playContext, 13000000) == 0
                                    ) {
                                        val appContext = securityChecker.context
                                        try {
                                            // An outdated or missing security provider stops the
                                            // flow, since later network calls depend on it.
                                            SecurityProviderInstaller.installIfNeeded(appContext)
                                        } catch (e: GooglePlayServicesRepairableException) {
                                            emitter.tryOnError(GenericException(ErrorInfo.NotUptoDateSecurityProvider))
                                            return
                                        } catch (e: GooglePlayServicesNotAvailableException) {
                                            emitter.tryOnError(GenericException(ErrorInfo.NotUptoDateSecurityProvider))
                                            return
                                        }
                                        if (securityChecker.network.isConnected()) {
                                            // The emitter completes or fails from the device check
                                            // callbacks, not from this method.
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
                    // Any unexpected failure in the checks, such as a settings or package lookup,
                    // is reported as InternalPRHI2.
                    emitter.tryOnError(GenericException(ErrorInfo.InternalPRHI2))
                }
                return
            }
        }
    }

    /**
     * The returned string is only a label for the completer; each branch hands the completer on to
     * be resolved later.
     */
    override fun attachCompleter(completer: FutureCompleter<Any?>): String {
        when (kind) {
            0 -> {
                val controller = first as ImageCaptureController
                val requestQueue = second as CaptureRequestQueue
                requestQueue.submit(StillCaptureRunnable(controller, completer))
                return "submitStillCapture"
            }
            2 -> {
                val cameraX = first as CameraXInstance
                val context = second as Context
                val executor = cameraX.executor
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(CameraInitTask(cameraX, context, executor, completer, elapsedRealtime, 1))
                return "CameraX initInternal"
            }
            3 -> {
                val surfaceRequest = first as SurfaceRequestImpl
                @Suppress("UNCHECKED_CAST")
                val completerReference = second as AtomicReference<Any?>
                // Stores the completer so it can be completed when the surface is recreated.
                completerReference.set(completer)
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")"
            }
            4 -> {
                val callback = first as CameraCallback
                val request = second as ProcessingRequest
                (callback.executor as Executor).execute(ProcessRunnable(callback, request, completer, 5))
                return "InternalImageProcessor#process " + request.hashCode()
            }
            5 -> {
                val cameraProvider = first as d_2
                val cameraX = second as CameraXInstance
                // Initialisation is chained under the provider lock, so concurrent callers see the
                // same chain.
                synchronized(cameraProvider.a) {
                    val chain = FutureChain.from(cameraProvider.c)
                    val initFunction = CallbackAdapter(cameraX, 2)
                    val executor = MainExecutor.get()
                    FutureHelpers.addCallback(
                        FutureHelpers.transformAsync(chain, initFunction, executor),
                        CameraCallback(cameraProvider, completer, cameraX, 10),
                        MainExecutor.get()
                    )
                    return "ProcessCameraProvider-initializeCameraX"
                }
            }
            else -> {
                val surfaceProvider = first as TextureViewSurfaceProvider
                val surface = second as Surface
                CameraLog.debug("TextureViewImpl", "Surface set on Preview.")
                // The completer is resolved by the callback once the surface request has used or
                // rejected the surface.
                surfaceProvider.surfaceRequest.provideSurface(surface, MainExecutor.get(), CompleterCallback(completer, 1))
                return "provideSurface[request=" + surfaceProvider.surfaceRequest + " surface=" + surface + "]"
            }
        }
    }

    override fun runTask(): Any? {
        val work = second
        when (kind) {
            7 -> {
                val uploader = first as EventUploader
                @Suppress("UNCHECKED_CAST")
                val eventIds = work as Iterable<Any?>
                val eventStore = uploader.eventStore as EventStore
                // With no ids nothing is compiled or run.
                if (eventIds.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + EventStore.toInClause(eventIds)
                    eventStore.database().compileStatement(statement).execute()
                }
                return null
            }
            else -> {
                val uploader = first as EventUploader
                val droppedCounts = work as Map<*, *>
                for (entry in droppedCounts.entries) {
                    // Each entry is logged in its own transaction; counts must be Int and keys
                    // String, or the cast throws.
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String
                    val metricsStore = uploader.metricsStore as EventStore
                    metricsStore.runInTransaction(LogEventDroppedTask(count, key, reason))
                }
                return null
            }
        }
    }

    override fun convert(value: Any): Any? {
        val factory = first as JsonConverterFactory
        val type = second as Type
        val responseBody = value as HttpResponseBody
        // The whole body is read into memory before mapping to the requested type.
        val json = responseBody.readString()
        val mapper = factory.objectMapper
        return mapper.readValue(json, mapper.constructType(type))
    }

    override fun register(registry: Registry) {
        val firstRegistrable = first as Registrable
        val secondRegistrable = second as Registrable
        // First registers before second, so any later registration of the same key comes from
        // second.
        firstRegistrable.register(registry)
        secondRegistrable.register(registry)
    }

    override fun onFailure(e: Exception) {
        val graphicOverlay = first as GraphicOverlay
        // Graphics are cleared under the overlay lock so drawing never sees a half-cleared list.
        synchronized(graphicOverlay.lock) {
            graphicOverlay.graphics.clear()
        }
        // postInvalidate can be called off the UI thread; the redraw then shows the empty overlay.
        graphicOverlay.postInvalidate()
        graphicOverlay.postInvalidate()
    }
}
