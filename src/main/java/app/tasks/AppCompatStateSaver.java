/*
 * When saved state becomes available, prepares the owner's compat delegate: the view factory is
 * installed, the restored "androidx:appcompat" state is consumed from the registry, and only then
 * does onCreate run.
 */
package app.tasks;

import app.listeners.OnSaveListener;

public final class AppCompatStateSaver implements OnSaveListener {
    public final Fragment2 owner;

    public AppCompatStateSaver(Fragment2 fragment2) {
        this.owner = fragment2;
    }

    @Override // app.listeners.OnSaveListener
    public final void onAvailable() {
        Fragment2 fragment2 = this.owner;
        AppCompatDelegate delegate = fragment2.getDelegate();
        delegate.installViewFactory();
        fragment2.savedStateController.registry.consumeRestoredState("androidx:appcompat");
        delegate.onCreate();
    }
}
