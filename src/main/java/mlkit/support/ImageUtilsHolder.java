/*
 * Builds the shared instance at class load, after constructing a TagLogger tagged MLKitImageUtils.
 */
package mlkit.support;

import logging.TagLogger;

public final class ImageUtilsHolder
{
    public static final ImageUtilsHolder instance;

    static
    {
        new TagLogger("MLKitImageUtils");
        instance = new ImageUtilsHolder();
    }
}
