/*
 * Provides a shared encoder whose static block describes three fields: inferenceCommonLogEvent,
 * imageInfo and recognizerOptions, tagged 1 to 3 in that order. Each tag holder is passed with its
 * builder into the DescriptorChain.next call that opens the next field, and
 * DescriptorHelper.finish closes the last. This runs once, when the class is first loaded.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class InferenceEventEncoder implements ValueEncoder {
    public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder inferenceCommonLogEvent = FieldSpec.builder("inferenceCommonLogEvent");
        TagHolder inferenceCommonLogEventTag = new TagHolder(7);
        inferenceCommonLogEventTag.tag = 1;
        FieldSpecBuilder imageInfo = DescriptorChain.next(inferenceCommonLogEventTag, inferenceCommonLogEvent, "imageInfo");
        TagHolder imageInfoTag = new TagHolder(7);
        imageInfoTag.tag = 2;
        FieldSpecBuilder recognizerOptions = DescriptorChain.next(imageInfoTag, imageInfo, "recognizerOptions");
        TagHolder recognizerOptionsTag = new TagHolder(7);
        recognizerOptionsTag.tag = 3;
        DescriptorHelper.finish(recognizerOptionsTag, recognizerOptions);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
