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
 * Stand-in for the REST server that the library talks to, which cannot be had here. It keeps
 * sessions, site and shared-space params and context params in memory, serves field metadata and
 * param defaults from stubs/data.json, and lists one LDAP server or none. Only the library's routes.
 * Start: java -cp DEPENDENCIES stubs/standin/ServerStandIn.java PORT USER PASSWORD [ldap]
 */
public class ServerStandIn implements HttpHandler {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern PARAMS = Pattern.compile("/(?:admin|api/shared_spaces/(\\d+))/params(?:/([^/]+))?");
    private static final Pattern CONTEXT_PARAMS = Pattern.compile("/admin/context_parameters(?:/(\\d+))?");
    private static final Pattern QUERY = Pattern.compile("query=\"([^\"]*)\"");

    private final String user;
    private final String password;
    private final boolean ldap;
    private final JsonNode data;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, Map<String, String>> params = new HashMap<>();
    private final List<ObjectNode> contextParams = new ArrayList<>();
    private int nextId = 1001;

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
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JsonNode body = MAPPER.readTree(exchange.getRequestBody());
        if (path.equals("/authentication/sign_in") && method.equals("POST")) {
            if (!user.equals(body.path("user").asText()) || !password.equals(body.path("password").asText())) {
                reply(exchange, 401, error("Wrong user or password"));
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
            reply(exchange, 200, MAPPER.createObjectNode());
            return;
        }
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        if (sessions.stream().noneMatch(session -> cookie.contains("SESSION=" + session))) {
            reply(exchange, 401, error("Not signed in"));
            return;
        }
        Matcher params = PARAMS.matcher(path);
        Matcher contextParams = CONTEXT_PARAMS.matcher(path);
        if (params.matches()) {
            params(exchange, method, String.valueOf(params.group(1)), params.group(2), body);
        } else if (contextParams.matches()) {
            contextParams(exchange, method, contextParams.group(1), conditions(query), body);
        } else if (path.endsWith("/metadata/fields") && method.equals("GET")) {
            Matcher entityName = Pattern.compile("entity_name EQ '([^']*)'").matcher(String.valueOf(query));
            JsonNode fields = data.path("fields").path(entityName.find() ? entityName.group(1) : "");
            reply(exchange, 200, MAPPER.createObjectNode().set("data", fields.isArray() ? fields : MAPPER.createArrayNode()));
        } else if (path.equals("/admin/ldap_servers") && method.equals("GET")) {
            ArrayNode servers = MAPPER.createArrayNode();
            if (ldap) {
                servers.addObject().put("type", "ldap_server").put("id", "1001").put("name", "ldap.stand-in");
            }
            reply(exchange, 200, list(servers));
        } else {
            reply(exchange, 404, error("No route for " + method + " " + path));
        }
    }

    /** Site params under the scope "null", a shared space's under its id. */
    private void params(HttpExchange exchange, String method, String scope, String key, JsonNode body) throws IOException {
        Map<String, String> stored = this.params.computeIfAbsent(scope, s -> new HashMap<>());
        if (key == null && method.equals("PUT")) {
            body.path("data").forEach(param -> stored.put(param.path("id").asText(), param.path("value").asText()));
            reply(exchange, 200, body);
        } else if (key != null && method.equals("DELETE")) {
            stored.remove(key);
            reply(exchange, 200, MAPPER.createObjectNode());
        } else if (key != null && method.equals("GET")) {
            String value = stored.getOrDefault(key, data.path("params").path(key).textValue());
            if (value == null) {
                reply(exchange, 404, error("Unknown parameter " + key));
            } else {
                reply(exchange, 200, MAPPER.createObjectNode().put("id", key).put("value", value));
            }
        } else {
            reply(exchange, 405, error(method + " is not served here"));
        }
    }

    private void contextParams(HttpExchange exchange, String method, String id, Map<String, String> conditions, JsonNode body) throws IOException {
        if (id == null && method.equals("POST")) {
            ArrayNode created = MAPPER.createArrayNode();
            for (JsonNode param : body.path("data")) {
                String space = param.path("sharedspace_id").asText();
                String name = param.path("name").asText();
                if (contextParams.stream().anyMatch(p -> matches(p, Map.of("sharedspace_id", space, "name", name)))) {
                    reply(exchange, 409, error("Context parameter " + name + " already exists in shared space " + space));
                    return;
                }
                created.add(MAPPER.createObjectNode().put("type", "context_parameter").put("id", String.valueOf(nextId++))
                        .put("sharedspace_id", space).put("name", name).put("value", param.path("value").asText()));
            }
            created.forEach(param -> contextParams.add((ObjectNode) param));
            reply(exchange, 201, list(created));
        } else if (id == null && method.equals("GET")) {
            ArrayNode found = MAPPER.createArrayNode();
            contextParams.stream().filter(p -> matches(p, conditions))
                    .forEach(p -> found.addObject().put("type", "context_parameter").put("id", p.path("id").asText()).put("value", p.path("value").asText()));
            reply(exchange, 200, list(found));
        } else if (method.equals("DELETE")) {
            contextParams.removeIf(p -> id == null ? matches(p, conditions) : id.equals(p.path("id").asText()));
            reply(exchange, 200, MAPPER.createObjectNode());
        } else {
            reply(exchange, 405, error(method + " is not served here"));
        }
    }

    /** The field conditions of query="a=1;b='x'". */
    private static Map<String, String> conditions(String query) {
        Map<String, String> conditions = new HashMap<>();
        Matcher matcher = QUERY.matcher(String.valueOf(query));
        if (matcher.find()) {
            for (String condition : matcher.group(1).split(";")) {
                String[] parts = condition.split("=", 2);
                conditions.put(parts[0].trim(), parts.length < 2 ? "" : parts[1].trim().replace("'", ""));
            }
        }
        return conditions;
    }

    private static boolean matches(JsonNode param, Map<String, String> conditions) {
        return conditions.entrySet().stream().allMatch(c -> c.getValue().equals(param.path(c.getKey()).asText()));
    }

    private static ObjectNode list(ArrayNode items) {
        ObjectNode list = MAPPER.createObjectNode().put("total_count", items.size());
        list.set("data", items);
        return list;
    }

    private static ObjectNode error(String description) {
        return MAPPER.createObjectNode().put("description", description);
    }

    private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
