/*
 * Marker interface for binder callbacks that adds no methods to IInterface.
 */
package app.data;

import android.os.IInterface;

public interface CallbackInterface extends IInterface {
}
