/*
 * Pairs a FeatureDescriptor, which Preconditions.checkNotNull requires to be non-null, with an int
 * version.
 */
package api.lifecycle;

import app.signing.FeatureDescriptor;

import ixnevel.Preconditions;

public final class FeatureEntry {
   public final FeatureDescriptor feature;
   public final int version;

   public FeatureEntry(FeatureDescriptor feature, int version) {
      Preconditions.checkNotNull(feature);
      this.feature = feature;
      this.version = version;
   }
}
