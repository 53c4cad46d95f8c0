/*
 * Builds a saved-state Bundle in one of three modes: mode 0 returns an empty bundle after asking
 * the fragment for its delegate, mode 1 stores each saved list under its key, and mode 2 records
 * class names to restore.
 */
package app.tasks;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.Preconditions;
import app.saveable.BundleSource;
import app.savedstate.SavedStateProvider;
import app.savedstate.SavedStateRegistry;

public final class StateBundleProvider implements SavedStateProvider {
    public final int mode;
    public final Object payload;

    public StateBundleProvider(Object obj, int i) {
        this.mode = i;
        this.payload = obj;
    }

    public StateBundleProvider(SavedStateRegistry savedStateRegistry) {
        this.mode = 2;
        Preconditions.checkNotNull(savedStateRegistry, "registry");
        // The LinkedHashSet drops duplicate names and keeps insertion order; registering in the
        // constructor makes this the registry's provider for the Restarter key as soon as it
        // exists.
        this.payload = new LinkedHashSet();
        savedStateRegistry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override // app.savedstate.SavedStateProvider
    public final Bundle saveState() {
        int i = this.mode;
        Object obj = this.payload;
        switch (i) {
            case 0: {
                Bundle delegateBundle = new Bundle();
                ((Fragment2) obj).getDelegate();
                return delegateBundle;
            }
            case 1:
                Map mAllocatedResults = ((BundleSource) obj).saveAll();
                Bundle bundle = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) mAllocatedResults.entrySet()) {
                    String str = (String) entry.getKey();
                    List list = (List) entry.getValue();
                    // Lists that are already ArrayList are stored as they are; others are copied,
                    // since the bundle method takes an ArrayList.
                    bundle.putParcelableArrayList(str, list instanceof ArrayList ? (ArrayList) list : new ArrayList(list));
                }
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                // The names are copied into a list in the set's insertion order.
                bundle2.putStringArrayList("classes_to_restore", new ArrayList((Set) obj));
                return bundle2;
        }
    }
}
