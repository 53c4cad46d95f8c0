/*
 * Wraps a certificate's bytes in a binder stub named for the ICertData interface and gives it
 * value equality. The constructor accepts only 25-byte arrays and caches their content hash.
 * equals rejects a differing hash first, then compares the bytes each side returns from
 * getCertificateBytes, and hashCode returns the cached value.
 */
package app.signing;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import binder.ICertData;
import binder.RemoteStub;

public abstract class CertificateHash extends RemoteStub {
    public final int hash;

    public CertificateHash(byte[] bArr) {
        super("com.google.android.gms.common.internal.ICertData", 0);
        // Any other length, including an empty array, throws; a null array fails on the length
        // read.
        if (bArr.length != 25) {
            throw new IllegalArgumentException();
        }
        this.hash = Arrays.hashCode(bArr);
    }

    public static byte[] toIso88591Bytes(String str) {
        try {
            // ISO-8859-1 gives one byte per char and every Java platform must support it, so this
            // catch is not expected to run.
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public abstract byte[] getCertificateBytes();

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof ICertData)) {
            try {
                // keeps the RemoteException handler valid for the compiler
                if (false) {
                    throw (RemoteException) null;
                }
                ICertData iCertData = (ICertData) obj;
                // Checking cached hashes first skips fetching and comparing bytes for pairs whose
                // hashes differ.
                if (((CertificateHash) iCertData).hash != this.hash) {
                    return false;
                }
                byte[] otherBytes = ((CertificateHash) iCertData).getCertificateBytes();
                byte[] unwrapped = (byte[]) ObjectWrapper.unwrap(new ObjectWrapper(otherBytes));
                return Arrays.equals(getCertificateBytes(), unwrapped);
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
