/*
 * One provider class serves three bindings, chosen by the index given at construction. Index 0
 * builds the HeaderInfo sent with requests from the app id, app version, device id, platform name
 * and SDK level. Index 1 builds a ClientFactory with a ContextHolder owner, and any other index
 * builds one with an AppScope owner. The owner's runtime type must match the index, since each
 * branch casts it.
 */
package app.di;

import android.content.Context;
import android.os.Build;

import app.client.Client;
import app.client.ClientFactory;
import app.config.DeviceIds;
import app.data.Preconditions;
import app.info.AppInfo;
import app.inject.Provider2;
import app.inject.base.ValueProvider;
import app.scope.AppScope;

import in.gov.valberio.network.models.HeaderInfo;

public final class HeaderInfoProvider implements Provider2 {
    public final int index;
    public final ValueProvider contextSupplier;
    public final Object owner;

    public HeaderInfoProvider(Object owner, Provider2 contextSupplier, int index) {
        this.index = index;
        this.owner = owner;
        this.contextSupplier = contextSupplier;
    }

    @Override
    public final Object get() {
        int index = this.index;
        ValueProvider contextSupplier = this.contextSupplier;
        Object owner = this.owner;
        switch (index) {
            case 0:
                ContextHolder contextHolder = (ContextHolder) owner;
                Context context = (Context) contextSupplier.get();
                contextHolder.getClass();
                Preconditions.checkParameterNotNull(context, "context");
                // The SDK level is sent as text, so API level 33 becomes "33".
                return new HeaderInfo(AppInfo.INSTANCE.getAppId(), AppInfo.INSTANCE.getAppVersion(), DeviceIds.getDeviceId(context), "Android", String.valueOf(Build.VERSION.SDK_INT));
            // Index 1 and the default both go to provideClient, which switches on the same index
            // again to pick the owner type.
            case 1:
                return provideClient();
            default:
                return provideClient();
        }
    }

    public final Client provideClient() {
        int index = this.index;
        ValueProvider contextSupplier = this.contextSupplier;
        Object owner = this.owner;
        switch (index) {
            case 1:
                ContextHolder contextHolder = (ContextHolder) owner;
                Context context = (Context) contextSupplier.get();
                // getClass makes a null owner throw before the context check runs.
                contextHolder.getClass();
                Preconditions.checkParameterNotNull(context, "context");
                return new ClientFactory(context);
            // Reached from get for any index other than 0 or 1, including negative ones.
            default:
                AppScope appScope = (AppScope) owner;
                Context appContext = (Context) contextSupplier.get();
                appScope.getClass();
                Preconditions.checkParameterNotNull(appContext, "appContext");
                return new ClientFactory(appContext);
        }
    }
}
