package com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator;

import com.hp.mqm.qa.rest.api.datagenerator.EntityData;

/**
 * What to create: the entity name, how many, and the field values fixed in advance.
 */
public class EntityCreationData {
    private final String entityName;
    private final int entityCount;
    private final EntityData fieldValues;

    public EntityCreationData(String entityName, int entityCount, EntityData fieldValues) {
        this.entityName = entityName;
        this.entityCount = entityCount;
        this.fieldValues = fieldValues;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getEntityCount() {
        return entityCount;
    }

    public EntityData getFieldValues() {
        return fieldValues;
    }
}
