package di;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

/**
 * The context a module's component is built over; SecurityActivity passes itself.
 */
public final class AppScope {
    public final Context context;

    public AppScope(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
