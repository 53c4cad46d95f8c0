/*
 * Groups a header, copied when its CopiedBytes was built, with payload and trailer arrays stored
 * as passed, without copying.
 */
package app.bytes;

public final class Packet {
    public final CopiedBytes header;
    public final byte[] payload;
    public final byte[] trailer;

    public Packet(final CopiedBytes header, final byte[] payload, final byte[] trailer) {
        this.header = header;
        this.payload = payload;
        this.trailer = trailer;
    }
}
