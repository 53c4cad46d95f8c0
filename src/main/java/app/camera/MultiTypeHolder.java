/*
 * One class plays many unrelated roles, and the constructor that builds an instance chooses its
 * role. The int type records the role, and value holds the object that role works on. Each
 * interface method casts value to what its role needs, for example a camera controller for the
 * configure callbacks, a collection for the expression visitor, a grammar for the validator
 * factory, a ContentInfo for the content wrapper or a crypto provider for the cipher factory. An
 * instance must be used only through the methods of its own role, since other calls fail on the
 * cast or meet a null value. Only toString reads type.
 */
package app.camera;

import android.content.ClipData;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.os.Build;
import android.view.ContentInfo;

import androidx.camera.core.impl.DeferrableSurface$SurfaceClosedException;
import androidx.profileinstaller.ProfileInstallReceiver;

import expr.BinaryExpr;
import expr.ConditionalExpr;
import expr.ConstantExpr;
import expr.ExprVisitor;
import expr.LeafExpr;
import expr.NameExpr;
import expr.NegatedExpr;
import expr.PairExpr;
import expr.ReferenceExpr;
import expr.UnaryExpr;
import expr.WrappedExpr;

import pipeline.OptionsSource;

import com.google.android.gms.internal.mlkit_vision_face_bundled.h5_2;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.tasks.RunnableTask;

import detection.Detector;
import detection.Stage;

import schema.Grammar;
import schema.SimpleType;
import schema.TypeRef;
import schema.TypeUse;

import app.signing.CompatHelper;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.NoSuchPaddingException;

import timing.TaskScheduler;

import pool.IdlePool;

import app.facematch.task.CameraController;

import profiles.DiagnosticsListener;
import profiles.InstallerLog;

import typing.TypeVisitor;

import org.codehaus.stax2.validation.ValidationContext;
import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidator;

import surface.DeferrableSurface;
import surface.Releasable;
import surface.SessionSetup;

import app.subscription.CallResult;
import app.subscription.CallbackBridge;
import app.subscription.PendingCall;
import app.subscription.ResponseAdapter;

import vision.DetectorOptions;

import crypto.CipherFactory;
import crypto.CryptoProvider;

import app.util.MainExecutor;
import app.util.Logger2;

import kotlin.jvm.internal.Intrinsics;
import app.data.TripleFactory;

import content.ContentCompat;

import concurrent.MainThreadExecutor;

import futures.CompletionListener;

import events.EventSink;

import inject.InstanceSource;
import inject.StoredSource;

import graph.GraphNode;
import graph.NodeVisitor;

import grammar.GrammarState;

import validation.SchemaValidator;

import state.StateError;

import ranges.DynamicRanges;
import ranges.ProfilesAdapter;

import scope.ClientFactory;
import scope.Memoizer;

import storage.StorageBackend;
import storage.StorageClient;

import app.tasks.Continuation;

/**
 * Holds value of any given type data.
 *
 * @see ProfileInstallReceiver
 */
public class MultiTypeHolder
        implements Stage, CompletionListener, ContentCompat, DiagnosticsListener, XMLValidationSchema, TypeVisitor, ExprVisitor, EventSink, InstanceSource, CipherFactory, NodeVisitor, ResponseAdapter {

    // Selects which role this instance plays and how value is interpreted.
    public int type;
    /**
     * Holds the role-specific payload, and its runtime class must match every cast the called
     * methods make. It stays null after the no-argument constructor and for type 13 until it is
     * assigned.
     */
    public Object value;

    /**
     * Leaves value null with type 16. Because value is public, it must be assigned before any
     * method that casts it is called.
     */
    public MultiTypeHolder() {
        this.type = 16;
    }

    /**
     * Stores both fields as given, without checking that value suits the type.
     */
    public MultiTypeHolder(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    /**
     * Type 14 holds a list that stays empty when the options are disabled; otherwise it gets one
     * Continuation built from the context and options.
     */
    public MultiTypeHolder(Context context, DetectorOptions options) {
        this.type = 14;
        ArrayList arrayList = new ArrayList();
        this.value = arrayList;
        if (!options.enabled) {
            return;
        }
        arrayList.add(new Continuation(context, options));
    }

    /**
     * Every entry uses CameraHelpers.class as its key, so later delegates replace earlier ones.
     * The map ends holding the delegate that comes last in the set's iteration order, or stays
     * empty for an empty set.
     */
    public MultiTypeHolder(Set<ConfigHolder> set) {
        this.type = 0;
        this.value = new HashMap();
        Iterator<ConfigHolder> it = set.iterator();
        while (it.hasNext()) {
            ((Map) this.value).put(CameraHelpers.class, it.next().delegate);
        }
    }

    /**
     * Type 13 keeps value null, and every other type except 21 gets a CompatHelper(0).
     */
    public MultiTypeHolder(int type) {
        if (type == 21) {
            // Same state as MultiTypeHolder(TimeUnit.MINUTES).
            this.type = 21;
            this.value = new IdlePool(TaskScheduler.shared, TimeUnit.MINUTES);
        } else {
            this.type = type;
            if (type != 13) {
                this.value = new CompatHelper(0);
            }
        }
    }

    /**
     * Type 18 backs create(), which asks this provider for instances.
     */
    public MultiTypeHolder(CryptoProvider cryptoProvider) {
        this(cryptoProvider, 18);
    }

    public MultiTypeHolder(ContentInfo contentInfo) {
        this.type = 8;
        // Calling getClass() on a null argument throws NullPointerException, so a null ContentInfo
        // is rejected before value is stored.
        contentInfo.getClass();
        this.value = contentInfo;
    }

    public MultiTypeHolder(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this(materialButtonToggleGroup, 15);
    }

    public MultiTypeHolder(IdlePool idlePool) {
        this.type = 21;
        this.value = idlePool;
    }

    /**
     * On API 33 and above, when the camera reports dynamic range profiles, returns a type-4 holder
     * wrapping them. Below API 33, or when the characteristic is absent, returns the shared
     * DynamicRanges.fallback instead of a new object.
     */
    public static MultiTypeHolder fromCameraCharacteristics(cameracompat.CharacteristicsCompat characteristics) {
        MultiTypeHolder multiTypeHolder = null;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            DynamicRangeProfiles dynamicRangeProfiles = (DynamicRangeProfiles) characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
            if (dynamicRangeProfiles != null) {
                CameraHelpers.checkState("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", sdkInt >= 33);
                multiTypeHolder = new MultiTypeHolder(new ProfilesAdapter(dynamicRangeProfiles), 4);
            }
        }
        return multiTypeHolder == null ? DynamicRanges.fallback : multiTypeHolder;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        SessionSetup sessionConfig = null;
        // Matches the closed surface to the first active session config that lists it; if no
        // config lists it, nothing else happens.
        if (throwable instanceof DeferrableSurface$SurfaceClosedException) {
            CameraController cameraController = (CameraController) this.value;
            DeferrableSurface closedSurface = ((DeferrableSurface$SurfaceClosedException) throwable).b;
            Iterator<SessionSetup> it = cameraController.useCaseState.activeConfigs().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SessionSetup next = it.next();
                if (next.getSurfaces().contains(closedSurface)) {
                    sessionConfig = next;
                    break;
                }
            }
            if (sessionConfig != null) {
                CameraController cameraController2 = (CameraController) this.value;
                cameraController2.getClass();
                MainThreadExecutor executor = MainExecutor.mainThread();
                List listeners = sessionConfig.listeners;
                // Only the first listener of that config is notified, and on the main thread
                // rather than the caller's thread.
                if (!listeners.isEmpty()) {
                    Releasable releasable = (Releasable) listeners.get(0);
                    cameraController2.debugLog("Posting surface closed", new Throwable());
                    executor.execute(new RunnableTask(8, releasable, sessionConfig));
                }
            }
        } else if (throwable instanceof CancellationException) {
            ((CameraController) this.value).debugLog("Unable to configure camera cancelled", null);
        } else {
            // For any other failure, a controller in state 4 is set to state 4 again with a
            // StateError carrying the throwable. After that, CameraAccessException is logged
            // through the controller and TimeoutException through the error log, while other types
            // get no further log.
            if (((CameraController) this.value).state == 4) {
                ((CameraController) this.value).setStateWithError(4, new StateError(4, throwable), true);
            }
            if (throwable instanceof CameraAccessException) {
                ((CameraController) this.value).debugLog("Unable to configure camera due to " + throwable.getMessage(), null);
            } else if (throwable instanceof TimeoutException) {
                Logger2.error("Camera2CameraImpl", "Unable to configure camera " + ((CameraController) this.value).info.cameraId + ", timeout!");
            }
        }
    }

    public final Detector buildPipeline() {
        // Requires value to be set to the options object, and otherwise throws
        // IllegalStateException naming that class.
        if (((h5_2) this.value) == null) {
            throw new IllegalStateException(String.valueOf(h5_2.class.getCanonicalName()).concat(" must be set"));
        }
        Detector face = new Detector();
        // Providers are wired in dependency order, since each factory reads fields assigned above
        // it. Moving a line earlier would hand that factory a null provider.
        face.self = face;
        face.optionsFactory = new OptionsSource((h5_2) this.value);
        face.resultProvider = Memoizer.wrap(new fetch.ResultHolder((OptionsSource) face.optionsFactory));
        face.pairedProvider = Memoizer.wrap(new api.lifecycle.PairedFactory(7, (ClientFactory) face.optionsFactory, (ClientFactory) face.resultProvider));
        face.handlerProvider = Memoizer.wrap(new app.mlkit.CompositeHandler((ClientFactory) face.optionsFactory, 14));
        face.combinedProvider = Memoizer.wrap(new TripleFactory((ClientFactory) face.pairedProvider, (ClientFactory) face.handlerProvider, (ClientFactory) face.optionsFactory, 1));
        face.writerProvider = Memoizer.wrap(new app.runtime.ProtoWriterAdapter((ClientFactory) face.combinedProvider));
        return face;
    }

    @Override
    public final Object visitConstant(ConstantExpr constantExpr) {
        return null;
    }

    /**
     * These visit methods together walk an expression tree and gather each ReferenceExpr into
     * value. Leaf-like nodes return null, and composite nodes descend into their children.
     */
    @Override
    public final Object visitBinary(BinaryExpr binaryExpr) {
        binaryExpr.first.accept(this);
        binaryExpr.second.accept(this);
        return null;
    }

    @Override
    public final Object visitUnary(UnaryExpr unaryExpr) {
        unaryExpr.first.accept(this);
        return null;
    }

    /**
     * Each validator gets its own GrammarState over the Grammar in value, so separate validators
     * do not share state.
     */
    @Override
    public final XMLValidator createValidator(ValidationContext validationContext) {
        return new SchemaValidator(this, validationContext, new GrammarState((Grammar) this.value));
    }

    @Override
    public final Object visitLeaf(LeafExpr leafExpr) {
        return null;
    }

    @Override
    public final Object visitName(NameExpr nameExpr) {
        return null;
    }

    @Override
    public final Object visitConditional(ConditionalExpr conditionalExpr) {
        // The second branch is visited only when the first matches after being visited, so
        // references under a condition that does not match are not gathered.
        conditionalExpr.first.accept(this);
        if (conditionalExpr.first.matches()) {
            conditionalExpr.second.accept(this);
        }
        return null;
    }

    @Override
    public final Object visitTypeRef(TypeRef typeRef) {
        // Returns whatever the child's apply produces.
        return typeRef.child.apply(this);
    }

    @Override
    public final String getSchemaType() {
        // Names the W3C XML Schema namespace as the schema language.
        return "http://www.w3.org/2001/XMLSchema";
    }

    /**
     * Unlike visitUnary, this does not descend into the operand.
     */
    @Override
    public final Object inspectUnary(UnaryExpr unaryExpr) {
        return null;
    }

    /**
     * The only visit method that records anything, so value must be a mutable Collection in this
     * role.
     */
    @Override
    public final Object visitReference(ReferenceExpr referenceExpr) {
        ((Collection) this.value).add(referenceExpr);
        return null;
    }

    @Override
    public final Object visitWrapped(WrappedExpr wrappedExpr) {
        // Passes the child's result through rather than returning null.
        return wrappedExpr.first.accept(this);
    }

    @Override
    public final Object visitNegated(NegatedExpr negatedExpr) {
        negatedExpr.first.accept(this);
        return null;
    }

    @Override
    public final Object visitEmpty() {
        return null;
    }

    @Override
    public final Object visitAny() {
        return null;
    }

    @Override
    public final Object visitNone() {
        return null;
    }

    @Override
    public final Object visitPair(PairExpr pairExpr) {
        pairExpr.first.accept(this);
        pairExpr.second.accept(this);
        return null;
    }

    /**
     * Advances the controller from state 4 to 5 only when its state monitor reports status 2;
     * otherwise the result is ignored.
     */
    @Override
    public final void onSuccess(Object obj) {
        CameraController cameraController = (CameraController) this.value;
        if (cameraController.stateMonitor.status == 2 && cameraController.state == 4) {
            ((CameraController) this.value).moveToState(5);
        }
    }

    /**
     * getClip, getFlags, getSource and getWrapped all read the ContentInfo stored by the type-8
     * constructor.
     */
    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    /**
     * Returns the use's declared type unchanged, with no further resolution.
     */
    @Override
    public final SimpleType resolveType(TypeUse typeUse) {
        return typeUse.type;
    }

    /**
     * Each call fetches the backend from the stored source and wraps it in a new StorageClient.
     */
    @Override
    public final Object get() {
        Object instance = ((StoredSource) this.value).get();
        return new StorageClient((StorageBackend) instance);
    }

    @Override
    public final Object visitGraphNode(GraphNode graphNode) {
        return null;
    }

    /**
     * Returns the CallResult at once, while the enqueued bridge, which holds this adapter and that
     * result, receives the call's callback later.
     */
    @Override
    public final Object adapt(PendingCall pendingCall) {
        CallResult callResult = new CallResult(pendingCall);
        pendingCall.enqueue(new CallbackBridge(0, this, callResult));
        return callResult;
    }

    /**
     * Only type 8 has a custom form, which wraps the ContentInfo's own text; every other role uses
     * the default identity string.
     */
    @Override
    public final String toString() {
        switch (this.type) {
            case 8:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * value must be a Type in this role.
     */
    @Override
    public final Type responseType() {
        return (Type) this.value;
    }

    /**
     * Passes null as the second argument to the provider's getInstance, and lookup exceptions
     * propagate to the caller.
     */
    @Override
    public final Object create(String str) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((CryptoProvider) this.value).getInstance(str, null);
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public final ContentInfo getWrapped() {
        return (ContentInfo) this.value;
    }

    /**
     * Logs the result first, then sets it as the receiver's result code, so value must be a
     * ProfileInstallReceiver.
     */
    @Override
    public final void onResultReceived(int code, Object data) {
        InstallerLog.logger.onResultReceived(code, data);
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    @Override
    public final int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    /**
     * Builds a type-21 idle pool on the shared scheduler with the given unit, where
     * MultiTypeHolder(21) uses minutes.
     */
    public MultiTypeHolder(TimeUnit timeUnit) {
        this(new IdlePool(TaskScheduler.shared, requireTimeUnit(timeUnit)));
    }

    // Null-checks the argument before the delegating constructor runs.
    private static TimeUnit requireTimeUnit(TimeUnit timeUnit) {
        Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        return timeUnit;
    }
}
