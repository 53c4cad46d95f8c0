/*
 * Holds the process-wide configuration state in static fields that must be assigned before any
 * method here is used. saveCertificates writes certificates to encrypted preferences as Gson JSON,
 * together with the current flavor and version code. loadCertificates reads them back.
 * fetchConfiguration compares the cached configuration's hash with a new one. It either emits the
 * cached configuration or starts a repository request whose items are also passed to
 * ConfigUpdateHandler. When a needed static field is null, the method throws Kotlin's
 * uninitialized-property exception naming that field.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;
import app.facematch.CallbackConsumer;
import app.util.EncryptedPrefs;

import app.core.AppInfo;

import com.google.gson.Gson;

import in.gov.valberio.network.core.AppCertificates;
import in.gov.valberio.network.models.config.internal.AppConfiguration;

import io.reactivex.Observable;

import prefs.Client;

import telemetry.analytics.AnalyticsEventFactory;

public final class AppConfigManager implements ConfigProvider {
    /**
     * Single shared instance; all state lives in the static fields below, so every caller sees the
     * same values.
     */
    public static final AppConfigManager INSTANCE = new AppConfigManager();
    public static AppCertificates appCertificates;
    public static AppConfiguration appConfiguration;
    public static CertificateSource bundledCertificates;
    public static ConfigRepository configRepository;
    public static Client sharedPrefHandler;

    /**
     * Writes three entries in order: the certificate JSON under "app_certificate", then the
     * flavor, then the version code. If sharedPrefHandler is null at the first check, nothing is
     * written and the method throws.
     */
    public static void saveCertificates(AppCertificates certificates) {
        Client client = sharedPrefHandler;
        if (client != null) {
            EncryptedPrefs.putEncryptedString(client, "app_certificate", new Gson().toJson(certificates));
            Client flavorClient = sharedPrefHandler;
            if (flavorClient != null) {
                EncryptedPrefs.putEncryptedString(flavorClient, "previous_app_flavor", AppInfo.INSTANCE.getFlavor());
                Client versionClient = sharedPrefHandler;
                if (versionClient != null) {
                    EncryptedPrefs.putEncryptedInt(versionClient, "previous_app_version", AppInfo.INSTANCE.getAppVersionCode());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHandler");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHandler");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHandler");
            throw null;
        }
    }

    /**
     * Returns null when no "app_certificate" entry is stored; otherwise Gson parses the stored
     * JSON back into AppCertificates.
     */
    public final AppCertificates loadCertificates() {
        Client client = sharedPrefHandler;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPrefHandler");
            throw null;
        }
        String json = EncryptedPrefs.getEncryptedString(client, "app_certificate", null);
        if (json != null) {
            return new Gson().fromJson(json, AppCertificates.class);
        }
        return null;
    }

    /**
     * If the cached hash differs from newConfigHash (e.g. cached "a", new "b"), the result is a
     * repository request. If they are equal, it sets the stateless-audit flag and emits the cached
     * object once. A null appConfiguration throws before any comparison, so the configuration must
     * be loaded before this is called.
     */
    public final Observable fetchConfiguration(String newConfigHash) {
        Intrinsics.checkNotNullParameter(newConfigHash, "newConfigHash");
        AppConfiguration current = appConfiguration;
        if (current != null) {
            if (!Intrinsics.areEqual(current.getConfigHash(), newConfigHash)) {
                ConfigRepository repository = configRepository;
                if (repository != null) {
                    // configRepository is cast to ConfigManager, so any other ConfigRepository
                    // implementation fails here with ClassCastException.
                    Observable requestObservable = ((ConfigManager) repository).requestConfig(AnalyticsEventFactory.transactionId);
                    CallbackConsumer callbackConsumer = new CallbackConsumer(ConfigUpdateHandler.INSTANCE, 5);
                    // doAfterNext runs the consumer only after the downstream observer has
                    // received each item, so ConfigUpdateHandler sees the same configuration the
                    // subscriber got.
                    Observable doAfterNext = requestObservable.doAfterNext(callbackConsumer);
                    Intrinsics.checkNotNullExpressionValue(doAfterNext, "doAfterNext(...)");
                    return doAfterNext;
                }
                Intrinsics.throwUninitializedPropertyAccessException("configRepository");
                throw null;
            }
            AppConfiguration configuration = appConfiguration;
            if (configuration != null) {
                // The stateless-audit flag is refreshed only on this cached path; the request path
                // above leaves it unchanged.
                AnalyticsEventFactory.statelessEnabled = configuration.getConfig().getFeatures().getAllowStatelessMatchAuditLogs();
                Observable<AppConfiguration> just = Observable.just(configuration);
                Intrinsics.checkNotNullExpressionValue(just, "just(...)");
                return just;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appConfiguration");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appConfiguration");
        throw null;
    }
}
