/*
 * Joins the List contract with MutableMapMarker into one type that EnumEntriesList implements.
 */
package app.enums;

import java.util.List;

import markers.MutableMapMarker;

public interface EnumEntries extends List, MutableMapMarker {
}
