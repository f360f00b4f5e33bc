/*
 * A field's metadata: whether it is selectable, and its type name.
 */
package com.hp.mqm.qa.rest.api.metadata.interfaces.fields;

public interface IField {
    boolean isSelectable();

    String getFieldType();
}
