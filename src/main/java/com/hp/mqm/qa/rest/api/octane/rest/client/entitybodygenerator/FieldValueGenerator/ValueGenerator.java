package com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.FieldValueGenerator;

import java.time.Instant;
import java.util.Map;
import java.util.Random;

/**
 * Field values by field type. While random values are off, a field gets the same value on every
 * call; while they are on, values differ from call to call.
 */
public final class ValueGenerator {
    private static final Random RANDOM = new Random();
    private static boolean useRandomValues = true;

    public static boolean getUseRandomValues() {
        return useRandomValues;
    }

    public static void setUseRandomValues(boolean useRandomValues) {
        ValueGenerator.useRandomValues = useRandomValues;
    }

    /**
     * A valid value for a field of type string, memo, integer, boolean or date_time.
     */
    public static Object getValidValue(String fieldName, String fieldType) {
        switch (fieldType) {
            case "string":
            case "memo":
                return fieldName + "_" + (useRandomValues ? Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36) : "value");
            case "integer":
                return useRandomValues ? RANDOM.nextInt(1_000_000) : 1;
            case "boolean":
                return !useRandomValues || RANDOM.nextBoolean();
            case "date_time":
                return Instant.ofEpochSecond(useRandomValues ? RANDOM.nextInt(Integer.MAX_VALUE) : 1_700_000_000L).toString();
            default:
                throw new IllegalArgumentException("No valid value can be generated for field type " + fieldType);
        }
    }

    /**
     * A value that is not of the field's type: an object for text fields, text for any other.
     */
    public static Object getWrongValue(String fieldType) {
        return "string".equals(fieldType) || "memo".equals(fieldType) ? Map.of("wrong_type", fieldType) : "wrong_" + fieldType;
    }
}
