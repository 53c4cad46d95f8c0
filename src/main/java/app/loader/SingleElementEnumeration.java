/*
 * A one-shot enumeration over at most one URL. A non-null url is yielded once and the enumeration
 * then ends, a null url yields nothing, and nextElement throws NoSuchElementException once it is
 * exhausted.
 */
package app.loader;

import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class SingleElementEnumeration implements Enumeration {
    public Object element;

    public SingleElementEnumeration(URL url) {
        this.element = url;
    }

    @Override
    public final boolean hasMoreElements() {
        return element != null;
    }

    @Override
    public final Object nextElement() {
        Object next = element;
        if (next == null) throw new NoSuchElementException();
        element = null;
        return next;
    }
}
