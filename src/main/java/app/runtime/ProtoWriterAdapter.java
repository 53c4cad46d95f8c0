/*
 * Adapts one delegate object to several unrelated listener, provider and reader interfaces, and
 * writes protobuf wire-format fields into an output delegate. Each method casts delegate to the
 * type it needs, so an instance serves only the roles that match the object it was built with. The
 * int constructor creates a fresh collection or wrapper; the Object constructor takes any value.
 * The write methods build tags from the field number and the wire type, converting values with
 * zigzag or raw-bit encoding where the type needs it. Static openSessionAsync opens a session on a
 * new thread through the shared instance.
 */
package app.runtime;

import accessibility.NodeInfo;
import accessibility.NodeProviderWrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valberio.facedetection.SessionStartCallback;

import app.camera3.TypedHolder;
import app.facematch.task.CameraSession;
import app.facematch.task.DeferredCall;
import app.facematch.task.SessionOpener;
import app.facematch.task.SessionStates;
import app.util.Logger2;
import app.workers.WorkerRegistry;

import com.google.android.gms.internal.mlkit_vision_face_bundled.da_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.fc_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.la_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.ma_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.ub_2;

import datatypes.DatatypeRef;
import datatypes.TypeResolver;

import detection.FaceDetectorClient;

import errors.ErrorReporter;

import expressions.ExpressionNode;

import factories.InstanceFactory;

import fonts.FontEntry;

import futures.FutureListener;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CancellationException;

import listeners.IndexListener;

import providers.ValueSource;

import provision.InstanceProvider;

import scheduler.PriorityConfig;
import scheduler.ScheduleFlag;
import scheduler.SchedulerSettings;

import schemareader.BaseTypeFinder;
import schemareader.SchemaReader;
import schemareader.SimpleContentState;

import schematypes.ComplexTypeDecl;
import schematypes.SimpleTypeDecl;

import styles.StyleReader;

import timing.TimeSource;

import typeexprs.TypeExpression;
import typeexprs.TypeExpressions;

import app.encoding.PriorityLevel;

import valuebuilders.ValueBuilder;

public class ProtoWriterAdapter implements IndexListener, FutureListener, StyleReader, TypeResolver, InstanceFactory, InstanceProvider {
    /**
     * Its runtime type decides which methods can run: ma_2 for the write methods, CameraSession
     * for onFailure, ValueSource for get, InstanceProvider for provide, and SimpleContentState for
     * resolveType. Any mismatch throws ClassCastException at the cast.
     */
    public Object delegate;

    public static ProtoWriterAdapter instance;

    public static boolean initialized;

    /**
     * Only exceptions thrown while the call and thread are being set up reach the catch. Failures
     * inside the started thread are not seen here.
     */
    public static void openSessionAsync(String primary, String secondary, SessionStartCallback callback) {
        try {
            ProtoWriterAdapter session = instance;
            SessionStartCallback wrappedCallback = new SessionStartCallback(callback, 1);
            new Thread(new DeferredCall(session, primary, secondary, wrappedCallback, 7)).start();
        } catch (Exception e) {
            // The failure is posted to the main looper, so the caller's onFailure runs on the main
            // thread rather than on the thread that called this method.
            new Handler(Looper.getMainLooper()).post(new FailureNotifier(callback, e, 0));
        }
    }

    public static void resetAll() {
        for (ProtoWriterAdapter adapter : WorkerRegistry.workers) {
            resetAll();
        }
    }

    @Override
    public void onItemSelected(int index) {
    }

    @Override
    public void onItemUnselected(int index) {
    }

    // Builds the scheduler settings with one delay configuration per priority.
    @Override
    public final Object get() {
        // The clock comes from the delegate's value source and is null-checked further down, after
        // it is stored in the holder.
        final TimeSource timeSource = (TimeSource) ((ValueSource) delegate).get();
        TypedHolder typedHolder = new TypedHolder(28);
        final PriorityLevel defaultPriority = PriorityLevel.DEFAULT;
        final ValueBuilder defaultBuilder = new ValueBuilder(24);
        final Set defaultFlags = Collections.emptySet();
        if (defaultFlags == null) {
            throw new NullPointerException("Null flags");
        }
        defaultBuilder.flags = defaultFlags;
        // Default priority: delay 30000 and maxDelay 86400000, with no flags.
        defaultBuilder.delay = 30000L;
        defaultBuilder.maxDelay = 86400000L;
        final PriorityConfig defaultConfig = defaultBuilder.build();
        ((Map) typedHolder.second).put(defaultPriority, defaultConfig);
        final PriorityLevel highestPriority = PriorityLevel.HIGHEST;
        final ValueBuilder highestBuilder = new ValueBuilder(24);
        final Set highestFlags = Collections.emptySet();
        if (highestFlags == null) {
            throw new NullPointerException("Null flags");
        }
        highestBuilder.flags = highestFlags;
        // Highest priority has the shortest delay, 1000, and the same maxDelay as the others.
        highestBuilder.delay = 1000L;
        highestBuilder.maxDelay = 86400000L;
        final PriorityConfig highestConfig = highestBuilder.build();
        ((Map) typedHolder.second).put(highestPriority, highestConfig);
        final PriorityLevel veryLowPriority = PriorityLevel.VERY_LOW;
        final ValueBuilder veryLowBuilder = new ValueBuilder(24);
        final Set veryLowFlags = Collections.emptySet();
        if (veryLowFlags == null) {
            throw new NullPointerException("Null flags");
        }
        veryLowBuilder.flags = veryLowFlags;
        veryLowBuilder.delay = 86400000L;
        veryLowBuilder.maxDelay = 86400000L;
        final ScheduleFlag[] idleFlags = {ScheduleFlag.DEVICE_IDLE};
        // Very low priority replaces its empty flag set with an unmodifiable set holding only
        // DEVICE_IDLE, and it uses 86400000 as both delay and maxDelay.
        final Set idleOnlyFlags = Collections.unmodifiableSet(new HashSet(Arrays.asList(idleFlags)));
        if (idleOnlyFlags == null) {
            throw new NullPointerException("Null flags");
        }
        veryLowBuilder.flags = idleOnlyFlags;
        final PriorityConfig veryLowConfig = veryLowBuilder.build();
        ((Map) typedHolder.second).put(veryLowPriority, veryLowConfig);
        typedHolder.first = timeSource;
        if (timeSource == null) {
            throw new NullPointerException("missing required property: clock");
        }
        // Exactly three priorities are put above, so this passes only while PriorityLevel has no
        // other constants. Adding one without a put here makes every call throw.
        if (((Map) typedHolder.second).keySet().size() < PriorityLevel.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        final Map configs = (Map) typedHolder.second;
        // The holder gets a new empty map, so the map passed to SchedulerSettings is no longer
        // reachable through the holder.
        typedHolder.second = new HashMap();
        return new SchedulerSettings((TimeSource) typedHolder.first, configs);
    }

    @Override
    public final int weightOf(Object obj) {
        // Ignores delegate and reads the weight straight from the entry; any object that is not a
        // FontEntry throws ClassCastException.
        return ((FontEntry) obj).weight;
    }

    @Override
    public final boolean isItalic(Object obj) {
        return ((FontEntry) obj).italic;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // The opener is stopped under the session lock in every state. Logging and release happen
        // only in states with ordinal 3, 5 or 6, and only when the failure is not a cancellation,
        // so a cancelled open just stops the opener.
        synchronized (((CameraSession) delegate).lock) {
            ((SessionOpener)((CameraSession) delegate).openerHolder.opener).stop();
            int stateIndex = SessionStates.ordinalOf(((CameraSession) delegate).state);
            if (stateIndex == 3 || stateIndex == 5 || stateIndex == 6) {
                if (!(throwable instanceof CancellationException)) {
                    Logger2.error("CaptureSession", "Opening session with fail ".concat(SessionStates.nameOf(((CameraSession) delegate).state)), throwable);
                    ((CameraSession) delegate).releaseSession();
                }
            }
        }
    }

    public ProtoWriterAdapter(Object delegate) {
        this.delegate = delegate;
    }

    public NodeInfo createNodeInfo(int id) {
        return null;
    }

    public NodeInfo findFocusedNode(int id) {
        return null;
    }

    public boolean handleMessage(int id, int action, Bundle arguments) {
        return false;
    }

    @Override
    public final void onSuccess(Object object) {
        // Only the cast runs: null passes, and any non-null object throws ClassCastException
        // because Void has no instances.
        Void result = (Void) object;
    }

    public ProtoWriterAdapter() {}

    public ProtoWriterAdapter(int param1) {
        // Cases 0 and default create an ArrayDeque, 6 a NodeProviderWrapper around this, 8 a
        // Stack, 14 a HashMap, and 17 a ThreadLocal. Case 16 leaves delegate null.
        switch (param1) {
            case 0:
                delegate = new ArrayDeque();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            default:
                delegate = new ArrayDeque();
                break;
            case 6:
                delegate = new NodeProviderWrapper(this);
                break;
            case 8:
                delegate = new Stack();
                break;
            case 14:
                delegate = new HashMap<>();
                break;
            case 16:
                break;
            case 17:
                delegate = new ThreadLocal();
                break;
        }
    }

    public final void writeFixed32(int fieldNumber, int value) {
        ((ma_2)delegate).h(fieldNumber, value);
    }

    public final void writeFixed64(int fieldNumber, long value) {
        ((ma_2)delegate).j(fieldNumber, value);
    }

    @Override
    public final Object provide() {
        FaceDetectorClient faceDetectorClient = (FaceDetectorClient) ((InstanceProvider) delegate).provide();
        if (faceDetectorClient == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        } else {
            return faceDetectorClient;
        }
    }

    // ZigZag encoding keeps small negative values short.
    public final void writeSInt32(int fieldNumber, int value) {
        ((ma_2)delegate).n(fieldNumber, value >> 31 ^ value + value);
    }

    /**
     * Same zigzag mapping over 64 bits: 0 becomes 0, -1 becomes (-1) ^ (-2) = 1, 1 becomes 0 ^ 2 =
     * 2, and -2 becomes 3.
     */
    public final void writeSInt64(int fieldNumber, long value) {
        ((ma_2)delegate).p(fieldNumber, value >> 63 ^ value + value);
    }

    public final void writeInt32(int fieldNumber, int value) {
        ((ma_2)delegate).n(fieldNumber, value);
    }

    public final void writeInt64(int fieldNumber, long value) {
        ((ma_2)delegate).p(fieldNumber, value);
    }

    public final void writeBool(int fieldNumber, boolean value) {
        ma_2 output = (ma_2)delegate;
        // fieldNumber << 3 is the tag with wire type 0 (varint); field 5 gives 40. The value then
        // follows as a single byte, 1 or 0.
        output.o(fieldNumber << 3);
        output.e(value ? (byte) 1 : (byte) 0);
    }

    public final void writeMessageField(int fieldNumber, la_2 value) {
        ((ma_2)delegate).g(fieldNumber, ((la_2)value));
    }

    /**
     * Raw bits keep the exact NaN payload, because doubleToRawLongBits does not collapse NaNs to
     * one canonical value.
     */
    public final void writeDouble(int fieldNumber, double value) {
        ((ma_2)delegate).j(fieldNumber, Double.doubleToRawLongBits(value));
    }

    public final void writeUInt32Field(int fieldNumber, int value) {
        ma_2 output = (ma_2)delegate;
        output.o(fieldNumber << 3);
        // The sign bit picks between two output calls: non-negative values go through o and
        // negative ones through q.
        if (value >= 0) {
            output.o(value);
        } else {
            output.q(value);
        }
    }

    public final void writeEnum(int fieldNumber, int value) {
        ((ma_2)delegate).n(fieldNumber, value);
    }

    public final void writeUInt64Field(int fieldNumber, long value) {
        ((ma_2)delegate).p(fieldNumber, value);
    }

    public final void writeFloat(int fieldNumber, float value) {
        ((ma_2)delegate).h(fieldNumber, Float.floatToRawIntBits(value));
    }

    public final void writeGroup(int fieldNumber, fc_2 schema, Object message) {
        ma_2 output = (ma_2)delegate;
        ub_2 group = (ub_2)message;
        // Wire types 3 and 4 mark the start and end of a group, with the nested message written in
        // between under the same field number.
        output.m(fieldNumber, 3);
        schema.h(group, ((ma_2)output).a);
        output.m(fieldNumber, 4);
    }

    public final void writeTag(int fieldNumber, int value) {
        ma_2 output = (ma_2)delegate;
        output.o(fieldNumber << 3);
        if (value >= 0) {
            output.o(value);
        } else {
            output.q(value);
        }
    }

    public final void writeSFixed64(int fieldNumber, long value) {
        ((ma_2)delegate).j(fieldNumber, value);
    }

    public final void writeMessage(int fieldNumber, fc_2 schema, Object message) {
        ma_2 output = (ma_2)delegate;
        ub_2 payload = (ub_2)message;
        // The tag carries wire type 2 (length-delimited); field 1 gives 10. The length has to be
        // known at this point because it is written before the payload.
        output.o(fieldNumber << 3 | 2);
        da_2 sized = (da_2)payload;
        // A cached size of -1 means the serialized size has not been computed yet.
        int size = sized.b();
        if (size == -1) {
            size = schema.e(sized);
            sized.c(size);
        }
        output.o(size);
        schema.h(payload, ((ma_2)output).a);
    }

    @Override
    public final TypeExpression resolveType(ProtoWriterAdapter owner) {
        SimpleContentState state = (SimpleContentState) delegate;
        ErrorReporter reporter = (SchemaReader) state.reader;
        // The name at index 1 is looked up as a simple type first, and that lookup wins if both
        // kinds exist.
        SimpleTypeDecl simpleType = (SimpleTypeDecl) state.context.simpleTypes.lookup(state.names[1]);
        if (simpleType != null) {
            return simpleType.datatype.derive(owner);
        }
        SimpleContentState currentState = (SimpleContentState) delegate;
        ComplexTypeDecl complexType = (ComplexTypeDecl) currentState.context.complexTypes.lookup(currentState.names[1]);
        if (complexType != null) {
            DatatypeRef[] found = new DatatypeRef[1];
            ExpressionNode body = complexType.body;
            // The finder visits the complex type's body and stores any base type it finds in
            // found[0]; the array lets the visitor hand a result back.
            BaseTypeFinder finder = new BaseTypeFinder(1, this, found);
            finder.visit(body);
            DatatypeRef baseType = found[0];
            if (baseType != null) {
                return baseType.derive(owner);
            }
            // The error is reported only for a complex type with no usable base type. A name that
            // is neither kind returns EMPTY without any report.
            reporter.reportError(((SimpleContentState) delegate).location, "XMLSchemaReader.InvalidBasetypeForSimpleContent");
        }
        return TypeExpressions.EMPTY;
    }
}
