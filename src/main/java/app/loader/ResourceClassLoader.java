/*
 * Resolves classes and resources through one delegate loader. That delegate is the thread's
 * context loader when this class's defining loader is the context loader or one of its ancestors;
 * otherwise it is the defining loader. findClass loads and initializes classes through the
 * delegate. findResources returns the delegate's resources, or an enumeration with no elements if
 * an I/O error occurs.
 */
package app.loader;

import java.io.IOException;
import java.util.Enumeration;

import loading.ClassLoaderSupport;

public final class ResourceClassLoader extends ClassLoaderSupport {
    public static Class loaderClass;
    public ClassLoader loader;

    public ResourceClassLoader() {
        super(null);
        Class tmpClass = loaderClass;
        if (tmpClass == null) {
            try {
                // Keeps the catch clause reachable for the class literal lookup
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                tmpClass = ResourceClassLoader.class;
                loaderClass = tmpClass;
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        loader = tmpClass.getClassLoader();

        // The walk starts at the context loader itself and moves up through its parents. A null
        // context loader skips the loop and keeps the defining loader.
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader parent = currentLoader;
        while (parent != null) {
            if (parent == loader) {
                loader = currentLoader;
                return;
            }
            parent = parent.getParent();
        }
    }

    @Override
    public final Enumeration findResources(String name) {
        try {
            return loader.getResources(name);
        } catch (IOException e) {
            return new SingleElementEnumeration(null);
        }
    }

    @Override
    public final Class findClass(String name) throws ClassNotFoundException {
        // Passing true runs the static initializers of the class that is found.
        return Class.forName(name, true, loader);
    }
}
