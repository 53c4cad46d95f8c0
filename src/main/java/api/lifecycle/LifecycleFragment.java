/*
 * Framework Fragment that forwards each of its lifecycle events to every LifecycleCallback in a
 * string-keyed synchronized map, and tracks the stage it has reached in lifecycleState. Saved
 * instance state is split per key. On save, each callback fills its own child Bundle, which is
 * stored under its key. On create, each callback gets back the child Bundle found under that key.
 */
package api.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import app.collection.CompactMap;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public final class LifecycleFragment extends Fragment implements LifecycleHost {
   public Bundle savedState;
   public final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new CompactMap());
   /**
    * Each hook sets this after calling super and before notifying the callbacks, so callbacks
    * already see the new stage: 1 create, 2 start, 3 resume, 4 stop, 5 destroy, and 0 before the
    * first create.
    */
   public int lifecycleState = 0;

   @Override
   public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
      super.dump(prefix, fd, writer, args);
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).getClass();
      }

   }

   @Override
   public final Activity getLifecycleActivity() {
      return this.getActivity();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every registered callback receives the result through b, not only the one that started the
      // request.
      super.onActivityResult(requestCode, resultCode, data);
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).b(requestCode, resultCode, data);
      }

   }

   @Override
   public final void onCreate(Bundle state) {
      super.onCreate(state);
      this.lifecycleState = 1;
      this.savedState = state;
      Iterator it = this.callbacks.entrySet().iterator();

      while(it.hasNext()) {
         Entry entry = (Entry)it.next();
         LifecycleCallback callback = (LifecycleCallback)entry.getValue();
         Bundle childState;
         // Without a saved state, every callback gets null rather than an empty Bundle. With one,
         // a key that was never saved also yields null from getBundle.
         if (state != null) {
            childState = state.getBundle((String)entry.getKey());
         } else {
            childState = null;
         }

         callback.c(childState);
      }

   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      this.lifecycleState = 5;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).getClass();
      }

   }

   @Override
   public final void onResume() {
      super.onResume();
      this.lifecycleState = 3;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).d();
      }

   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Each callback writes into a fresh Bundle filed under its own key, so callbacks cannot
      // overwrite each other. A callback that writes nothing still leaves an empty Bundle under
      // its key.
      if (outState != null) {
         Iterator it = this.callbacks.entrySet().iterator();

         while(it.hasNext()) {
            Entry entry = (Entry)it.next();
            Bundle childState = new Bundle();
            ((LifecycleCallback)entry.getValue()).e(childState);
            outState.putBundle((String)entry.getKey(), childState);
         }

      }
   }

   @Override
   public final void onStart() {
      super.onStart();
      this.lifecycleState = 2;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).f();
      }

   }

   @Override
   public final void onStop() {
      super.onStop();
      this.lifecycleState = 4;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).g();
      }

   }

   static {
      new WeakHashMap<>();
   }
}
