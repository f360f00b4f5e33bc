/*
 * Sets, reads and resets server parameters over REST for test setup, using the OctaneRestClient
 * from ServiceBase.getOrc() or one passed in by the caller. Site and shared-space parameters go to
 * the /params resource as a PUT with a one-element data array and are read back by key. Context
 * parameters, keyed by shared space and name, live under /context_parameters: they are created by
 * POST, looked up with a query filter and removed by record id. Only setParam checks keys against
 * the allowedParameters set filled at class load; the other setters send any key. Each response
 * goes through StatusCodeValidator before its body is used.
 */
package com.hp.mqm.qa.rest.api.octane.rest.client.impl;

import com.hp.mqm.qa.rest.api.datagenerator.EntityData;
import com.hp.mqm.qa.rest.api.network.data.RestData;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.OctaneRestClient;
import com.hp.mqm.qa.rest.api.octane.rest.client.api.Params;
import com.hp.mqm.qa.rest.api.octane.rest.client.validators.StatusCodeValidator;
import com.hp.mqm.qa.rest.api.utils.JsonUtils;

import java.util.List;

public class ParamsImpl extends ServiceBase implements Params {

    static {
        // Fills the inherited static allowedParameters set once, when the class is loaded;
        // setParam rejects any key not listed here, so a site parameter that tests need to set
        // must be added to this block first. Keys are matched exactly through contains.
        allowedParameters.add("AUTO_INSTALL_EXTENSION_BUNDLES_ON_SPACE_CREATION");
        allowedParameters.add("FTE_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("FT_DESIGNER_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("GENAI_EXTENSION_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("MBT_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("SPM_EXTENSION_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("VSM_EXTENSION_IGNORE_LICENSE_VALIDATION");
        allowedParameters.add("EXTENSION_FRAMEWORK_SHOW_EXTENSIONS_VIEW");
        allowedParameters.add("LOG_LEVEL");
        allowedParameters.add("CTS_OVERRIDE_POOLS_SIZES");
        allowedParameters.add("OCTANE_INSTANCE_NAME");
        allowedParameters.add("DISCOVERY_SERVICE_URL");
        allowedParameters.add("SET_VE_INSTANCE_ID_INTERNALLY");
        allowedParameters.add("FT_DESIGN_CREATE_RUNNER_DELAY");
        allowedParameters.add("FT_DESIGN_CI_SERVER_CONNECTED_RETRIES");
        allowedParameters.add("FT_DESIGN_INSTALL_NO_EXTERNALS");
        allowedParameters.add("FTE_SUPPRESS_CONNECTION_ERRORS");
        allowedParameters.add("AUTOMATIC_TIMING_OF_MANUAL_RUN_DURATIONS_TOGGLE");
        allowedParameters.add("AFTER_LOGIN_MESSAGE_BODY");
        allowedParameters.add("AFTER_LOGIN_MESSAGE_TITLE");
        allowedParameters.add("ALLOW_HTTP_METHOD_OVERRIDE");
        allowedParameters.add("ALLOW_TIMELINE_DAY_HOUR_ZOOM_LEVEL");
        allowedParameters.add("ASYNC_BULK_UPDATE_MAX_SIZE");
        allowedParameters.add("ATTACHMENTS_FILE_EXTENSION_WHITE_LIST");
        allowedParameters.add("ATTACHMENTS_URL_DOMAIN_WHITE_LIST");
        allowedParameters.add("ATTACHMENTS_URL_ENABLE_DOMAIN_WHITE_LIST");
        allowedParameters.add("COMMENT_VISIBLE_TO");
        allowedParameters.add("COPY_SPRINT_AND_MILESTONE_FROM_RUN_TO_DEFECT");
        allowedParameters.add("COVERAGE_MAX_SIZE_TO_FUSE");
        allowedParameters.add("DEFAULT_GET_PAGE_SIZE");
        allowedParameters.add("DELETE_WORKSPACE_BATCH_SIZE");
        allowedParameters.add("DISCOVERY_SERVICE_CACHE_INVALIDATION_AGE");
        allowedParameters.add("DISCOVERY_SERVICE_PASSWORD");
        allowedParameters.add("DISCOVERY_SERVICE_USER_NAME");
        allowedParameters.add("DISPLAY_MAINTENANCE_PARAMS");
        allowedParameters.add("DOC_REPORT_COLORED_TEST_SCRIPT");
        allowedParameters.add("EDITABLE_TEST_TYPE_FOR_RUN");
        allowedParameters.add("EMAIL_LOGO_FILE_EXTENSIONS");
        allowedParameters.add("ENABLE_GENERATE_REPORT_WITH_LINK_IMAGE");
        allowedParameters.add("ENABLE_LEGACY_TECH_PREVIEW_CLIENT_TYPE");
        allowedParameters.add("ENABLE_WIDGETS_IN_DOCUMENT_REPORT_PER_SITE");
        allowedParameters.add("EXCLUDE_MICRO_SERVICE_ROLES");
        allowedParameters.add("EXPOSE_FULL_EXCEPTION_FOR_REST");
        allowedParameters.add("EXPOSE_TENANT");
        allowedParameters.add("EXTERNAL_ENTITY_ACTIONS_BUNDLE_MAX_SIZE");
        allowedParameters.add("EXTERNAL_ENTITY_ACTIONS_FILE_EXTENSION_WHITE_LIST");
        allowedParameters.add("EXTERNAL_HELP_URL");
        allowedParameters.add("FLAT_REFERENCE_CACHE_DURATION_IN_SECONDS");
        allowedParameters.add("FORGET_USER_ON_DELETE");
        allowedParameters.add("FT_AI_SERVICE_ACCESS_KEY");
        allowedParameters.add("FT_AI_SERVICE_SECRET_KEY");
        allowedParameters.add("FT_AI_SERVICE_URL");
        allowedParameters.add("HIDE_HOURS_AND_MINUTES_IN_RELEASE_CONTROL");
        allowedParameters.add("FTE_CONNECTION_RETRY");
        allowedParameters.add("HREF_PROTOCOLS_WHITE_LIST");
        allowedParameters.add("IMPORT_TASKS_FUSE");
        allowedParameters.add("IS_REST_ETAG_ENABLED");
        allowedParameters.add("LIMIT_TESTS_COUNT_FOR_LAST_RUNS_CALCULATION");
        allowedParameters.add("LOG_SIZE_TO_FUSE");
        allowedParameters.add("MAX_COVERAGE_REPORTS_PER_PIPELINE_TO_KEEP");
        allowedParameters.add("MAX_DUPLICATE_RUN_ENTITY");
        allowedParameters.add("MAX_NUMBER_ENTITIES_PER_MAIL");
        allowedParameters.add("MAX_NUMBER_MAILS_PER_REQUEST");
        allowedParameters.add("MAX_NUMBER_OF_EXTERNAL_ENTITY_ACTIONS");
        allowedParameters.add("MAX_WAITING_TIME_PER_BACKGROUND_TASK");
        allowedParameters.add("MAXIMUM_DOCUMENT_REPORT_PAGES");
        allowedParameters.add("MBT_BPMN_IMPORT_MAX_NUMBER_OF_FILES_IN_ZIP");
        allowedParameters.add("MBT_IMPORT_EXPORT_LIMITATION");
        allowedParameters.add("MODEL_MAX_DEPTH_LEVEL");
        allowedParameters.add("NUMBER_OF_ENTITIES_CONSIDERED_LARGE_REPORT");
        allowedParameters.add("NUMBER_OF_ENTITIES_PER_REPORT_PAGE");
        allowedParameters.add("RC_AA_UPDATE_ENTITIES_MAX_SIZE");
        allowedParameters.add("RUNS_MAX_TOTAL_COUNT_UI");
        allowedParameters.add("SEARCHABLE_UDFS_LIMIT_IN_WORKSPACE");
        allowedParameters.add("SEND_EMAIL_NOTIFICATION_BUFFER_MINUTES");
        allowedParameters.add("SHOW_VSM_DURATION_IN_SHORT_FORMAT");
        allowedParameters.add("SIMILAR_DEFECTS_MAX_RESULTS");
        allowedParameters.add("SUPPORT_EXTENSION_BUNDLES");
        allowedParameters.add("SUPPORT_EXTERNAL_ENTITY_ACTIONS_BUNDLE");
        allowedParameters.add("SYNCHRONIZATION_CLIENT_TYPES");
        allowedParameters.add("UDF_BECOME_SEARCHABLE_SYNC_DELAY");
        allowedParameters.add("USER_DETAILS_BOX_ENABLED");
        allowedParameters.add("USER_DETAILS_BOX_OPTIONS");
        allowedParameters.add("USER_IDENTITY_JWT_EXPIRATION_TIMEOUT_MINUTES");
        allowedParameters.add("VSM_ENABLED");
        allowedParameters.add("VSM_EXPOSED");
        allowedParameters.add("ATTACHMENTS_BULK_CREATE_MAX_LIMIT");
        allowedParameters.add("CONCURRENT_PATHS_CALCULATION_WAIT_TIME_OUT");
        allowedParameters.add("AUTHENTICATION_DELAY_ACTIVE");
        allowedParameters.add("MAIL_SERVER_HOST");
        allowedParameters.add("SMTP_ADMIN_MAIL");
        allowedParameters.add("SERVER_BASE_URL");
        allowedParameters.add("APPLICATION_MODULE_PREDICTION_DELAY_BETWEEN_MODEL_CREATION");
        allowedParameters.add("SYNCX_BASE_URL");
        allowedParameters.add("SYNCX_INTERNAL_BASE_URL");
        allowedParameters.add("CONCURRENT_PATHS_CALCULATION_NUMBER");
        allowedParameters.add("EXTENSION_TO_MIME_TYPE");
        allowedParameters.add("MAX_ATTACHMENT_COUNT_PER_ENTITY");
        allowedParameters.add("ELASTICSEARCH_NESTED_OBJECTS_LIMIT");
        allowedParameters.add("REPORT_ISSUE_ALLOW_ATTACH_SCREENSHOT");
        allowedParameters.add("REPORT_ISSUE_ALLOW_CREATE_DEFECT");
        allowedParameters.add("REPORT_ISSUE_ALLOW_RETRIEVE_WORKAROUND");
        allowedParameters.add("REPORT_ISSUE_URL");
        allowedParameters.add("REPORT_ISSUE_TOKEN_HEADERS");
        allowedParameters.add("RC_CRITERIA_PER_GATE");
        allowedParameters.add("PR_PURGE_DISABLE");
        allowedParameters.add("PR_PURGE_STATE_TYPE");
        allowedParameters.add("PR_PURGE_MAX_NUM_RUNS_TO_KEEP");
        allowedParameters.add("PR_PURGE_STRATEGY_TYPE");
        allowedParameters.add("RUNS_MAX_TOTAL_COUNT_REST");
        allowedParameters.add("UDF_BECOME_TRENDABLE_SYNC_DELAY");
        allowedParameters.add("GENAI_SQS_BL_ACTIONS_QUEUE");
        allowedParameters.add("GENAI_SQS_BL_RESULTS_QUEUE");
        allowedParameters.add("GENAI_SQS_FEEDBACK_QUEUE");
        allowedParameters.add("GENAI_SQS_MANAGEMENT_QUEUE");
        allowedParameters.add("GENAI_SQS_CORE_ACTIONS_QUEUE");
        allowedParameters.add("SCHEDULED_TASK_INTERVAL");
        allowedParameters.add("AWS_COGNITO_USER");
        allowedParameters.add("AWS_COGNITO_USER_PASSWORD");
        allowedParameters.add("AWS_COGNITO_CLIENT_ID");
        allowedParameters.add("AWS_COGNITO_REGION");
        allowedParameters.add("CHROME_DRIVER_SERVICE_CUSTOM_CHROME_OPTIONS");
        allowedParameters.add("ENABLE_FAVORITE_PUBLIC_LINKS_PER_SITE");
        allowedParameters.add("CHROME_DRIVER_SERVICE_SSL_CERTIFICATE_ENFORCEMENT");
        allowedParameters.add("MAX_PARENTS_ALLOWED_IN_DESCENDANTS_REQUEST");
        allowedParameters.add("REVEAL_USER_LOGIN_NAME");
    }


    /**
     * Path suffix appended to the space-scoped URL from buildUrl for site and shared-space
     * parameter requests.
     */
    private static final String PARAMS = "/params";
    /**
     * JSON field name read from responses when returning a parameter's value.
     */
    private static final String VALUE = "value";
    /**
     * Path suffix for context parameters; setContextParam appends it to the admin path off the
     * base URL, while the other methods append it to buildUrl.
     */
    private static final String CONTEXT_PARAMS = "/context_parameters";


    public ParamsImpl(String baseUrl, String username, String password) {
        super(baseUrl, username, password);
    }

    @Override
    public void setParam(String key, String value) {
        // An unlisted key fails with a RuntimeException before any request is sent.
        if (allowedParameters.contains(key)) {
            OctaneRestClient orc = getOrc();
            String url = orc.buildUrl() + PARAMS;
            // The value is escaped for JSON but the key is inserted as is; key LOG_LEVEL with
            // value DEBUG gives {"data": [{ "id": "LOG_LEVEL", "value": "DEBUG"  }] }.
            String body = "{\"data\": [{ \"id\": \"" + key + "\", \"value\": \"" + JsonUtils.escape(value) + "\"  }] }";
            RestData restData = orc.put(url, body);
            // The PUT must be answered with 200 for validate200 to pass.
            StatusCodeValidator.validate200(restData);
        } else {
            throw new RuntimeException("Parameter " + key + " is not allowed to be used. Contact automation team!");
        }
    }

    @Override
    public void setSharedParam(String sharedSpaceId, String key, String value) {
        OctaneRestClient orc = getOrc();
        // Points the client at the given shared space before building the URL, so buildUrl gives
        // that space's params path; the space id is set on the client object that getOrc returned.
        orc.setSpaceId(sharedSpaceId);
        String url = orc.buildUrl() + PARAMS;
        String body = "{\"data\": [{ \"id\": \"" + key + "\", \"value\": \"" + JsonUtils.escape(value) + "\"  }] }";
        RestData restData = orc.put(url, body);
        StatusCodeValidator.validate200(restData);
    }

    @Override
    public void setSharedParam(OctaneRestClient orc, String key, String value) {
        // Uses whatever space the caller has already set on orc, and does no allowed-key check.
        String url = orc.buildUrl() + PARAMS;
        String body = "{\"data\": [{ \"id\": \"" + key + "\", \"value\": \"" + JsonUtils.escape(value) + "\"  }] }";
        RestData restData = orc.put(url, body);
        StatusCodeValidator.validate200(restData);
    }

    @Override
    public void setContextParam(String spaceId, String key, String value) {
        OctaneRestClient orc = getOrc();
        // Built from getBaseUrl plus /admin rather than from buildUrl, so the URL does not depend
        // on the client's current space; the target space is given in the body instead.
        String url = orc.getBaseUrl() + "/admin" + CONTEXT_PARAMS;
        // spaceId is written without quotes, so it goes in as a JSON number and must be numeric
        // text; space 1001, key K and value V give
        // {"data":[{"sharedspace_id":1001,"name":"K","value":"V"}]}.
        String body = "{\"data\":[{\"sharedspace_id\":" + spaceId + ",\"name\":\"" + key + "\",\"value\":\"" + JsonUtils.escape(value) + "\"}]}";

        RestData restDataPost = orc.post(url, body);
        // A status other than 201 from the first POST triggers a delete and a second POST. An
        // exception from either POST, or a failure of the second, propagates.
        try {      //on failure delete the existing parameter and post again
            StatusCodeValidator.validate201(restDataPost);
        } catch (Exception e) {
            // The delete query filters on the same space and name, removing the existing record so
            // the second POST can create it again.
            String urlForDelete = url + String.format("?query=\"sharedspace_id=%s;name='%s'\"", spaceId, key);
            orc.delete(urlForDelete);
            restDataPost = orc.post(url, body);
            StatusCodeValidator.validate201(restDataPost);
        }
    }

    @Override
    public String getContextParam(String spaceId, String key) {
        OctaneRestClient orc = getOrc();
        // Filters by space and name and asks only for the value field; more than one record may
        // come back.
        String url = orc.buildUrl() + CONTEXT_PARAMS + String.format("?fields=value&query=\"sharedspace_id=%s;name='%s'\"", spaceId, key);
        RestData restData = orc.get(url);
        StatusCodeValidator.validate200(restData);
        List<String> values = JsonUtils.getFieldValues(VALUE, restData.getResponse().getBody());
        // Only the first value is returned, and an empty string means no matching record was
        // found.
        return values.isEmpty() ? "" : values.get(0);
    }

    @Override
    public void resetContextParam(String spaceId, String key) {
        OctaneRestClient orc = getOrc();
        // An empty id, which comes back when nothing matches, turns the reset into a no-op instead
        // of a failed delete.
        String paramId = getContextParamId(spaceId, key);
        if ((paramId != null) && (!paramId.isEmpty())) {
            // Deletes by record id under the current client's space URL, unlike setContextParam,
            // which posts to the admin URL.
            String url = orc.buildUrl() + CONTEXT_PARAMS + "/" + paramId;
            RestData restData = orc.delete(url);
            StatusCodeValidator.validate200(restData);
        }
    }

    @Override
    public void deleteParam(String key) {
        OctaneRestClient orc = getOrc();
        // The key goes straight into the path, with no allowed-key check.
        String url = orc.buildUrl() + PARAMS + "/" + key;
        RestData restData = orc.delete(url);
        StatusCodeValidator.validate200(restData);
    }

    @Override
    public String getParam(String key) {
        OctaneRestClient orc = getOrc();
        // Delegates with the default client, so the read uses whatever space that client currently
        // has.
        return getSharedParam(orc, key);
    }

    @Override
    public String getSharedParam(OctaneRestClient orc, String key) {
        String url = orc.buildUrl() + PARAMS + "/" + key;
        RestData restData = orc.get(url);
        StatusCodeValidator.validate200(restData);
        // The body is parsed as a single entity, and the result is its value field converted with
        // toString.
        EntityData entityData = new EntityData(restData.getResponse().getBody());
        return entityData.getValue(VALUE).toString();
    }

    @Override
    public void resetParam(String key) {
        // Deletes the key and then reads it back; the read's result is discarded, but its
        // validate200 check confirms the key still answers with 200 after the delete.
        deleteParam(key);
        getParam(key);

    }

    private String getContextParamId(String spaceId, String key) {
        // Same query as getContextParam, but it takes the id field of the first matching record
        // instead of its value.
        String url = getOrc().buildUrl() + CONTEXT_PARAMS + String.format("?fields=value&query=\"sharedspace_id=%s;name='%s'\"", spaceId, key);
        RestData restData = getOrc().get(url);
        StatusCodeValidator.validate200(restData);
        // Returns "" when nothing matches, which resetContextParam treats as nothing to delete.
        List<String> values = JsonUtils.getFieldValues("id", restData.getResponse().getBody());
        return values.isEmpty() ? "" : values.get(0);
    }

}
