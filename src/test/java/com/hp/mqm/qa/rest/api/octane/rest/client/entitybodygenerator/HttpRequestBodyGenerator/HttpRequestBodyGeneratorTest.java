/*
 * Runs HttpRequestBodyGenerator end to end against a local in-memory server on a free port, signed
 * in as sa/secret. It checks generated create and update bodies by their key sets and value types.
 * The expected field sets follow the entity metadata that the server reads from stubs/data.json.
 * Each test first calls start, with or without an LDAP server listed, and stop shuts the server
 * down and turns random values back on.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.HttpRequestBodyGenerator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.mqm.qa.rest.api.datagenerator.EntityData;
import com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.EntityCreationData;
import com.hp.mqm.qa.rest.api.octane.rest.client.impl.RestClientImpl;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.ServerStandIn;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.UpdateMode.*;
import static org.junit.jupiter.api.Assertions.*;

class HttpRequestBodyGeneratorTest {
    private static final String DN = "cn=test.user@mail.example,dc=maxcrc,dc=com";
    private HttpServer server;
    private HttpRequestBodyGenerator generator;

    private HttpRequestBodyGenerator start(boolean ldap) throws Exception {
        server = ServerStandIn.start(0, "sa", "secret", ldap);
        // Port 0 lets the server pick a free port, so the client URL is read back from the
        // server's address.
        generator = new HttpRequestBodyGenerator(new RestClientImpl("http://localhost:" + server.getAddress().getPort(), "sa", "secret"));
        return generator;
    }

    @AfterEach
    void stop() {
        // Puts random values back on, since randomValuesSwitchDecidesWhetherValuesRepeat switches
        // them off during its run.
        generator.randomValuesEnable();
        server.stop(0);
    }

    private static EntityCreationData creation(String entityName, int count, String fixed) {
        return new EntityCreationData(entityName, count, new EntityData(fixed));
    }

    private static Map<?, ?> map(EntityData entity) throws Exception {
        // Round-trips through JSON text; Jackson writes null map values by default, so fields set
        // to null still appear as keys.
        return new ObjectMapper().readValue(entity.toString(), Map.class);
    }

    @Test
    void generateEntityKeepsFixedValuesAndTypesTheOtherRequiredFields() throws Exception {
        // The fixed name and severity must pass through unchanged, with the severity reference
        // kept as the map {"id":"1"}.
        EntityData defect = start(false).generateEntity(creation("defect", 1, "{\"name\":\"Crash\",\"severity\":{\"id\":\"1\"}}"));
        assertEquals(Set.of("name", "severity", "description", "estimated_hours", "is_regression", "detected_on"), map(defect).keySet());
        assertEquals("Crash", defect.getValue("name"));
        assertEquals(Map.of("id", "1"), defect.getValue("severity"));
        assertInstanceOf(Integer.class, defect.getValue("estimated_hours"));
        assertInstanceOf(Boolean.class, defect.getValue("is_regression"));
        // Throws, and so fails the test, unless detected_on is an ISO-8601 instant text.
        Instant.parse((String) defect.getValue("detected_on"));
    }

    @Test
    void generateEntityCollectionMakesEntityCountEntities() throws Exception {
        assertEquals(3, start(false).generateEntityCollection(creation("defect", 3, "{}")).size());
        assertTrue(generator.generateEntityCollection(creation("defect", 0, "{}")).isEmpty());
    }

    @Test
    void randomValuesSwitchDecidesWhetherValuesRepeat() throws Exception {
        EntityCreationData epic = creation("epic", 1, "{}");
        start(false).randomValuesDisable();
        assertFalse(generator.isRandomValuesEnabled());
        // With random values off, each value is fixed by the field's name and type; for example, a
        // string field gets its name plus _value, so two entities serialize the same.
        assertEquals(generator.generateEntity(epic).toString(), generator.generateEntity(epic).toString());
        generator.randomValuesEnable();
        assertTrue(generator.isRandomValuesEnabled());
        assertNotEquals(generator.generateEntity(epic).toString(), generator.generateEntity(epic).toString());
    }

    @Test
    void updateEntityTakesOnlyUpdatableFieldsInEachMode() throws Exception {
        EntityData epic = new EntityData("{\"id\":\"7\",\"name\":\"Old\"}");
        // The two-argument update gives new values for the updatable fields only: id 7 is not
        // among the keys.
        Map<?, ?> valid = map(start(false).updateEntity("epic", epic));
        assertEquals(Set.of("name", "description", "story_points", "blocked", "blocked_reason"), valid.keySet());
        assertInstanceOf(Integer.class, valid.get("story_points"));
        assertNotEquals("Old", valid.get("name"));

        // Wrong values: text fields get an object, and integer and boolean fields get a string, as
        // ValueGenerator.getWrongValue gives them.
        Map<?, ?> wrong = map(generator.updateEntity("epic", epic, WRONG_VALUES));
        assertEquals(valid.keySet(), wrong.keySet());
        assertInstanceOf(Map.class, wrong.get("name"));
        assertInstanceOf(String.class, wrong.get("story_points"));
        assertInstanceOf(String.class, wrong.get("blocked"));

        Map<?, ?> empty = map(generator.updateEntity("epic", epic, EMPTY_VALUES));
        // Empty mode covers fewer fields than the other two modes: only description and
        // story_points, each null.
        assertEquals(Set.of("description", "story_points"), empty.keySet());
        assertTrue(empty.values().stream().allMatch(value -> value == null));

        List<String> named = List.of("name", "phase", "product", "milestone");
        // Of the named fields only name comes back, and phase alone gives an empty body.
        assertEquals(Set.of("name"), map(generator.updateEntity("epic", epic, VALID_VALUES, named)).keySet());
        assertTrue(generator.updateEntity("epic", epic, VALID_VALUES, List.of("phase")).isEmpty());
    }

    @Test
    void sharedSpaceUserGetsLdapDnWhenTheSiteHasLdapAndNoneIsGiven() throws Exception {
        // With an LDAP server listed, a null or empty ldap_dn is replaced by DN, and language
        // defaults to lang.en.
        EntityData user = start(true).generateEntity(creation("shared_space_user", 1, "{\"ldap_dn\":null}"));
        assertEquals(DN, user.getValue("ldap_dn"));
        assertEquals("lang.en", user.getValue("language"));
        assertEquals(DN, generator.generateEntity(creation("shared_space_user", 1, "{\"ldap_dn\":\"\"}")).getValue("ldap_dn"));
        // Given values of ldap_dn and language are kept.
        EntityData given = generator.generateEntity(creation("shared_space_user", 1, "{\"ldap_dn\":\"cn=kept\",\"language\":\"lang.esp\"}"));
        assertEquals("cn=kept", given.getValue("ldap_dn"));
        assertEquals("lang.esp", given.getValue("language"));
    }

    @Test
    void sharedSpaceUserGetsNoLdapDnWithoutLdap() throws Exception {
        // Without an LDAP server the generator adds no ldap_dn key at all.
        assertFalse(start(false).generateEntity(creation("shared_space_user", 1, "{}")).containsFieldName("ldap_dn"));
    }

    @Test
    void sharedSpaceUserUpdateFlipsLanguageAndKeepsWorkspaces() throws Exception {
        EntityData old = new EntityData("{\"language\":\"lang.en\",\"workspaces\":{\"data\":[{\"id\":\"1002\"}]}}");
        // The update swaps lang.en for lang.esp and back, and copies workspaces over unchanged.
        EntityData update = start(false).updateEntity("shared_space_user", old);
        assertEquals("lang.esp", update.getValue("language"));
        assertEquals(old.getValue("workspaces"), update.getValue("workspaces"));
        old.put("language", "lang.esp");
        assertEquals("lang.en", generator.updateEntity("shared_space_user", old).getValue("language"));
    }
}
