/*
 * Sends JSON requests through the JDK HttpClient and wraps each status code and body in RestData
 * without judging the status. The first call through send signs in, and the client's CookieManager
 * keeps that reply's session cookie for later requests. buildUrl picks site or shared-space scope
 * from the optional space id. getMetadataFields builds on buildUrl to fetch one entity's field
 * metadata and requires a 200.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.mqm.qa.rest.api.metadata.fields.FieldCollection;
import com.hp.mqm.qa.rest.api.metadata.interfaces.fields.IFieldCollection;
import com.hp.mqm.qa.rest.api.network.data.Response;
import com.hp.mqm.qa.rest.api.network.data.RestData;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;
import com.hp.mqm.qa.rest.api.octane.rest.client.validators.StatusCodeValidator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * JSON over the JDK's HttpClient. Signs in before the first request; the session cookie goes
 * with every later one.
 */
public class RestClientImpl implements OctaneRestClient {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * There is one CookieManager per instance, so each RestClientImpl holds its own session and
     * signs in for itself.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final String baseUrl;
    private final String username;
    private final String password;
    /**
     * Stays null until setSpaceId is called, which keeps buildUrl at site scope.
     */
    private String spaceId;
    /**
     * Stays false after a refused sign-in, so the next call tries to sign in again.
     */
    private boolean signedIn;

    public RestClientImpl(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    @Override
    public RestData get(String url) {
        return send("GET", url, null);
    }

    @Override
    public RestData delete(String url) {
        return send("DELETE", url, null);
    }

    @Override
    public RestData put(String url, String body) {
        return send("PUT", url, body);
    }

    @Override
    public RestData post(String url, String body) {
        return send("POST", url, body);
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    @Override
    public String buildUrl() {
        return spaceId == null ? baseUrl + "/admin" : baseUrl + "/api/shared_spaces/" + spaceId;
    }

    @Override
    public IFieldCollection getMetadataFields(String entityName) {
        // The name goes between single quotes as given; for example, defect gives
        // query="entity_name EQ 'defect'", whose double quotes and spaces toUri percent-encodes.
        RestData restData = get(buildUrl() + "/metadata/fields?query=\"entity_name EQ '" + entityName + "'\"");
        StatusCodeValidator.validate200(restData);
        return new FieldCollection(restData.getResponse().getBody());
    }

    @Override
    public Service getService() {
        // Makes a new Service with the same credentials; the services it gives create clients of
        // their own, without this client's session or space id.
        return new Service(baseUrl, username, password);
    }

    private RestData send(String method, String url, String body) {
        if (!signedIn) {
            String credentials = MAPPER.createObjectNode().put("user", username).put("password", password).toString();
            // Calls request directly so that signing in does not loop back through send; the
            // cookie handler stores the session cookie from the reply.
            int status = request("POST", baseUrl + "/authentication/sign_in", credentials).getResponse().getStatusCode();
            if (status != 200) {
                throw new RuntimeException("Sign-in of user " + username + " at " + baseUrl + " was refused with status " + status);
            }
            signedIn = true;
        }
        return request(method, url, body);
    }

    private RestData request(String method, String url, String body) {
        HttpRequest request = HttpRequest.newBuilder(toUri(url))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        try {
            // Every status is returned as it is; callers check it, for example with
            // StatusCodeValidator.
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            return new RestData(new Response(response.statusCode(), response.body()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, because catching InterruptedException
            // clears it.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Encodes what java.net.URI refuses as it stands, such as the quotes and spaces of a query.
     */
    private static URI toUri(String url) {
        try {
            URL parsed = new URL(url);
            // The multi-argument URI constructor quotes illegal characters and always quotes %, so
            // URLs must be passed unencoded or they are encoded twice; any fragment is dropped.
            return new URI(parsed.getProtocol(), parsed.getAuthority(), parsed.getPath(), parsed.getQuery(), null);
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException(url, e);
        }
    }
}
