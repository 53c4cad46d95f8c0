/*
 * Shared stateless factory that looks up the Android Context in the container it is given and
 * wraps it in a new InstanceIdProvider.
 */
package app.mlkit;

import android.content.Context;

import h.p3_2;

public final class ComponentFactory implements b8.f_2 {
  public static final ComponentFactory INSTANCE = new ComponentFactory();

  @Override
  public final Object c(p3_2 container) {
    final Context context = (Context) container.get(Context.class);
    return new InstanceIdProvider(context);
  }
}
