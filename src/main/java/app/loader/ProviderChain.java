/*
 * Acts as a ProviderFactory by asking each factory enumerated from a ResultBuilder, keyed on the
 * ProviderFactory interface class, for a provider for the given url. The first non-null provider
 * is returned, and null means that no factory accepted the url.
 */
package app.loader;

import app.camera2.ResultBuilder;

import lookup.ProviderEnumeration;

import provider.Provider;
import provider.ProviderFactory;

public final class ProviderChain implements ProviderFactory {
    /**
     * A static cache shared by all instances; it is filled on the first construction and reused
     * afterwards.
     */
    public static Class interfaceClass;
    public final ResultBuilder providers;

    public ProviderChain() {
        Class componentType = interfaceClass;
        if (componentType == null) {
            try {
                // Keeps the catch clause reachable for the class literal lookup
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                componentType = ProviderFactory.class;
                interfaceClass = componentType;
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        providers = new ResultBuilder(componentType);
    }

    @Override
    public final Provider create(String url) {
        ProviderEnumeration enumeration = new ProviderEnumeration(providers);
        while (enumeration.hasMoreElements()) {
            // Each element is cast to ProviderFactory, so the enumeration must yield only
            // factories. A factory that returns null simply passes the url on to the next one.
            Provider provider = ((ProviderFactory) enumeration.nextElement()).create(url);
            if (provider != null) return provider;
        }
        return null;
    }
}
