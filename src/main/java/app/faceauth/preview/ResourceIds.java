/*
 * Holds one integer resource identifier in a public static array.
 */
package app.faceauth.preview;

public abstract class ResourceIds {
    public static final int[] ids = {2130903963};
}
