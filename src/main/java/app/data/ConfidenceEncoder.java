/*
 * Holds one shared encoder whose class initializer describes a single field, confidence, gives it
 * tag 1, then hands the tag holder and builder to DescriptorHelper.finish.
 */
package app.data;

import builders.FieldSpecBuilder;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class ConfidenceEncoder implements ValueEncoder {
    /**
     * Shared instance with no per-instance state; the descriptor work runs once, when the class is
     * first loaded.
     */
    public static final ConfidenceEncoder INSTANCE = new ConfidenceEncoder();

    // Field descriptor with its tag.
    static {
        FieldSpecBuilder confidence = FieldSpec.builder("confidence");
        TagHolder confidenceTag = new TagHolder(7);
        confidenceTag.tag = 1;
        DescriptorHelper.finish(confidenceTag, confidence);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
