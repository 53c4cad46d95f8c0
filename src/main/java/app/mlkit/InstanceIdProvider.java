/*
 * Gives the app install a stable random identifier kept in shared preferences. It also publishes a
 * component descriptor that lists MlKitContext and Context as its dependencies.
 */
package app.mlkit;

import android.content.Context;

import java.util.UUID;

public final class InstanceIdProvider {
    public static final b8.b_2 descriptor;
    public final Context context;

    public InstanceIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on this object, so concurrent first calls made through it get the same ID. The
     * first call creates a random UUID and saves it asynchronously with apply; later calls read
     * the stored value back.
     */
    public final synchronized String getInstanceId() {
        String string = this.context.getSharedPreferences("com.google.mlkit.internal", 0).getString("ml_sdk_instance_id", (String) null);
        if (string != null) {
            return string;
        }
        String uuid = UUID.randomUUID().toString();
        this.context.getSharedPreferences("com.google.mlkit.internal", 0).edit().putString("ml_sdk_instance_id", uuid).apply();
        return uuid;
    }

    static {
        r4.f_2 builder = b8.b_2.a(InstanceIdProvider.class);
        builder.a(b8.l_2.a(MlKitContext.class));
        builder.a(b8.l_2.a(Context.class));
        builder.f = h9.m_2.b;
        descriptor = builder.b();
    }
}
