/*
 * Listens on the loopback address and answers only sign-in, site and shared-space params, context
 * parameters, field metadata and the LDAP server list, all held in memory for the life of the
 * process; any other route gives 404. Every request except sign-in needs the SESSION cookie set by
 * a successful sign-in, or it gets 401. Field metadata and param defaults are read from
 * stubs/data.json relative to the working directory, and an LDAP server is listed only when the
 * server is started with ldap.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the REST server that the library talks to, which cannot be had here: only the
 * library's routes, in memory. Field metadata and param defaults come from stubs/data.json.
 * Start: java -cp DEPENDENCIES stubs/standin/ServerStandIn.java PORT USER PASSWORD [ldap]
 */
public class ServerStandIn implements HttpHandler {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern PARAMS = Pattern.compile("(\\w+) /(?:admin|api/shared_spaces/(\\d+))/params(?:/([^/]+))?");
    private static final Pattern CONTEXT_PARAMS = Pattern.compile("(\\w+) /admin/context_parameters(?:/(\\d+))?");
    private static final Pattern FILTER = Pattern.compile("sharedspace_id=(\\w+);name='([^']*)'");
    private static final Pattern ENTITY_NAME = Pattern.compile("entity_name EQ '([^']*)'");

    private final String user;
    private final String password;
    private final boolean ldap;
    private final JsonNode data;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Map<String, String>> params = new HashMap<>();
    private final List<ObjectNode> contextParams = new ArrayList<>();
    private int nextId = 1001;

    private record Reply(int status, JsonNode body) {
    }

    private ServerStandIn(String user, String password, boolean ldap) throws IOException {
        this.user = user;
        this.password = password;
        this.ldap = ldap;
        this.data = MAPPER.readTree(new File("stubs/data.json"));
    }

    /** Starts it on localhost; port 0 takes a free one. */
    public static HttpServer start(int port, String user, String password, boolean ldap) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ServerStandIn(user, password, ldap));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 && args[3].equals("ldap"));
        System.out.println("Server stand-in at http://localhost:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonNode body = MAPPER.readTree(exchange.getRequestBody());
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Reply reply;
        if (route.equals("POST /authentication/sign_in")) {
            reply = signIn(exchange, body);
        } else if (sessions.stream().noneMatch(session -> cookie.contains("SESSION=" + session))) {
            reply = error(401, "Not signed in");
        } else {
            reply = serve(route, String.valueOf(exchange.getRequestURI().getQuery()), body);
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply signIn(HttpExchange exchange, JsonNode body) {
        if (!user.equals(body.path("user").asText()) || !password.equals(body.path("password").asText())) {
            return error(401, "Wrong user or password");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return new Reply(200, MAPPER.createObjectNode());
    }

    private Reply serve(String route, String query, JsonNode body) {
        Matcher params = PARAMS.matcher(route);
        Matcher contextParams = CONTEXT_PARAMS.matcher(route);
        if (params.matches()) {
            // Site params under the scope "null", a shared space's under its id.
            return params(params.group(1), this.params.computeIfAbsent(String.valueOf(params.group(2)), scope -> new HashMap<>()), params.group(3), body);
        } else if (contextParams.matches()) {
            return contextParams(contextParams.group(1), contextParams.group(2), filter(query), body);
        } else if (route.startsWith("GET ") && route.endsWith("/metadata/fields")) {
            Matcher entityName = ENTITY_NAME.matcher(query);
            JsonNode fields = data.path("fields").path(entityName.find() ? entityName.group(1) : "");
            return new Reply(200, list(fields.isArray() ? (ArrayNode) fields : MAPPER.createArrayNode()));
        } else if (route.equals("GET /admin/ldap_servers")) {
            ArrayNode servers = MAPPER.createArrayNode();
            if (ldap) {
                servers.addObject().put("type", "ldap_server").put("id", "1001");
            }
            return new Reply(200, list(servers));
        }
        return error(404, "No route for " + route);
    }

    private Reply params(String method, Map<String, String> stored, String key, JsonNode body) {
        if (key == null && method.equals("PUT")) {
            body.path("data").forEach(param -> stored.put(param.path("id").asText(), param.path("value").asText()));
            return new Reply(200, body);
        } else if (key != null && method.equals("DELETE")) {
            stored.remove(key);
            return new Reply(200, MAPPER.createObjectNode());
        }
        String value = key != null && method.equals("GET") ? stored.getOrDefault(key, data.path("params").path(key).textValue()) : null;
        return value == null ? error(404, "No parameter " + key + " for " + method) : new Reply(200, MAPPER.createObjectNode().put("id", key).put("value", value));
    }

    private Reply contextParams(String method, String id, String filter, JsonNode body) {
        ArrayNode result = MAPPER.createArrayNode();
        if (id == null && method.equals("POST")) {
            for (JsonNode param : body.path("data")) {
                if (contextParams.stream().anyMatch(p -> keyOf(p).equals(keyOf(param)))) {
                    return error(409, "Context parameter " + keyOf(param) + " exists");
                }
                ObjectNode created = ((ObjectNode) param.deepCopy()).put("id", String.valueOf(nextId++));
                contextParams.add(created);
                result.add(created);
            }
            return new Reply(201, list(result));
        } else if (id == null && method.equals("GET")) {
            contextParams.stream().filter(p -> filter == null || filter.equals(keyOf(p)))
                    .forEach(p -> result.addObject().put("type", "context_parameter").put("id", p.path("id").asText()).put("value", p.path("value").asText()));
            return new Reply(200, list(result));
        } else if (method.equals("DELETE")) {
            contextParams.removeIf(p -> id == null ? (filter == null || filter.equals(keyOf(p))) : id.equals(p.path("id").asText()));
            return new Reply(200, MAPPER.createObjectNode());
        }
        return error(404, "No route for " + method);
    }

    /** "space;name" of query="sharedspace_id=1001;name='X'", or null when it names none. */
    private static String filter(String query) {
        Matcher filter = FILTER.matcher(query);
        return filter.find() ? filter.group(1) + ";" + filter.group(2) : null;
    }

    private static String keyOf(JsonNode param) {
        return param.path("sharedspace_id").asText() + ";" + param.path("name").asText();
    }

    private static ObjectNode list(ArrayNode items) {
        ObjectNode list = MAPPER.createObjectNode().put("total_count", items.size());
        list.set("data", items);
        return list;
    }

    private static Reply error(int status, String description) {
        return new Reply(status, MAPPER.createObjectNode().put("description", description));
    }
}
