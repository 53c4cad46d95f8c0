/*
 * Holds one shared default RootEventData instance, created at class load.
 */
package telemetry.analytics;

import in.gov.valberio.utility.telemetry.RootEventData;

public abstract class RootEventDefaults {
    public static final RootEventData defaultRootEvent = new RootEventData();
}
