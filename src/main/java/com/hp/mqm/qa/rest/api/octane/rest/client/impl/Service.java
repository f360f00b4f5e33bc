/*
 * Carries a server's base URL and credentials. getSite returns a new SiteImpl on every call, and
 * each one makes and signs in its own client when first used.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.hp.mqm.qa.rest.api.octane.rest.client.api.Site;

/**
 * One server and its credentials; gives the services for it.
 */
public class Service {
    private final String baseUrl;
    private final String username;
    private final String password;

    public Service(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    public Site getSite() {
        return new SiteImpl(baseUrl, username, password);
    }
}
