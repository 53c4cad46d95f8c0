/*
 * Kind 0 builds a SecureKeyStore from the application Context plus the app version and flavor. Any
 * other kind turns an SslPinHashProvider into a NetworkConfig holding the base URL and a list of
 * pin hashes. For pins it prefers certificates stored as JSON in encrypted preferences. It reads
 * the AssetCertificateSource only when nothing is stored or the JSON parses to null. Each get()
 * builds a new object.
 */
package app.di2;

import android.content.Context;

import com.google.gson.Gson;

import app.config.AssetCertificateSource;

import app.core.AppInfo;

import app.module.ServiceModule;

import app.network.SslPinHashProvider;

import prefs.Client;

import app.util.EncryptedPrefs;

import in.gov.valberio.network.core.AppCertificates;
import in.gov.valberio.network.core.NetworkConfig;
import in.gov.valberio.network.models.certificate.Certificate;
import in.gov.valberio.network.models.config.internal.Purpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

import securestore.SecureKeyStore;

import kotlin.jvm.internal.Intrinsics;

public final class SecureConfigProvider implements Provider {
    public final int kind;

    public final ServiceModule module;

    public final Provider dependency;

    public SecureConfigProvider(ServiceModule module, Provider provider, int kind) {
        this.kind = kind;
        this.module = module;
        this.dependency = provider;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                Context appContext = (Context) dependency.get();
                module.getClass();
                Intrinsics.checkNotNullParameter(appContext, "appContext");
                String appVersion = AppInfo.INSTANCE.getAppVersion();
                String flavor = AppInfo.INSTANCE.getFlavor();
                return new SecureKeyStore(appContext, appVersion, flavor);

            default:
                SslPinHashProvider sslPinProvider = (SslPinHashProvider) dependency.get();
                module.getClass();
                Intrinsics.checkNotNullParameter(sslPinProvider, "sslPinProvider");
                ArrayList sslPinsHashes;
                String baseUrl = AppInfo.INSTANCE.getBaseUrl();
                // The cast requires the pin provider to hold an AssetCertificateSource, and any
                // other CertificateSource throws ClassCastException. The getClass() call below
                // throws NullPointerException if the source is null.
                AssetCertificateSource assetCertificateSource = (AssetCertificateSource) sslPinProvider.certificateSource;
                assetCertificateSource.getClass();
                // The pin provider's prefs field is the preference Client read here.
                Client preferenceHandler = sslPinProvider.prefs;
                Intrinsics.checkNotNullParameter(preferenceHandler, "sharedPreferenceHandler");
                AppCertificates appCertificates = null;
                String certificatesJson = EncryptedPrefs.getEncryptedString(preferenceHandler, "certificates.json", null);
                if (certificatesJson != null) {
                    // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught
                    // here.
                    appCertificates = new Gson().fromJson(certificatesJson, AppCertificates.class);
                }
                // Stored certificates take precedence over the bundled ones.
                if (appCertificates != null) {
                    List<Certificate> sslPinningCertificates = appCertificates.getCertificates(Purpose.SSLPinning);
                    // A stored file with no SSLPinning certificates does not fall back to the
                    // bundled ones. An empty list is passed instead.
                    sslPinsHashes = sslPinProvider.buildPinHashes(sslPinningCertificates == null ? Collections.emptyList() : sslPinningCertificates);
                } else {
                    // Bundled branch: the certificates are read through the asset source on every
                    // get() that reaches it.
                    sslPinsHashes = sslPinProvider.buildPinHashes(assetCertificateSource.readCertificates().getCertificate());
                }
                // The base URL comes from AppInfo, as in CoreProvider kind 0, so the pinned host
                // matches the Retrofit base URL.
                return new NetworkConfig(baseUrl, sslPinsHashes);
        }
    }
}
