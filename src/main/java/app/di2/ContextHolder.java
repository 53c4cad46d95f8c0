/*
 * Holds the application Context for the providers, and the constructor rejects a null Context.
 */
package app.di2;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
