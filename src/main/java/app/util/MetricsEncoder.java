/*
 * Declares a three-field encoded layout as a chain of descriptors built once when the class loads.
 * numSamples, errorCode and metricResults are numbered 1, 2 and 3 in order, and one shared
 * INSTANCE is exposed.
 */
package app.util;

import app.tasks.TagBuilder;
import app.tasks2.StringFormatter;
import fielddescriptor.FieldDescriptor;
import fielddescriptor.ObjectEncoder;
import fielddescriptor.ObjectEncoderContext;
import fields.FieldBuilder;

public final class MetricsEncoder implements ObjectEncoder {
    public static final MetricsEncoder INSTANCE = new MetricsEncoder();

    @Override
    public final void encode(Object value, Object context) {
        androidx.activity.result.d_2.z(value);
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }

    // Each field is tagged with its number before the next field is started.
    static {
        FieldBuilder descriptor = FieldDescriptor.named("numSamples");
        TagBuilder builder = new TagBuilder(6);
        builder.tag = 1;
        FieldBuilder descriptor1 = StringFormatter.nextField(builder, descriptor, "errorCode");
        TagBuilder builder1 = new TagBuilder(6);
        builder1.tag = 2;
        // Each step builds on the descriptor returned by the step before, so reordering these
        // calls would renumber the fields.
        FieldBuilder descriptor2 = StringFormatter.nextField(builder1, descriptor1, "metricResults");
        TagBuilder builder3 = new TagBuilder(6);
        builder3.tag = 3;
        StringFormatter.lastField(builder3, descriptor2);
    }
}
