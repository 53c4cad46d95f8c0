/*
 * Holds the encoder tables and the null policy that a JSON writer reads: object encoders emit JSON
 * objects, value encoders emit bare values. The constructor seeds value encoders for String,
 * Boolean and Date, and registerEncoder moves a class into the object table, so both paths keep a
 * class in only one table.
 */
package app.encoding.json;

import java.util.Date;
import java.util.HashMap;

import config.EncoderConfig;
import fielddescriptor.ObjectEncoder;

public final class EncoderRegistry implements EncoderConfig {
    public static final MapEntryEncoder defaultEncoder;
    public static final PrimitiveEncoder stringEncoder;
    public static final PrimitiveEncoder booleanEncoder;
    public static final DateEncoder dateEncoder;
    /**
     * Mode 0 entry encoder, which rejects any type it receives with an EncodingException.
     */
    public final MapEntryEncoder fallbackEncoder = EncoderRegistry.defaultEncoder;
    public boolean ignoreNullValues = false;
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();

    static {
        defaultEncoder = new MapEntryEncoder(0);
        stringEncoder = new PrimitiveEncoder(0);
        booleanEncoder = new PrimitiveEncoder(1);
        dateEncoder = new DateEncoder();
    }

    public EncoderRegistry() {
        this.valueEncoders.put(String.class, EncoderRegistry.stringEncoder);
        this.objectEncoders.remove(String.class);
        this.valueEncoders.put(Boolean.class, EncoderRegistry.booleanEncoder);
        this.objectEncoders.remove(Boolean.class);
        this.valueEncoders.put(Date.class, EncoderRegistry.dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    @Override
    public final EncoderConfig registerEncoder(final Class clazz, final ObjectEncoder encoder) {
        // Returns this so that registrations can be chained.
        this.objectEncoders.put(clazz, encoder);
        this.valueEncoders.remove(clazz);
        return this;
    }
}
