package com.hp.mqm.qa.rest.api.network.data;

/**
 * The status code and body of one HTTP response.
 */
public class Response {
    private final int statusCode;
    private final String body;

    public Response(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
