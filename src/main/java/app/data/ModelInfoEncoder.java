/*
 * Provides a shared encoder whose static block describes four fields of model information: name,
 * type, version and featureLevel, tagged 1 to 4 in order. Each tag holder travels with its builder
 * into the DescriptorChain.next call that opens the following field, and DescriptorHelper.finish
 * receives the last pair. This runs once, when the class is first loaded.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class ModelInfoEncoder implements ValueEncoder {
    public static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder name = FieldSpec.builder("name");
        TagHolder nameTag = new TagHolder(7);
        nameTag.tag = 1;
        FieldSpecBuilder type = DescriptorChain.next(nameTag, name, "type");
        TagHolder typeTag = new TagHolder(7);
        typeTag.tag = 2;
        FieldSpecBuilder version = DescriptorChain.next(typeTag, type, "version");
        TagHolder versionTag = new TagHolder(7);
        versionTag.tag = 3;
        FieldSpecBuilder featureLevel = DescriptorChain.next(versionTag, version, "featureLevel");
        TagHolder featureLevelTag = new TagHolder(7);
        featureLevelTag.tag = 4;
        DescriptorHelper.finish(featureLevelTag, featureLevel);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
