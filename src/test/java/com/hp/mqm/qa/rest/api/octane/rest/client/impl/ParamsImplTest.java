/*
 * Checks ParamsImpl against a fresh in-memory server per test, on a free port with user sa and
 * password secret, so values stored by one test are gone in the next. Reading through a second
 * ParamsImpl or client shows that the server stored a value, not the object.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ServerStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParamsImplTest {
    private HttpServer server;
    private String url;
    private ParamsImpl params;

    @BeforeEach
    void startServer() throws Exception {
        server = ServerStandIn.start(0, "sa", "secret", false);
        url = "http://localhost:" + server.getAddress().getPort();
        params = new ParamsImpl(url, "sa", "secret");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void setParamStoresAnAllowedKey() {
        params.setParam("LOG_LEVEL", "DEBUG");
        assertEquals("DEBUG", new ParamsImpl(url, "sa", "secret").getParam("LOG_LEVEL"));
    }

    @Test
    void getParamGivesTheDefaultAndGetSharedParamTheStoredValue() {
        // 100 is the default the server gives when nothing was set.
        assertEquals("100", params.getParam("DEFAULT_GET_PAGE_SIZE"));
        params.setParam("DEFAULT_GET_PAGE_SIZE", "50");
        // A client without a space id is at site scope, so getSharedParam reads the site value
        // just set.
        assertEquals("50", params.getSharedParam(new RestClientImpl(url, "sa", "secret"), "DEFAULT_GET_PAGE_SIZE"));
    }

    @Test
    void setSharedParamStoresAtTheSpaceAndKeepsTheSpaceOnTheClient() {
        params.setSharedParam("1001", "LOG_LEVEL", "WARN");
        // setSharedParam by id leaves params scoped to space 1001, so its getParam now reads WARN
        // while a fresh ParamsImpl still reads the site default INFO.
        assertEquals("WARN", params.getParam("LOG_LEVEL"));
        assertEquals("INFO", new ParamsImpl(url, "sa", "secret").getParam("LOG_LEVEL"));

        OctaneRestClient orc = new RestClientImpl(url, "sa", "secret");
        orc.setSpaceId("2002");
        params.setSharedParam(orc, "LOG_LEVEL", "ERROR");
        assertEquals("ERROR", params.getSharedParam(orc, "LOG_LEVEL"));
        // The write through orc went to space 2002 and left space 1001 at WARN.
        assertEquals("WARN", params.getParam("LOG_LEVEL"));
    }

    @Test
    void deleteParamAndResetParamGiveTheDefaultBack() {
        params.setParam("LOG_LEVEL", "DEBUG");
        params.deleteParam("LOG_LEVEL");
        assertEquals("INFO", params.getParam("LOG_LEVEL"));
        params.setParam("LOG_LEVEL", "DEBUG");
        params.resetParam("LOG_LEVEL");
        assertEquals("INFO", params.getParam("LOG_LEVEL"));
    }

    @Test
    void setContextParamCreatesAndReplacesAnExistingOne() {
        params.setContextParam("1001", "LOG_LEVEL", "DEBUG");
        assertEquals("DEBUG", params.getContextParam("1001", "LOG_LEVEL"));
        // The server refuses a second create for the same space and name with 409, so this passing
        // shows the existing parameter is replaced.
        params.setContextParam("1001", "LOG_LEVEL", "TRACE");
        assertEquals("TRACE", params.getContextParam("1001", "LOG_LEVEL"));
        // A context parameter that was never set reads as an empty string, not null.
        assertEquals("", params.getContextParam("2002", "LOG_LEVEL"));
    }

    @Test
    void resetContextParamRemovesItAndIgnoresAMissingOne() {
        params.setContextParam("1001", "LOG_LEVEL", "DEBUG");
        params.resetContextParam("1001", "LOG_LEVEL");
        assertEquals("", params.getContextParam("1001", "LOG_LEVEL"));
        // Resetting one that is no longer there must not throw.
        params.resetContextParam("1001", "LOG_LEVEL");
    }

    @Test
    void refusedCallsThrow() {
        // No server listens at port 1: an unlisted key must fail before any request.
        RuntimeException unlisted = assertThrows(RuntimeException.class, () -> new ParamsImpl("http://localhost:1", "sa", "secret").setParam("NOT_LISTED", "x"));
        assertTrue(unlisted.getMessage().contains("NOT_LISTED is not allowed"));

        RuntimeException unknown = assertThrows(RuntimeException.class, () -> params.getParam("NO_SUCH_PARAM"));
        // The server has no such key, and its 404 shows up in the exception message.
        assertTrue(unknown.getMessage().contains("got 404"));

        RuntimeException signIn = assertThrows(RuntimeException.class, () -> new ParamsImpl(url, "sa", "wrong").getParam("LOG_LEVEL"));
        // A wrong password fails at sign-in, before the parameter request is sent.
        assertTrue(signIn.getMessage().contains("Sign-in of user sa"));
    }
}
