/*
 * Bundles many unrelated callback and helper roles into one final class, and which role an
 * instance plays depends on the constructor that built it. Each constructor stores a role tag in
 * kind and a role-specific object in delegate, and methods that need state cast delegate to the
 * type their role expects. A tag-17 instance parses a MIME-style parameter list into a Hashtable
 * and toString writes it back. A tag-5 instance fills capture target options, and other
 * string-built instances hold a log prefix. Further methods walk grammar terms as a visitor,
 * schedule cascading popup hovers, offset views for a swipe behavior, relay library install
 * results, pick cipher providers and write JSON through an encoder registry; a method called on an
 * instance built for another role fails with ClassCastException at its cast.
 */
package app.shim;

import accessibility.ViewCommand;

import android.content.ClipData;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.camera.core.ProcessingException;

import expr.BaseTerm;
import expr.Child;
import expr.Combiner;
import expr.DefaultOperand;
import expr.EmptyElement;
import expr.ErrorCode;
import expr.Fragment2;
import expr.Identity;
import expr.Intersection;
import expr.NoneTerm;
import expr.Pair;
import expr.Sequence;
import expr.Term;
import expr.Union;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.tasks.RunnableTask;

import binding.ServiceBinding;

import app.holder.MultiHolder;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupInfo;

import compat.CompatCallback;
import compat.FontQuery;
import compat.MenuHoverListener;

import tree.InnerNode;
import tree.TreeValue;
import tree.ValueNode;

import app.tasks2.StringFormatter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.activation.MimeTypeParseException;
import javax.crypto.NoSuchPaddingException;

import text.TextUtil;

import visitors.ValueVisitor;

import org.codehaus.stax2.validation.ValidationContext;
import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidator;

import quirks.DeviceQuirkList;
import quirks.TargetQuirk;

import capture.CaptureTarget;
import capture.PendingSurface;

import config.MutableOptions;
import config.OptionKey;
import config.Options;

import crypto.CipherEngines;
import crypto.CipherFactory;
import crypto.PidRepositoryStub;

import app.util.SdkCompatProvider;
import app.util.Logger2;

import target.TargetOptions;

import viewcompat.ContentBuilderApi31;
import viewcompat.ContentBuilderLegacy;
import viewcompat.ViewLayout;
import viewcompat.ViewRegistry;

import app.callbacks.BundleCallback;
import app.encoding.json.EncoderRegistry;
import app.encoding.json.JsonValueWriter;

import futures.ResultCallback;

import cv.InstallCallback;
import cv.ServiceHelper;

import engine.EngineServiceProxy;

import loader.LoaderCallback;

import processing.DefaultProcessor;
import processing.ProcessorOutput;

import validation.SchemaValidator;

import state.ValidatorState;

import grammar.Grammar;

public final class TaggedDelegate implements MenuHoverListener, CompatCallback, ResultCallback, XMLValidationSchema, ValueVisitor, Fragment2, ViewCommand, PidRepositoryStub, BundleCallback, InstallCallback {
    public static volatile TaggedDelegate instance;
    // Selects which role this instance plays and how the delegate is interpreted.
    public int kind;
    /**
     * Role state whose runtime type is fixed by the constructor that ran, for example a Hashtable
     * for tag 17, MutableOptions for tag 5 or a prefix String for other string-built instances; it
     * is final, so an instance can never switch roles.
     */
    public final Object delegate;

    /**
     * Stores both values unchecked, so the caller must pair the tag with a delegate of the type
     * that the intended methods cast to.
     */
    public TaggedDelegate(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public TaggedDelegate() {
        this.kind = 8;
        delegate = new androidx.emoji2.text.d_2();
    }

    /**
     * Fixes tag 14 so that getCipherInstance can cast the delegate back to CipherFactory.
     */
    public TaggedDelegate(CipherFactory delegate) {
        this(delegate, 14);
    }

    /**
     * The tag chooses a fresh delegate: 5 builds new options and fills target defaults, 17 starts
     * an empty parameter table, 4 fetches a quirk from the device list, and any other tag gets an
     * empty HashSet.
     */
    public TaggedDelegate(int tag) {
        this.kind = tag;
        switch (tag) {
            case 5 -> {
                delegate = MutableOptions.create();
                // initTargetOptions writes through this.delegate, so the delegate must be assigned
                // before this call, as it is on the line above.
                initTargetOptions((MutableOptions) delegate);
            }
            case 17 -> {
                delegate = new Hashtable<>();
            }
            case 4 -> {
                this.kind = 4;
                delegate = DeviceQuirkList.INSTANCE.get(TargetQuirk.class);
            }
            default -> delegate = new HashSet<>();
        }
    }

    /**
     * Tag 7; on API 31 and later the platform-backed content builder is chosen, and on older
     * releases the legacy one, both given the same clip and position.
     */
    public TaggedDelegate(ClipData clipData, int pos) {
        this.kind = 7;
        if (Build.VERSION.SDK_INT >= 31) {
            this.delegate = new ContentBuilderApi31(clipData, pos);
        } else {
            this.delegate = new ContentBuilderLegacy(clipData, pos);
        }
    }

    /**
     * For tag 17 the text is parsed as a parameter list, and for any other tag it is stored behind
     * a UID/PID prefix that logInfo later uses, e.g. uid 10123, pid 4567 and "Split" give "UID:
     * [10123]  PID: [4567] Split".
     */
    public TaggedDelegate(final String res, int tag) {
        try {
            this.kind = tag;
            if (tag != 17) {
                this.delegate = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ").concat(res);
            } else {
                this.delegate = new Hashtable<>();
                // A null string leaves the table empty; any non-null text must consist only of ";
                // name=value" groups, e.g. " ; charset=utf-8; name=\"a b\"" yields charset and
                // name entries.
                if (res != null) {
                    int start = 0;
                    int end = res.length();
                    start = skipWhitespace(start, res);
                    // Each pass needs a ';' at the current position, so text that starts with
                    // anything else skips the loop and is rejected by the check after it.
                    while ((start < end) && (res.charAt(start) == ';')) {
                        start = skipWhitespace(start + 1, res);
                        // A trailing ';' followed only by whitespace ends parsing quietly, keeping
                        // the entries already stored.
                        if (start >= end) {
                            return;
                        }

                        int slashIndex = start;
                        while ((slashIndex < end)
                                && isTokenChar(res.charAt(slashIndex))) {
                            slashIndex++;
                        }
                        // Names are lowercased with a fixed locale, so "Charset" and "CHARSET" map
                        // to the same key regardless of the device language, while values keep
                        // their case.
                        String attribute = res.substring(start, slashIndex).toLowerCase(Locale.ENGLISH);

                        start = skipWhitespace(slashIndex, res);
                        if ((start >= end) || (res.charAt(start) != '=')) {
                            throw new MimeTypeParseException("Couldn't find the '=' that separates a parameter name from its value.");
                        }

                        start = skipWhitespace(start + 1, res);
                        if (start >= end) {
                            throw new MimeTypeParseException(TextUtil.concat("Couldn't find a value for parameter named ", attribute));
                        }

                        char c = res.charAt(start);
                        String value;
                        int i;
                        // A value that opens with a double quote is read as a quoted string and
                        // may contain spaces and special characters; any other value must be a
                        // bare token.
                        if (c == '"') {
                            start++;
                            if (start >= end) {
                                throw new MimeTypeParseException("Encountered unterminated quoted parameter value.");
                            }

                            int oldStart = start;
                            i = start;
                            // The first pass only finds the closing quote, stepping over the
                            // character after each backslash so that an escaped quote does not end
                            // the value.
                            for (; i < end; i++) {
                                c = res.charAt(i);
                                if (c == '"') {
                                    break;
                                }
                                if (c == '\\') {
                                    i++;
                                }
                            }

                            // Running off the end, including when a lone backslash is the last
                            // character, leaves c on something other than a quote and raises the
                            // unterminated-value error.
                            if (c != '"') {
                                throw new MimeTypeParseException("Encountered unterminated quoted parameter value.");
                            }

                            String subval = res.substring(oldStart, i);
                            int subvalLen = subval.length();
                            StringBuffer toks = new StringBuffer();

                            toks.ensureCapacity(subvalLen);
                            boolean gotEscape = false;
                            // The second pass drops each escaping backslash and keeps the next
                            // character literally, e.g. a\"b becomes a"b and a\\b becomes a\b.
                            for (int k = 0; k < subvalLen; k++) {
                                c = subval.charAt(k);
                                if ((!gotEscape) && (c != '\\')) {
                                    toks.append(c);
                                } else if (gotEscape) {
                                    toks.append(c);
                                    gotEscape = false;
                                } else {
                                    gotEscape = true;
                                }
                            }

                            value = toks.toString();
                            // Moves past the closing quote so the next scan starts after the
                            // value.
                            i++;
                        } else {
                            // A bare value must begin with a token character, so input like ";
                            // a=;" fails here with the index of the offending character.
                            if (!isTokenChar(c)) {
                                throw new MimeTypeParseException(androidx.activity.result.d_2.j("Unexpected character encountered at index ",
                                        start));
                            }
                            i = start;
                            while ((i < end)
                                    && (isTokenChar(res.charAt(i)))) {
                                i++;
                            }
                            value = res.substring(start, i);
                        }

                        ((Hashtable) delegate).put(attribute, value);

                        // The entry is already stored, so a repeated name overwrites the earlier
                        // value; the skip lets the loop test look at the next ';'.
                        start = skipWhitespace(i, res);
                    }

                    // Leftover text that is not another ';' group is an error, e.g. the "c" in ";
                    // a=b c".
                    if (start < end)
                        throw new MimeTypeParseException("More characters encountered in input than expected.");
                }
            }
        } catch (Throwable thrown) {
            // Lets the checked MimeTypeParseException, or anything else thrown, leave the
            // constructor even though it declares no exceptions.
            throw rethrow(thrown);
        }
    }

    /**
     * Tag 5 over caller-supplied options; because delegate is base itself, the defaults are
     * written into the caller's object.
     */
    public TaggedDelegate(MutableOptions base) {
        this.kind = 5;
        delegate = base;
        initTargetOptions(base);
    }

    // Validates the configured target class and fills in a default target name.
    private void initTargetOptions(MutableOptions base) {
        OptionKey targetClassConf = TargetOptions.TARGET_CLASS;

        Class<?> targetClass = null;
        // An IllegalArgumentException from retrieve is treated the same as an unset value.
        try {
            targetClass = (Class) base.retrieve(targetClassConf);
        }
        catch (IllegalArgumentException e) {
        }

        // A missing target class or CaptureTarget itself passes, any other class is rejected, and
        // the class is then written as CaptureTarget in both passing cases.
        if (targetClass != null && !targetClass.equals(CaptureTarget.class)) {
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + targetClass);
        }
        ((MutableOptions) delegate).insert(TargetOptions.TARGET_CLASS, CaptureTarget.class);

        Options options = (MutableOptions) delegate;

        targetClassConf = TargetOptions.TARGET_NAME;

        Object targetName = null;

        try {
            targetName = options.retrieve(targetClassConf);
        } catch (IllegalArgumentException e) {
        }

        // A name is generated only when none was set, so a caller-provided name survives; the
        // result looks like the class's canonical name, a dash and a random UUID.
        if (targetName == null) {
            String name = CaptureTarget.class.getCanonicalName() + "-" + UUID.randomUUID();
            ((MutableOptions) delegate).insert(TargetOptions.TARGET_NAME, name);
        }
    }

    /**
     * Accepts printable ASCII strictly between space and DEL, minus the listed specials, so 'a',
     * '-' and '.' pass while space, ';', '=', '"' and any non-ASCII character fail; both the
     * parser and toString rely on this test.
     */
    public static boolean isTokenChar(char c) {
        return (c > ' ') && (c < 127) && "()<>@,;:/[]?=\\\"".indexOf(c) < 0;
    }

    /**
     * Returns the first non-whitespace index at or after the given one, or the string length; an
     * index already at or past the end comes back unchanged.
     */
    public static int skipWhitespace(int index, String res) {
        int i = index;
        int len = res.length();
        for (; (i < len) && (Character.isWhitespace(res.charAt(i))); i++) {
        }
        return i;
    }

    public static String formatMessage(String logPrefix, String message, Object... args) {
        // Formatting runs only when arguments are passed, so a message containing a literal '%'
        // and no arguments is left untouched.
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, message, args);
            } catch (IllegalFormatException e) {
                // A malformed pattern does not throw to the caller; the raw message is kept and
                // the arguments are appended, e.g. "x=%q" with 5 becomes "x=%q [5]".
                Log.e("PlayCore", "Unable to format " + message, e);
                message = message + " [" + TextUtils.join(", ", args) + "]";
            }
        }
        // With prefix "P", pattern "x=%d" and argument 5 the result is "P : x=5"; the US locale
        // keeps digits and separators stable across devices.
        return StringFormatter.concat(logPrefix, " : ", message);
    }

    @Override
    public final void onFailure(Throwable t) {
        Logger2.warn("SurfaceProcessorNode", "Downstream node failed to provide Surface.", t);
    }

    /**
     * Reads every signing signature of the provider's package into one certificate set and builds
     * a font query against that provider's authority and package; NameNotFoundException from the
     * package lookup propagates.
     */
    public final FontQuery createFontQuery(
            ProviderInfo providerInfo,
            PackageManager packageManager) throws PackageManager.NameNotFoundException {

        String authority = providerInfo.authority;
        String providerPackage = providerInfo.packageName;

        Signature[] signatures = ((SdkCompatProvider) delegate)
                .getSigningSignatures(packageManager, providerPackage);
        List<byte[]> signaturesList = new ArrayList<>();
        for (Signature signature : signatures) {
            signaturesList.add(signature.toByteArray());
        }

        // All signatures go into a single set inside the outer list.
        List<List<byte[]>> certificateSets = Collections.singletonList(signaturesList);

        String providerQuery = "emojicompat-emoji-font";

        return new FontQuery(certificateSets, authority, providerPackage, providerQuery);
    }

    /**
     * Checks the log level before formatting, so no formatting work is done when INFO is disabled;
     * the delegate must be the prefix string from the String constructor.
     */
    public final void logInfo(String message, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatMessage((String) delegate, message, args));
        }
    }

    @Override
    public final Term visitEmptyE(EmptyElement na) {
        return Term.EMPTY;
    }

    @Override
    public final Term visitIntersection(Intersection na) {
        // Both operands are visited before either result is checked, so the second is evaluated
        // even when the first turns out empty.
        final Term d1 = na.first.accept(this);
        final Term d2 = na.second.accept(this);

        // An empty side makes the whole intersection empty; only two non-empty results reach the
        // delegate's combiner.
        if (d1.isEmpty() || d2.isEmpty())
            return Term.EMPTY;
        else
            return ((Combiner) delegate).combine(d1, d2);
    }

    @Override
    public final Term visitFirstOperand(Sequence na) {
        // Only the first element of the sequence is visited here; the rest is ignored.
        return na.first.accept(this);
    }

    @Override
    public final void cancel() {
        // Marks that no installation is in progress, unbinds from the service, then reports status
        // 3 through the loader callback, so the callback runs after the binding is released.
        Log.d("OpenCVManager/Helper", "OpenCV library installation was canceled");
        ServiceHelper.installing = false;
        Log.d("OpenCVManager/Helper", "Init finished with status " + 3);
        Log.d("OpenCVManager/Helper", "Unbind from service");
        ((ServiceHelper) ((ServiceBinding) delegate).helper).context.unbindService(((ServiceHelper) ((ServiceBinding) delegate).helper).connection);
        Log.d("OpenCVManager/Helper", "Calling using callback");
        ((LoaderCallback) ((ServiceHelper) ((ServiceBinding) delegate).helper).callback).onResult(3);
    }

    @Override
    public final XMLValidator createValidator(ValidationContext context) {
        // Each validator gets its own fresh state built from the grammar, so validators created
        // from this schema do not share progress.
        final ValidatorState vstate = new ValidatorState((Grammar) delegate);
        return new SchemaValidator(this, context, vstate);
    }

    @Override
    public final Term visitIdentity(Identity na) {
        return na;
    }

    @Override
    public final Term visitNone(NoneTerm na) {
        return Term.EMPTY;
    }

    @Override
    public final Term visitUnion(Union na) {
        final Term d1 = na.first.accept(this);
        final Term d2 = na.second.accept(this);

        // Returns whichever operand is non-empty; when both are non-empty the first operand's
        // result is returned.
        if (d1.isEmpty()) {
            if (d2.isEmpty())
                return Term.EMPTY;
            else
                return d2;
        }
        else if (d2.isEmpty())
            return d1;
        else
            return d1;
    }

    @Override
    public final Term visitInner(InnerNode na) {
        return na.inner.accept(this);
    }

    @Override
    public final String getSchemaType() {
        // Identifies the schema language as the RELAX NG structure namespace.
        return "http://relaxng.org/ns/structure/0.9";
    }

    @Override
    public final Term visitEmptyS(Sequence na) {
        return Term.EMPTY;
    }

    @Override
    public final Term visitDefaultOperand(DefaultOperand na) {
        return Term.EMPTY;
    }

    @Override
    public final Term visitChild(Child na) {
        return na.first.accept(this);
    }

    @Override
    public final Term visitWrapped(ErrorCode na) {
        return na.first.accept(this);
    }

    @Override
    public final BaseTerm emptyResult() {
        return Term.EMPTY;
    }

    @Override
    public final BaseTerm unitResult() {
        return Term.EMPTY;
    }

    @Override
    public final BaseTerm maybeResult() {
        return Term.MAYBE;
    }

    @Override
    public final Term visitPair(Pair p) {
        // Same selection as visitUnion: an empty side yields the other, and two non-empty results
        // yield the first.
        final Term d1 = p.first.accept(this);
        final Term d2 = p.second.accept(this);

        if (d1.isEmpty()) {
            if (d2.isEmpty())
                return Term.EMPTY;
            else
                return d2;
        }

        if (d2.isEmpty()) {
            return d1;
        }

        return d1;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is expected to be a PendingSurface; a released processor gets the surface
        // closed instead of handed on, otherwise delivery is scheduled through runSafely.
        PendingSurface pendingSurface = (PendingSurface) result;

        try {
            if (false) {
                throw (ProcessingException) null;
            }
            DefaultProcessor self = (DefaultProcessor) ((MultiHolder) delegate).info;
            if (self.released.get()) {
                ((ProcessorOutput) pendingSurface).close();
            } else {
                self.runSafely(new RunnableTask(22,
                                self,
                                pendingSurface),
                        new androidx.activity.b_2(pendingSurface, 14));
            }
        } catch (ProcessingException e) {
            // A ProcessingException is logged and not rethrown, so the future's caller sees no
            // failure.
            Logger2.error("SurfaceProcessorNode", "Failed to send SurfaceOutput to SurfaceProcessor.", e);
        }
    }

    @Override
    public final void onItemHoverEnter(MenuModel item, MenuEntry listener) {
        ((CascadingPopup) delegate).handler.removeCallbacksAndMessages(null);
        int index = -1;
        final int count = ((CascadingPopup) delegate).showingMenus.size();
        // Finds the position of the hovered menu among the menus currently shown; a menu not in
        // the list means nothing is scheduled.
        for (int i = 0; i < count; i++) {
            if (item == ((PopupInfo) ((CascadingPopup) delegate).showingMenus.get(i)).menu) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return;

        final PopupInfo nextInfo;
        // The entry after the hovered menu is the deeper submenu, or null when the hovered menu is
        // the last one, e.g. with A, B, C shown, hovering in B gives C and hovering in C gives
        // null.
        ++index;
        if (index < ((CascadingPopup) delegate).showingMenus.size())
            nextInfo = (PopupInfo) ((CascadingPopup) delegate).showingMenus.get(index);
        else
            nextInfo = null;

        // The runnable fires 200 ms of uptime later and is tagged with item, so onItemHoverExit
        // can cancel it by that token.
        long time = SystemClock.uptimeMillis() + 200;
        ((CascadingPopup) delegate).handler.postAtTime(new HoverRunnable(this,
                        nextInfo,
                        listener,
                        item,
                        0),
                item,
                time);
    }

    @Override
    public final TreeValue visitValue(ValueNode na) {
        return na.value;
    }

    @Override
    public final void onItemHoverExit(MenuModel item, MenuItem menuItem) {
        ((CascadingPopup) delegate).handler.removeCallbacksAndMessages(item);
    }

    @Override
    public final boolean perform(View child) {
        // Acts only when the delegate's r(child) returns true; layout direction 1 is
        // right-to-left.
        if (((SwipeDismissBehavior) delegate).r(child)) {
            WeakHashMap viewMap = ViewRegistry.views;
            boolean isRtl = ViewLayout.getLayoutDirection(child) == 1;
            int direction = ((SwipeDismissBehavior) delegate).d;
            // The view moves a full width left when d is 0 in right-to-left layout or 1 in
            // left-to-right, and right otherwise, e.g. width 300, d 0, left-to-right gives +300.
            if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
                child.offsetLeftAndRight(-child.getWidth());
            } else {
                child.offsetLeftAndRight(child.getWidth());
            }

            // The view is made fully transparent and true reports that the command was handled.
            child.setAlpha(0);
            return true;
        }
        return false;
    }

    @Override
    public final void onAlreadyInstalling() {
        Log.e("OpenCVManager/Helper", "Nothing to install we just wait current installation");
    }

    @Override
    public final String toString() {
        // Tag 17 renders each entry as "; key=value" in Hashtable enumeration order, which need
        // not match insertion order; every other tag falls back to Object.toString, which also
        // appears in the error text built by initTargetOptions.
        switch (kind) {
            case 17: {
                StringBuffer buffer = new StringBuffer();
                buffer.ensureCapacity(((Hashtable) delegate).size() * 16);

                Enumeration e = ((Hashtable) delegate).keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    boolean gotSpecial = false;

                    buffer.append("; ");
                    buffer.append(key);
                    buffer.append('=');

                    String value = (String) ((Hashtable) delegate).get(key);
                    int len = value.length();
                    // Stops at the first non-token character; any such character makes the value
                    // quoted.
                    for (int i = 0; (i < len) && (!gotSpecial); i++) {
                        gotSpecial = !isTokenChar(value.charAt(i));
                    }

                    if (gotSpecial) {
                        StringBuffer tempBuffer = new StringBuffer();
                        tempBuffer.ensureCapacity((int) ((double) len * 1.5));
                        tempBuffer.append('"');
                        for (int i = 0; i < len; i++) {
                            char c = value.charAt(i);
                            // Inside quotes a backslash or quote gets a leading backslash, e.g.
                            // a"b becomes "a\"b", matching what the constructor's quoted-value
                            // parser undoes.
                            if ((c == '\\') || (c == '"')) {
                                tempBuffer.append('\\');
                            }
                            tempBuffer.append(c);
                        }
                        tempBuffer.append('"');
                        value = tempBuffer.toString();
                    }

                    buffer.append(value);
                }
                return buffer.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    @Override
    public final void waitForInstall() {
        Log.d("OpenCVManager/Helper", "Waiting for current installation");
        try {
            // Asks the engine to install the stored version; false reports status 2, while true
            // sends no result here and waits for the installation.
            if (!((EngineServiceProxy) ((ServiceHelper) ((ServiceBinding) delegate).helper).engine).install(((ServiceHelper) ((ServiceBinding) delegate).helper).version)) {
                Log.d("OpenCVManager/Helper", "OpenCV package was not installed!");
                Log.d("OpenCVManager/Helper", "Init finished with status " + 2);
                Log.d("OpenCVManager/Helper", "Calling using callback");
                ((LoaderCallback) ((ServiceHelper) ((ServiceBinding) delegate).helper).callback).onResult(2);
            } else {
                Log.d("OpenCVManager/Helper", "Wating for package installation");
            }
            // The service is unbound on both outcomes before the method returns.
            Log.d("OpenCVManager/Helper", "Unbind from service");
            ((ServiceHelper) ((ServiceBinding) delegate).helper).context.unbindService(((ServiceHelper) ((ServiceBinding) delegate).helper).connection);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure unbinds first and then reports status 255 through the callback.
            Log.d("OpenCVManager/Helper", "Init finished with status " + 255);
            Log.d("OpenCVManager/Helper", "Unbind from service");
            ((ServiceHelper) ((ServiceBinding) delegate).helper).context.unbindService(((ServiceHelper) ((ServiceBinding) delegate).helper).connection);
            Log.d("OpenCVManager/Helper", "Calling using callback");
            ((LoaderCallback) ((ServiceHelper) ((ServiceBinding) delegate).helper).callback).onResult(255);
        }
    }

    @Override
    public final Object getCipherInstance(String cipherName) throws NoSuchAlgorithmException, NoSuchPaddingException {
        CipherEngines engines = CipherEngines.DEFAULT;
        final var result = new ArrayList<Provider>();
        // Candidate providers are tried in this fixed order, and names not installed on the device
        // are skipped.
        for (String str: new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL"}) {
            var provider = Security.getProvider(str);
            if (provider != null) {
                result.add(provider);
            }
        }

        Exception cachedException = null;
        // The first provider whose factory call succeeds wins; failures move on to the next
        // provider instead of propagating.
        for (Provider provider : result) {
            try {
                var cipher = ((CipherFactory) delegate).getInstance(cipherName, provider);
                return cipher;
            } catch (Exception e) {
                if (cachedException == null) {
                    cachedException = e;
                }
            }
        }

        // Fall back to the default provider.
        return ((CipherFactory) delegate).getInstance(cipherName, null);
    }

    @Override
    public final void handleBundle(Bundle bundle) {
        androidx.activity.result.d_2.z(delegate);
        throw null;
    }

    @Override
    public final String getLibraryName() {
        return "OpenCV library";
    }

    /**
     * Writes into an in-memory writer; an IOException is ignored and whatever was written so far
     * is returned.
     */
    public final String serializeToString(Object object) {
        StringWriter output = new StringWriter();

        try {
            writeTo(object, output);
        }
        catch (IOException e) {
        }
        return output.toString();
    }

    public final void writeTo(Object object, Writer writer)
            throws IOException {
        var delegate = (EncoderRegistry) this.delegate;

        // A new writer is built per call from the registry's object and value encoders, fallback
        // encoder and null-value setting, so no writer state is shared between calls.
        JsonValueWriter jsonValueWriter = new JsonValueWriter(
                writer,
                delegate.objectEncoders,
                delegate.valueEncoders,
                delegate.fallbackEncoder,
                delegate.ignoreNullValues
        );
        jsonValueWriter.write(object);
        // Finishing before flushing lets the writer complete the output, and the flush pushes
        // buffered text into the caller's writer.
        jsonValueWriter.finish();
        jsonValueWriter.jsonWriter.flush();
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so no cast happens at run time and the original throwable is
        // thrown as is; the RuntimeException return type lets callers write throw rethrow(e) so
        // the compiler sees that path end.
        throw (T) thrown;
    }
}
