// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the config keys the capture screen sets.
package androidx.camera.core.impl;

/** A use case's settings: values stored under option keys. */
public interface Config {
    Object retrieveOption(Option option, Object valueIfMissing);

    /** An option key; options are compared by identity. */
    final class Option {
        public final String id;

        private Option(String id) {
            this.id = id;
        }

        public static Option create(String id) {
            return new Option(id);
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
