/*
 * Lets an encoder write exactly one string or boolean for a field through a delegate chosen by
 * encoderKind: 0 casts it to ProtoEncoder, 1 to DataProtoEncoder, 2 to a further encoder type, and
 * any other value to StreamProtoEncoder. reset binds the field and skipDefault and clears
 * valueWritten. add or addBoolean then writes once, and a second write before the next reset
 * throws EncodingException. The context can be reused across fields only by following that
 * reset-then-write order.
 */
package app.util;

import app.data.DataProtoEncoder;
import encoding.StreamProtoEncoder;
import fielddescriptor.FieldDescriptor;
import fielddescriptor.ObjectEncoderContext;
import fielddescriptor.ValueContext;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/**
 * Encodes a single string or boolean value for a field through one of several encoder delegates.
 */
public final class ValueEncoderContext implements ValueContext {
    /**
     * Enforces the one-value rule; only reset clears it.
     */
    public boolean valueWritten = false;
    /**
     * Unset until the first reset call; every write passes it to the delegate.
     */
    public FieldDescriptor field;
    /**
     * Must be of the type that encoderKind selects, otherwise the casts in add and addBoolean
     * throw ClassCastException.
     */
    public final ObjectEncoderContext delegate;
    /**
     * Passed to the delegate unchanged with each write.
     */
    public boolean skipDefault = false;
    /**
     * Fixed at construction, so one context always talks to the same delegate type.
     */
    public final int encoderKind;

    public ValueEncoderContext(ObjectEncoderContext delegate, int encoderKind) {
        this.encoderKind = encoderKind;
        this.valueWritten = false;
        this.skipDefault = false;
        this.delegate = delegate;
    }

    public final void reset(FieldDescriptor field, boolean skipDefault) {
        // All branches do the same thing, so reset behaves alike for every encoderKind.
        switch (this.encoderKind) {
            case 0:
                this.valueWritten = false;
                this.field = field;
                this.skipDefault = skipDefault;
                return;
            case 1:
                this.valueWritten = false;
                this.field = field;
                this.skipDefault = skipDefault;
                return;
            default:
                this.valueWritten = false;
                this.field = field;
                this.skipDefault = skipDefault;
        }
    }

    @Override
    public final ValueContext add(String value) throws IOException {
        switch (this.encoderKind) {
            case 0:
                // The flag is set before the delegate call, so if the delegate throws, the context
                // still counts as written and rejects further values until reset.
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                } else {
                    this.valueWritten = true;
                    ((ProtoEncoder) this.delegate).addString(this.field, value, this.skipDefault);
                    return this;
                }
            case 1:
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                } else {
                    this.valueWritten = true;
                    ((DataProtoEncoder) this.delegate).addString(this.field, value, this.skipDefault);
                    return this;
                }
            case 2:
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                } else {
                    this.valueWritten = true;
                    ((com.google.android.gms.internal.mlkit_vision_face_bundled.m0_2) this.delegate).b(this.field, value, this.skipDefault);
                    return this;
                }
            default:
                // Any encoderKind outside 0 to 2, negative values included, ends up here.
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                } else {
                    this.valueWritten = true;
                    ((StreamProtoEncoder) this.delegate).addString(this.field, value, this.skipDefault);
                    return this;
                }
        }
    }

    /**
     * Booleans reach the delegate as ints: true becomes 1 and false becomes 0, with skipDefault
     * forwarded as given.
     */
    @Override
    public final ValueContext addBoolean(boolean value) throws IOException {
        switch (this.encoderKind) {
            case 0: {
                // Shares the one-value guard with add, so a string and a boolean cannot both be
                // written after one reset.
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                this.valueWritten = true;
                ((ProtoEncoder) this.delegate).addInt(this.field, value ? 1 : 0, this.skipDefault);
                return this;
            }
            case 1: {
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                this.valueWritten = true;
                ((DataProtoEncoder) this.delegate).addInt(this.field, value ? 1 : 0, this.skipDefault);
                return this;
            }
            case 2: {
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                this.valueWritten = true;
                ((com.google.android.gms.internal.mlkit_vision_face_bundled.m0_2) this.delegate).e(this.field, value ? 1 : 0, this.skipDefault);
                return this;
            }
            default: {
                if (this.valueWritten) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                this.valueWritten = true;
                ((StreamProtoEncoder) this.delegate).addInt(this.field, value ? 1 : 0, this.skipDefault);
                return this;
            }
        }
    }
}
