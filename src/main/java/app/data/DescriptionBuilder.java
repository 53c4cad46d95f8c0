package app.data;

/**
 * Builds a value's description: the class name, then its fields as name=value in braces, e.g.
 * "FaceLandmark{type=4, position=PointF(1.0, 2.0)}".
 */
public final class DescriptionBuilder {
    private final StringBuilder text;
    private boolean first = true;

    public DescriptionBuilder(String className) {
        text = new StringBuilder(className).append('{');
    }

    public DescriptionBuilder addInt(int value, String name) {
        return addValue(String.valueOf(value), name);
    }

    public DescriptionBuilder addFloat(String name, float value) {
        return addValue(String.valueOf(value), name);
    }

    /** Arrays are described element by element. */
    public DescriptionBuilder addObject(Object value, String name) {
        return addValue(value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : String.valueOf(value), name);
    }

    public DescriptionBuilder addValue(String value, String name) {
        if (!first) {
            text.append(", ");
        }
        first = false;
        text.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return text + "}";
    }
}
