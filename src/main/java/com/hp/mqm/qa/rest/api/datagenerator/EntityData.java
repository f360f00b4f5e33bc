/*
 * Holds an entity's fields as a map from name to value, made empty or parsed from a JSON object,
 * and writes the map back out as JSON in toString. DGBaseEntity copies fixed values through that
 * round trip.
 */
package com.hp.mqm.qa.rest.api.datagenerator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entity's fields, by name; toString gives it as a JSON object.
 */
public class EntityData {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> fields;

    public EntityData() {
        // Insertion order is kept, so toString lists fields in the order they were first put.
        fields = new LinkedHashMap<>();
    }

    public EntityData(String json) {
        try {
            // The input must be a JSON object; nested objects come back as maps and arrays as
            // lists.
            fields = MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
            });
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void put(String fieldName, Object value) {
        fields.put(fieldName, value);
    }

    /**
     * Gives null both for an absent field and for one put with null; containsFieldName tells them
     * apart.
     */
    public Object getValue(String fieldName) {
        return fields.get(fieldName);
    }

    public boolean containsFieldName(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public void removeField(String fieldName) {
        fields.remove(fieldName);
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(fields);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
