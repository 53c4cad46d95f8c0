/*
 * Serves as two pipeline callbacks for ConfigManager.fetchConfiguration, chosen by the constructor
 * used. The five-argument form with refs is a concatMap step: it puts the received AppCertificates
 * into the shared certificates ref, then returns the next configuration request. The form with
 * callbacks is the error consumer of the same chain: on the manager's first attempt, token-related
 * GenericException codes clear the stored token and rerun the whole fetch once. Any other failure
 * is recorded and handed to the error callback. The manager's firstAttempt flag is the only state
 * that limits the retry.
 */
package app.config

import db.ErrorInfo
import app.util.ApiErrorHolder
import app.util.EncryptedPrefs
import `in`.gov.valberio.network.core.AppCertificates
import `in`.gov.valberio.utility.errors.GenericException
import app.integrity.TokenManager
import kotlin.jvm.internal.Ref
import progress.ProgressReporter

internal class CertificateStep : (Any?) -> Any? {
    /**
     * 0 when built by the first constructor, 1 by the second; invoke branches on it.
     */
    private val kind: Int

    /**
     * The certificates ref in kind 0, or the configuration listener in kind 1.
     */
    private val refOrListener: Any?

    private val firstRequest: Boolean

    private val manager: ConfigManager

    private val configHash: String

    /**
     * The configuration hash ref in kind 0, or the error callback in kind 1.
     */
    private val refOrCallback: Any?

    constructor(
        certificatesRef: Ref.ObjectRef<Any?>,
        firstRequest: Boolean,
        configManager: ConfigManager,
        configHash: String,
        hashRef: Ref.ObjectRef<Any?>,
    ) {
        kind = 0
        refOrListener = certificatesRef
        this.firstRequest = firstRequest
        manager = configManager
        this.configHash = configHash
        refOrCallback = hashRef
    }

    /**
     * Keeps everything needed to call fetchConfiguration again with the same arguments.
     */
    constructor(
        configManager: ConfigManager,
        firstRequest: Boolean,
        configHash: String,
        configListener: (Any?, Any?) -> Unit,
        errorCallback: (Throwable) -> Unit,
    ) {
        kind = 1
        manager = configManager
        this.firstRequest = firstRequest
        this.configHash = configHash
        refOrListener = configListener
        refOrCallback = errorCallback
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val appCert = input as AppCertificates
                ProgressReporter.report("Initialising Step: 5/5")
                (refOrListener as Ref.ObjectRef<Any?>).element = appCert
                // When firstRequest is true, the configuration is requested fresh from the server.
                // Otherwise the hash that the previous step left in the ref is used with the
                // config loader.
                return if (firstRequest) {
                    manager.requestConfig(configHash)
                } else {
                    // An empty ref throws here, and inside concatMap RxJava turns that throw into
                    // an error for the stream, so it reaches the kind 1 handler.
                    val storedHash = (refOrCallback as Ref.ObjectRef<*>).element
                        ?: throw UninitializedPropertyAccessException("lateinit property configHash has not been initialized")
                    (manager.configLoader as AppConfigManager).fetchConfiguration(
                        storedHash as String,
                    )
                }
            }

            else -> {
                val error = input as Throwable

                // The flag is cleared before retrying, so a failure of the retried run falls
                // through to the reporting path instead of retrying again.
                if (manager.firstAttempt) {
                    manager.firstAttempt = false

                    if (error is GenericException) {
                        val err = error.errorInfo
                        val store = manager.tokenRepository

                        when {
                            err == ErrorInfo.TokenExpired ||
                                    err == ErrorInfo.AuthFailed ||
                                    err == ErrorInfo.AuthFailed -> {
                                // For these codes the token manager is also released before the
                                // token is cleared. The auth-token codes below only clear the
                                // token.
                                manager.configRequester.release()
                                store.clearToken()
                                // fetchConfiguration ends in blockingSubscribe, so the retry runs
                                // to completion inside this handler.
                                manager.fetchConfiguration(
                                    this.firstRequest,
                                    configHash,
                                    (refOrListener as (Any?, Any?) -> Unit),
                                    (refOrCallback as (Throwable) -> Unit),
                                )
                                // Returning here keeps the original error from the callback. The
                                // retry's own result reaches the listener or the callback.
                                return Unit
                            }

                            err == ErrorInfo.AuthTokenExpired ||
                                    err == ErrorInfo.AuthTokenInvalid -> {
                                store.clearToken()
                                manager.fetchConfiguration(
                                    this.firstRequest,
                                    configHash,
                                    (refOrListener as (Any?, Any?) -> Unit),
                                    (refOrCallback as (Throwable) -> Unit),
                                )
                                return Unit
                            }
                        }
                    }
                }

                // Reached by non-GenericException errors, by codes not matched above, and by any
                // error after the first attempt.
                ApiErrorHolder.apiError = error
                EncryptedPrefs.putEncryptedString(
                    manager.sharedPrefHandler,
                    "failure_flag_from_two_api",
                    "true",
                )
                (refOrCallback as (Throwable) -> Unit).invoke(error)
                return Unit
            }
        }
    }
}
