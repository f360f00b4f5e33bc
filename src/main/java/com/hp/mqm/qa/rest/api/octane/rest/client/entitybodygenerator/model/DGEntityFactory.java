/*
 * Chooses the body generator by exact entity name: DGSharedSpaceUser for shared_space_user, and
 * the generic DGBaseEntity for any other name.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.model;

import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;

public final class DGEntityFactory {

    public static DGBaseEntity getDGEntity(OctaneRestClient orc, String entityName) {
        return "shared_space_user".equals(entityName) ? new DGSharedSpaceUser(orc, entityName) : new DGBaseEntity(orc, entityName);
    }
}
