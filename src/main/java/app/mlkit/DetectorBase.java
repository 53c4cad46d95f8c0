/*
 * Subclasses implement detect, which turns one j9.a_2 input into a List or throws MlKitException.
 */
package app.mlkit;

import com.google.mlkit.common.MlKitException;

import java.util.List;

public abstract class DetectorBase extends g.d_2 {
    public abstract List detect(j9.a_2 input) throws MlKitException;

    public DetectorBase(int i) {
        super(i);
    }
}
