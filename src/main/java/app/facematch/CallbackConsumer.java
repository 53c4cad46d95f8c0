/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer. accept forwards each emitted value
 * to the stored callback and discards the callback's return value. Every branch of the switch does
 * the same thing, so kind 26, kinds 0 to 25 and any other value all lead to the same single
 * invoke.
 */
package app.facematch;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class CallbackConsumer implements Consumer {
    public final int kind;
    public final Function1 callback;

    public CallbackConsumer(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        // Branch choice has no effect on behaviour: for example, kind 3 reaches the 0–25 group and
        // kind 99 reaches default, and both invoke callback with value.
        switch (kind) {
            case 26: {
                callback.invoke(value);
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                callback.invoke(value);
                break;
            }
            default: {
                callback.invoke(value);
                break;
            }
        }
    }
}
