/*
 * Holds one x8.c_2 value, which is set at construction and never reassigned.
 */
package app.mlkit;

public final class ComponentHolder {
    public final x8.c_2 component;

    public ComponentHolder(x8.c_2 valueProvider) {
        component = valueProvider;
    }
}
