/*
 * Handles a successful token response by computing the token's absolute expiry, recording it for
 * the current capture mode, persisting the token as encrypted JSON, and then emitting it or
 * failing the emitter. While the key store holds no secret key, the token must carry an
 * RSA-encrypted AES key whose SHA-256 hash matches the server's hash. Only then are the key and IV
 * saved and the token emitted. The state that persists between calls is
 * TokenRepositoryImpl.hashMismatchCount and AnalyticsEventFactory.lastStateName.
 */
package app.token

import android.util.Base64
import app.dallavan.CaptureMode
import app.dallavan.DallaVanActions
import app.util.EncryptedPrefs
import app.util.TimeFormatter
import com.google.gson.Gson
import db.ErrorInfo
import `in`.gov.valberio.network.models.token.Token
import `in`.gov.valberio.network.models.token.TokenExpiryTime
import `in`.gov.valberio.utility.errors.GenericException
import io.reactivex.ObservableEmitter
import securestore.KeyAlias
import securestore.SecureKeyStore
import telemetry.analytics.AnalyticsEventFactory

class TokenResponseHandler(private val service : TokenRepositoryImpl,
    private val startTime: Long,
    private val emitter : ObservableEmitter<Token>
) : Function1<Token, Unit>{
    override fun invoke(token: Token) {
        // The lifetime is shortened by maxRetries seconds before conversion to milliseconds, so
        // tokenExpiresIn 3600 with maxRetries 3 gives 3,597,000 ms.
        val tokenTTLMs = ((token.tokenExpiresIn - service.maxRetries) * 1000).toLong()
        val tokenExpiresAtMs = System.currentTimeMillis() + tokenTTLMs

        // extend existing token expiry data or create fresh
        val existingToken: Token? = service.token
        // Expiry data comes from the previously held token, which keeps the times for other
        // capture modes; with no prior token it is null.
        val tokenExpiryTime: TokenExpiryTime? = existingToken?.let { it.tokenExpiryTime }

        // Only the field for the current operation is updated; V2 shares the capture field and
        // None changes nothing.
        when (DallaVanActions.operation) {
            CaptureMode.FACE_CAPTURE -> tokenExpiryTime?.captureTokenExpiresAtMs = tokenExpiresAtMs
            CaptureMode.LOCAL_FACE_MATCH -> tokenExpiryTime?.localFaceMatchTokenExpiresAtMs = tokenExpiresAtMs
            CaptureMode.CHECK_LIGHTING -> tokenExpiryTime?.checkLightingTokenExpiresAtMs = tokenExpiresAtMs
            CaptureMode.CHECK_DEVICE -> tokenExpiryTime?.checkDeviceTokenExpiresAtMs = tokenExpiresAtMs
            CaptureMode.DEVICE_INFO -> tokenExpiryTime?.deviceInfoTokenExpiryTime = tokenExpiresAtMs
            CaptureMode.V2 -> tokenExpiryTime?.captureTokenExpiresAtMs = tokenExpiresAtMs
            CaptureMode.None -> {}
        }

        // With no prior expiry data, a fresh TokenExpiryTime is built from tokenExpiresAtMs.
        token.tokenExpiryTime = if (tokenExpiryTime!=null) tokenExpiryTime else {
            TokenExpiryTime(
                tokenExpiresAtMs
            )
        }

        val json = Gson().toJson(token)
        // The token is saved before key verification, so it stays persisted even when this call
        // then fails.
        EncryptedPrefs.putEncryptedString(service.prefs, "pref_key_token", json)

        //record Telemetry
        val endTime = System.currentTimeMillis()
        // The event is built here but recorded only on the success paths below.
        val event = AnalyticsEventFactory.createTransitionEvent(service.eventFactory, "TokenAPI", AnalyticsEventFactory.lastStateName, startTime, endTime - startTime, true, 12)
        // Key checks run only until a secret key is stored; after that the token is emitted
        // directly.
        if(!service.keyStore.hasSecretKey()){
            val encryptedAesKey = token.encryptedAESKey
            //Decrypt and generate hash from AES Key
            if(encryptedAesKey != null && encryptedAesKey.isNotEmpty()){
                val serverKeyHash = token.hashOfAESKey!!
                // Any failure while decrypting or hashing yields null, which never equals the
                // non-null server hash, so it takes the mismatch path.
                val localKeyHash = try{
                    val key = Base64.decode(
                            SecureKeyStore.decryptRsa(
                                encryptedAesKey,
                                SecureKeyStore.getPrivateKey(KeyAlias.TokenRSAKey)
                            ), Base64.DEFAULT
                        )
                    val hashAesKeyUsingSHA256 = SecureKeyStore.sha256Base64(key)!!
                    hashAesKeyUsingSHA256.trim()

                }catch (e : Exception){
                    null
                }
                // On a match, the AES key and IV are stored as received, still encrypted, in the
                // key store's preferences.
                if(localKeyHash == serverKeyHash){
                    val secretKeyPrefName = service.keyStore.secretKeyName
                    val secretKeyEditor = service.keyStore.preferences.edit()
                    secretKeyEditor.putString(secretKeyPrefName, encryptedAesKey)
                    secretKeyEditor.apply()
                    val encryptedIV = token.encryptedIV!!
                    val ivPrefName = service.keyStore.ivKeyName
                    val ivEditor = service.keyStore.preferences.edit()
                    ivEditor.putString(ivPrefName, encryptedIV)
                    ivEditor.apply()
                    service.analyticsLogger.recordTransition(event)
                    AnalyticsEventFactory.lastStateName = "TokenAPI"
                    emitter.onNext(token)
                    return
                }
                else{
                    // The first mismatch reports InternalHashMatchFail and increments the shared
                    // counter. The next one reports InternalHashFailJourneyStop and resets the
                    // counter to 0, so the two errors alternate across calls.
                    if(TokenRepositoryImpl.hashMismatchCount < 1){
                        TimeFormatter.log("Token Api Error - InternalHashMatchFail")
                        emitter.tryOnError(GenericException(ErrorInfo.InternalHashMatchFail))
                        TokenRepositoryImpl.hashMismatchCount = TokenRepositoryImpl.hashMismatchCount + 1

                    }else{
                        TokenRepositoryImpl.hashMismatchCount = 0
                        TimeFormatter.log("Token Api Error - InternalHashFailJourneyStop")
                        emitter.tryOnError(GenericException(ErrorInfo.InternalHashFailJourneyStop))
                    }
                    return
                }
            }else{
                // A missing or empty encrypted AES key fails the emitter without recording
                // telemetry.
                TimeFormatter.log("Token Api Error - Encrypted AES Key is null")
                emitter.tryOnError(GenericException(ErrorInfo.InternalNullEncryptedAESKey))
                return
            }
        }
        // Reached only when a secret key already exists.
        service.analyticsLogger.recordTransition(event)
        AnalyticsEventFactory.lastStateName = "TokenAPI"
        emitter.onNext(token)
    }
}
