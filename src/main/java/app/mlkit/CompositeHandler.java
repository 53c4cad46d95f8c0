/*
 * A single class that implements several unrelated callback interfaces. The int kind records which
 * role an instance plays, and delegate holds the object that role works on; each call casts
 * delegate to the type its role needs. Constructors set both fields together, and methods assume
 * the pair matches, so calling a method meant for another role throws ClassCastException. Only the
 * two menu callbacks branch on kind. Every other method just casts delegate: for datatype facets,
 * a 16-byte table multiply, a security-provider search, window insets for a CoordinatorLayout and
 * uncaught-exception handling.
 */
package app.mlkit;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.tasks2.TaskAwaiter;

import c6.q_2;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

import app.tasks.f0_2;

import g.b0_2;
import g.i0_2;
import g.o_2;

import h4.u_2;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.TimeoutException;

import n4.c0_2;

import v.x0;

import x3.n1_2;
import x3.w1_2;
import x3.x1_2;

import app.util.r_2;

import z1.a2_2;
import z1.o1_2;
import z1.q1_2;
import z1.r0;
import z1.r1_2;
import z1.s1_2;
import z1.s_2;

public final class CompositeHandler
        implements b0_2,
        s_2,
        u3.b_2,
        c0_2,
        d7.c_2,
        w7.i_2,
        vd.j_2 {
    public int kind;
    public Object delegate;

    /**
     * Stores the role number and its object exactly as given, with no check that they belong
     * together.
     */
    public CompositeHandler(Object t, int retry) {
        kind = retry;
        delegate = t;
    }

    /**
     * Kind 8 picks an insets builder by SDK level: 30 and up, then 29, then older. Kind 12 leaves
     * delegate null. Kind 19 allocates 32 tables of 16 rows each, all rows null. Any other kind
     * looks up a q.m_2 and becomes kind 5; for example, new CompositeHandler(3) ends with kind 5.
     */
    public CompositeHandler(int retry) {
        kind = retry;
        if (kind != 8) {
            if (kind != 12) {
                if (kind != 19) {
                    delegate = (q.m_2) q.k_2.a.c(q.m_2.class);
                    kind = 5;
                } else {
                    delegate = new int[32][16][];
                }
            }
        } else if (Build.VERSION.SDK_INT >= 30) {
            delegate = new r1_2();
        } else if (Build.VERSION.SDK_INT >= 29) {
            delegate = new q1_2();
        } else {
            delegate = new o1_2();
        }
    }

    /**
     * Makes the same SDK-level choice as kind 8 above, but the builder starts from the given
     * insets.
     */
    public CompositeHandler(a2_2 insets) {
        kind = 8;
        if (Build.VERSION.SDK_INT >= 30) {
            delegate = new r1_2(insets);
        } else if (Build.VERSION.SDK_INT >= 29) {
            delegate = new q1_2(insets);
        } else {
            delegate = new o1_2(insets);
        }
    }

    /**
     * Kind 10 wraps the base type in a new n1_2 builder, which c and h then work on.
     */
    public CompositeHandler(w1_2 baseType) {
        kind = 10;
        delegate = new n1_2(baseType);
    }

    /**
     * Kind 4 keeps the a field of the q.a_2 entry found in source, or null when source has no such
     * entry.
     */
    public CompositeHandler(x0 source) {
        kind = 4;
        q.a_2 entry = (q.a_2) source.c(q.a_2.class);
        delegate = entry == null ? null : entry.a;
    }

    /**
     * Kind 9 keeps the overlay of the given view group.
     */
    public CompositeHandler(ViewGroup viewGroup) {
        kind = 9;
        delegate = viewGroup.getOverlay();
    }

    /**
     * Kind 16: v later asks this factory for an algorithm instance once per provider.
     */
    public CompositeHandler(w7.k_2 factory) {
        this(factory, 16);
    }

    /**
     * Throws NullPointerException when the delegate's context is null. Otherwise it returns a
     * newly built c7.c_2.
     */
    @Override
    public final Object a() {
        Context context = ((c7.e_2) this.delegate).b.a;
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        new d9.c_2("AppUpdateListenerRegistry", 13);
        new IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS");
        c7.c_2 registry = new c7.c_2();
        HashSet hashSet = new HashSet();
        context.getApplicationContext();
        return registry;
    }

    /**
     * For kind 1, the menu goes to the delegate's r. For every other kind, an i0_2 menu first has
     * c(false) called on what its k() returns. The event is then passed to the delegate's j
     * callback when one is set.
     */
    @Override
    public final void b(o_2 menu, boolean closeAll) {
        switch (kind) {
            case 1:
                ((f0_2) delegate).r(menu);
                return;
            default:
                if (menu instanceof i0_2) {
                    menu.k().c(false);
                }
                b0_2 presenterCallback = ((h.m_2) delegate).j;
                if (presenterCallback != null) {
                    presenterCallback.b(menu, closeAll);
                }
        }
    }

    /**
     * Rejects the enumeration facet with DatatypeException before the builder is touched; every
     * other facet is added to the wrapped n1_2. After a pattern facet, the builder is replaced by
     * a new one that wraps the type built so far. Later facets therefore apply on top of that
     * type.
     */
    @Override
    public final void c(String name, String value, i4.k_2 context) throws DatatypeException {
        if (name.equals("enumeration")) {
            throw new DatatypeException(x1_2.t(name, "BadTypeException.NotApplicableFacet"));
        }
        ((n1_2) delegate).a(name, value, false, context);
        if (name.equals("pattern")) {
            delegate = new n1_2(((n1_2) delegate).c(null, null));
        }
    }

    public final a2_2 getBuilder() {
        return ((s1_2) delegate).b();
    }

    @Override
    public final h4.s_2 q(u_2 source) {
        return source.t;
    }

    @Override
    public final Type u() {
        return (Type) delegate;
    }

    // Table-driven multiplication of the 16-byte block, one nibble at a time.
    public final void encryptBlock(byte[] block) {
        int[] acc = new int[4];
        // Walks the bytes from last to first. Byte i reads table 2i with its low nibble and table
        // 2i+1 with its high nibble, so each of the 32 tables is used once per block. For example,
        // if byte 15 is 0xA3, rows tables[30][3] and tables[31][10] are XORed into acc.
        for (int i = 15; i >= 0; i--) {
            // Requires kind 19 tables whose rows hold at least four ints; a null row here throws
            // NullPointerException.
            int[][][] tables = (int[][][]) delegate;
            int index = i + i;
            int[] low = tables[index][block[i] & 15];
            acc[0] = acc[0] ^ low[0];
            acc[1] = acc[1] ^ low[1];
            acc[2] = acc[2] ^ low[2];
            acc[3] = acc[3] ^ low[3];
            // The high nibble is masked, then shifted down: (0xA3 & 240) >>> 4 gives 10.
            int[] high = ((int[][][]) delegate)[index + 1][(block[i] & 240) >>> 4];
            acc[0] = acc[0] ^ high[0];
            acc[1] = acc[1] ^ high[1];
            acc[2] = acc[2] ^ high[2];
            acc[3] = acc[3] ^ high[3];
        }
        // The four accumulated words overwrite the input block in place, at offsets 0, 4, 8 and
        // 12, so the block must be at least 16 bytes long.
        r_2.d(acc[0], block, 0);
        r_2.d(acc[1], block, 4);
        r_2.d(acc[2], block, 8);
        r_2.d(acc[3], block, 12);
    }

    /**
     * Tries three named providers in a fixed order and skips any that are not installed. It
     * returns the first instance the factory builds without throwing. Only the first caught
     * exception is kept, as the cause of the final GeneralSecurityException. If no provider is
     * installed, that exception is thrown with a null cause.
     */
    @Override
    public final Object v(String algorithm) throws GeneralSecurityException {
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        w7.j_2 unusedInstance = w7.j_2.b;
        ArrayList providers = new ArrayList();
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception e = null;
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            try {
                return ((w7.k_2) delegate).d(algorithm, (Provider) it.next());
            } catch (Exception ex) {
                if (e == null) {
                    e = ex;
                }
            }
        }
        throw new GeneralSecurityException("No good Provider found.", e);
    }

    /**
     * Wraps the call in a vd.m_2 future and registers a vd.l_2 in mode 1, which holds this handler
     * and the future, through call.j. The future is returned at once, without waiting for the
     * call.
     */
    @Override
    public final Object t(vd.c0_2 call) {
        vd.m_2 future = new vd.m_2(call);
        call.j(new vd.l_2(1, this, future));
        return future;
    }

    /**
     * For kind 1, tells the window callback that a menu opened for feature 108 and always reports
     * it handled. For other kinds, it returns false for the delegate's own f menu; otherwise it
     * returns what the j callback reports, or false when no callback is set.
     */
    @Override
    public final boolean f(o_2 menu) {
        switch (kind) {
            case 1:
                Window.Callback windowCallback = ((f0_2) delegate).S.getCallback();
                if (windowCallback != null) {
                    windowCallback.onMenuOpened(108, menu);
                }
                return true;
            default:
                boolean handled = false;
                if (menu == ((h.m_2) delegate).f) {
                    return false;
                }
                ((i0_2) menu).A.getClass();
                b0_2 presenterCallback = ((h.m_2) delegate).j;
                if (presenterCallback != null) {
                    handled = presenterCallback.f(menu);
                }
                return handled;
        }
    }

    public final void handleUncaughtException(d5.j_2 settings, Thread thread, Throwable th) {
        h8.k_2 controller = (h8.k_2) delegate;
        // Holds the controller's monitor through the whole handling, so uncaught exceptions from
        // several threads are handled one after another.
        synchronized (controller) {
            String format = String.format("Handling uncaught exception \"%s\" from thread %s", th, thread.getName());
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", format, null);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The work is queued through controller.e.M with the current time. TaskAwaiter.await
            // then blocks for at most 3 or 4 seconds. Failures of the wait, including timeout,
            // cancellation and task errors, are logged and not rethrown.
            q_2 task = controller.e.M(new h8.h_2(controller, currentTimeMillis, th, thread, settings));
            try {
                TaskAwaiter.await(task);
            } catch (TimeoutException unused) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Builds the type from the kind 10 builder with both arguments null, the same call c makes
     * after a pattern facet.
     */
    @Override
    public final u3.a_2 h() throws DatatypeException {
        return ((n1_2) delegate).c(null, null);
    }

    /**
     * Does nothing but return the insets when they equal the stored ones. Otherwise it stores them
     * and records whether d() is positive. The layout may skip drawing only when d() is zero and
     * there is no background. It then requests a new layout and returns the insets unchanged.
     */
    @Override
    public final a2_2 i(View v, a2_2 insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) delegate;
        if (!y1.b_2.a(coordinatorLayout.U, insets)) {
            coordinatorLayout.U = insets;
            boolean hasTopInset = insets.d() > 0;
            coordinatorLayout.V = hasTopInset;
            coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
            if (!insets.a.m()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = coordinatorLayout.getChildAt(i);
                    WeakHashMap weakHashMap = r0.a;
                    if (z1.b0_2.b(childAt) && ((n1.d_2) childAt.getLayoutParams()).a != null && insets.a.m()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }
}
