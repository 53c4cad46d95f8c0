/*
 * Provides a shared encoder whose class initializer describes two fields, type and dims, tagged 1
 * and 2. DescriptorChain.next receives the first field's tag and builder while starting dims, and
 * DescriptorHelper.finish takes the final pair.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class ImageTypeEncoder implements ValueEncoder {
    public static final ImageTypeEncoder INSTANCE = new ImageTypeEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder type = FieldSpec.builder("type");
        TagHolder typeTag = new TagHolder(7);
        typeTag.tag = 1;
        FieldSpecBuilder dims = DescriptorChain.next(typeTag, type, "dims");
        TagHolder dimsTag = new TagHolder(7);
        dimsTag.tag = 2;
        DescriptorHelper.finish(dimsTag, dims);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
