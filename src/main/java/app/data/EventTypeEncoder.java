/*
 * Provides a shared encoder whose static block describes two fields, eventType with tag 1 and
 * errorCode with tag 2. DescriptorChain.next receives the first tag holder and builder while
 * opening errorCode, and DescriptorHelper.finish closes the last pair once, at class load.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class EventTypeEncoder implements ValueEncoder {
    public static final EventTypeEncoder INSTANCE = new EventTypeEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder eventType = FieldSpec.builder("eventType");
        TagHolder eventTypeTag = new TagHolder(7);
        eventTypeTag.tag = 1;
        FieldSpecBuilder errorCode = DescriptorChain.next(eventTypeTag, eventType, "errorCode");
        TagHolder errorCodeTag = new TagHolder(7);
        errorCodeTag.tag = 2;
        DescriptorHelper.finish(errorCodeTag, errorCode);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
