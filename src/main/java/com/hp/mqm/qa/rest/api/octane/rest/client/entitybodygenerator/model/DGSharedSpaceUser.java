/*
 * Builds request bodies for shared-space user entities, adding user-specific handling around the
 * generic generation in DGBaseEntity. On creation, generateFields fills in an LDAP distinguished
 * name when the site has LDAP enabled and sets the language itself before handing the remaining
 * requested fields to the base class. On update, the update built by the base class is adjusted so
 * the language always differs from the old one and the workspaces value is carried over from the
 * old entity.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.model;

import com.hp.mqm.qa.rest.api.datagenerator.EntityData;
import com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.UpdateMode;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;

import java.util.Collection;
import java.util.List;

public class DGSharedSpaceUser extends DGBaseEntity {
    public DGSharedSpaceUser(OctaneRestClient orc, String entityName) {
        super(orc, entityName);
    }

    @Override
    protected EntityData generateFields(EntityData result, Collection<String> fieldsToGenerate) {
        // Runs whatever fields were requested, so on an LDAP-enabled site every generated user
        // gets an ldap_dn even when the caller did not ask for one.
        addLdapField(result);

        if (fieldsToGenerate.contains("language")) {
            addLanguageField(result);
            // Removing the name stops the base class from generating language a second time; this
            // changes the caller's collection, so it must be modifiable.
            fieldsToGenerate.remove("language");
        }

        return super.generateFields(result, fieldsToGenerate);
    }

    private void addLanguageField(EntityData result) {

        result.put("language", "lang.en");

    }

    private void addLdapField(EntityData result) {
        if (orc.getService().getSite().isLdapEnabled()) { //if ldap enabled
            // An absent, null or empty-string ldap_dn is treated as undefined and replaced; any
            // other existing value is kept.
            if (!(result.containsFieldName("ldap_dn")) || result.getValue("ldap_dn")==null || "".equals(result.getValue("ldap_dn"))) { //if ldap_dn is not defined
                result.put("ldap_dn", "cn=test.user@mail.example,dc=maxcrc,dc=com");
            }
        }
    }

    @Override
    public EntityData generateEntityUpdate(EntityData entityOld, List<String> fieldsForUpdate, UpdateMode updateMode) {
        EntityData entityUpdated = super.generateEntityUpdate(entityOld, fieldsForUpdate, updateMode);
        // Runs after the base update so its language and workspaces values override whatever the
        // base class generated for them.
        validateLanguageField(entityOld, entityUpdated);
        validateWorkspacesField(entityOld, entityUpdated);
        return entityUpdated;

    }

    private void validateLanguageField(EntityData entityOld, EntityData entityUpdated) {
        if (entityOld.containsFieldName("language")) {
            String langValue = entityOld.getValue("language").toString();
            String langValueNew = "";
            // Toggles between two values so the update always changes the field: "lang.en" becomes
            // "lang.esp", while "lang.esp" or any other value becomes "lang.en".
            switch (langValue) {
                case "lang.en":
                    langValueNew = "lang.esp";
                    break;
                default:
                    langValueNew = "lang.en";
                    break;
            }
            if (entityUpdated.containsFieldName("language")) {
                entityUpdated.removeField("language");
            } //in case that the language exist in update Data - remove it
            entityUpdated.put("language", langValueNew);
        }
    }

    private void validateWorkspacesField(EntityData entityOld, EntityData entityUpdated) {
        //in case that the workspaces exist in update Data - remove it
        if (entityUpdated.containsFieldName("workspaces")) {
            entityUpdated.removeField("workspaces");
        }
        //keep the old workspaces value in the update
        entityUpdated.put("workspaces", entityOld.getValue("workspaces"));
    }
}
