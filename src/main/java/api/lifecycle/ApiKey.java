/*
 * Immutable key over a listener, an ApiOptions and a tag string that is equal to another key when
 * all three fields match, so it can serve in hashed collections.
 */
package api.lifecycle;

import java.util.Arrays;

import api.options.ApiOptions;
import app.camera.CameraHelpers;
import app.tasks.Continuation;

public final class ApiKey {
   public final ApiOptions api;
   public final Continuation listener;
   public final int hashValue;
   public final String tag;

   public ApiKey(Continuation listener, ApiOptions api, String tag) {
      this.listener = listener;
      this.api = api;
      this.tag = tag;
      // The hash covers the same three fields that equals compares, so equal keys always get equal
      // hashes. Every field is final, so a value computed once cannot go stale. Arrays.hashCode
      // treats a null element as 0.
      this.hashValue = Arrays.hashCode(new Object[]{listener, api, tag});
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = false;
      if (other == null) {
         result = false;
      } else if (other == this) {
         result = true;
      } else if (!(other instanceof ApiKey)) {
         result = false;
      } else {
         ApiKey key = (ApiKey)other;
         if (CameraHelpers.objectsEqual(this.listener, key.listener) && CameraHelpers.objectsEqual(this.api, key.api) && CameraHelpers.objectsEqual(this.tag, key.tag)) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.hashValue;
   }
}
