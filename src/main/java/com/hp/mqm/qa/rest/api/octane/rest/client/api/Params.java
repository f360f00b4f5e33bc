/*
 * Reads and writes parameters at three scopes: the site, a shared space named by id or by a
 * client's current space, and the context parameters of one space. After deleteParam or
 * resetParam, ParamsImplTest expects the default value back.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.api;

/**
 * Site, shared-space and context parameters.
 */
public interface Params {
    void setParam(String key, String value);

    void setSharedParam(String sharedSpaceId, String key, String value);

    void setSharedParam(OctaneRestClient orc, String key, String value);

    void setContextParam(String spaceId, String key, String value);

    String getContextParam(String spaceId, String key);

    void resetContextParam(String spaceId, String key);

    void deleteParam(String key);

    String getParam(String key);

    String getSharedParam(OctaneRestClient orc, String key);

    void resetParam(String key);
}
