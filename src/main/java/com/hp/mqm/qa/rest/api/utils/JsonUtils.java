package com.hp.mqm.qa.rest.api.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

public final class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The text of every value of that field anywhere in the document, in document order.
     */
    public static List<String> getFieldValues(String fieldName, String json) {
        try {
            return MAPPER.readTree(json).findValues(fieldName).stream()
                    .map(value -> value.isValueNode() ? value.asText() : value.toString())
                    .collect(Collectors.toList());
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text escaped for use inside a JSON string, without the quotes around it. */
    public static String escape(String text) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(text)));
    }
}
