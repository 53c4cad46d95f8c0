package app.util;

/**
 * The app's one function of the merged BytesUtils facade (whose library helpers stay out of the
 * build): the X-Request-Id of a server call.
 */
public final class BytesUtils {
    private BytesUtils() {
    }

    public static String timestampedTxnId(String txnId) {
        // Two calls within the same millisecond return the same string.
        return txnId + "_" + System.currentTimeMillis();
    }
}
