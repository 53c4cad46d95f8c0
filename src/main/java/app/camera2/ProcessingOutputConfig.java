/*
 * Immutable value pairing the image edge with the requested edge and the input and output formats.
 * equals and hashCode cover all four fields in one fixed order, so instances with equal parts are
 * interchangeable as hash keys.
 */
package app.camera2;

import processing.Edge;

/**
 * Output configuration of the processing node: the image edge, the edge requested by the
 * client and the input and output image formats.
 */
public final class ProcessingOutputConfig {

    public final Edge imageEdge;

    public final Edge requestEdge;

    public final int inputFormat;

    public final int outputFormat;

    public ProcessingOutputConfig(Edge imageEdge, Edge requestEdge, int inputFormat, int outputFormat) {
        this.imageEdge = imageEdge;
        this.requestEdge = requestEdge;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProcessingOutputConfig) {
            ProcessingOutputConfig other = (ProcessingOutputConfig) o;
            // Both edges must be non-null, because they are dereferenced here and in hashCode.
            return imageEdge.equals(other.imageEdge) && requestEdge.equals(other.requestEdge)
                    && inputFormat == other.inputFormat && outputFormat == other.outputFormat;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order: XOR in the next field, then multiply by
        // 1000003. Swapping imageEdge and requestEdge therefore generally gives a different hash,
        // matching equals, which treats them as distinct positions.
        return (((imageEdge.hashCode() ^ 0xf4243) * 1000003 ^ requestEdge.hashCode()) * 1000003 ^ inputFormat)
                * 1000003 ^ outputFormat;
    }

    @Override
    public final String toString() {
        // Same pattern as InputConfig.toString: the last value and closing brace go to d_2.n.
        return androidx.activity.result.d_2.n(new StringBuilder("Out{imageEdge=").append(imageEdge)
                .append(", requestEdge=").append(requestEdge).append(", inputFormat=").append(inputFormat)
                .append(", outputFormat="), outputFormat, "}");
    }
}
