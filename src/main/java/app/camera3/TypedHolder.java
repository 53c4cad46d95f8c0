/*
 * Holds one or two untyped values whose role is fixed by the constructor that builds the instance,
 * with `kind` recording which role applies. Each constructor fills `first` and `second`
 * differently: camera device pairs, a text view, a frame source with a new event holder, parallel
 * int and float arrays, inset bounds, a parse context, or empty collections chosen by `kind`. Two
 * static helpers work on camera session configurations: one checks them and warns about physical
 * camera ids, the other gathers their output surfaces.
 */
package app.camera3;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;
import android.view.WindowInsetsAnimation;
import android.widget.TextView;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.fragment.app.i0_2;
import androidx.lifecycle.b0_2;

import app.camera.CameraHelpers;

import card.RoundedCard;

import compat.DeviceCloser;
import compat.DeviceCompat;
import compat.SessionCallbackAdapter;

import concurrent.ResultCallback;

import core.OptionalExpression;
import core.Session;

import function.Mapper;

import futures.Callback;

import grammar.AppCompatDelegate;
import grammar.BoundExpression;
import grammar.ErrorCode;
import grammar.Expression;
import grammar.ExpressionPool;
import grammar.FilterExpression;
import grammar.Fragment2;
import grammar.KeyExpression;
import grammar.LabelExpression;
import grammar.LocalName;
import grammar.NameVisitor;
import grammar.NamespaceName;
import grammar.OrderedExpression;
import grammar.PairExpression;
import grammar.PermissionExpression;
import grammar.ReversedExpression;
import grammar.Term;
import grammar.VisitableExpression;
import grammar.WrapExpression;

import graphics.InsetValues;

import image.ForwardingListener;
import image.ImageFrame;
import image.StateEvent;

import inject.InstanceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import lifecycle.ListenerRegistry;

import model.EmptySubscription;
import model.Subscription;

import names.NameSet;
import names.ResultCache;

import navigation.DestinationFinder;
import navigation.NavigationState;

import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

import pairs.ValuePair;

import params.InputConfigs;
import params.OutputConfig;
import params.SessionConfig;
import params.SessionConfigImpl;

import parser.ParseContext;

import provider.ValueProvider;

import reader.FrameSource;
import reader.ImageSource;
import reader.ProcessorCallback;

import relaxng.GrammarReader;

import repository.PidRepository;
import repository.PidRepositoryStub;

import app.runtime.ProtoWriterAdapter;

import scheduling.ComponentConfig;
import scheduling.ContextComponent;

import app.facematch.task.CameraController;
import task.SessionEntry;
import task.StateOrdinals;
import app.facematch.task.StreamConfig;

import tasks.ListenerOwner;
import tasks.TaskEvent;
import tasks.TaskListener;

import app.util.Logger2;
import util.Matcher;

/**
 * Holder of up to two values whose behaviour is chosen by {@code kind}; each constructor fixes one role.
 */
public class TypedHolder implements Callback, ImageSource, NameVisitor, PidRepositoryStub, DestinationFinder, Fragment2, InstanceFactory, ListenerOwner {
    /**
     * Chooses the role; set once and read by nothing else shown here, so callers must match it
     * against the constructor that set it.
     */
    public final int kind;
    /**
     * Its type depends on `kind`; for kind 14 it is an int array of the same length as the float
     * array in `second`.
     */
    public Object first;
    public Object second;

    public TypedHolder(final int kind, final Object o) {
        this.kind = kind;
    }

    public TypedHolder(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public TypedHolder(final Object second, final int kind) {
        this.kind = kind;
        this.second = second;
    }

    public TypedHolder(final Object second, final Object first, final int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 5: stores the device with its compat wrapper; a null device reaches `throw null` and
     * raises a NullPointerException before either field is set.
     */
    public TypedHolder(final CameraDevice cameraDevice, final DeviceCompat compat) {
        this.kind = 5;
        if (cameraDevice != null) {
            this.first = cameraDevice;
            this.second = compat;
            return;
        }
        throw null;
    }

    /**
     * Kind 1: as with the camera constructor, a null view ends in a NullPointerException.
     */
    public TypedHolder(final TextView textView) {
        this.kind = 1;
        if (textView != null) {
            this.first = textView;
            return;
        }
        throw null;
    }

    public TypedHolder(final FrameSource frameSource) {
        this.kind = 3;
        this.first = frameSource;
        final b0_2 second = new b0_2();
        this.second = second;
        // An event is posted to the new holder straight away, so the holder already has a state
        // event when the constructor returns.
        second.k(new StateEvent(5, null));
    }

    /**
     * Cases 24, 25 and 26 leave both fields null (24 assigns null explicitly), 28 sets only
     * `second` to an empty map, and every other kind gets a new `b0_2` plus an empty map.
     */
    public TypedHolder(final int kind) {
        this.kind = kind;
        switch (kind) {
            default: {
                this.first = new b0_2();
                this.second = new HashMap<>();
                break;
            }
            case 28: {
                this.second = new HashMap<>();
                break;
            }
            case 26: {
                break;
            }
            case 25: {
                break;
            }
            case 24: {
                final String s = null;
                this.first = s;
                this.second = s;
                break;
            }
        }
    }

    /**
     * Kind 16: starts with an empty copy-on-write list in `first` and keeps the given manager in
     * `second`.
     */
    public TypedHolder(final i0_2 manager) {
        this.kind = 16;
        this.first = new CopyOnWriteArrayList<>();
        this.second = manager;
    }

    public TypedHolder(final StreamConfig streamConfig) {
        this.kind = 8;
        this.first = streamConfig;
    }

    /**
     * Kind 14: copies two lists into parallel arrays indexed alike, so `list2` needs at least as
     * many elements as `list`, or `get` throws; elements must unbox as Integer and Float
     * respectively. For example, lists [7, 9] and [0.2, 0.8] give first {7, 9} and second {0.2f,
     * 0.8f}.
     */
    public TypedHolder(final ArrayList list, final ArrayList list2) {
        this.kind = 14;
        final int size = list.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int i = 0; i < size; ++i) {
            ((int[])this.first)[i] = (int)list.get(i);
            ((float[])this.second)[i] = (float)list2.get(i);
        }
    }

    /**
     * Kind 15: the lower bound goes to `first` and the upper bound to `second`, each converted
     * through `InsetValues.of`.
     */
    public TypedHolder(final WindowInsetsAnimation.Bounds bounds) {
        this.kind = 15;
        this.first = InsetValues.of(bounds.getLowerBound());
        this.second = InsetValues.of(bounds.getUpperBound());
    }

    /**
     * Kind 14 with two values placed at positions 0 and 1.
     */
    public TypedHolder(final int n, final int n2) {
        this.kind = 14;
        this.first = new int[] { n, n2 };
        this.second = new float[] { 0.0f, 1.0f };
    }

    /**
     * Kind 14 with three evenly spaced positions: n at 0, n2 at 0.5, n3 at 1.
     */
    public TypedHolder(final int n, final int n2, final int n3) {
        this.kind = 14;
        this.first = new int[] { n, n2, n3 };
        this.second = new float[] { 0.0f, 0.5f, 1.0f };
    }

    /**
     * Kind 19: keeps the parse context in `second` and starts `first` as an empty map.
     */
    public TypedHolder(final ParseContext second) {
        this.kind = 19;
        this.second = second;
        this.first = new HashMap<>();
    }

    /**
     * Null device, config or state callback throw NullPointerException. Outputs are checked before
     * the executor, so a config missing both reports the outputs error.
     */
    public static void warnUnsupportedPhysicalIds(final CameraDevice cameraDevice, final SessionConfig sessionConfig) {
        Objects.requireNonNull(cameraDevice);
        Objects.requireNonNull(sessionConfig);
        final SessionConfigImpl impl = sessionConfig.impl;
        Objects.requireNonNull(impl.config.getStateCallback());
        final List<OutputConfig> outputs = impl.outputs;
        if (outputs == null) {
            throw new IllegalArgumentException("Invalid output configurations");
        }
        if (impl.config.getExecutor() != null) {
            final String id = cameraDevice.getId();
            for (final OutputConfig output : outputs) {
                final String physicalId = output.impl.getPhysicalCameraId();
                // Outputs without a physical id, whether null or empty, produce no warning.
                if (physicalId == null) {
                    continue;
                }
                if (physicalId.isEmpty()) {
                    continue;
                }
                // Logs only; no output is removed from the configuration.
                Logger2.warn("CameraDeviceCompat", androidx.activity.result.d_2.m("Camera ", id, ": Camera doesn't support physicalCameraId ", physicalId, ". Ignoring."));
            }
            return;
        }
        throw new IllegalArgumentException("Invalid executor");
    }

    /**
     * Returns each output's surface in list order; every element must be an OutputConfig, and the
     * list is presized to avoid regrowth.
     */
    public static ArrayList collectOutputs(final List list) {
        final ArrayList surfaces = new ArrayList<>(list.size());
        for (final OutputConfig output : (List<OutputConfig>) list) {
            surfaces.add(output.impl.getSurface());
        }
        return surfaces;
    }

    @Override
    public final void abort() {
        ((ImageSource)this.first).abort();
    }

    @Override
    public final Object j_2_placeholder_never_used() {
        return null;
    }
}
