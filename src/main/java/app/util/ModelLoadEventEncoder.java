/*
 * Declares a five-field encoded layout as a descriptor chain built in the static initializer.
 * errorCode, isColdCall, inputsFormats, outputFormats and options receive tags 1 to 5 in that
 * order. Every nextField call consumes the descriptor produced by the previous one, and callers
 * share the single INSTANCE.
 */
package app.util;

import app.tasks.TagBuilder;
import app.tasks2.StringFormatter;
import fielddescriptor.FieldDescriptor;
import fielddescriptor.ObjectEncoder;
import fielddescriptor.ObjectEncoderContext;
import fields.FieldBuilder;

public final class ModelLoadEventEncoder implements ObjectEncoder {
    public static final ModelLoadEventEncoder INSTANCE = new ModelLoadEventEncoder();

    @Override
    public final void encode(Object value, Object context) {
        androidx.activity.result.d_2.z(value);
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }

    // Each field is tagged with its number before the next field is started.
    static {
        FieldBuilder descriptor = FieldDescriptor.named("errorCode");
        TagBuilder builder = new TagBuilder(6);
        builder.tag = 1;
        FieldBuilder descriptor1 = StringFormatter.nextField(builder, descriptor, "isColdCall");
        TagBuilder builder1 = new TagBuilder(6);
        builder1.tag = 2;
        FieldBuilder descriptor2 = StringFormatter.nextField(builder1, descriptor1, "inputsFormats");
        TagBuilder builder3 = new TagBuilder(6);
        builder3.tag = 3;
        FieldBuilder descriptor3 = StringFormatter.nextField(builder3, descriptor2, "outputFormats");
        TagBuilder builder4 = new TagBuilder(6);
        builder4.tag = 4;
        FieldBuilder descriptor4 = StringFormatter.nextField(builder4, descriptor3, "options");
        TagBuilder builder5 = new TagBuilder(6);
        builder5.tag = 5;
        // lastField gives options tag 5 and closes the chain; inserting a field means adding a
        // nextField step before this call and numbering the later tags one higher.
        StringFormatter.lastField(builder5, descriptor4);
    }
}
