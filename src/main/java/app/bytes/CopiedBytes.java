/*
 * Holds its own copy of a byte array, so later writes to the source don't change data.
 */
package app.bytes;

public final class CopiedBytes {
    public final byte[] data;

    public CopiedBytes(final byte[] src) {
        final int len = src.length;
        this.data = new byte[len];
        System.arraycopy(src, 0, this.data, 0, len);
    }
}
