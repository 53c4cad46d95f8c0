/*
 * Provides a shared encoder whose static block describes two fields, options with tag 1 and
 * errorCode with tag 2. DescriptorChain.next takes the first tag holder and builder while opening
 * errorCode, and DescriptorHelper.finish closes the last pair once, at class load.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class OptionsEventEncoder implements ValueEncoder {
    public static final OptionsEventEncoder INSTANCE = new OptionsEventEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder options = FieldSpec.builder("options");
        TagHolder optionsTag = new TagHolder(7);
        optionsTag.tag = 1;
        FieldSpecBuilder errorCode = DescriptorChain.next(optionsTag, options, "errorCode");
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
