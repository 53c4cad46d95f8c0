/*
 * Immutable value holding an Edge plus input and output pixel formats. equals and hashCode both
 * use all three fields, so two configs built from equal parts act as the same key in hash-based
 * collections.
 */
package app.camera2;

import processing.Edge;

/**
 * Represents the input configuration for the processing node.
 */
public final class InputConfig {

    public final Edge edge;

    /**
     * The pixel format of the input image.
     */
    public final int inputFormat;

    /**
     * The pixel format of the output image.
     */
    public final int outputFormat;

    public InputConfig(Edge edge, int inputFormat, int outputFormat) {
        this.edge = edge;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InputConfig) {
            InputConfig other = (InputConfig) o;
            // edge must be non-null, since equals and hashCode both dereference it.
            return edge.equals(other.edge) && inputFormat == other.inputFormat
                    && outputFormat == other.outputFormat;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step XORs in the next field and multiplies by 1000003, so field order changes the
        // result. Equal configs still always hash alike, as equals requires.
        return ((edge.hashCode() ^ 0xf4243) * 1000003 ^ inputFormat) * 1000003 ^ outputFormat;
    }

    @Override
    public final String toString() {
        // The builder appends edge, inputFormat and the outputFormat label; the outputFormat value
        // and the closing brace are passed to d_2.n.
        return androidx.activity.result.d_2.n(new StringBuilder("In{edge=").append(edge).append(", inputFormat=")
                .append(inputFormat).append(", outputFormat="), outputFormat, "}");
    }
}
