package scopes

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.WeakHashMap

/**
 * One coroutine scope per lifecycle, on the main thread, cancelled when the lifecycle is destroyed.
 */
object LifecycleScopes {
    private val scopes = WeakHashMap<Lifecycle, CoroutineScope>()

    @JvmStatic
    fun getLifecycleScope(owner: LifecycleOwner): CoroutineScope = synchronized(scopes) {
        val lifecycle = owner.lifecycle
        scopes.getOrPut(lifecycle) {
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                scope.cancel()
            } else {
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        synchronized(scopes) { scopes.remove(lifecycle) }
                        scope.cancel()
                    }
                })
            }
            scope
        }
    }
}
