/*
 * Signs a PID capture once an earlier pair of API calls has reported its outcome through two
 * encrypted preference flags. signPid reads the flags. On success it chains a token fetch, a token
 * update, a flow check and PID processing into one Observable on the io scheduler, hands results
 * to the success or error handler on the main thread, and adds the subscription to the task's
 * disposables. While no outcome is recorded it posts a RetrySignTask through a main-looper
 * Handler. On failure it clears both flags and passes the stored ApiError to the failure callback.
 * logPidSigning records the elapsed signing time as an analytics transition.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import db.ErrorInfo;

import in.gov.valberio.faceauth.data.models.analytics.dataclasses.TransitionEventData;
import in.gov.valberio.network.models.createPid.CaptureDetails;
import in.gov.valberio.utility.errors.GenericException;
import in.gov.valberio.utility.telemetry.Instrumentation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.base.BaseTask;
import app.facematch.CallbackConsumer;
import app.facematch.task.RetrySignTask;
import kotlin.jvm.functions.Function1;
import app.integrity.TokenManager;
import app.integrity.TxnRepositoryHolder;
import app.lambdas.IndexedCallback;
import prefs.Client;
import app.token.TokenRepository;
import app.config.ConfigProvider;
import app.util.ApiErrorHolder;
import app.util.EncryptedPrefs;
import kotlin.jvm.internal.Intrinsics;
import telemetry.analytics.AnalyticsEventFactory;
import telemetry.analytics.AnalyticsLogger;
import telemetry.analytics.Tracer;

public final class PidCaptureTask extends BaseTask {
    public final ConfigProvider configProvider;
    public final AnalyticsLogger analyticsLogger;
    public final Handler handler;
    public final Client preferences;
    public final TxnRepositoryHolder txnRepository;
    /**
     * Counts polls made while neither flag reports a result; it starts again from 0 once a poll
     * finds a result or times out, so each signPid call has its own 20 polls.
     */
    public int retryCount;
    public boolean integrityTokenOnlyOnce;
    /** Token retries of the signing in progress: a token the server rejects is fetched again once. */
    public int tokenRetries;


    public final CaptureDependencies dependencies;

    public final TokenRepository tokenRepository;


    public PidCaptureTask(TxnRepositoryHolder txnRepository, CaptureDependencies dependencies, TokenRepository tokenRepository,
                          ConfigProvider configProvider, Client preferences, AnalyticsLogger analyticsLogger) {
        super(7);
        this.txnRepository = txnRepository;
        this.dependencies = dependencies;
        this.tokenRepository = tokenRepository;
        this.configProvider = configProvider;
        this.preferences = preferences;
        this.analyticsLogger = analyticsLogger;
        // Bound to the main looper, so the RetrySignTask runs that signPid posts execute on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static and given the task explicitly. It records a transition from the last logged state to
     * "PidSigning", then stores "PidSigning" as the last state, so the next transition starts from
     * it.
     */
    public static void logPidSigning(
            PidCaptureTask pidCaptureTask,
            boolean success,
            long startTime) {
        AnalyticsEventFactory analyticsEventFactory = new AnalyticsEventFactory();
        // This is the elapsed time rather than the current time: with startTime as the start, a
        // call 800 ms later records 800.
        long elapsedMillis = System.currentTimeMillis() - startTime;
        TransitionEventData transitionEvent = AnalyticsEventFactory.createTransitionEvent(
                analyticsEventFactory, "PidSigning", AnalyticsEventFactory.lastStateName,
                startTime, elapsedMillis, success, 12);
        pidCaptureTask.analyticsLogger.recordTransition(transitionEvent);
        AnalyticsEventFactory.lastStateName = "PidSigning";
    }

    // Waits for the flags stored by the two preceding API calls, retrying every 500 ms up to 20 times,
    // then runs the token and PID steps once the success flag is set.
    public final void signPid(
            CaptureDetails captureDetails,
            Function1 success,
            Function1 failure) {
        Intrinsics.checkNotNullParameter(captureDetails, "captureDetails");
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(failure, "failure");
        long startTime = System.currentTimeMillis();

        // The flags are compared as strings, and an unset flag reads as the "false" default.
        if (Intrinsics.areEqual(EncryptedPrefs.getEncryptedString(this.preferences, "success_flag_from_two_api", "false"), "true")) {
            this.retryCount = 0;

            Tracer instrumentation = AnalyticsEventFactory.traceManager;
            if (instrumentation == null) {
                // Throws if the trace manager was never set, before any network work starts.
                Intrinsics.throwUninitializedPropertyAccessException("instrumentation");
                throw null;
            }
            // The current-time suffix gives each call its own trace name.
            String tag = "clientComputeTime-" + System.currentTimeMillis();
            Instrumentation.Trace trace = instrumentation.startTrace(tag);

            IndexedCallback pidFlowCheckStep = new IndexedCallback(this, 6);

            String transactionId = captureDetails.getTxnId();
            // txnRepository must also be a TokenManager, or this cast throws ClassCastException.
            Observable getTokenObservable = ((TokenManager) this.txnRepository).getTokenObservable(transactionId);


            Function1 tokensUpdateCall = new CaptureLambda(this, captureDetails, 1);

            // concatMap subscribes to each inner Observable in order and one at a time, so the
            // token update, flow check and PID processing run in sequence for each emitted item.
            Observable stepUpdatingTokens = getTokenObservable.concatMap(new IndexedFunction(tokensUpdateCall, 2));

            Observable pidFlowCheckCall = stepUpdatingTokens.concatMap(new IndexedFunction(pidFlowCheckStep, 3));

            Function1 pidProcessingCall = new CaptureLambda(this, captureDetails, 0);
            Observable pidProcessingStep = pidFlowCheckCall.concatMap(new IndexedFunction(pidProcessingCall, 4));

            // Run on a background thread, deliver results on the main thread
            Observable scheduledSteps = pidProcessingStep
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            CaptureSuccessHandler captureSuccessHandler = new CaptureSuccessHandler(
                    instrumentation, trace, this, startTime, success);
            CallbackConsumer onNext = new CallbackConsumer(captureSuccessHandler, 7);

            CaptureErrorHandler captureErrorHandler = new CaptureErrorHandler(
                    this, captureDetails, success, failure, instrumentation, trace, startTime);
            CallbackConsumer onError = new CallbackConsumer(captureErrorHandler, 8);

            // A failure in any of the chained steps reaches the error handler; emitted results go
            // to the success handler.
            Disposable subscription = scheduledSteps.subscribe(onNext, onError);

            // The subscription is kept in disposables instead of being dropped, so it stays
            // reachable for disposal.
            this.disposables.add(subscription);
        }

        else if (Intrinsics.areEqual(EncryptedPrefs.getEncryptedString(this.preferences, "failure_flag_from_two_api", "false"), "false")) {
            int i = this.retryCount + 1;
            this.retryCount = i;
            // The counter rises before the check. With retryCount at 19, this call makes it 20 and
            // fails with ConnectionTimeout after 19 delayed retries were posted by earlier calls.
            if (i >= 20) {
                this.retryCount = 0;
                failure.invoke(new GenericException(ErrorInfo.ConnectionTimeout));
            } else {
                RetrySignTask runnable = new RetrySignTask(this, captureDetails, success, failure, 8);
                this.handler.postDelayed(runnable, 500L);
            }
        }
        else if (Intrinsics.areEqual(EncryptedPrefs.getEncryptedString(this.preferences, "failure_flag_from_two_api", "false"), "true")) {
            this.retryCount = 0;
            // Both flags are overwritten before the failure is reported, so the next signPid does
            // not meet this same failure again.
            EncryptedPrefs.putEncryptedString(this.preferences, "success_flag_from_two_api", null);
            EncryptedPrefs.putEncryptedString(this.preferences, "failure_flag_from_two_api", null);
            Throwable apiError = ApiErrorHolder.apiError;
            // Throws if no ApiError was ever stored in ApiErrorHolder.
            if (apiError == null) {
                Intrinsics.throwUninitializedPropertyAccessException("apiError");
                throw null;
            }
            failure.invoke(apiError);
        }
    }

}
