/*
 * Provides a shared encoder whose static block describes four fields of a detection event:
 * errorCode, isColdCall, imageInfo and detectorOptions, tagged 1 to 4. Each tag holder travels
 * with its builder into the DescriptorChain.next call that opens the following field. Because of
 * that, the chain is built strictly in order, and DescriptorHelper.finish closes the last pair.
 */
package app.data;

import builders.FieldSpecBuilder;
import descriptors.DescriptorChain;
import fielddescriptor.EncoderContext;
import fielddescriptor.FieldSpec;
import fielddescriptor.ValueEncoder;
import proto.TagHolder;

public final class DetectionEventEncoder implements ValueEncoder {
    /**
     * Single shared instance, created when the class loads, right after the descriptor block runs.
     */
    public static final DetectionEventEncoder INSTANCE = new DetectionEventEncoder();

    // Field descriptors, each tagged in declaration order.
    static {
        FieldSpecBuilder errorCode = FieldSpec.builder("errorCode");
        TagHolder errorCodeTag = new TagHolder(7);
        errorCodeTag.tag = 1;
        FieldSpecBuilder isColdCall = DescriptorChain.next(errorCodeTag, errorCode, "isColdCall");
        TagHolder isColdCallTag = new TagHolder(7);
        isColdCallTag.tag = 2;
        FieldSpecBuilder imageInfo = DescriptorChain.next(isColdCallTag, isColdCall, "imageInfo");
        TagHolder imageInfoTag = new TagHolder(7);
        imageInfoTag.tag = 3;
        FieldSpecBuilder detectorOptions = DescriptorChain.next(imageInfoTag, imageInfo, "detectorOptions");
        TagHolder detectorOptionsTag = new TagHolder(7);
        detectorOptionsTag.tag = 4;
        DescriptorHelper.finish(detectorOptionsTag, detectorOptions);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        androidx.activity.result.d_2.z(obj);
        EncoderContext context = (EncoderContext) obj2;
        throw null;
    }
}
