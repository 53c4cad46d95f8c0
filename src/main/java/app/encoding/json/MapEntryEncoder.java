/*
 * Object encoder whose behavior is selected by mode. Mode 1 writes a Map.Entry as two fields, the
 * key under EncodingFields.MAP_KEY and the value under MAP_VALUE, both through the context so that
 * they get full type dispatch. Every other mode throws an EncodingException naming the object's
 * canonical class.
 */
package app.encoding.json;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import fielddescriptor.ObjectEncoder;
import fielddescriptor.ObjectEncoderContext;
import fields.EncodingFields;

public final class MapEntryEncoder implements ObjectEncoder {
    // 1 encodes map entries, any other value rejects the object
    public final int mode;

    public MapEntryEncoder(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void encode(final Object o, final Object obj) throws IOException {
        switch (this.mode) {
            case 0: {
                final ObjectEncoderContext context = (ObjectEncoderContext)obj;
                final StringBuilder sb = new StringBuilder("Couldn't find encoder for type ");
                // getCanonicalName returns null for anonymous and local classes, so the message
                // then ends in null.
                sb.append(o.getClass().getCanonicalName());
                throw new EncodingException(sb.toString());
            }
            case 1: {
                // An object that is not an entry fails this cast with ClassCastException.
                final Map.Entry entry = (Map.Entry)o;
                final ObjectEncoderContext context = (ObjectEncoderContext)obj;
                final Charset charset = EncodingFields.CHARSET;
                context.addField(EncodingFields.MAP_KEY, entry.getKey());
                context.addField(EncodingFields.MAP_VALUE, entry.getValue());
                return;
            }
            default: {
                final ObjectEncoderContext context = (ObjectEncoderContext)obj;
                final StringBuilder sb2 = new StringBuilder("Couldn't find encoder for type ");
                sb2.append(o.getClass().getCanonicalName());
                throw new EncodingException(sb2.toString());
            }
        }
    }
}
