/*
 * Pairs certificate bytes, passed to the superclass, with an integer code.
 */
package app.signing;

public final class TypedCertData extends Fragment2 {
    public final int code;

    public TypedCertData(int i, byte[] bArr) {
        super(bArr);
        this.code = i;
        this.hashType = HASH_TYPE;
    }
}
