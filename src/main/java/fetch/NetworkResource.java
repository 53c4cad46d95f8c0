/*
 * Wraps either an HTTP connection or a thread-bound call so callers can release either one through
 * a single close method. The kind field is fixed at construction and decides which cast the
 * methods apply to target. Only the connection form supports readErrorBody. For a binding, the
 * constructor claims ownership for the calling thread and close gives it up, so the two calls pair
 * on each resource.
 */
package fetch;

import diagnostics.Logger;

import sync.ThreadBinding;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class NetworkResource implements Closeable {

    public final Object target;
    // 0 wraps an HttpURLConnection, 1 wraps a ThreadBinding.
    public final int kind;

    public NetworkResource(HttpURLConnection connection) {
        kind = 0;
        target = connection;
    }

    public NetworkResource(ThreadBinding call) {
        kind = 1;
        target = call;
        // Swaps in the current thread and throws if an owner was already recorded, so one binding
        // cannot be wrapped twice at once.
        if (call.ownerThread.getAndSet(Thread.currentThread()) != null) {
            throw new IllegalStateException();
        }
    }

    public final String readErrorBody() {
        HttpURLConnection connection = (HttpURLConnection) target;
        try {
            // If reading the code fails here, the failure is ignored and an error message is still
            // built below.
            int responseCode = connection.getResponseCode();
            // Integer division groups codes by their hundreds digit, so 200 through 299 all give 2
            // and count as success with no body.
            if (responseCode / 100 == 2) {
                return null;
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            StringBuilder errorBuilder = new StringBuilder("Unable to fetch ");
            errorBuilder.append(connection.getURL());
            errorBuilder.append(". Failed with ");
            errorBuilder.append(connection.getResponseCode()).append("\n");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            StringBuilder error = new StringBuilder();
            try {
                String line = null;

                // A newline is put back after each line because readLine strips it.
                while ((line = reader.readLine()) != null) {
                    error.append(line);
                    error.append('\n');
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    // a failed close does not change the result
                }
            }

            errorBuilder.append(error.toString());
            return errorBuilder.toString();

        } catch (IOException e) {
            // Any read failure is logged, and its message is returned in place of the error text.
            Logger.warning("get error failed ", e);
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        switch (kind) {
            case 0:
                HttpURLConnection connection = (HttpURLConnection) target;
                connection.disconnect();
                break;
            // Any kind other than 0 is handled as a binding, and the owner is cleared before
            // release.
            default:
                ThreadBinding call = (ThreadBinding) target;
                call.ownerThread.set(null);
                call.release();
        }
    }
}
