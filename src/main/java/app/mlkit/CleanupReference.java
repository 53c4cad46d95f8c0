/*
 * Phantom reference to a TrackedResource, enqueued on the given queue after collection, carrying
 * its key set and a no-op cleanup action.
 */
package app.mlkit;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanupReference extends PhantomReference {

  public final Runnable cleanup;

  public final Set keys;

  public CleanupReference(TrackedResource referent, ReferenceQueue queue, Set keys) {
    super(referent, queue);
    this.keys = keys;
    this.cleanup = NoOpRunnable.instance;
  }
}
