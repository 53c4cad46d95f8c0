/*
 * Parses a JSON string into a Map at the root. It turns parse errors, a null result and a
 * non-object root into a JoseException that keeps the original cause.
 */
package app.json;

import app.json.parser.JsonReader;

import java.util.Map;

import org.jose4j.json.internal.json_simple.parser.ParseException;
import org.jose4j.lang.JoseException;

public abstract class JoseJson {
    public static Map parseObject(String json) throws JoseException {
        try {
            Object parsed = new JsonReader().parse(json);
            if (parsed != null) {
                return (Map) parsed;
            }
            throw new JoseException("Parsing returned null");
        } catch (ParseException e) {
            throw new JoseException("Parsing error: " + e, e);
        } catch (IllegalArgumentException e) {
            throw new JoseException("Parsing error: " + e, e);
        } catch (ClassCastException e) {
            throw new JoseException("Expecting a JSON object at the root but " + e, e);
        }
    }
}
