/*
 * Supplies Android-specific TLS and platform hooks. Socket setup and protocol lookup go to the
 * first entry of c whose a(sslSocket) returns true. Certificate-chain cleaning uses
 * X509TrustManagerExtensions when they can be built. From API level 30, close-guard handling uses
 * Android's CloseGuard; cleartext checks ask NetworkSecurityPolicy.
 */
package pc

import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.util.CloseGuard
import compat.CloseGuardAccess
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import app.util.q4_2

internal class a_2 : l_2() {
    /**
     * Entries whose c() is false are dropped, and the first is added only when qc.a_2.a.h() holds,
     * so this list may be empty.
     */
    @JvmField
    val c: List<qc.l_2> = listOfNotNull(
        if (qc.a_2.a.h()) qc.a_2() else null,
        qc.k_2(qc.e_2.f),
        qc.k_2(qc.i_2.a),
        qc.k_2(qc.g_2.a)
    ).filter { it.c() }

    override fun b(trustManager: X509TrustManager): q4_2 {
        val extensions = try {
            X509TrustManagerExtensions(trustManager)
        } catch (iae: IllegalArgumentException) {
            // An IllegalArgumentException from the constructor counts as no extensions being
            // available.
            null
        }
        // Without the extensions, fall back to a cleaner built on the trust manager's root index.
        return if (extensions != null) qc.b_2(trustManager, extensions)
        else tc.a_2(c(trustManager))
    }

    override fun d(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<*>
    ) {
        // If no entry matches, nothing is configured and the call returns silently.
        c.firstOrNull { it.a(sslSocket) }
            ?.d(sslSocket, hostname, protocols)
    }

    override fun f(sslSocket: SSLSocket): String? {
        // Returns null when no entry matches the socket.
        return c.firstOrNull { it.a(sslSocket) }
            ?.b(sslSocket)
    }

    override fun g(): Any? {
        return if (Build.VERSION.SDK_INT >= 30) {
            // The guard is opened before it is returned, so j can later warn if it is still open.
            CloseGuardAccess.get().also { CloseGuardAccess.open(it) }
        } else super.g()
    }

    override fun h(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    override fun j(closeGuard: Any?, message: String) {
        // The cast holds only for an object that g() returned at the same API level.
        if (Build.VERSION.SDK_INT >= 30) {
            (closeGuard as CloseGuard).warnIfOpen()
        } else {
            super.j(closeGuard, message)
        }
    }

    companion object {
        // True on a Dalvik runtime at API level 29 or above.
        @JvmField
        val e = ("Dalvik" == System.getProperty("java.vm.name") &&
                Build.VERSION.SDK_INT >= 29)
    }
}
