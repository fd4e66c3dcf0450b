/*
 * Wraps one lazily built, shared Jackson mapper in static helpers that turn JSON text into objects
 * or collections and back. Failures are logged and return null instead of throwing.
 */
package br.com.gardatix.tms.helpers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.Collection;

public class ObjectMapper {

    private static com.fasterxml.jackson.databind.ObjectMapper objectMapper;

    /**
     * Built on first use and reused afterwards. It accepts lenient JSON with unquoted names and
     * single quotes, skips unknown fields instead of failing, and writes objects that have no
     * properties as {} rather than raising an error.
     */
    private static com.fasterxml.jackson.databind.ObjectMapper getMapper() {
        if(objectMapper == null) {
            objectMapper = new com.fasterxml.jackson.databind.ObjectMapper();
            objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
            objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        }

        return objectMapper;
    }

    /**
     * Builds the type for the second deserialize, e.g. ArrayList.class with Expense.class for a
     * JSON array of expenses.
     */
    public static CollectionType getCollectionType(Class<? extends Collection> collectionClass, Class<?> valueClass) {
        return getMapper().getTypeFactory().constructCollectionType(collectionClass, valueClass);
    }

    /**
     * The cast is unchecked: if T does not match valueType, a ClassCastException appears at the
     * caller's assignment, not here. Malformed JSON returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(Class<?> valueType, String content) {
        try {
            return (T) getMapper().readValue(content, valueType);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(CollectionType valueType, String content) {
        try {
            return (T) getMapper().readValue(content, valueType);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String serialize(Object value) {
        try {
            return getMapper().writeValueAsString(value);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
