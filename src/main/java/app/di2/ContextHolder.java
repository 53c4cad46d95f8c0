package app.di2;

import android.content.Context;

import app.data.g7_2;

/**
 * Holds the Context that CoreProvider kind 3 hands to every consumer.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        g7_2.l(context, "context");
        this.context = context;
    }
}
