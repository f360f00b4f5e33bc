/*
 * Keeps a service's base URL and credentials, creates its RestClientImpl on the first getOrc call
 * and returns that same client afterwards, so one service instance signs in once.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the services: each has one client of its own, made on first use.
 */
public abstract class ServiceBase {
    /**
     * Static, so one set is shared by every instance of every subclass.
     */
    protected static final Set<String> allowedParameters = new HashSet<>();

    private final String baseUrl;
    private final String username;
    private final String password;
    private OctaneRestClient orc;

    protected ServiceBase(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    protected OctaneRestClient getOrc() {
        if (orc == null) {
            orc = new RestClientImpl(baseUrl, username, password);
        }
        return orc;
    }
}
