/*
 * Process-wide single instance with a registry of components. getInstance checks with z_2 that an
 * instance has been set. getComponent checks that this object is still the current instance and
 * that components is present, then looks the class up in the registry.
 */
package app.mlkit;

import android.content.Context;

import ixnevel.z_2;

public final class MlKitContext {
    public static final Object lock = new Object();
    public static MlKitContext instance;
    public b8.i_2 components;

    public static MlKitContext getInstance() {
        synchronized (lock) {
            z_2.h("MlKitContext has not been initialized", instance != null);
            MlKitContext mlKitContext = instance;
            z_2.g(mlKitContext);
            return mlKitContext;
        }
    }

    public final Object getComponent(Class cls) {
        z_2.h("MlKitContext has been deleted", instance == this);
        z_2.g(components);
        return components.get(cls);
    }

    public final Context getApplicationContext() {
        // The application context is the component registered under Context.class.
        return (Context) getComponent(Context.class);
    }
}
