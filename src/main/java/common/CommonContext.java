package common;

import app.network.TokenServiceMode;
import app.network.TracingInterceptor;

/**
 * State shared by the server calls.
 */
public final class CommonContext {
    private CommonContext() {
    }

    /** After a failed call no server time is recorded for the next response. */
    public static void resetProcessingMode() {
        TracingInterceptor.processingMode = TokenServiceMode.NA;
    }
}
