/*
 * Answers site questions through the client from ServiceBase. SiteImpl sets no space id on that
 * client, so buildUrl stays at site scope.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.hp.mqm.qa.rest.api.network.data.RestData;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.Site;
import com.hp.mqm.qa.rest.api.octane.rest.client.validators.StatusCodeValidator;
import com.hp.mqm.qa.rest.api.utils.JsonUtils;

public class SiteImpl extends ServiceBase implements Site {

    public SiteImpl(String baseUrl, String username, String password) {
        super(baseUrl, username, password);
    }

    /**
     * True when the site lists an LDAP server.
     */
    @Override
    public boolean isLdapEnabled() {
        RestData restData = getOrc().get(getOrc().buildUrl() + "/ldap_servers");
        StatusCodeValidator.validate200(restData);
        // getFieldValues searches the whole body: {"total_count":1,"data":[{"id":"1001"}]} gives
        // true, and an empty data list gives false.
        return !JsonUtils.getFieldValues("id", restData.getResponse().getBody()).isEmpty();
    }
}
