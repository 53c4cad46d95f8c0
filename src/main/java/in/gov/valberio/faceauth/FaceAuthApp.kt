/*
 * Builds the app's dependency graph when the process starts, then uses that graph's providers to
 * construct the config repository and the preference handler. onCreate first registers a log tree,
 * then creates the component and the repository, sets instrumentation to log through a_2, and
 * finally publishes the repository, the preference handler and the context into the static holders
 * AppState, PreferenceAccess and ConfigAccess. Other code reads those holders directly, so they
 * are usable only after onCreate finishes.
 */
package `in`.gov.valberio.faceauth

import android.app.Application
import android.content.Context
import appstate.AppState
import common.ContextModule
import common.TimerFactory
import config.ConfigCryptoHelper
import config.ConfigRepository
import config.ConfigRepositoryImpl
import config.ConfigService
import configaccess.ConfigAccess
import di.AppComponent
import di.AppModule
import dispatch.DispatcherProviders
import dispatch.DispatchersModule
import instrumentation.Instrumentation
import instrumentation.InstrumentationConfig
import pf.a_2
import preferences.SharedPreferenceHandler
import r6.d_2
import support.LogTree
import support.PreferenceAccess

class FaceAuthApp : Application() {

    lateinit var configRepository: ConfigRepository
    lateinit var sharedPreferenceHandlerImpl: SharedPreferenceHandler
    lateinit var appComponent: AppComponent



    companion object {
        init {
            // Route Apache commons-logging to its no-op logger
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog")
        }
        /**
         * Throws ClassCastException if the application isn't a FaceAuthApp, and
         * UninitializedPropertyAccessException if onCreate hasn't yet assigned appComponent.
         */
        fun fromContext(context: Context): AppComponent {
            return (context.applicationContext as FaceAuthApp).appComponent
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Plant the app's log tree
        val tree = LogTree()
        // Compared by identity, so only a_2.c itself is rejected.
        if (tree === a_2.c) {
            throw IllegalArgumentException("Cannot plant Timber into itself.")
        }
        val trees = a_2.a
        // Adding to the list and rebuilding the a_2.b array under one lock keeps that array
        // matching the list when threads add trees at the same time.
        synchronized(trees) {
            val treeList = trees as ArrayList<a_2.b_2>
            treeList.add(tree)
            a_2.b = treeList.toTypedArray()
        }
        d_2.a().c("build", "mellanixProd release")
        val appModule = AppModule(this)


        // Must be assigned before the repository below, because every repository argument comes
        // from this component's providers.
        appComponent = AppComponent(appModule, ContextModule(), DispatchersModule(), null)
        configRepository = ConfigRepositoryImpl(
            appComponent.headerInfoProvider.get(),
            appComponent.retrofitProvider.get().b(ConfigService::class.java),
            appComponent.localTimeRetriever(),
            appComponent.tokenRepositoryProvider.get(),
            appComponent.commonHeaderInfo(),
            AppState,
            appComponent.preferenceHandlerProvider.get(),
            ConfigCryptoHelper(appComponent.cryptoUtilsProvider.get(), DispatchersModule())
        )
        sharedPreferenceHandlerImpl = appComponent.preferenceHandlerProvider.get()

        Instrumentation.instance.config = InstrumentationConfig(
            InstrumentationLogger(),
            TimerFactory(),
            DispatcherProviders.DEFAULT
        )
        // The static holders are filled only after both lateinit fields are set, so no holder gets
        // an uninitialized value.
        AppState.context = this
        AppState.sharedPrefHandler = sharedPreferenceHandlerImpl
        AppState.configRepository = configRepository
        PreferenceAccess.sharedPreferenceHandler = sharedPreferenceHandlerImpl
        ConfigAccess.configRepository = configRepository
        ConfigAccess.context = this
    }

    class InstrumentationLogger : Instrumentation.Listener {
        override fun onChange(change: Instrumentation.Change) {
            // Throws ClassCastException for any change that isn't a TrackedChange.
            a_2.a((change as Instrumentation.TrackedChange).describe())
        }

        override fun onCleared(changes: MutableList<out Instrumentation.Change>) {
            a_2.a("cleared instrumentation $changes")
        }
    }
}
