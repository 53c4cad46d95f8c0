/*
 * Adapts one object, kept in the public delegate field, to many callback and helper interfaces at
 * once. Each method casts delegate to the type it needs, so a wrapper works only for the methods
 * that match what it was built with, and any other call fails with a ClassCastException. The
 * constructors and ofSecretKey choose the delegate: a given object, a ByteSequence key, a
 * Base64Codec, a QuirkRegistry lookup, or an object built from a model buffer loaded by
 * LivenessModelDecryptor.
 */
package mlkit.support;

import android.app.Application;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import app.crypto.LivenessModelDecryptor;

import binding.BindingHandler;

import bytes.ByteSequence;

import codec.Base64Codec;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

import compat.CompatDelegate;
import compat.PanelState;

import connection.ConnectionStatus;

import conversion.BodyConverter;

import fetch.ResultHolder;

import host.Host;
import host.HostProvider;

import interpreter.InterpreterOptions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import keys.KeyAccess;

import listeners.ConnectionFailedListener;

import menu.MenuCallback;
import menu.MenuModel;
import menu.PresenterCallback;

import model.ModelKey;
import model.ModelSource;

import parts.Holder;
import parts.Part;

import quirks.QuirkRegistry;
import quirks.TargetQuirk;

import results.TaskFactory;

import supply.ValueSupplier;

import tasks.ContinuationStep;
import tasks.TaskHandle;

import validation.ValidationEnvironment;

/**
 * A wrapper class to wrap implementation delegate
 *
 */
public final class DelegateWrapper implements MenuCallback, PresenterCallback, HostProvider, BindingHandler, ContinuationStep, BodyConverter, ValueSupplier, ModelSource {

    /**
     * Other classes read and write this field directly; for example, ModelPreloadCallback stores a
     * HashMap here. It is null after the no-argument constructor or kind 13.
     */
    public Object delegate;

    /**
     * The key access argument is only checked for null and is not used otherwise. keyLength later
     * reads the data length of the ByteSequence stored here.
     */
    public static DelegateWrapper ofSecretKey(byte[] secretKey, KeyAccess secretKeyAccess){
        if (secretKeyAccess == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return new DelegateWrapper(ByteSequence.copyOf(secretKey));
    }

    @Override
    public void onReportServiceBinding(ConnectionStatus status) {
        // Error code 0 calls the delegate's c method with its own w field. Any other code goes to
        // the ConnectionFailedListener held by the wrapper in the o field, and is dropped when
        // that field is null.
        if (status.errorCode == 0) {
            com.google.android.gms.common.internal.a_2 client = (com.google.android.gms.common.internal.a_2) delegate;
            client.c(null, client.w);
            return;
        }
        DelegateWrapper delegateWrapper = ((com.google.android.gms.common.internal.a_2) delegate).o;
        if (delegateWrapper != null) {
            ((ConnectionFailedListener) delegateWrapper.delegate).onConnectionFailed(status);
        }
    }

    @Override
    public void onCloseMenu(MenuModel menu1, boolean allMenusAreClosing) {
        // The search always uses the root menu. When menu1 is itself the root, menu equals menu1;
        // otherwise menu becomes the root, so a closing submenu finds its root's panel.
        MenuModel checkedItem = menu1.getRootMenu();
        boolean subMenu = checkedItem != menu1;
        CompatDelegate compatDelegate = (CompatDelegate) delegate;
        MenuModel menu = subMenu ? checkedItem : menu1;
        PanelState[] panels = compatDelegate.panels;

        // A null panel array counts as empty, so the loop never runs and nothing is closed.
        int length = panels != null ? panels.length : 0;
        int i = 0;
        PanelState panel = null;
        while (i < length) {
            PanelState candidate = panels[i];
            if (candidate != null && candidate.menu == menu) {
                panel = candidate;
                break;
            }
            i++;
        }
        if (panel != null) {
            // For a submenu, the panel-closed callback fires with the root menu and the panel is
            // then closed with true, whatever allMenusAreClosing says. For the root menu, the flag
            // is passed through.
            if (subMenu) {
                ((CompatDelegate) delegate).callOnPanelClosed(panel.featureId, panel, checkedItem);
                ((CompatDelegate) delegate).closePanel(panel, true);
                return;
            }
            ((CompatDelegate) delegate).closePanel(panel, allMenusAreClosing);
        }

    }

    @Override
    public void addParameter(String ns, String localName, ValidationEnvironment context) throws DatatypeException {
        // Every call throws, so no parameter is ever accepted. The message is the
        // ParameterUnsupported bundle entry, formatted with no arguments.
        throw new DatatypeException(
                MessageFormat.format(
                        ResourceBundle.getBundle("com.ctc.wstx.shaded.msv_core.grammar.relaxng.Messages").getString("DataTypeBuilderImpl.ParameterUnsupported"),
                        (Object[]) null));
    }

    @Override
    public Object convert(Object body) {
        // A null result from the wrapped converter becomes Optional.empty rather than null.
        return Optional.ofNullable(((BodyConverter) delegate).convert(body));
    }


    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        if (((ActionMenuView) delegate).k0 != null) {
            ResultHolder holder = (ResultHolder) ((ActionMenuView) delegate).k0;
            Iterator iterator = ((CopyOnWriteArrayList) ((Toolbar) holder.value).q0.menuProviders).iterator();
            if (iterator.hasNext()) {
                androidx.activity.result.d_2.z(iterator.next());
                throw null;
            }
        }
        return false;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
        // The change is forwarded only when a callback is set.
        MenuCallback callback = ((ActionMenuView) delegate).f0;
        if (callback != null) {
            callback.onMenuModeChange(menu);
        }

    }

    @Override
    public boolean onOpenSubMenu(MenuModel menu) {
        Window.Callback callback;
        // The menu-opened callback fires only for a root menu, with an action bar, a window
        // callback and a delegate that is not destroyed. The method returns true in every case.
        if (menu == menu.getRootMenu() && ((CompatDelegate) delegate).hasActionBar && (callback = ((CompatDelegate) delegate).window.getCallback()) != null && !((CompatDelegate) delegate).destroyed) {
            callback.onMenuOpened(108, menu);
        }
        return true;
    }

    public ModelKey createModelId() {
        return new ModelKey((String) delegate);
    }

    public long readUnsignedInt() {
        // getInt reads four bytes in the buffer's byte order and advances the position by four.
        // The mask maps the signed value into 0 to 4294967295, so -1 becomes 4294967295.
        return ((ByteBuffer)delegate).getInt() & 0xFFFFFFFFL;
    }

    public int keyLength() {
        return ((ByteSequence)delegate).data.length;
    }

    public void skipBytes(int length) {
        ((Buffer) (ByteBuffer) delegate).position(((ByteBuffer) delegate).position() + length);
    }

    @Override
    public TaskHandle then(Object obj) {

        // The argument is ignored, and each call returns TaskFactory.forResult(Boolean.TRUE).
        Boolean bool = Boolean.TRUE;
        TaskHandle task = TaskFactory.forResult(bool);
        return task;
    }

    @Override
    public Object get() {
        return delegate;
    }

    @Override
    public Host getHost() {
        return (Host)delegate;
    }

    /**
     * toBytes and toText need a Base64Codec delegate, which the kind 19 constructor sets up.
     */
    public byte[] toBytes(String str) {
        return ((Base64Codec) delegate).decode(str);
    }
    public String toText(byte[] b) {
        return ((Base64Codec) delegate).encodeToString(b);
    }

    @Override
    public Part partOf(Holder view) {
        return view.part;
    }

    public DelegateWrapper(Application context, String modelName, String parameterId) throws Exception {
        // The options request four threads, with NNAPI and FP16 precision enabled.
        InterpreterOptions options = new InterpreterOptions();
        options.numThreads = 4;
        options.useNnapi = options.allowFp16Precision = Boolean.TRUE;

        String message;

        // Any failure, including a null buffer, is logged with its message. Callers then see only
        // the fixed text unable to load model.
        try {
            LivenessModelDecryptor modelDecryptor = new LivenessModelDecryptor(context, modelName, parameterId);
            ByteBuffer buffer = modelDecryptor.loadModel(context.getAssets());
            if (buffer == null)
                throw new Exception("modelBuffer in null");
            delegate = new org.tensorflow.lite.a_2(buffer, options);
        } catch (Exception e) {
            message = e.getLocalizedMessage();
            // Log.e refuses a null message, which an exception may have.
            Log.e("Exception", String.valueOf(message));
            throw new Exception("unable to load model");
        }
    }

    public DelegateWrapper(Object obj2) {
        delegate = obj2;
    }

    public DelegateWrapper() {

    }

    public DelegateWrapper(int kind) {
        // Kind 13 leaves delegate null and kind 19 stores a new Base64Codec. Every other value
        // stores the result of looking up TargetQuirk in QuirkRegistry.instance.
        if(kind == 13) {
            delegate = null;
        } else if(kind != 19){
             delegate= QuirkRegistry.instance.find(TargetQuirk.class);
        }
        else{
            delegate=  new Base64Codec(-1,null,true);
        }
    }
}
