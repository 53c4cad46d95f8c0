/*
 * An RxJava Action run when a face match completes. It first logs a successful transition timed
 * from startTime. It then passes the callback the XML of a success response built from the
 * details' transaction id and the formatted current date.
 */
package app.facematch;

import kotlin.jvm.functions.Function1;
import app.mellanix.callbacks.CoreResponseHandler;

import app.util.DateFormatter;
import in.gov.valberio.core.localFaceMatch.models.LocalFaceMatchDetails;
import in.gov.valberio.network.models.localfacematch.LocalFaceMatchResponse;

import io.reactivex.functions.Action;

import java.util.Date;

public final class SuccessCallback implements Action {
    public final AnalyticsHandler analytics;
    public final long startTime;
    public final Function1 successCallback;
    public final LocalFaceMatchDetails details;

    public SuccessCallback(
            AnalyticsHandler analytics,
            long startTime,
            CoreResponseHandler successCallback,
            LocalFaceMatchDetails details
    ) {
        this.analytics = analytics;
        this.startTime = startTime;
        // The CoreResponseHandler is stored as a Function1, so its type must be a Function1 for
        // this assignment to compile.
        this.successCallback = successCallback;
        this.details = details;
    }

    @Override
    public final void run() throws Exception {
        // Analytics runs first, so the elapsed time excludes response building. If logging throws,
        // the callback is never invoked.
        this.analytics.logTransition(this.startTime, true);
        this.successCallback.invoke(
                LocalFaceMatchResponse.forSuccess(this.details.getTxnId(), DateFormatter.format(new Date())).toXML()
        );
    }
}
