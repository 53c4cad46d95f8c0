/*
 * Writes Java values as JSON through Android's JsonWriter and serves as the context that
 * registered encoders call back into. encodeValue picks a form by checking, in order, null,
 * Number, arrays, collections, maps, an object encoder for the exact class, a value encoder,
 * enums, and finally the fallback encoder. Object encoders and the fallback run between
 * beginObject and endObject, while value encoders write a bare value. Encoders write fields with
 * the add methods, which reach encodeField and then encodeValue again, so nested objects recurse
 * through the same dispatch. The maps passed in are stored by reference.
 */
package app.encoding.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fielddescriptor.FieldDescriptor;
import fielddescriptor.ObjectEncoder;
import fielddescriptor.ObjectEncoderContext;
import fielddescriptor.ValueEncoder;
import fielddescriptor.ValueEncoderContext;

public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Fixed at true, so checkOpen always passes.
     */
    public final boolean active = true;
    public final ObjectEncoder fallbackEncoder;
    public final boolean ignoreNullValues;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final JsonWriter writer;

    public JsonValueWriter(final Writer out, final HashMap objectEncoders, final HashMap valueEncoders, final MapEntryEncoder fallbackEncoder, final boolean ignoreNullValues) {
        this.writer = new JsonWriter(out);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final ObjectEncoderContext addField(final FieldDescriptor fieldDescriptor, final Object o) throws IOException {
        // Routes through encodeField, so the null policy and the full type dispatch apply to the
        // value.
        return this.encodeField(o, fieldDescriptor.name);
    }

    @Override
    public final ValueEncoderContext addString(final String s) throws IOException {
        this.checkOpen();
        this.writer.value(s);
        return this;
    }

    @Override
    public final ObjectEncoderContext addIntField(final FieldDescriptor fieldDescriptor, final int value) throws IOException {
        final String name = fieldDescriptor.name;
        this.checkOpen();
        this.writer.name(name);
        this.checkOpen();
        // Widening to long writes the int as an integer literal.
        this.writer.value((long)value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addLongField(final FieldDescriptor fieldDescriptor, final long value) throws IOException {
        final String name = fieldDescriptor.name;
        this.checkOpen();
        this.writer.name(name);
        this.checkOpen();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext addBoolean(final boolean value) throws IOException {
        this.checkOpen();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addBooleanField(final FieldDescriptor fieldDescriptor, final boolean value) throws IOException {
        final String name = fieldDescriptor.name;
        this.checkOpen();
        this.writer.name(name);
        this.checkOpen();
        this.writer.value(value);
        return this;
    }

    public final JsonValueWriter encodeValue(final Object o) throws IOException {
        // A null value writes JSON null even when ignoreNullValues is set; only encodeField skips
        // nulls.
        if (o == null) {
            this.writer.nullValue();
            return this;
        }
        if (o instanceof Number) {
            this.writer.value((Number)o);
            return this;
        }
        if (o.getClass().isArray()) {
            if (o instanceof byte[]) {
                // Flag 2 is Base64.NO_WRAP, so the whole array becomes one unbroken string; the
                // bytes 1, 2, 3 become "AQID".
                final String base64 = Base64.encodeToString((byte[])o, 2);
                this.checkOpen();
                this.writer.value(base64);
            }
            else {
                this.writer.beginArray();
                if (o instanceof int[]) {
                    for (final int value : (int[])o) {
                        this.writer.value((long)value);
                    }
                }
                else if (o instanceof long[]) {
                    for (final long value2 : (long[])o) {
                        this.checkOpen();
                        this.writer.value(value2);
                    }
                }
                else if (o instanceof double[]) {
                    for (final double value3 : (double[])o) {
                        this.writer.value(value3);
                    }
                }
                else if (o instanceof boolean[]) {
                    for (final boolean value4 : (boolean[])o) {
                        this.writer.value(value4);
                    }
                }
                else if (o instanceof Number[]) {
                    for (final Number n : (Number[])o) {
                        // Elements recurse through encodeValue, so null entries become JSON null.
                        this.encodeValue(n);
                    }
                }
                else {
                    // Only reference-type arrays pass this cast; a float[], short[] or char[] ends
                    // in a ClassCastException.
                    for (final Object o2 : (Object[])o) {
                        this.encodeValue(o2);
                    }
                }
                this.writer.endArray();
            }
            return this;
        }
        if (o instanceof Collection) {
            final Collection<Object> collection = (Collection<Object>)o;
            this.writer.beginArray();
            final Iterator<Object> iterator5 = collection.iterator();
            while (iterator5.hasNext()) {
                this.encodeValue(iterator5.next());
            }
            this.writer.endArray();
            return this;
        }
        if (o instanceof Map) {
            final Map<Object, Object> map = (Map<Object, Object>)o;
            this.writer.beginObject();
            for (final Map.Entry<Object, Object> entry : map.entrySet()) {
                final Object key = entry.getKey();
                try {
                    // A key that is not a String fails the cast and is reported as an
                    // EncodingException naming its value and class.
                    this.encodeField(entry.getValue(), (String)key);
                }
                catch (final ClassCastException cause) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), cause);
                }
            }
            this.writer.endObject();
            return this;
        }
        // The lookup uses the exact runtime class, so a subclass does not pick up an encoder
        // registered for its parent.
        final ObjectEncoder objectEncoder = (ObjectEncoder)this.objectEncoders.get(o.getClass());
        if (objectEncoder != null) {
            this.writer.beginObject();
            objectEncoder.encode(o, this);
            this.writer.endObject();
            return this;
        }
        final ValueEncoder valueEncoder = (ValueEncoder)this.valueEncoders.get(o.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(o, this);
            return this;
        }
        // Enums are checked after both tables, so an encoder registered for an enum class wins
        // over writing its name.
        if (!(o instanceof Enum)) {
            this.writer.beginObject();
            // With the registry's default mode 0 fallback, this throws an EncodingException naming
            // the type.
            this.fallbackEncoder.encode(o, this);
            this.writer.endObject();
            return this;
        }
        final String name = ((Enum)o).name();
        this.checkOpen();
        this.writer.value(name);
        return this;
    }

    public final JsonValueWriter encodeField(final Object o, final String name) throws IOException {
        // With ignoreNullValues set, a null field is dropped together with its name; otherwise it
        // is written, so name "a" and a null value give "a":null.
        if (this.ignoreNullValues) {
            if (o != null) {
                this.checkOpen();
                this.writer.name(name);
                this.encodeValue(o);
            }
            return this;
        }
        this.checkOpen();
        this.writer.name(name);
        if (o == null) {
            this.writer.nullValue();
            return this;
        }
        return this.encodeValue(o);
    }

    public final void checkOpen() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
