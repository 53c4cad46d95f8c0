package app.stub;

import markers.Marker;

/**
 * Implements Marker with no members, so instances carry only their type.
 */
public final class EmptyStub implements Marker {
}
