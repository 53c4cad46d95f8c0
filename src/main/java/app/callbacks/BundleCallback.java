/*
 * Callback contract that receives an Android Bundle through its single handleBundle method.
 */
package app.callbacks;

import android.os.Bundle;

public interface BundleCallback {
    void handleBundle(Bundle bundle);
}
