/*
 * Immutable wrapper that carries one ValueProvider in its public delegate field.
 */
package app.camera;

import provider.ValueProvider;

public final class ConfigHolder {
    public final ValueProvider delegate;

    public ConfigHolder(ValueProvider delegate) {
        this.delegate = delegate;
    }
}
