/*
 * Keeps the token as encrypted JSON in preferences under pref_key_token and starts token fetches
 * as Observables. getToken reads and deserializes that entry, and clearToken writes null to the
 * same key. fetchToken hands a TokenTask this repository, the call's start time, the token details
 * and the transaction id. The injected service, preferences, connectivity, certificate, key store,
 * session and analytics objects sit in public fields on the repository the task receives.
 */
package app.token;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;
import app.network.PayloadCertificateProvider;
import app.util.EncryptedPrefs;

import prefs.Client;
import app.core.ConnectivityProvider;
import securestore.SecureKeyStore;
import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.AnalyticsLogger;

import in.gov.valberio.network.endpoints.token.TokenDetails;
import in.gov.valberio.network.models.token.Token;

import io.reactivex.Observable;

public final class TokenRepositoryImpl implements TokenRepository {
   /**
    * Static, so a single count is shared by every repository instance rather than kept per object.
    */
   public static int hashMismatchCount;
   public final TokenService api;
   public final Client prefs;
   public final ConnectivityProvider connectivityProvider;
   public final PayloadCertificateProvider payloadCertificateProvider;
   public final SecureKeyStore keyStore;
   public final TokenSession session;
   public final AnalyticsLogger analyticsLogger;
   public final AnalyticsEventFactory eventFactory = new AnalyticsEventFactory();
   public final int maxRetries = 30;

   public TokenRepositoryImpl(TokenService api,
                              Client prefs,
                              ConnectivityProvider connectivityProvider,
                              PayloadCertificateProvider payloadCertificateProvider,
                              SecureKeyStore keyStore,
                              TokenSession session,
                              AnalyticsLogger analyticsLogger) {
      this.api = api;
      this.prefs = prefs;
      this.connectivityProvider = connectivityProvider;
      this.payloadCertificateProvider = payloadCertificateProvider;
      this.keyStore = keyStore;
      this.session = session;
      this.analyticsLogger = analyticsLogger;
   }

   @Override
   public Token getToken() {
      // Uses the same key and Gson decoding as PrefTokenSource, so both read the same stored
      // token.
      final String tokenJson = EncryptedPrefs.getEncryptedString(prefs, "pref_key_token", null);
      return new Gson().fromJson(tokenJson, Token.class);
   }

   public void clearToken() {
      EncryptedPrefs.putEncryptedString(prefs, "pref_key_token", null);
   }

   public Observable fetchToken(String txnId, TokenDetails tokenDetails) {
      Intrinsics.checkNotNullParameter(txnId, "txnId");

      // Taken when fetchToken is called, before any subscriber exists, and passed into the task.
      long startTime = System.currentTimeMillis();
      // Observable.create runs TokenTask only on subscription, and runs it again for each new
      // subscriber.
      Observable observable = Observable.create(new TokenTask(this, startTime, tokenDetails, txnId));
      Intrinsics.checkNotNullExpressionValue(observable, "create(...)");
      return observable;
   }

}
