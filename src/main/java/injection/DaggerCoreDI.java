package injection;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

import app.core.ConnectivityProvider;
import devicecheck.DeviceSettings;
import devicecheck.RootCheckHelper;
import di.AppScope;
import prefs.PrefsClient;
import prerequisite.PreRequisiteHandler;
import telemetry.analytics.AnalyticsStore;

/**
 * Wires the prerequisite checks by hand over the AppScope context; build() fails while no AppScope
 * is set.
 */
public final class DaggerCoreDI {
    public final AppScope appScope;

    private DaggerCoreDI(AppScope appScope) {
        this.appScope = appScope;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new handler per call. The analytics store is pointed at the same preferences the
     * checks read app_time_out_till from, so the transition events of the checks can be recorded.
     */
    public final PreRequisiteHandler preRequisiteChecker() {
        Context context = appScope.context;
        PrefsClient preferenceHandler = new PrefsClient(context);
        AnalyticsStore.sharedPreferenceHandler = preferenceHandler;
        return new PreRequisiteHandler(
                context,
                new RootCheckHelper(new RootBeer(context)),
                new DeviceSettings(context.getContentResolver()),
                preferenceHandler,
                new ConnectivityProvider(context));
    }

    public static final class Builder {
        private AppScope appScope;

        public final Builder appScope(AppScope appScope) {
            this.appScope = appScope;
            return this;
        }

        public final DaggerCoreDI build() {
            if (appScope == null) {
                throw new IllegalStateException(AppScope.class.getCanonicalName() + " must be set");
            }
            return new DaggerCoreDI(appScope);
        }
    }
}
