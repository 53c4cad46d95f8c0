/*
 * Packs many small deferred actions into one Runnable: kind picks the action, and target and
 * argument are cast to the types that action needs, so a caller must pair each kind with matching
 * objects or run throws ClassCastException. The actions cover serial-executor hand-off,
 * capture-callback and session upkeep, surface and texture setup and release, and reactions to
 * camera state changes. Each run performs one action chosen by the switch; kinds with no case of
 * their own fall through to the typeface callback.
 */
package app.tasks;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.facematch.task.CameraController;
import app.facematch.task.CameraCore;
import app.facematch.task.CameraInfoData;
import app.facematch.task.CameraSession;
import app.facematch.task.CaptureCallbacks;
import app.facematch.task.CaptureFilter;
import app.facematch.task.CaptureRegistry;
import app.facematch.task.ExpireEventsAction;
import app.facematch.task.StreamConfig;

import app.camera2.Interceptors;
import app.camera2.SurfaceReleaseConsumer;
import app.camera3.TypedHolder;
import app.util.Logger2;
import app.util.MainExecutor;

import app.functions.Callback;

import app.processing.FrameCallback;
import app.processing.Listener;
import app.processing.SqlStatement;
import app.processing.SurfaceController;
import app.processing.SurfaceOwner;
import app.processing.TextureManager;

import app.completion.ResultCallback;

import app.preview.CaptureEntry;
import app.preview.Completer;
import app.preview.ConfigState;
import app.preview.Controller;

import app.listenable.Future2;

import mlkit.support.DelegateWrapper;

import app.fonts.TypefaceCallback;

import app.camera.Event;
import app.camera.PendingSurface;
import app.camera.Processor;
import app.camera.Dispatcher;
import app.camera.Pipeline;
import app.camera.Lifecycles;
import app.camera.Resource;
import app.camera.ResourceHolder;
import app.camera.ResourceKey;
import app.camera.SurfaceRequest;

import app.camerabase.CameraHandle;
import app.camerabase.CameraState;
import app.camerabase.CameraStateListener;
import app.camerabase.CameraStateMachine;
import app.camerabase.DeferrableSurface;
import app.camerabase.ErrorInfo;
import app.camerabase.ProcessorCallback;
import app.camerabase.Releasable;
import app.camerabase.StateHolder;

import app.executor.ConfigEntry;
import app.executor.Callbacks;
import app.executor.ExecutorService2;

import app.futures.FutureChain;
import app.futures.Futures;
import app.futures.Handler2;
import app.futures.TransformFuture;

import app.consumers.Consumer2;

public final class RunnableTask implements Runnable {
    /**
     * Selects the switch case in run; 14 to 16, negative values and anything above 27 reach the
     * default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public RunnableTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Runnable task = (Runnable) argument;
                // Run the task, then hand the next queued one to the delegate.
                try {
                    task.run();
                    return;
                } finally {
                    serialExecutor.scheduleNext();
                }
            }
            case 1: {
                CameraSession cameraSession = (CameraSession) target;
                CameraStateListener listener = (CameraStateListener) argument;
                CaptureCallbacks captureCallbacks = cameraSession.captureCallbacks;
                ((Set) captureCallbacks.callbacks).remove(listener);
                ((Map) captureCallbacks.executors).remove(listener);
                return;
            }
            case 2: {
                CameraSession cameraSession2 = (CameraSession) target;
                ResultCallback callback = (ResultCallback) argument;
                // updateSessionConfig yields a session id; the future built from an
                // ExpireEventsAction carrying that id is linked to callback through
                // Futures.propagate, running on the main executor.
                long sessionId = cameraSession2.updateSessionConfig();
                Futures.propagate(true, Callbacks.getFuture(new ExpireEventsAction(0, sessionId, cameraSession2)), callback, MainExecutor.executor());
                return;
            }
            // Forwards a completed capture to the listener in target; kind 4 forwards a failure in
            // the same way.
            case 3:
                ((CameraStateListener) target).onCaptureCompleted((DelegateWrapper) argument);
                return;
            case 4:
                ((CameraStateListener) target).onCaptureFailed((ErrorInfo) argument);
                return;
            case 5: {
                CaptureRegistry captureRegistry = (CaptureRegistry) target;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) argument;
                int flags = CaptureRegistry.flags;
                // Matching filters are gathered first and removed after the loop, since removing
                // through the set while iterating would make standard sets throw
                // ConcurrentModificationException. Example: filters {a, b, c} where only b matches
                // leave {a, c}; if none match, the set is untouched.
                HashSet hashSet = new HashSet();
                Set set = (Set) captureRegistry.filters;
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    CaptureFilter captureFilter = (CaptureFilter) it.next();
                    if (captureFilter.matches(totalCaptureResult)) {
                        hashSet.add(captureFilter);
                    }
                }
                if (hashSet.isEmpty()) {
                    return;
                }
                set.removeAll(hashSet);
                return;
            }
            case 6: {
                CameraController cameraController = (CameraController) target;
                ResultCallback callback2 = (ResultCallback) argument;
                CameraInfoData cameraInfoData = cameraController.cameraInfo;
                // Without camera info there is no id to look up, so the answer is false rather
                // than a lookup on null.
                if (cameraInfoData == null) {
                    callback2.set(Boolean.FALSE);
                    return;
                } else {
                    callback2.set(cameraController.attachState.isAttached(CameraController.idOf(cameraInfoData)));
                    return;
                }
            }
            case 7: {
                CameraController cameraController2 = (CameraController) target;
                String str = (String) argument;
                // The use case is marked inactive before the refresh so that refreshSession sees
                // the new state.
                cameraController2.debugLog("Use case " + str + " INACTIVE", null);
                cameraController2.attachState.setInactive(str);
                cameraController2.refreshSession();
                return;
            }
            case 8:
                ((Releasable) target).release();
                return;
            case 9: {
                Surface surface = (Surface) target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) argument;
                // The Surface built on the texture is released first, then the SurfaceTexture
                // behind it.
                surface.release();
                surfaceTexture.release();
                return;
            }
            case 10: {
                // Roles are reversed compared with most kinds: target is the result and argument
                // is the callback it is delivered to; kind 12 works the same way.
                StreamConfig streamConfig = (StreamConfig) target;
                ProcessorCallback processorCallback = (ProcessorCallback) argument;
                processorCallback.onResult(streamConfig);
                return;
            }
            case 11: {
                Resource resource = (Resource) target;
                Resource resource2 = (Resource) argument;
                ResourceKey resourceKey = ResourceHolder.DEFAULT_KEY;
                resource.close();
                // Only the second resource is optional; the first is closed without a null check,
                // so a null there throws.
                if (resource2 != null) {
                    resource2.close();
                    return;
                }
                return;
            }
            case 12: {
                Processor processor = (Processor) target;
                ProcessorCallback processorCallback2 = (ProcessorCallback) argument;
                processorCallback2.onResult(processor);
                return;
            }
            case 13: {
                Pipeline pipeline = (Pipeline) target;
                SurfaceRequest surfaceRequest = (SurfaceRequest) argument;
                Dispatcher dispatcher = Lifecycles.DISPATCHER;
                pipeline.onSurfaceRequested(surfaceRequest);
                return;
            }
            case 17:
                androidx.activity.result.d_2.z(target);
                throw null;
            case 18: {
                Interceptors interceptors = (Interceptors) target;
                androidx.activity.result.d_2.z(argument);
                interceptors.pending.remove(null);
                return;
            }
            case 19: {
                DeferrableSurface deferrableSurface = (DeferrableSurface) target;
                String str2 = (String) argument;
                Size size = DeferrableSurface.SIZE_UNDEFINED;
                try {
                    // get blocks until the surface's termination future completes; on normal
                    // completion the surface stops counting as used, USED_COUNT is decremented and
                    // the new count is logged next to TOTAL_COUNT.
                    deferrableSurface.terminationFuture.get();
                    deferrableSurface.logCounts(DeferrableSurface.USED_COUNT.decrementAndGet(), DeferrableSurface.TOTAL_COUNT.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    // On failure the argument, a captured stack trace text, is logged for
                    // diagnosis before the error is rethrown as IllegalArgumentException.
                    Logger2.error("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + str2);
                    // closed and useCount are read under the surface's lock so the message shows
                    // one consistent snapshot of both.
                    synchronized (deferrableSurface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, Boolean.valueOf(deferrableSurface.closed), Integer.valueOf(deferrableSurface.useCount)), e);
                    }
                }
            }
            case 20: {
                TypedHolder typedHolder = (TypedHolder) target;
                CameraStateMachine cameraStateMachine = (CameraStateMachine) argument;
                ((androidx.lifecycle.b0_2) typedHolder.first).i(cameraStateMachine);
                return;
            }
            case 21: {
                CameraStateMachine cameraStateMachine2 = (CameraStateMachine) target;
                StateHolder stateHolder = (StateHolder) argument;
                CameraCore cameraCore = cameraStateMachine2.core;
                // Nothing happens once the state machine is no longer active.
                if (!cameraStateMachine2.active.get()) {
                    return;
                }
                CameraState state = (CameraState) stateHolder.state;
                ConfigState configState = ConfigState.IDLE;
                // Any closing or released state resets the core to IDLE; if a start chain is
                // running, its future is cancelled without interrupting and cleared, and started
                // is reset so a later open can build a new chain.
                if (state == CameraState.CLOSING || state == CameraState.CLOSED || state == CameraState.RELEASING || state == CameraState.RELEASED) {
                    cameraCore.updateState(configState);
                    if (cameraCore.started) {
                        cameraCore.started = false;
                        Future future2 = (Future2) cameraCore.future;
                        if (future2 != null) {
                            future2.cancel(false);
                            cameraCore.future = null;
                            return;
                        }
                        return;
                    }
                    return;
                }
                // started guards against a second chain: for OPENING followed by OPEN, the first
                // state builds the chain and sets started, the second finds it true and does
                // nothing. States in neither group are ignored.
                if ((state == CameraState.OPENING || state == CameraState.OPEN || state == CameraState.PENDING_OPEN) && !cameraCore.started) {
                    CameraHandle cameraHandle = (CameraHandle) cameraCore.camera;
                    cameraCore.updateState(configState);
                    // The same list goes to the SqlStatement step and to the Continuation that
                    // runs with the camera handle when the chain finishes.
                    ArrayList arrayList = new ArrayList();
                    // The chain runs the SqlStatement step, then Completer, then Handler2 wrapping
                    // Callback, with each transform on the main executor.
                    FutureChain chain = FutureChain.from(Callbacks.getFuture(new SqlStatement(cameraCore, cameraHandle, arrayList, 1)));
                    Completer completer = new Completer(cameraCore);
                    ExecutorService2 executor = MainExecutor.executor();
                    TransformFuture transformed = Futures.transformAsync(chain, completer, executor);
                    Callback callback3 = new Callback(cameraCore);
                    ExecutorService2 executor2 = MainExecutor.executor();
                    TransformFuture transformed2 = Futures.transformAsync(transformed, new Handler2(callback3), executor2);
                    // Stored so that a later closing state can cancel this chain.
                    cameraCore.future = transformed2;
                    Futures.addCallback(transformed2, new Continuation(cameraCore, arrayList, cameraHandle, 11), MainExecutor.executor());
                    cameraCore.started = true;
                    return;
                }
                return;
            }
            case 22: {
                SurfaceOwner surfaceOwner = (SurfaceOwner) target;
                PendingSurface pendingSurface = (PendingSurface) argument;
                ConfigEntry configEntry = surfaceOwner.executor;
                SurfaceReleaseConsumer surfaceReleaseConsumer = new SurfaceReleaseConsumer(2, surfaceOwner, pendingSurface);
                SurfaceController surfaceController = (SurfaceController) pendingSurface;
                boolean closeRequested;
                // The executor and close listener are set and closeRequested is read under one
                // lock, so the flag read matches the moment the listener went in.
                synchronized (surfaceController.lock) {
                    surfaceController.executor = configEntry;
                    surfaceController.closeListener = surfaceReleaseConsumer;
                    closeRequested = surfaceController.closeRequested;
                }
                // A close that was requested before the listener was set is delivered now.
                if (closeRequested) {
                    surfaceController.notifyClose();
                }
                Surface surface = surfaceController.surface;
                TextureManager textureManager = surfaceOwner.textureManager;
                // The texture manager's state and thread are checked before its output map is
                // changed.
                textureManager.checkInitialized(true);
                textureManager.checkGlThread();
                HashMap hashMap = textureManager.outputSurfaces;
                // An existing entry for this surface is kept; only a surface not yet present gets
                // the NO_SURFACE placeholder.
                if (!hashMap.containsKey(surface)) {
                    hashMap.put(surface, TextureManager.NO_SURFACE);
                }
                // Records in the owner's map which Surface belongs to this pending surface.
                surfaceOwner.surfaces.put(pendingSurface, surface);
                return;
            }
            case 23: {
                SurfaceOwner surfaceOwner2 = (SurfaceOwner) target;
                SurfaceRequest surfaceRequest2 = (SurfaceRequest) argument;
                // The request is counted as an input before its texture is built.
                surfaceOwner2.inputCount++;
                TextureManager textureManager2 = surfaceOwner2.textureManager;
                textureManager2.checkInitialized(true);
                textureManager2.checkGlThread();
                int i2 = textureManager2.textureId;
                // The SurfaceTexture is bound to the texture manager's GL texture id, which is why
                // the GL thread is checked just above.
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(i2);
                Size size2 = surfaceRequest2.resolution;
                // Sizing the buffer to the requested resolution, for example 1920 by 1080, makes
                // frames arrive at that size rather than the texture's default.
                surfaceTexture2.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                // FrameCallback gets the owner with the texture and surface it created, and
                // frame-available events are delivered on the owner's handler.
                surfaceRequest2.provideSurface(surface2, surfaceOwner2.executor, new FrameCallback(surfaceOwner2, surfaceTexture2, surface2));
                surfaceTexture2.setOnFrameAvailableListener(surfaceOwner2, surfaceOwner2.handler);
                return;
            }
            case 24:
                ((SurfaceOwner) target).listeners.add((Listener) argument);
                return;
            case 25: {
                SurfaceController surfaceController2 = (SurfaceController) target;
                ((Consumer2) ((AtomicReference) argument).get()).accept(new Event(surfaceController2));
                return;
            }
            case 26: {
                Controller controller = (Controller) target;
                SurfaceRequest surfaceRequest3 = (SurfaceRequest) argument;
                controller.view.implementation.onSurfaceRequested(surfaceRequest3);
                return;
            }
            case 27: {
                CaptureEntry captureEntry = (CaptureEntry) target;
                SurfaceRequest surfaceRequest4 = (SurfaceRequest) argument;
                SurfaceRequest surfaceRequest5 = captureEntry.surfaceRequest;
                // The reference check clears the entry only while it still holds this exact
                // request, so a newer request that replaced it stays; the statement is closed and
                // cleared in either case.
                if (surfaceRequest5 != null && surfaceRequest5 == surfaceRequest4) {
                    captureEntry.surfaceRequest = null;
                    captureEntry.activeSurface = null;
                }
                SqlStatement sqlStatement = captureEntry.statement;
                if (sqlStatement != null) {
                    sqlStatement.close();
                    captureEntry.statement = null;
                    return;
                }
                return;
            }
            // Target must be a TypefaceCallback and argument a Typeface for every kind that lands
            // here.
            default:
                ((TypefaceCallback) target).onTypefaceRetrieved((Typeface) argument);
        }
    }
}
