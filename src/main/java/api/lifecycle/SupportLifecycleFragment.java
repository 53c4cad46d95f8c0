/*
 * Counterpart of LifecycleFragment on androidx.fragment.app.p_2. Its overridden hooks record a
 * stage in lifecycleState and forward to every LifecycleCallback in the string-keyed synchronized
 * map. Each callback's saved state is kept in a child Bundle under its key.
 */
package api.lifecycle;

import android.app.Activity;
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

public final class SupportLifecycleFragment extends androidx.fragment.app.p_2 implements LifecycleHost {
   public Bundle savedState;
   public final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new CompactMap());
   public int lifecycleState = 0;

   @Override
   public final void f(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
      super.f(prefix, fd, writer, args);
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).getClass();
      }

   }

   @Override
   public final Activity getLifecycleActivity() {
      androidx.fragment.app.t_2 activity;
      // Returns null while Z is null. Otherwise Z.f is cast to t_2, and the cast throws
      // ClassCastException if Z.f holds another type.
      if (this.Z == null) {
         activity = null;
      } else {
         activity = (androidx.fragment.app.t_2)this.Z.f;
      }

      return activity;
   }

   @Override
   public final void q(int requestCode, int resultCode, Intent data) {
      // super.q runs first, and then every callback receives the same three values through b.
      super.q(requestCode, resultCode, data);
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).b(requestCode, resultCode, data);
      }

   }

   /**
    * Marks stage 1, keeps the Bundle in savedState, and gives each callback the child Bundle under
    * its key. A callback gets null when state is null or has no entry for its key.
    */
   @Override
   public final void s(Bundle state) {
      super.s(state);
      this.lifecycleState = 1;
      this.savedState = state;
      Iterator it = this.callbacks.entrySet().iterator();

      while(it.hasNext()) {
         Entry entry = (Entry)it.next();
         LifecycleCallback callback = (LifecycleCallback)entry.getValue();
         Bundle childState;
         if (state != null) {
            childState = state.getBundle((String)entry.getKey());
         } else {
            childState = null;
         }

         callback.c(childState);
      }

   }

   @Override
   public final void u() {
      // u, z, B and C set j0 to true without calling super. They then record stages 5, 3, 2 and 4
      // respectively before notifying the callbacks.
      this.j0 = true;
      this.lifecycleState = 5;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).getClass();
      }

   }

   @Override
   public final void z() {
      this.j0 = true;
      this.lifecycleState = 3;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).d();
      }

   }

   @Override
   public final void A(Bundle outState) {
      // outState is used without a null check, so it must be non-null whenever any callback is
      // registered. Each key gets a fresh Bundle that only its own callback fills.
      Iterator it = this.callbacks.entrySet().iterator();

      while(it.hasNext()) {
         Entry entry = (Entry)it.next();
         Bundle childState = new Bundle();
         ((LifecycleCallback)entry.getValue()).e(childState);
         outState.putBundle((String)entry.getKey(), childState);
      }

   }

   @Override
   public final void B() {
      this.j0 = true;
      this.lifecycleState = 2;
      Iterator it = this.callbacks.values().iterator();

      while(it.hasNext()) {
         ((LifecycleCallback)it.next()).f();
      }

   }

   @Override
   public final void C() {
      this.j0 = true;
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
