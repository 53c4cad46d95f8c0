/*
 * Adapts a Kotlin Function1 to RxJava's Function so it can be passed to operators such as
 * concatMap, as PidCaptureTask does for its token, flow-check and PID steps. apply null-checks the
 * wrapped function and its input, invokes the function once and casts the result to the type the
 * index selects: an ObservableSource for 0 to 12, an AppConfiguration for 13 and an
 * AppCertificates for any other index.
 */
package app.capture;

import in.gov.valberio.network.core.AppCertificates;
import in.gov.valberio.network.models.config.internal.AppConfiguration;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

// Wraps a Kotlin function as an RxJava Function; the index selects the type the result is cast to.
public final class IndexedFunction implements Function {
    /**
     * Set once per instance. It changes only the cast in apply and never which function runs;
     * PidCaptureTask passes 2, 3 and 4.
     */
    public final int index;
    public final Function1 function;

    /**
     * The callback comes first and the index second, the reverse of the field order.
     */
    public IndexedFunction(Function1 callback, int index) {
        this.index = index;
        this.function = callback;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object p0) {
        // Cases 0 to 12 do the same work. A result of the wrong type throws ClassCastException
        // inside apply, which an RxJava operator such as concatMap passes to the subscriber's
        // error handler.
        switch (this.index) {
            case 0:
                // Each check throws if its argument is null, so the function is never invoked with
                // a null input.
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 1:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 2:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 3:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 4:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 5:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 6:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 7:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 8:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 9:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 10:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 11:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 12:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (ObservableSource) this.function.invoke(p0);
            case 13:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                // Index 13 is the only one whose result is cast to AppConfiguration.
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (AppConfiguration) this.function.invoke(p0);
            // Negative indices and any index above 13 end here and must produce an
            // AppCertificates.
            default:
                Intrinsics.checkNotNullParameter(this.function, "$tmp0");
                Intrinsics.checkNotNullParameter(p0, "p0");
                return (AppCertificates) this.function.invoke(p0);
        }
    }
}
