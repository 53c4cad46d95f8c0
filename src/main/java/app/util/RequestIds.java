package app.util;

/**
 * The X-Request-Id of a server call.
 */
public final class RequestIds {
    private RequestIds() {
    }

    public static String timestampedTxnId(String txnId) {
        // Two calls within the same millisecond return the same string.
        return txnId + "_" + System.currentTimeMillis();
    }
}
