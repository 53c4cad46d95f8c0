package app.holder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraControl;
import androidx.emoji2.text.u_2;

import app.aead.AesEaxParameters;
import app.aead.AesEaxVariant;
import app.aead.AesGcmParameters;
import app.aead.AesGcmVariant;
import app.builder.FieldWriter;
import app.builder.ResultBuilder;
import app.callback.ResultCallback;
import app.camera.CameraHelpers;
import app.camera.MultiTypeHolder;
import app.camera2.CameraCharacteristicsReader;
import app.collection.ArrayMap;
import app.collection.IndexedMap;
import app.collection.LongKeyMap;
import app.concurrent.Future2;
import app.consumer.LinkedCallback;
import app.core.ChainedFailure;
import app.core.DynamicRange;
import app.data.Preconditions;
import app.descriptor.FieldDescriptor;
import app.descriptor.MessageDescriptor;
import app.descriptor.Registry;
import app.events.Defaults;
import app.events.Listener;
import app.flatbuffer.FlatTable;
import app.flatbuffer.MetadataTable;
import app.futures.FutureCallback;
import app.futures.Futures;
import app.grammar.Dependencies;
import app.grammar.KeyedEvent;
import app.grammar.NameChecker;
import app.grammar.TaskEntry;
import app.grammar.TreeNode;
import app.grammar.Visitor;
import app.handler.MessageCallback;
import app.interop.ActionModeCallback;
import app.interop.FlagHolder;
import app.mac.HashType;
import app.mac.HmacParameters;
import app.mac.HmacVariant;
import app.menu.MenuBuilder;
import app.menu.MenuItemWrapper;
import app.menu.MenuWrapper;
import app.pool.ObjectPool;
import app.pool.PoolEntry;
import app.processing.AppCompatDelegate;
import app.processing.NodeFunction;
import app.processing.OutConfig;
import app.processing.ProcessingNode;
import app.processing.ProcessingRequest;
import app.processing.SurfaceOwner;
import app.registry.ErrorCode;
import app.registry.ErrorCodes;
import app.registry.KeyedParser;
import app.registry.KeyedSerializer;
import app.registry.Parser;
import app.registry.ParserKey;
import app.registry.Serializer;
import app.report.BinaryImage;
import app.report.DeviceInfo;
import app.request.CaptureRequestBuilder;
import app.runtime.ProtoWriterAdapter;
import app.shim.TaggedDelegate;
import app.signal.CameraControlListener;
import app.stream.Config;
import app.stream.Options;
import app.stream.StreamSpec;
import app.support.MenuItemImpl;
import app.tasks.BaseTask;
import app.tasks.ContinuationEntry;
import app.tasks.Task;
import app.threads.ThreadChecks;
import app.trace.StackTraceMapper;
import app.util.Base64Encoder;
import app.util.MainExecutor;
import app.work.CallableTask;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public final class MultiHolder
implements CaptureListener,
ActionModeCallback,
FutureCallback,
CameraControlListener,
Visitor,
ResultBuilder {
    public static MultiHolder instance;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public MultiHolder(Object fourthValue, Object firstValue, Object secondValue, Object thirdValue) {
        fourth = fourthValue;
        first = firstValue;
        second = secondValue;
        third = thirdValue;
    }

    public MultiHolder(Object firstValue, Object secondValue, Object thirdValue, Object fourthValue, int variant) {
        first = firstValue;
        second = secondValue;
        third = thirdValue;
        fourth = fourthValue;
    }

    public MultiHolder(Throwable throwable, StackTraceMapper stackTraceMapper) {
        first = throwable.getLocalizedMessage();
        second = throwable.getClass().getName();
        third = stackTraceMapper.map(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        fourth = cause != null ? new MultiHolder(cause, stackTraceMapper) : null;
    }

    public MultiHolder(ErrorCodes errorCodes) {
        first = new HashMap<>(errorCodes.serializers);
        second = new HashMap<>(errorCodes.parsers);
        third = new HashMap<>(errorCodes.keyedSerializers);
        fourth = new HashMap<>(errorCodes.keyedParsers);
    }

    // Builds the codepoint index from the entries of the metadata list.
    public MultiHolder(Typeface typeface, MetadataTable metadataTable) {
        fourth = typeface;
        first = metadataTable;
        third = new u_2(1024);
        FlatTable table = (MetadataTable) first;
        int listOffset = table.offset(6);
        int arrayLength;
        if (listOffset != 0) {
            int vectorPosition = listOffset + table.position;
            int vectorStart = table.buffer.getInt(vectorPosition) + vectorPosition;
            arrayLength = table.buffer.getInt(vectorStart);
        } else {
            arrayLength = 0;
        }
        second = new char[arrayLength * 2];
        FlatTable listTable = (MetadataTable) first;
        int countOffset = listTable.offset(6);
        int count;
        if (countOffset != 0) {
            int vectorPosition = countOffset + listTable.position;
            int vectorStart = listTable.buffer.getInt(vectorPosition) + vectorPosition;
            count = listTable.buffer.getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int index = 0; index < count; index++) {
            androidx.emoji2.text.o_2 metadata = new androidx.emoji2.text.o_2(this, index);
            FlatTable item = metadata.c();
            int codepointOffset = item.offset(4);
            Character.toChars(codepointOffset != 0 ? item.buffer.getInt(codepointOffset + item.position) : 0, (char[]) second, index * 2);
            CameraHelpers.checkArgument("invalid metadata codepoint length", metadata.b() > 0);
            ((u_2) third).a(metadata, 0, metadata.b() - 1);
        }
    }

    public MultiHolder(int kind) {
        switch (kind) {
            case 5:
                first = new ObjectPool(256, 0);
                second = new ObjectPool(256, 0);
                third = new ObjectPool(256, 0);
                fourth = new PoolEntry[32];
                return;
            case 6:
                first = new ObjectPool(10, 1);
                fourth = new ArrayMap();
                third = new ArrayList<>();
                second = new HashSet<>();
                return;
            case 9:
                first = new IndexedMap();
                second = new SparseArray<>();
                third = new LongKeyMap();
                fourth = new IndexedMap();
                return;
            case 11:
                third = new RuntimeException();
                fourth = "\u0000";
                return;
            case 13:
                first = null;
                second = new ArrayList<>();
                third = null;
                fourth = "";
                return;
            case 15:
                first = new Object();
                second = new Handler(Looper.getMainLooper(), new MessageCallback(this));
                return;
            case 16:
                first = null;
                second = null;
                third = null;
                fourth = AesGcmVariant.DEFAULT;
                return;
            case 17:
                first = null;
                second = null;
                third = null;
                fourth = AesEaxVariant.DEFAULT;
                return;
            case 18:
                first = new HashMap<>();
                second = new HashMap<>();
                third = new HashMap<>();
                fourth = new HashMap<>();
                return;
            case 19:
                first = null;
                second = null;
                third = null;
                fourth = HmacVariant.DEFAULT;
                return;
            case 26:
                first = new TaggedDelegate(19);
                second = new LinkedHashMap<>();
                return;
            default:
                return;
        }
    }

    public MultiHolder(Config config, AppCompatDelegate appCompatDelegate) {
        second = config;
        first = appCompatDelegate;
    }

    public MultiHolder(Executor executor, int kind) {
        if (kind != 21) {
            second = new ArrayList<>();
            third = new ArrayList<>();
            fourth = Defaults.EMPTY;
            first = executor;
        } else {
            second = Base64Encoder.immediateFuture(null);
            third = new Object();
            fourth = new ThreadLocal<>();
            first = executor;
            executor.execute(new androidx.activity.e_2(this, 14));
        }
    }

    public MultiHolder() {}

    @Override
    public final void reportFailure(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            CameraHelpers.checkState(null,
                    ((ResultCallback) second)
                    .onFailure(new ChainedFailure(androidx.activity.result.d_2.o(new StringBuilder(), (String) third, " cancelled."), throwable)));
        } else {
            ((ResultCallback) second).onResult(null);
        }
    }

    // Signals a match by throwing the preset exception when both checkers accept the name.
    public final void checkNotDuplicate(String name, String tag) {
        if (((NameChecker) first).matches(name, tag) && ((NameChecker) second).matches(name, tag)) {
            throw (RuntimeException) third;
        }
    }

    public final void registerParser(Parser parser) {
        try {
            ParserKey key = new ParserKey(parser.type, parser.name);
            if (((Map) second).containsKey(key)) {
                Parser existing = (Parser) ((Map) second).get(key);
                if (!existing.equals(parser) || !parser.equals(existing)) {
                    throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: "
                            + key);
                }
            } else {
                ((Map) second).put(key, parser);
            }
        } catch (Throwable throwable) {
            throw MultiHolder.sneakyRethrow(throwable);
        }
    }

    @Override
    public final void handleEvent(KeyedEvent keyedEvent) {
        this.checkNotDuplicate(keyedEvent.name, keyedEvent.tag);
    }

    @Override
    public final void bindDependencies(Dependencies dependencies) {
        dependencies.left.accept(this);
        dependencies.right.accept(this);
    }

    public final void registerSerializer(Serializer serializer) {
        try {
            ErrorCode key = new ErrorCode(serializer.name, serializer.type);
            if (((Map) first).containsKey(key)) {
                Serializer existing = (Serializer) ((Map) first).get(key);
                if (!existing.equals(serializer) || !serializer.equals(existing)) {
                    throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: "
                            + key);
                }
            } else {
                ((Map) first).put(key, serializer);
            }
        } catch (Throwable throwable) {
            throw MultiHolder.sneakyRethrow(throwable);
        }
    }

    public final void registerParserForKey(KeyedParser keyedParser) {
        try {
            ParserKey key = new ParserKey(keyedParser.type, keyedParser.name);
            if (((Map) fourth).containsKey(key)) {
                KeyedParser existing = (KeyedParser) ((Map) fourth).get(key);
                if (!existing.equals(keyedParser) || !keyedParser.equals(existing)) {
                    throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: "
                            + key);
                }
            } else {
                ((Map) fourth).put(key, keyedParser);
            }
        } catch (Throwable throwable) {
            throw MultiHolder.sneakyRethrow(throwable);
        }
    }

    public final void registerSerializerForKey(KeyedSerializer keyedSerializer) {
        try {
            ErrorCode key = new ErrorCode(keyedSerializer.name, keyedSerializer.type);
            if (((Map) third).containsKey(key)) {
                KeyedSerializer existing = (KeyedSerializer) ((Map) third).get(key);
                if (!existing.equals(keyedSerializer) || !keyedSerializer.equals(existing)) {
                    throw new GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: "
                            + key);
                }
            } else {
                ((Map) third).put(key, keyedSerializer);
            }
        } catch (Throwable throwable) {
            throw MultiHolder.sneakyRethrow(throwable);
        }
    }

    @Override
    public final void bindLinks(Dependencies dependencies) {
        dependencies.left.accept(this);
        dependencies.right.accept(this);
    }

    public final void initialize() {
        SurfaceOwner owner = (SurfaceOwner) first;
        if (!owner.released.getAndSet(true)) {
            owner.onRelease(new androidx.activity.b_2(owner, 15), new FlagHolder(2));
        }
        MainExecutor.background().execute(new androidx.activity.b_2(this, 18));
    }

    @Override
    public final void handleTask(TaskEntry taskEntry) {
        this.checkNotDuplicate(taskEntry.name, "\u0000");
    }

    public final Task submitAsync(Callable callable) {
        synchronized (third) {
            Task task = ((BaseTask) second).continueWith((Executor) first, new CallableTask(this, callable, 8));
            second = task.continueWith((Executor) first, new MultiTypeHolder(this, 19));
            return task;
        }
    }

    public final Task submitAsyncChained(Callable callable) {
        synchronized (third) {
            BaseTask previous = (BaseTask) second;
            Executor executor = (Executor) first;
            CallableTask callableTask = new CallableTask(this, callable, 8);
            Task previousTask = (Task) previous;
            Task next = new Task();
            ContinuationEntry entry = new ContinuationEntry(executor, callableTask, next, 1);
            previousTask.listeners.add(entry);
            previousTask.flush();
            second = next.continueWith((Executor) first, new MultiTypeHolder(this, 19));
            return next;
        }
    }

    @Override
    public final void onCaptureCompleted(TotalCaptureResult result) {
        if (third != null) {
            CaptureRequest request = result.getRequest();
            Rect cropRegion = request == null ? null : request.get(CaptureRequest.SCALER_CROP_REGION);
            Rect pending = (Rect) fourth;
            if (pending != null && pending.equals(cropRegion)) {
                ((ResultCallback) third).onResult(null);
                third = null;
                fourth = null;
            }
        }
    }

    @Override
    public final boolean onMenuItemClicked(SupportActionMode supportActionMode, MenuItem item) {
        return ((ActionMode.Callback) first).onActionItemClicked(this.getActionModeWrapper(supportActionMode),
                new MenuItemWrapper((Context) second, (MenuItemImpl) item));
    }

    @Override
    public final boolean onCreateActionMode2(SupportActionMode supportActionMode, MenuBuilder menuBuilder) {
        return ((ActionMode.Callback) first).onCreateActionMode(this.getActionModeWrapper(supportActionMode), this.getMenuFor(menuBuilder));
    }

    @Override
    public final void onDestroyActionMode2(SupportActionMode supportActionMode) {
        ((ActionMode.Callback) first).onDestroyActionMode(this.getActionModeWrapper(supportActionMode));
    }

    @Override
    public final void detachView() {
        ((View) first).clearAnimation();
        ((ViewGroup) second).endViewTransition((View) first);
        ((androidx.fragment.app.f_2) third).b();
    }

    @Override
    public final float getMaxZoom() {
        Float maxZoom = (Float) ((CameraCharacteristicsReader) first).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            return 1.0f;
        }
        if (maxZoom < 1.0f) {
            return 1.0f;
        }
        return maxZoom;
    }

    @Override
    public final void applyCropRegion(CaptureRequestBuilder captureRequestBuilder) {
        Rect rect = (Rect) second;
        if (rect != null) {
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }
    }

    @Override
    public final float getMinZoom() {
        return 1.0f;
    }

    @Override
    public final boolean onPrepareActionMode2(SupportActionMode supportActionMode, MenuBuilder menuBuilder) {
        return ((ActionMode.Callback) first).onPrepareActionMode(this.getActionModeWrapper(supportActionMode), this.getMenuFor(menuBuilder));
    }

    @Override
    public final void clearState() {
        fourth = null;
        second = null;
        ResultCallback callback = (ResultCallback) third;
        if (callback != null) {
            callback.onFailure(new CameraControl.OperationCanceledException("Camera is not active."));
            third = null;
        }
    }

    public final void addListener(Listener listener) {
        ((List) third).add(listener);
    }

    public final BinaryImage buildBaseAddressLength() {
        String missing;
        if (first == null) {
            missing = " baseAddress";
        } else {
            missing = "";
        }
        if (second == null) {
            missing = missing.concat(" size");
        }
        if (third == null) {
            missing = androidx.activity.result.d_2.l(missing, " name");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new BinaryImage((Long) first, (Long) second, (String) third, (String) fourth);
    }

    public final DeviceInfo buildPlatformInfo() {
        String missing;
        if (first == null) {
            missing = " platform";
        } else {
            missing = "";
        }
        if (second == null) {
            missing = missing.concat(" version");
        }
        if (third == null) {
            missing = androidx.activity.result.d_2.l(missing, " buildVersion");
        }
        if (fourth == null) {
            missing = androidx.activity.result.d_2.l(missing, " jailbroken");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new DeviceInfo((Integer) first, (String) second, (String) third, (Boolean) fourth);
    }

    public final AesGcmParameters buildKeyParams() throws GeneralSecurityException {
        Integer keySize = (Integer) first;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        if (second == null) {
            throw new GeneralSecurityException("IV size is not set");
        }
        if (fourth == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        if (third == null) {
            throw new GeneralSecurityException("Tag size is not set");
        }
        return new AesGcmParameters(keySize, (Integer) second, (Integer) third, (AesGcmVariant) fourth);
    }

    public final AesEaxParameters buildGcmKeyParams() throws GeneralSecurityException {
        Integer keySize = (Integer) first;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        if (fourth == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        if (second == null) {
            throw new GeneralSecurityException("IV size is not set");
        }
        if (third == null) {
            throw new GeneralSecurityException("Tag size is not set");
        }
        return new AesEaxParameters(keySize, (Integer) second, (Integer) third, (AesEaxVariant) fourth);
    }

    @Override
    public final void onSuccess(Object result) {
        Surface surface = (Surface) result;
        Futures.propagate(true, (Future2) first, (ResultCallback) second, MainExecutor.main());
    }

    public final HmacParameters buildHmacKey() throws GeneralSecurityException {
        Integer keySize = (Integer) first;
        if (keySize == null) {
            throw new GeneralSecurityException("key size is not set");
        }
        if (second == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (third == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (fourth == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        if (keySize.intValue() < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes",
                    (Integer) first));
        }
        int tagSize = (Integer) second;
        HashType hashType = (HashType) third;
        if (tagSize < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes",
                    Integer.valueOf(tagSize)));
        }
        if (hashType == HashType.SHA1) {
            if (tagSize > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == HashType.SHA224) {
            if (tagSize > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == HashType.SHA256) {
            if (tagSize > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == HashType.SHA384) {
            if (tagSize > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        Integer.valueOf(tagSize)));
            }
        } else {
            if (hashType != HashType.SHA512) {
                throw new GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512");
            }
            if (tagSize > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        Integer.valueOf(tagSize)));
            }
        }
        return new HmacParameters((Integer) first, (Integer) second, (HmacVariant) fourth, (HashType) third);
    }

    public final StreamSpec buildVideoSpec() {
        String missing;
        if (first == null) {
            missing = " resolution";
        } else {
            missing = "";
        }
        if (second == null) {
            missing = missing.concat(" dynamicRange");
        }
        if (third == null) {
            missing = androidx.activity.result.d_2.l(missing, " expectedFrameRateRange");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new StreamSpec((Size) first, (DynamicRange) second, (Range) third, (Options) fourth);
    }

    public final void linkConsumer(ProcessingRequest request, Map.Entry entry) {
        ProcessingRequest consumer = (ProcessingRequest) entry.getValue();
        Size size = request.config.size;
        int rotationDegrees = ((OutConfig) entry.getKey()).rotationDegrees;
        Rect cropRect = ((OutConfig) entry.getKey()).cropRect;
        int format = ((OutConfig) entry.getKey()).format;
        boolean mirrored = ((OutConfig) entry.getKey()).mirrored;
        Config config = request.wantsCrop ? (Config) second : null;
        ThreadChecks.checkMainThread();
        consumer.validate();
        CameraHelpers.checkState("Consumer can only be linked once.", !consumer.linked);
        consumer.linked = true;
        ProcessingNode node = consumer.node;
        Futures.addCallback(Futures.transform(node.getInput(),
                new NodeFunction(consumer, node, rotationDegrees, size, cropRect, format, mirrored, config), MainExecutor.background()),
                new LinkedCallback(this, 6), MainExecutor.background());
    }

    @Override
    public final void checkDefaults() {
        this.checkNotDuplicate("\u0000", "\u0000");
    }

    // Depth-first walk that appends each node after its dependencies.
    public final void visitDependency(Object node, ArrayList arrayList, HashSet hashSet) {
        if (arrayList.contains(node)) {
            return;
        }
        if (hashSet.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(node);
        ArrayList edges = (ArrayList) ((ArrayMap) fourth).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int index = 0; index < size; index++) {
                this.visitDependency(edges.get(index), arrayList, hashSet);
            }
        }
        hashSet.remove(node);
        arrayList.add(node);
    }

    @Override
    public final Object visitNode(TreeNode treeNode) {
        treeNode.child.accept(this);
        return null;
    }

    public final ActionModeWrapper getActionModeWrapper(SupportActionMode supportActionMode) {
        int size = ((ArrayList) third).size();
        for (int index = 0; index < size; index++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) ((ArrayList) third).get(index);
            if (wrapper != null && wrapper.mode == supportActionMode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) second, supportActionMode);
        ((ArrayList) third).add(wrapper);
        return wrapper;
    }

    public final String serializeToString() {
        if (third == null) {
            Map values = (Map) second;
            StringWriter writer = new StringWriter();
            String serialized;
            try {
                Preconditions.writeMapTo(values, writer);
                serialized = writer.toString();
            } catch (IOException iOException) {
                throw new RuntimeException(iOException);
            }
            third = serialized;
        }
        return (String) third;
    }

    public final Menu getMenuFor(MenuBuilder menuBuilder) {
        Menu menu = (Menu) ((ArrayMap) fourth).getOrDefault(menuBuilder, null);
        if (menu == null) {
            menu = new MenuWrapper((Context) second, menuBuilder);
            ((ArrayMap) fourth).put(menuBuilder, menu);
        }
        return menu;
    }

    public final String lookup(String key) {
        return (String) ((Map) second).get(key);
    }

    @Override
    public final MessageDescriptor buildResult(ProtoWriterAdapter protoWriterAdapter) throws DatatypeException {
        Iterator iterator = ((Collection) first).iterator();
        int index = 0;
        int position = 0;
        while (iterator.hasNext()) {
            ((FieldDescriptor[]) second)[position] = ((FieldWriter) iterator.next()).buildField(protoWriterAdapter);
            position++;
        }
        String name = (String) third;
        String detail = (String) fourth;
        FieldDescriptor[] fieldDescriptors = (FieldDescriptor[]) second;
        HashMap entries = Registry.entries;
        for (; index < fieldDescriptors.length; index++) {
            FieldDescriptor fieldDescriptor = fieldDescriptors[index];
        }
        return new MessageDescriptor(name, detail, fieldDescriptors);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
