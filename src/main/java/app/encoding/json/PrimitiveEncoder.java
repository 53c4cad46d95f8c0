/*
 * Value encoder that writes its input as a bare JSON string or boolean through the context, with
 * mode choosing which.
 */
package app.encoding.json;

import java.io.IOException;

import fielddescriptor.ValueEncoder;
import fielddescriptor.ValueEncoderContext;

public final class PrimitiveEncoder implements ValueEncoder {
    // 0 encodes strings, any other value encodes booleans
    public final int mode;

    public PrimitiveEncoder(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void encode(final Object o, final Object o2) throws IOException {
        switch (this.mode) {
            case 0: {
                // The input must match the mode: a Boolean in mode 0 fails this cast with
                // ClassCastException.
                final String str = (String)o;
                final ValueEncoderContext context = (ValueEncoderContext)o2;
                context.addString(str);
                return;
            }
            default: {
                final Boolean b = (Boolean)o;
                final ValueEncoderContext context = (ValueEncoderContext)o2;
                // Unboxed here; JsonValueWriter writes null itself before it reaches any value
                // encoder.
                context.addBoolean(b);
                return;
            }
        }
    }
}
