package com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.model;

import com.hp.mqm.qa.rest.api.datagenerator.EntityData;
import com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.EntityCreationData;
import com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.UpdateMode;
import com.hp.mqm.qa.rest.api.metadata.interfaces.fields.IFieldCollection;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;
import com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.FieldValueGenerator.ValueGenerator;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates bodies for one entity type from its field metadata. A valid reference needs an
 * existing entity, so reference fields get no valid value here: the caller fixes them.
 */
public class DGBaseEntity {
    protected final OctaneRestClient orc;
    private final IFieldCollection metadataFields;

    public DGBaseEntity(OctaneRestClient orc, String entityName) {
        this.orc = orc;
        this.metadataFields = orc.getMetadataFields(entityName);
    }

    /**
     * The caller's fixed values, and a generated value for every other required field.
     */
    public EntityData generateEntity(EntityCreationData entityCreationData) {
        EntityData result = new EntityData(entityCreationData.getFieldValues().toString());
        List<String> fieldsToGenerate = metadataFields.getRequiredFields().stream()
                .filter(field -> !result.containsFieldName(field))
                .collect(Collectors.toList());
        return generateFields(result, fieldsToGenerate);
    }

    protected EntityData generateFields(EntityData result, Collection<String> fieldsToGenerate) {
        fieldsToGenerate.forEach(field -> putValidValue(result, field));
        return result;
    }

    /**
     * Only the given fields, without id: new valid values, values of the wrong type, or nulls.
     */
    public EntityData generateEntityUpdate(EntityData entityOld, List<String> fieldsForUpdate, UpdateMode updateMode) {
        EntityData result = new EntityData();
        switch (updateMode) {
            case VALID_VALUES:
                fieldsForUpdate.forEach(field -> putValidValue(result, field));
                break;
            case WRONG_VALUES:
                fieldsForUpdate.forEach(field -> result.put(field, ValueGenerator.getWrongValue(typeOf(field))));
                break;
            case EMPTY_VALUES:
                fieldsForUpdate.forEach(field -> result.put(field, null));
                break;
        }
        return result;
    }

    private void putValidValue(EntityData result, String field) {
        String type = typeOf(field);
        if (!"reference".equals(type)) {
            result.put(field, ValueGenerator.getValidValue(field, type));
        }
    }

    private String typeOf(String field) {
        return metadataFields.getField(field).getFieldType();
    }
}
