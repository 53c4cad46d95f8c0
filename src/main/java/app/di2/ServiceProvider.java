/*
 * Builds objects for AppComponent that each need one dependency: the Gson converter, the
 * certificate source, the connectivity helper, request header values, the auth header interceptor,
 * the preference client and its token source. AppComponent chains two instances, with kind 6
 * feeding kind 4, so the interceptor wraps a PrefTokenSource over the cached preference Client.
 * Each branch reads the dependency first, then checks the holder and the value for null.
 */
package app.di2;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import javax.inject.Provider;

import retrofit2.converter.gson.GsonConverterFactory;

import in.gov.valberio.network.models.HeaderInfo;

import app.config.AssetCertificateSource;
import app.config.DeviceIds;

import app.core.AppInfo;
import app.core.ConnectivityProvider;

import app.network.AuthHeaderInterceptor;

import prefs.Client;
import prefs.PrefsClient;

import app.token.PrefTokenSource;

import kotlin.jvm.internal.Intrinsics;

/**
 * Single-dependency provider chosen by kind: 0 converter from Gson, 1 AssetCertificateSource, 2
 * ConnectivityProvider, 3 HeaderInfo, 4 AuthHeaderInterceptor, 5 PrefsClient, and any other
 * value PrefTokenSource. Each branch builds a new object per call. The dependency's type must
 * match the kind, or get() throws ClassCastException.
 */
public final class ServiceProvider implements Provider {

    public final int kind;

    public final ContextHolder module;

    public final Provider dependency;

    public ServiceProvider(ContextHolder contextHolder, Provider dependency, int kind) {
        this.kind = kind;
        this.module = contextHolder;
        this.dependency = dependency;
    }

    @Override
    public final Object get() {
        ContextHolder contextHolder = this.module;
        Provider instance = this.dependency;
        switch (kind) {
            case 0:
                // Kind 0 needs a Gson, and AppComponent passes the cached default Gson.
                Gson gson = (Gson) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(gson, "gson");

                return GsonConverterFactory.create(gson);

            case 1:
                Context context = (Context) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(context, "appContext");

                return new AssetCertificateSource(context);

            case 2:
                // Reads the field instead of the local copy, but both refer to the same provider.
                Context networkContext = (Context) dependency.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(networkContext, "context");

                return new ConnectivityProvider(networkContext);

            case 3:
                Context headerContext = (Context) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(headerContext, "context");

                // The header values are the app id and version from AppInfo, a device id from
                // DeviceIds, the literal platform name and the SDK level as text, so an SDK level
                // of 34 is sent as "34".
                String appId = AppInfo.INSTANCE.getAppId();
                String appVersion = AppInfo.INSTANCE.getAppVersion();
                String deviceId = DeviceIds.getDeviceId(headerContext);
                int sdkLevel = Build.VERSION.SDK_INT;

                return new HeaderInfo(appId, appVersion, deviceId, "Android", String.valueOf(sdkLevel));

            case 4:
                PrefTokenSource tokenStore = (PrefTokenSource) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(tokenStore, "tokenStore");

                return new AuthHeaderInterceptor(tokenStore);

            case 5:
                Context appContext = (Context) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(appContext, "appContext");

                return new PrefsClient(appContext);

            default:
                // Any kind outside 0 to 5 lands here, including the 6 that AppComponent uses. The
                // dependency must yield a Client.
                Client preferenceHandler = (Client) instance.get();

                contextHolder.getClass();
                Intrinsics.checkNotNullParameter(preferenceHandler, "preferenceHandler");

                return new PrefTokenSource(preferenceHandler);
        }
    }
}
