/*
 * Snapshot of five values copied out of a ResultBuilder; each builder slot is cast to its field
 * type, so a slot holding another type throws ClassCastException, while null slots pass through as
 * null.
 */
package app.data;

import app.camera2.ResultBuilder;

public final class RunConfig {
    public final Long longValue;
    public final ConfigOption option;
    public final Boolean primaryFlag;
    public final Boolean secondaryFlag;
    public final Boolean tertiaryFlag;

    public RunConfig(ResultBuilder builder) {
        longValue = (Long) builder.first;
        option = (ConfigOption) builder.second;
        primaryFlag = (Boolean) builder.third;
        secondaryFlag = (Boolean) builder.fourth;
        tertiaryFlag = (Boolean) builder.fifth;
    }
}
