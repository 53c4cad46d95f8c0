/*
 * A shared Callable whose call reads the MobileVisionBase logger field, does nothing with it, and
 * always returns null.
 */
package mlkit.support;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

import logging.TagLogger;

public final class NoOpCallable implements Callable {
    public static final NoOpCallable instance = new NoOpCallable();

    @Override
    public final Object call() {
        TagLogger logger = MobileVisionBase.j;
        return null;
    }
}
