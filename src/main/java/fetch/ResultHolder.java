/*
 * Holds one untyped value that many unrelated interfaces operate on, with most methods casting
 * value to the type they expect. An instance therefore only supports the methods that match what
 * it was built with, and the rest throw ClassCastException. The groups are tree visiting, keyframe
 * lists, protobuf field writes, input-content accessors, side-sheet width math, dependency
 * providers and a network cache. In the cache group, writeCacheFile names a temp file with
 * buildCacheFileName and places it in the directory that getNetworkCacheDir prepares.
 */
package fetch;

import animation.Fragment2;
import animation.IndexedKeyframeAnimation;
import animation.KeyframeAnimation;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputContentInfo;

import animatable.AnimatableSource;

import camera.CameraOwner;
import camera.OwnerSource;

import app.camera.CameraHelpers;

import syntax.LeafNode;
import syntax.Node;
import syntax.NodeVisitor;
import syntax.PairNode;
import syntax.PrimaryNode;
import syntax.SecondaryNode;
import syntax.ValueNode;

import inject.ContextModule;
import inject.ContextResource;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.shaded.protobuf.Schema;

import values.ValueHolder;

import app.util.Logger2;

import factory.ClientFactory;

import completer.Resolver;
import completer.ResultCallback;

import content.ContentInfoImpl;

import di.InstanceFactory;

import futures.FutureCallback;
import futures.FutureChain;

import grouping.GroupAccessor;

import groups.Group;

import keyframes.Keyframe;

import model.ContentValue;

import provider.Provider2;

import quirks.DeviceQuirk;
import quirks.QuirkLookup;

import support.SupportHook;

import app.tasks2.StringFormatter;

import textutil.StringConcat;

import visitors.VisitorPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;

public class ResultHolder implements ContentInfoImpl, FutureCallback, OwnerSource, Resolver, GroupAccessor, AnimatableSource, ValueHolder, NodeVisitor, SupportHook, ClientFactory, InstanceFactory {

    /**
     * Its runtime type decides which methods can be called on this holder.
     */
    public Object value;

    public ResultHolder(Object object) {
        this.value = object;
    }
    public ResultHolder() {
    }

    // The mode selects which value this holder starts with.
    public ResultHolder(int ix) throws CertificateException {
        // Mode 10 starts with an empty map and 22 with an X.509 certificate factory. Modes 13, 20
        // and 21 leave value null, and any other mode looks up the device quirk entry.
        switch (ix) {
            case 10:

                this.value = new HashMap<>();
                break;
            case 13:

                this.value = null;
                break;
            case 22:

                try {
                    value = CertificateFactory.getInstance("X.509");
                } catch (CertificateException e) {
                    // A missing X.509 factory is rethrown unchecked, with the cause kept.
                    throw new IllegalStateException("Couldn't find X.509 CertificateFactory!?!", e);
                }
                break;
            case 20:
            case 21:
                break;
            default:

                value = QuirkLookup.instance.get(DeviceQuirk.class);
        }
    }

    public static String buildCacheFileName(String content, FileExtension cacheStrategy, boolean temp) {
        String extension = cacheStrategy.extension;
        if (temp) {
            // When temp is set the extension also carries ".temp", and writeCacheFile always asks
            // for this form.
            extension = StringConcat.combine(".temp", extension);
        }
        String fileName = content.replaceAll("\\W+", "");
        // Ensure the cache file name is not greater than max file name length whole number.
        int maxFileNameLength = 242;
        if (fileName.length() > maxFileNameLength - extension.length()) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(fileName.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                    // characters.
                    sb.append(String.format("%02x", b));
                }
                fileName = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                fileName = fileName.substring(0, maxFileNameLength - extension.length());
            }
        }
        return StringFormatter.join("lottie_cache_", fileName, extension);
    }

    public static ResultHolder fromCollectionItem(int i, int i2, int i3, int i4, boolean z) {
        // The heading flag is always false, and z sets the selected flag.
        return new ResultHolder(AccessibilityNodeInfo.CollectionItemInfo.obtain(i, i2, i3, i4, false, z));
    }

    @Override
    public void onFailure(Throwable th) {
        Logger2.error("ProcessingCaptureSession", "open session failed ", th);

        androidx.activity.result.d_2.z(value);
        throw null;

    }

    @Override
    public String attachCompleter(ResultCallback resultCallback) {
        // The check passes only while no completer is attached, so a completer can be set once;
        // the returned string labels the chain.
        CameraHelpers.checkState("The result can only set once!", ((FutureChain) this.value).completer == null);
        ((FutureChain) this.value).completer = resultCallback;
        return "FutureChain[" + ((FutureChain) this.value) + "]";
    }

    @Override
    public List getKeyframes() {
        return (List) value;
    }

    @Override
    public void visitLeaf(LeafNode leaf) {
    }

    @Override
    public void visitPair(PairNode pair) {
        // The first child is visited with this visitor, and then its type decides which of the two
        // visitors in value handles the second child. Any other first-child type raises Error.
        pair.first.accept(this);
        Node first = pair.first;
        Node second = pair.second;
        if (first instanceof PrimaryNode) {
            VisitorPair visitors = (VisitorPair) value;
            second.accept(visitors.primaryVisitor);
        } else if (first instanceof SecondaryNode) {
            second.accept(((VisitorPair) value).secondaryVisitor);
        } else {
            throw new Error();
        }
    }

    @Override
    public boolean isStatic() {
        // Checks the size first, so an empty list is reported as not static instead of failing on
        // get(0). One static keyframe gives true, and two keyframes give false.
        return ((List) value).size() == 1 && ((Keyframe) ((List) value).get(0)).isStatic();
    }

    public ContentValue buildRequiredValue() {
        String str = "";
        // A null value records " content" as missing, so the call throws and names that property;
        // any non-null string is wrapped.
        if (((String) value) == null) {
            str = str + " content";
        }
        if (str.isEmpty()) {
            return new ContentValue(((String) value));
        }
        throw new IllegalStateException("Missing required properties:" + str);
    }

    @Override
    public void visitPairChildren(PairNode pair) {
        pair.first.accept(this);
        pair.second.accept(this);
    }

    public int computeAvailableWidth() {
        // Subtracts l and n from the margin and clamps the result at zero. For example, m of 100
        // with l 30 and n 20 gives 50, while l 80 and n 40 give 0 rather than -20.
        return Math.max(0, getSideSheetMargin() - ( (SideSheetBehavior) value).l - ( (SideSheetBehavior) value).n);
    }

    @Override
    public void visitSecondary(SecondaryNode secondary) {
    }

    public int getSideSheetMargin() {
        return ( (SideSheetBehavior) value).m;
    }

    public File getNetworkCacheDir() {
        androidx.camera.lifecycle.c_2 holder = (androidx.camera.lifecycle.c_2) this.value;
        // getClass fails fast with a NullPointerException when value is null.
        holder.getClass();
        File file = new File(holder.b.getCacheDir(), "lottie_network_cache");
        // A plain file at the directory path is deleted first so that mkdirs can create the
        // directory there.
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void writeBool(int i, boolean z) {
        ((CodedOutputStream) value).D(i, z);
    }

    public void writeBytes(int i, ByteString bytes) {
        ((CodedOutputStream) value).E(i, bytes);
    }

    public void writeDouble(int i, double d) {
        ((CodedOutputStream) value).H(i, Double.doubleToRawLongBits(d));
    }

    public void writeFixed32(int i, int i2) {
        ((CodedOutputStream) value).F(i, i2);
    }

    public void writeFixed64(int i, long j) {
        ((CodedOutputStream) value).H(i, j);
    }

    /**
     * Zigzag-encodes the signed value so that small magnitudes stay small: 0 maps to 0, -1 to 1, 1
     * to 2 and -2 to 3.
     */
    public void writeSInt32(int i, int i2) {
        ((CodedOutputStream) value).O(i, (i2 << 1) ^ (i2 >> 31));
    }

    /**
     * Applies the same zigzag mapping over 64 bits, with an arithmetic shift by 63 to spread the
     * sign bit.
     */
    public void writeSInt64(int i, long j) {
        ((CodedOutputStream) value).Q(i, (j >> 63) ^ (j << 1));
    }

    /**
     * Copies the input into a temp-named file in the cache directory in 1024-byte chunks and
     * returns that file. Both streams are closed in finally blocks, the output before the input,
     * even when reading or writing throws.
     */
    public File writeCacheFile(String cacheKey, InputStream inputStream, FileExtension cacheStrategy) throws IOException {
        String fileName = buildCacheFileName(cacheKey, cacheStrategy, true);
        File file = new File(getNetworkCacheDir(), fileName);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    public void writeEnum(int i, int i2) {
        ((CodedOutputStream) value).O(i, i2);
    }

    public void writeVarInt64(int i, long j) {
        ((CodedOutputStream) value).Q(i, j);
    }

    public void writeFixed32Alt(int i, int i2) {
        ((CodedOutputStream) value).F(i, i2);
    }

    public void writeFloat(int i, float f) {
        ((CodedOutputStream) value).F(i, Float.floatToRawIntBits(f));
    }

    public void writeGroup(int i, Schema schema, Object obj) {
        CodedOutputStream output = (CodedOutputStream) value;
        // Brackets the nested message with calls carrying 3 and 4, the protobuf wire-type numbers
        // for group start and end, and the schema writes the message between them.
        output.N(i, 3);
        schema.e((MessageLite) obj, output.c);
        output.N(i, 4);
    }

    public void writeUInt32(int i, int i2) {
        ((CodedOutputStream) value).J(i, i2);
    }

    public void writeUInt64(int i, long j) {
        ((CodedOutputStream) value).Q(i, j);
    }

    public void writeSFixed32(int i, int i2) {
        ((CodedOutputStream) value).F(i, i2);
    }

    public void writeInt64(int i, long j) {
        ((CodedOutputStream) value).Q(i, j);
    }

    public void writeMessage(int i, Schema schema, Object obj) {
        ((CodedOutputStream) value).L(i, (MessageLite) obj, schema);
    }

    @Override
    public Object create() {
        // A null context becomes a NullPointerException with the provider message rather than a
        // null result.
        Context context = ((ContextModule) this.value).source.context;
        if (context != null) {
            return new ContextResource(context);
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public void onSuccess(Object obj) {
        // Only the cast happens here, so a non-null result that is not a Void throws
        // ClassCastException.
        Void result = (Void) obj;
    }

    @Override
    public ClipDescription getDescription() {
        return ((InputContentInfo) value).getDescription();
    }

    @Override
    public Object getInputContentInfo() {
        return (InputContentInfo) value;
    }

    @Override
    public Object unwrap() {
        return value;
    }

    @Override
    public void finish() {
    }

    @Override
    public Uri getContentUri() {
        return ((InputContentInfo) value).getContentUri();
    }

    @Override
    public Object visitValue(ValueNode valueNode) {
        throw new Error();
    }

    @Override
    public void requestPermission() {
        ((InputContentInfo) value).requestPermission();
    }

    @Override
    public Uri getLinkUri() {
        return ((InputContentInfo) value).getLinkUri();
    }

    @Override
    public Object get() {
        // Takes the context from the provider in value on each call, and throws rather than
        // returning a null package name.
        String packageName = ((Context) ((Provider2) value).get()).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CameraOwner getOwner() {
        return (CameraOwner) value;
    }

    @Override
    public KeyframeAnimation createSessionList() {
        // The first keyframe picks the animation type, so an empty list throws here; a static
        // first keyframe gives the indexed form with 1.
        if (((Keyframe) ((List) value).get(0)).isStatic()) {
            return new IndexedKeyframeAnimation((List) value, 1);
        }
        return new Fragment2((List) value);
    }

    @Override
    public int getGroupId(Object group) {
        return ((Group) group).id;
    }

    @Override
    public boolean isGroupActive(Object group) {
        return ((Group) group).active;
    }
}
