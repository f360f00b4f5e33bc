/*
 * Throws a RuntimeException naming the expected status, the actual status and the response body
 * when a RestData's status differs from the one asked for.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.validators;

import com.hp.mqm.qa.rest.api.network.data.Response;
import com.hp.mqm.qa.rest.api.network.data.RestData;

public final class StatusCodeValidator {

    public static void validate200(RestData restData) {
        validate(200, restData);
    }

    public static void validate201(RestData restData) {
        validate(201, restData);
    }

    private static void validate(int expected, RestData restData) {
        Response response = restData.getResponse();
        // The match must be exact, so validate200 also rejects other 2xx codes such as 204.
        if (response.getStatusCode() != expected) {
            throw new RuntimeException("Expected status " + expected + " but got " + response.getStatusCode() + ": " + response.getBody());
        }
    }
}
