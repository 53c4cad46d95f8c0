/*
 * Handles one message kind on a looper thread. For what == 1 it asks the availability checker for
 * the status of the required version code. For statuses 1, 2, 3 and 9 it posts an error
 * notification, attaching a pending intent when a resolution intent exists.
 */
package app.signing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import handler.MainHandler;

public final class ErrorResolutionHandler extends MainHandler {
    public final Context appContext;
    public final AvailabilityChecker availability;

    public ErrorResolutionHandler(AvailabilityChecker availabilityChecker, Context context) {
        // Uses the calling thread's looper and falls back to the main looper when that thread has
        // none, so construction works on any thread.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availabilityChecker;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int i = message.what;
        if (i != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + i);
            return;
        }
        int status = this.availability.checkAvailability(this.appContext, PlayServicesVersion.code);
        AtomicBoolean enabled = FlagHolder.enabled;
        // Any other status produces no notification.
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Context context = this.appContext;
            AvailabilityChecker availabilityChecker = this.availability;
            Intent errorResolutionIntent = availabilityChecker.getErrorResolutionIntent(status, context, "n");
            // Without a resolution intent, the notification is posted with a null pending intent.
            availabilityChecker.showErrorNotification(context, status, errorResolutionIntent == null ? null : PendingIntent.getActivity(context, 0, errorResolutionIntent, 201326592));
        }
    }
}
