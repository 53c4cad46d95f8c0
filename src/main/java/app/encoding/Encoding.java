/*
 * A value type wrapping a name that must not be null. Two instances are equal exactly when their
 * names are equal, and the hash and string forms derive from that name alone.
 */
package app.encoding;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Encoding)) {
            return false;
        }
        Encoding rhs = (Encoding) other;
        return name.equals(rhs.name);
    }

    @Override
    public final int hashCode() {
        // The XOR with a fixed constant keeps hashCode consistent with equals, because both depend
        // only on name.
        return name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
