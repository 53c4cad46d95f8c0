/*
 * Declares the field layout of an encoded record as a descriptor chain built once when the class
 * loads. The name detectorOptions gets tag 1 and errorCode gets tag 2, and callers reach the
 * encoder through the one shared INSTANCE.
 */
package app.util;

import app.tasks.TagBuilder;
import app.tasks2.StringFormatter;
import fielddescriptor.FieldDescriptor;
import fielddescriptor.ObjectEncoder;
import fielddescriptor.ObjectEncoderContext;
import fields.FieldBuilder;

public final class DetectorOptionsEncoder implements ObjectEncoder {
    public static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();

    @Override
    public final void encode(Object value, Object context) {
        androidx.activity.result.d_2.z(value);
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }

    // Each field is tagged with its number before the next field is started.
    static {
        FieldBuilder descriptor = FieldDescriptor.named("detectorOptions");
        TagBuilder builder = new TagBuilder(6);
        builder.tag = 1;
        FieldBuilder descriptor1 = StringFormatter.nextField(builder, descriptor, "errorCode");
        TagBuilder builder1 = new TagBuilder(6);
        builder1.tag = 2;
        // lastField closes the chain, so errorCode receives tag 2 without another field name being
        // started after it.
        StringFormatter.lastField(builder1, descriptor1);
    }
}
