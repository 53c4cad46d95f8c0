package ml;

import model.LivenessModel;

/**
 * The SDK's ML state: connection is set once the session has started, livenessModel when its model loaded.
 */
public final class MlConnection {
    public static volatile Object connection;
    public static volatile LivenessModel livenessModel;

    private MlConnection() {
    }
}
