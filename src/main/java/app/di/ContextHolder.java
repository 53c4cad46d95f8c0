/*
 * Wraps a Context that is checked to be non-null when the holder is created.
 */
package app.di;

import android.content.Context;

import app.data.Preconditions;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        Preconditions.checkParameterNotNull(context, "context");
        this.context = context;
    }
}
