/*
 * Provides a shared encoder whose static block describes three fields, logEventKey, eventCount and
 * inferenceDurationStats, tagged 1 to 3. Each tag holder goes with its builder into the
 * DescriptorChain.next call that opens the following field, and DescriptorHelper.finish receives
 * the final pair. All of it runs once, when the class loads.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class LogEventEncoder implements ValueEncoder {
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder logEventKey = FieldSpec.builder("logEventKey");
        TagHolder logEventKeyTag = new TagHolder(7);
        logEventKeyTag.tag = 1;
        FieldSpecBuilder eventCount = DescriptorChain.next(logEventKeyTag, logEventKey, "eventCount");
        TagHolder eventCountTag = new TagHolder(7);
        eventCountTag.tag = 2;
        FieldSpecBuilder inferenceDurationStats = DescriptorChain.next(eventCountTag, eventCount, "inferenceDurationStats");
        TagHolder inferenceDurationStatsTag = new TagHolder(7);
        inferenceDurationStatsTag.tag = 3;
        DescriptorHelper.finish(inferenceDurationStatsTag, inferenceDurationStats);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
