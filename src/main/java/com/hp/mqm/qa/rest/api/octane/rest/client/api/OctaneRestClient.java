package com.hp.mqm.qa.rest.api.octane.rest.client.api;

import com.hp.mqm.qa.rest.api.metadata.interfaces.fields.IFieldCollection;
import com.hp.mqm.qa.rest.api.network.data.RestData;
import com.hp.mqm.qa.rest.api.octane.rest.client.impl.Service;

/**
 * A signed-in JSON client of one server, scoped to the site or to one shared space.
 */
public interface OctaneRestClient {
    RestData get(String url);

    RestData delete(String url);

    RestData put(String url, String body);

    RestData post(String url, String body);

    String getBaseUrl();

    void setSpaceId(String spaceId);

    /**
     * {baseUrl}/admin at site scope, {baseUrl}/api/shared_spaces/{id} once a space id is set.
     */
    String buildUrl();

    IFieldCollection getMetadataFields(String entityName);

    Service getService();
}
