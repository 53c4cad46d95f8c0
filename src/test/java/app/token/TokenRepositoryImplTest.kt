/*
 * Tests the token repository in two ways. In the first two tests, a NetworkFixture bootstraps a
 * transaction, and the repository is taken from ApiCaller.pidCaptureTask. fetchToken is then
 * driven to its first emission, and the test checks three things: what the server recorded, the
 * token the repository holds, and the model key in its keyStore. The third test makes no network
 * call. It checks that ErrorEmitterAdapter, given an already disposed emitter, leaves RxJava's
 * global error handler untouched. The tests share process-wide state through ApiCaller, so each
 * network test bootstraps its own fixture first.
 */
package app.token

import android.util.Base64
import app.journey.ApiCaller
import `in`.gov.valberio.network.NetworkFixture
import `in`.gov.valberio.network.endpoints.token.TokenDetails
import `in`.gov.valberio.network.models.token.Token
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import securestore.KeyAlias
import securestore.SecureKeyStore

@RunWith(RobolectricTestRunner::class)
class TokenRepositoryImplTest {

    /** Behind the Play Integrity gate: the test hands the token repository a JWS of its own. */
    @Test
    fun fetchToken_storesTheTokenAndTheWrappedModelKey() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-TOKEN")
            // The cast exposes token and keyStore, which the assertions below read. It throws
            // ClassCastException if another implementation is wired into the capture task.
            val repository = ApiCaller.pidCaptureTask.tokenRepository as TokenRepositoryImpl

            // blockingFirst waits for the first item and rethrows any error the stream ends with.
            // The cast fails if that item is not a Token.
            val token = repository.fetchToken("TXN-TOKEN", TokenDetails(fixture.header, "test-jws", "", "")).blockingFirst() as Token

            assertEquals("test-jws", fixture.server.lastTokenData!!.get("jws").asString)
            assertEquals("in.gov.valberio.dallavan.face.CAPTURE", fixture.server.lastTokenData!!.get("intentName").asString)
            assertEquals(token.token, repository.token.token)
            assertTrue(repository.keyStore.hasSecretKey())
            // The `!!` fails the test if nothing was stored under secretKeyName.
            val wrappedKey = repository.keyStore.preferences.getString(repository.keyStore.secretKeyName, null)!!
            // The stored value is RSA-wrapped to the TokenRSAKey pair. Unwrapping it with that
            // pair's private key yields Base64 text, which must decode to exactly the bytes the
            // server issued.
            val modelKey = SecureKeyStore.decryptRsa(wrappedKey, SecureKeyStore.getPrivateKey(KeyAlias.TokenRSAKey))
            assertArrayEquals(fixture.server.modelKey(), Base64.decode(modelKey, Base64.DEFAULT))
        }
    }

    /** A stored token that has not expired, with the model key in place, is reused without a call. */
    @Test
    fun secondFetch_reusesTheStoredToken() {
        NetworkFixture().use { fixture ->
            fixture.bootstrap("TXN-CACHE")
            val repository = ApiCaller.pidCaptureTask.tokenRepository as TokenRepositoryImpl
            val details = TokenDetails(fixture.header, "test-jws", "", "")
            val first = repository.fetchToken("TXN-CACHE", details).blockingFirst() as Token

            val second = repository.fetchToken("TXN-CACHE", details).blockingFirst() as Token

            assertEquals(first.token, second.token)
            // One call on the token path proves the second fetchToken was answered from the stored
            // token.
            assertEquals(1, fixture.server.calls["/faceRdService/v2/token"])
        }
    }

    /** A token request that fails after its subscriber has gone (the user left the screen) is dropped. */
    @Test
    fun aTokenErrorAfterTheSubscriberHasGone_isDropped() {
        val undelivered = mutableListOf<Throwable>()
        // RxJava 2 hands errors that can no longer reach a subscriber to this global handler.
        // Collecting them here turns a silent drop into something the test can assert on.
        RxJavaPlugins.setErrorHandler { undelivered.add(it) }
        try {
            lateinit var emitter: ObservableEmitter<Token>
            // The emitter is captured and then disposed at once, so by the next step it has no
            // live subscriber.
            Observable.create<Token> { emitter = it }.subscribe({}, {}).dispose()

            ErrorEmitterAdapter(emitter).invoke(IOException("token request failed"))

            // The list stays empty only if the adapter does not pass the error on to the disposed
            // emitter's onError.
            assertEquals(emptyList<Throwable>(), undelivered)
        } finally {
            // Resetting in finally keeps the custom handler from leaking into later tests, even
            // when an assertion fails.
            RxJavaPlugins.reset()
        }
    }
}
