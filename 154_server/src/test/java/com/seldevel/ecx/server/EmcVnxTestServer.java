/*
 * Serves an array REST API over HTTPS on port 443 of a given address, answering from an in-memory
 * map of instances by type and id. The constructor seeds a system instance and a software-version
 * instance and starts the server. lun lets a test add pools, storage resources and LUNs. answer
 * runs for each request on the server's threads, synchronized with lun and instances on the same
 * lock. It logs the request, checks credentials and dispatches on the shape of the path, while
 * create and job add instances of their own. Every id made after construction takes the next value
 * of one shared counter.
 */
package com.seldevel.ecx.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * An EMC Unity/VNX array's REST API at a loopback address, port 443 (the provider builds "https://" + address + "/api/"),
 * with a self-signed certificate. Basic auth with one user; the first answer sets a session cookie and an
 * EMC-CSRF-TOKEN, which POST and DELETE must carry. It keeps instances by type in memory: lists
 * (types/T/instances, with an "a.b eq value" filter), one instance (instances/T/id), creates (POST types/T/instances; a
 * snap of a storage resource), the modify action and deletes; with "?timeout=0" a create answers 202 with a job, done at
 * once, whose parametersOut.id names the new instance; logout. Records "METHOD /path?query body".
 */
final class EmcVnxTestServer implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * One filter condition: a dotted field path, " eq ", then either a double-quoted value that
     * may hold spaces or a bare token up to whitespace; group 2 keeps the quotes. Example:
     * 'storageResource.id eq "sv_1"' gives group 1 storageResource.id and group 2 "sv_1".
     */
    private static final Pattern CONDITION = Pattern.compile("([\\w.]+) eq (\"[^\"]*\"|\\S+)");

    /**
     * Synchronized because answer adds to it from the server's threads while the test may read it.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The same value serves as serial number, systemUUID, session cookie value and CSRF token.
     */
    final String uuid;
    private final String user, password;
    /** Instances by type, then id: the "content" of each. */
    private final Map<String, Map<String, ObjectNode>> types = new LinkedHashMap<>();
    /**
     * Shared counter for LUN ids, created instances and jobs; read and bumped only under the
     * object's lock.
     */
    private int next = 1;
    private final HttpsServer server;

    EmcVnxTestServer(String address, String name, String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        // The hash is masked to its unsigned 32-bit value, so it is never negative and has at most
        // 10 digits, which %011d pads to 11. Example: a hash of -1 gives 4294967295, hence
        // APM04294967295. A given name always yields the same uuid.
        this.uuid = "APM" + String.format("%011d", (long) name.hashCode() & 0xffffffffL);
        SSLContext ssl = PureTestServer.selfSigned(address);
        put("system", "0", JSON.createObjectNode().put("name", name).put("model", "Unity 300").put("serialNumber", uuid)
                .put("systemUUID", uuid).put("platform", "Platform2").put("macAddress", "00:60:16:5C:00:01"));
        put("installedSoftwareVersion", "4.5.0", JSON.createObjectNode().put("version", "4.5.0"));
        // The port is fixed, so two servers on the same address would clash; tests tell servers
        // apart by loopback address.
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every request under /api/ reaches answer, including logout.
        server.createContext("/api/", this::answer);
        server.start();
    }

    /** A pool (made if new) and a LUN in it, with the LUN's own storage resource (type 8, LUN); returns the LUN's id. */
    synchronized String lun(String name, String pool) {
        String poolId = "pool_" + pool;
        // A pool is stored only once per name, so further LUNs named with the same pool share it.
        if (!types.getOrDefault("pool", Map.of()).containsKey(poolId)) {
            put("pool", poolId, JSON.createObjectNode().put("name", pool).put("sizeTotal", 10995116277760L)
                    .put("sizeFree", 8796093022208L).put("sizeUsed", 2199023255552L));
        }
        // The storageResource and the lun share this id, which is how the LUN's storageResource
        // reference and a snap's lookup in create find each other.
        String id = "sv_" + next++;
        put("storageResource", id, JSON.createObjectNode().put("name", name).put("type", 8).put("sizeTotal", 1073741824L));
        put("lun", id, JSON.createObjectNode().put("name", name).put("type", 2).put("sizeTotal", 1073741824L)
                .put("sizeUsed", 0L).put("isThinEnabled", true).put("wwn", String.format("60:06:01:60:%08X", id.hashCode()))
                .<ObjectNode>set("pool", ref(poolId)).set("storageResource", ref(id)));
        return id;
    }

    /** The instances of a type, as the array keeps them. */
    synchronized List<JsonNode> instances(String type) {
        // Returns a new list, so the caller can iterate outside the lock; the ObjectNode elements
        // are the stored ones, not copies.
        return new ArrayList<>(types.getOrDefault(type, Map.of()).values());
    }

    private ObjectNode put(String type, String id, ObjectNode content) {
        // put also writes the id into the content, so each stored instance carries its own id,
        // which wrap uses for the self link.
        types.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(id, content.put("id", id));
        return content;
    }

    private static ObjectNode ref(String id) {
        return JSON.createObjectNode().put("id", id);
    }

    private static String now() {
        // Replaces any fraction of a second with .000, so .123456Z becomes .000Z; an instant with
        // no fraction keeps its plain Z, since the pattern needs at least one digit.
        return java.time.Instant.now().toString().replaceAll("\\.\\d+Z$", ".000Z");
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        // A missing query becomes empty, so the contains and indexOf checks below need no null
        // test.
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        String text = new String(exchange.getRequestBody().readAllBytes());
        // Logged before authentication, so refused requests appear in requests too.
        requests.add(method + " " + path + (query.isEmpty() ? "" : "?" + query) + " " + text);
        String cookie = "mod_sec_emc=" + uuid;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean basic = ("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes())).equals(auth);
        // String.valueOf turns a missing Cookie header into the text "null", which never holds the
        // cookie, instead of throwing.
        boolean session = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains(cookie);
        // && binds tighter than ||: the request is refused when it has neither valid Basic auth
        // nor the session cookie, or when it is not a GET and lacks the token. A first POST with
        // valid Basic auth but no token is therefore refused; a client must GET first to learn the
        // token.
        if (!basic && !session || !method.equals("GET") && !uuid.equals(exchange.getRequestHeaders().getFirst("EMC-CSRF-TOKEN"))) {
            send(exchange, 401, error(401, "Unauthorized"));
            return;
        }
        // Only Basic-authenticated answers hand out the cookie and token; requests that come in on
        // the cookie alone get neither header again.
        if (basic) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; Secure; HttpOnly");
            exchange.getResponseHeaders().add("EMC-CSRF-TOKEN", uuid);
        }
        JsonNode body = text.isBlank() ? JSON.createObjectNode() : JSON.readTree(text);
        // Example: /api/types/lun/instances splits into "", api, types, lun, instances (length 5);
        // /api/instances/lun/sv_1 puts sv_1 at p[4]; /api/instances/lun/sv_1/action/modify has
        // length 7 with modify at p[6].
        String[] p = path.split("/");
        boolean list = p.length == 5 && p[2].equals("types") && p[4].equals("instances");
        // The type always comes from p[3]; an id is taken only on instances paths, so on a types
        // path the id stays null.
        String type = p.length > 3 ? p[3] : "", id = p[2].equals("instances") && p.length > 4 ? p[4] : null;
        // An unknown type yields an empty immutable map: its list is empty and any id on it fails
        // the containsKey check.
        Map<String, ObjectNode> instances = types.getOrDefault(type, Map.of());
        // Checked first because the logout path, with types at p[2], has no id and would otherwise
        // fall through to 404.
        if (path.equals("/api/types/loginSessionInfo/action/logout")) {
            send(exchange, 200, JSON.createObjectNode().put("logoutOK", true));
        } else if (list && method.equals("GET")) {
            ArrayNode entries = JSON.createArrayNode();
            instances.values().stream().filter(c -> matches(c, query)).forEach(c -> entries.add(wrap(type, c)));
            // With null content, wrap gives the list's self link and no content field, and
            // entryCount and entries are added beside them.
            send(exchange, 200, wrap(type, null).put("entryCount", entries.size()).set("entries", entries));
        } else if (list && method.equals("POST")) {
            ObjectNode created = create(type, body);
            // Only a snap create can return null, when its storage resource is unknown.
            if (created == null) {
                send(exchange, 422, error(422, "The storage resource does not exist."));
            } else if (query.contains("timeout=")) {
                send(exchange, 202, job(created.path("id").asText()));
            } else {
                send(exchange, 201, wrap(type, JSON.createObjectNode().put("id", created.path("id").asText())));
            }
        } else if (id == null || !instances.containsKey(id)) {
            send(exchange, 404, error(404, "The requested resource does not exist."));
        } else if (method.equals("GET") && p.length == 5) {
            send(exchange, 200, wrap(type, instances.get(id)));
        } else if (method.equals("DELETE") && p.length == 5) {
            instances.remove(id);
            // With timeout=, the job answer still names the id that was just removed.
            send(exchange, query.contains("timeout=") ? 202 : 204, query.contains("timeout=") ? job(id) : null);
        } else if (method.equals("POST") && p.length == 7 && p[6].equals("modify")) {
            // Each top-level field of the body replaces the stored field whole; nested objects are
            // not merged.
            body.fields().forEachRemaining(f -> instances.get(id).set(f.getKey(), f.getValue()));
            send(exchange, query.contains("timeout=") ? 202 : 204, query.contains("timeout=") ? job(id) : null);
        } else {
            send(exchange, 404, error(404, "The requested resource does not exist."));
        }
    }

    /** Whether an instance meets every "a.b eq value" of the query's filter. */
    private static boolean matches(JsonNode content, String query) {
        // Conditions are searched from filter= to the end of the query, so text in later
        // parameters can match as well; with no filter, every instance matches.
        int at = query.indexOf("filter=");
        Matcher condition = CONDITION.matcher(at < 0 ? "" : query.substring(at));
        while (condition.find()) {
            JsonNode value = content;
            // Walks the dotted path; a missing field yields a missing node whose text is empty, so
            // its condition fails unless the value is empty.
            for (String field : condition.group(1).split("\\.")) {
                value = value.path(field);
            }
            // Both quote kinds are stripped and values compare as text, so a number stored as 8
            // matches type eq 8.
            if (!value.asText().equals(condition.group(2).replace("\"", "").replace("'", ""))) {
                return false;
            }
        }
        return true;
    }

    /** A new instance of a type from its create parameters; a snap copies what it snaps from its storage resource. */
    private ObjectNode create(String type, JsonNode body) {
        // Deep-copied so the stored instance does not alias the parsed request body.
        ObjectNode content = body.deepCopy();
        if (type.equals("snap")) {
            String resource = body.path("storageResource").path("id").asText();
            if (!types.getOrDefault("storageResource", Map.of()).containsKey(resource)) {
                return null;
            }
            // Links the snap to the first LUN that sits on the same storage resource, if there is
            // one.
            types.getOrDefault("lun", Map.of()).values().stream().filter(l -> l.path("storageResource").path("id").asText()
                    .equals(resource)).findFirst().ifPresent(l -> content.set("lun", ref(l.path("id").asText())));
            // A missing name defaults to the current time and a missing isAutoDelete to true; size
            // is the storage resource's sizeTotal.
            content.put("name", body.path("name").asText(now())).put("creationTime", now()).put("state", 2)
                    .put("isAutoDelete", body.path("isAutoDelete").asBoolean(true))
                    .put("size", types.get("storageResource").get(resource).path("sizeTotal").asLong());
            // Snap ids are numeric strings, the counter added to a fixed base, unlike the type_N
            // ids of other types.
            return put(type, String.valueOf(38654705664L + next++), content);
        }
        // Example: a host created when the counter is 3 gets id host_3.
        return put(type, type + "_" + next++, content);
    }

    /** A job, done, whose output names the instance it made or changed; answers {"id": job}. */
    private JsonNode job(String instance) {
        // The job is stored as an instance, so a client follows the returned id with a GET on
        // /api/instances/job/N-….
        String id = "N-" + next++;
        put("job", id, JSON.createObjectNode().put("description", "job").put("state", 4).put("progressPct", 100)
                .put("submitTime", now()).put("endTime", now()).set("parametersOut", ref(instance)));
        return ref(id);
    }

    private static ObjectNode wrap(String type, JsonNode content) {
        // @base names the fixed host array, whatever address the server is bound to.
        ObjectNode wrapped = JSON.createObjectNode().put("@base", "https://array/api/types/" + type + "/instances")
                .put("updated", now());
        wrapped.set("links", JSON.createArrayNode().add(JSON.createObjectNode().put("rel", "self").put("href",
                content == null ? "&page=1" : "/" + content.path("id").asText())));
        if (content != null) {
            wrapped.set("content", content);
        }
        return wrapped;
    }

    private static JsonNode error(int status, String message) {
        ObjectNode error = JSON.createObjectNode();
        error.putObject("error").put("errorCode", 131149829).put("httpStatusCode", status).put("created", now())
                .putObject("messages").put("en-US", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonNode answer) throws IOException {
        // A null answer sends no body, which the 204 and 401-free paths rely on.
        byte[] out = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // -1 tells HttpExchange there is no body; a length of 0 would instead mean a chunked body
        // of any length.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    @Override
    public void close() {
        // Stops at once without waiting for running exchanges.
        server.stop(0);
    }
}
