/*
 * Runtime exception that carries no API error, with value-style equality, a constant hash and a
 * fixed string form.
 */
package in.gov.valberio.faceauth.data.errors;

import kotlin.jvm.internal.Intrinsics;

/**
 * NetworkException without an attached API error; all instances are equal.
 */
public final class NetworkException extends RuntimeException {

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof NetworkException) {
            if (Intrinsics.areEqual((Object) null, null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant zero keeps hashing consistent with equals, where every NetworkException
        // compares equal.
        return 0;
    }

    @Override
    public String toString() {
        return "NetworkException(apiError=null)";
    }
}
