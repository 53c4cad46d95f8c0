/*
 * Runs a named API call on an RxJava background IO thread and delivers its results on the Android
 * main thread. callApi needs the static configRepository to be set first, and that repository must
 * be a ConfigManager. Items from the ApiCallSource stream go to a CallbackLambda bound to this
 * caller and the request. Errors go to a JourneyResultHandler that wraps the caller's callback.
 * Every subscription is added to disposables, so disposing that container cancels calls that are
 * still running.
 */
package app.journey;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import callback.CallbackRepository;

import app.capture.PidCaptureTask;

import app.config.ApiCallSource;
import app.config.ConfigRepository;
import app.config.ConfigManager;

import app.network.ConnectionTask;

import app.core.handlers.CallbackLambda;


import app.facematch.CallbackConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import telemetry.TelemetryRepository;

public final class ApiCaller {

    public final CompositeDisposable disposables = new CompositeDisposable();
    public static ConfigRepository configRepository;
    public static CallbackRepository callbackRepository;
    public static TelemetryRepository telemetryRepository;
    public static PidCaptureTask pidCaptureTask;

    public final void callApi(String apiName, ConnectionTask request, Function1 callback) {
        ConfigRepository repository = configRepository;
        // configRepository must be set before any call. The throw makes sure execution stops even
        // if fail returns.
        if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configRepository");
            throw null;
        }

        // The cast throws ClassCastException if the repository is any other kind of
        // ConfigRepository.
        ConfigManager configManager = (ConfigManager) repository;
        Observable callInfoStream = Observable.create(new ApiCallSource(configManager, apiName));
        Intrinsics.checkNotNull(callInfoStream, "create(...)");

        // subscribeOn moves the ApiCallSource work onto the IO pool, and observeOn brings both
        // consumers back onto the main thread.
        Observable callInfoWithSchedulers = callInfoStream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The first consumer receives each emitted item and the second receives the stream's
        // error.
        Disposable disposable = callInfoWithSchedulers.subscribe(
                new CallbackConsumer(new CallbackLambda(7, this, request), 19),
                new CallbackConsumer(new JourneyResultHandler(this, callback, 0), 20)
        );
        disposables.add(disposable);
    }
}
