/*
 * Acts as both a component factory and a failure callback. create builds a DelegateWrapper holding
 * an empty HashMap, and onFailure logs model preload errors through the MobileVisionBase logger.
 */
package mlkit.support;

import android.util.Log;

import com.google.mlkit.vision.common.internal.MobileVisionBase;

import components.InstanceFactory;
import components.QualifiedType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import logging.TagLogger;

import shared.ComponentLookup;

import tasks.FailureCallback;

public final class ModelPreloadCallback implements FailureCallback, InstanceFactory {
    /**
     * Both instances behave the same, since the class holds no fields of its own.
     */
    public static final ModelPreloadCallback instance = new ModelPreloadCallback();
    public static final ModelPreloadCallback fallbackInstance = new ModelPreloadCallback();

    @Override
    public Object create(ComponentLookup dataHolder) {
        // The wrapper is returned only when no FragmentAnimationLoader components are registered.
        Set loaders = dataHolder.setOf(QualifiedType.of(FragmentAnimationLoader.class));
        DelegateWrapper delegateWrapper = new DelegateWrapper();
        delegateWrapper.delegate = new HashMap();
        new HashMap();
        Iterator iterator = loaders.iterator();

        if (iterator.hasNext()) {
            androidx.activity.result.d_2.z(iterator.next());
            throw null;
        }
        return delegateWrapper;
    }

    @Override
    public void onFailure(Exception e) {
        TagLogger logger = MobileVisionBase.j;
        // Logs at priority 6, Log.ERROR, only when that level is loggable for the tag. A set
        // prefix is prepended to the message.
        if (Log.isLoggable((String) logger.tag, 6)) {
            String prefix = (String) logger.prefix;
            Log.e("MobileVisionBase",
                    prefix != null ? prefix.concat("Error preloading model resource") : "Error preloading model resource", e);
        }
    }
}
