/*
 * Picks per-field update values: valid, wrongly typed, or null.
 */
package com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator;

public enum UpdateMode {
    VALID_VALUES,
    WRONG_VALUES,
    EMPTY_VALUES
}
