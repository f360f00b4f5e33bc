package com.hp.mqm.qa.rest.api.network.data;

/**
 * What one REST call gave back.
 */
public class RestData {
    private final Response response;

    public RestData(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
