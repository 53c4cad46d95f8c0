package app.encoding;

public final class Encoding {
    public final String name;

    public Encoding(String tmpName) {
        // Rejecting null here lets equals and hashCode dereference name without checks.
        if (tmpName == null) {
            throw new NullPointerException("name is null");
        }
        this.name = tmpName;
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
        String tmpName = name;
        return tmpName.equals(rhs.name);
    }

    @Override
    public final int hashCode() {
        String tmpName = name;
        // Equal names give equal hashes, which keeps this consistent with equals.
        return tmpName.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
