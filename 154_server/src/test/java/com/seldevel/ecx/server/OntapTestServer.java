/*
 * Serves a small in-memory ONTAP REST API on loopback with the JDK HttpServer, so storage-provider
 * tests can run without a real cluster. The constructor builds the cluster, node and SVM records
 * and starts serving. addVolume adds volume records, each with an empty snapshot list keyed by its
 * UUID. handle logs every request into requests, checks the Basic authorization header, routes by
 * path, and filters collection answers through records. A snapshot POST stores the snapshot at
 * once and returns a job UUID, and any job path reports success, so callers that poll the job see
 * it finished. close stops the server.
 */
package com.seldevel.ecx.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A NetApp cluster's ONTAP REST API on this machine's loopback (a free port), for the tests: one cluster with one
 * node, one SVM and the volumes the test adds, whose snapshots it keeps in memory (creating one is a job that
 * has ended). It takes one user and password (basic authentication) and records every request as
 * "METHOD path?query body".
 */
public final class OntapTestServer implements AutoCloseable {
    /**
     * One mapper is shared for building answers and parsing request bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private final HttpServer server;
    /**
     * The full expected Authorization header is built once and compared as an exact string.
     */
    private final String authorization;
    private final ObjectNode cluster = JSON.createObjectNode();
    private final ObjectNode node = JSON.createObjectNode();
    private final ObjectNode svm = JSON.createObjectNode();
    /**
     * The handler thread reads this list while the test thread may add to it, hence a
     * copy-on-write list.
     */
    private final List<ObjectNode> volumes = new CopyOnWriteArrayList<>();
    /**
     * Snapshot lists are keyed by volume UUID and created by addVolume. The key set decides which
     * snapshot paths are served at all.
     */
    private final Map<String, List<ObjectNode>> snapshots = new HashMap<>();
    /** The requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public OntapTestServer(String user, String password, String svmName) throws IOException {
        // The header value is "Basic " followed by the Base64 of user:password in UTF-8.
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        cluster.put("uuid", UUID.randomUUID().toString()).put("name", "ontapcluster")
                .putObject("version").put("full", "NetApp Release 9.13.1").put("generation", 9).put("major", 13).put("minor", 1);
        // The node's version is set to the cluster's version object, so both report the same
        // release.
        node.put("uuid", UUID.randomUUID().toString()).put("name", "ontapcluster-01").put("serial_number", "4711")
                .put("system_id", "0537035000").put("model", "FAS8200").set("version", cluster.path("version"));
        node.putObject("controller").put("memory_size", 68719476736L).putObject("cpu").put("count", 16);
        svm.put("uuid", UUID.randomUUID().toString()).put("name", svmName).put("subtype", "default");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single /api/ context sends every API path to handle.
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a volume of the SVM; returns its UUID. */
    public String addVolume(String name, long size) {
        ObjectNode volume = JSON.createObjectNode().put("uuid", UUID.randomUUID().toString()).put("name", name);
        // The volume carries its SVM's name and UUID, so a filter such as svm.name=svm1 can match
        // it.
        volume.putObject("svm").put("name", svm.path("name").asText()).put("uuid", svm.path("uuid").asText());
        volume.putArray("aggregates").addObject().put("name", "aggr1");
        volume.putObject("space").put("size", size).put("used", 0);
        volumes.add(volume);
        // Without this empty list the volume's snapshot path would fall through to 404.
        snapshots.put(volume.path("uuid").asText(), new CopyOnWriteArrayList<>());
        return volume.path("uuid").asText();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The path is decoded, while the raw query is kept for the log and its values are decoded
        // one by one below.
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Requests are logged before the authorization check, so refused calls appear too. For
        // example: POST /api/storage/volumes/<uuid>/snapshots {"name":"spp_snap1"}.
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        // A missing header gives null from getFirst, which never equals the expected value, so the
        // answer is 401.
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, error("User is not authorized"));
            return;
        }
        // Every query parameter except fields becomes an equality filter. For example,
        // ?svm.name=svm1&fields=uuid gives {svm.name: svm1}.
        Map<String, String> filter = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (!nameValue[0].equals("fields")) {
                    filter.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
        }
        // For example, /api/storage/volumes/U/snapshots splits into api, storage, volumes, U,
        // snapshots: five parts with the volume UUID at index 3.
        String[] parts = path.substring(1).split("/");
        String method = exchange.getRequestMethod();
        if (path.equals("/api/cluster")) {
            answer(exchange, 200, cluster);
        } else if (path.equals("/api/cluster/nodes")) {
            answer(exchange, 200, records(List.of(node), filter));
        } else if (path.startsWith("/api/cluster/jobs/")) {
            // Any job UUID is echoed back as succeeded; jobs are not tracked.
            answer(exchange, 200, JSON.createObjectNode().put("uuid", parts[3]).put("state", "success"));
        } else if (path.equals("/api/svm/svms")) {
            answer(exchange, 200, records(List.of(svm), filter));
        } else if (path.equals("/api/storage/volumes")) {
            answer(exchange, 200, records(volumes, filter));
        } else if (parts.length == 5 && parts[1].equals("storage") && parts[4].equals("snapshots") && snapshots.containsKey(parts[3])) {
            List<ObjectNode> ofVolume = snapshots.get(parts[3]);
            if (method.equals("POST")) {
                // get() cannot fail here, since a snapshot key exists only for an added volume.
                ObjectNode volume = volumes.stream().filter(v -> v.path("uuid").asText().equals(parts[3])).findFirst().get();
                ObjectNode snapshot = JSON.createObjectNode().put("uuid", UUID.randomUUID().toString())
                        .put("name", JSON.readTree(body).path("name").asText()).put("create_time", Instant.now().toString());
                snapshot.putObject("volume").put("name", volume.path("name").asText()).put("uuid", parts[3]);
                snapshot.set("svm", volume.path("svm"));
                ofVolume.add(snapshot);
                // The snapshot is already stored when the 202 goes out, so a listing right after
                // shows it.
                answer(exchange, 202, JSON.createObjectNode().set("job", JSON.createObjectNode().put("uuid", UUID.randomUUID().toString())));
            } else {
                // Any method other than POST is treated as a listing of that volume's snapshots.
                answer(exchange, 200, records(ofVolume, filter));
            }
        } else {
            answer(exchange, 404, error("API not found"));
        }
    }

    /** A collection answer of the records whose fields (dotted names) equal the query's values. */
    private static ObjectNode records(List<ObjectNode> all, Map<String, String> filter) {
        // A record is kept only if every condition holds, and an empty filter keeps them all. A
        // dotted key such as svm.name walks record.svm.name through path() and compares its text.
        ArrayNode records = JSON.createArrayNode();
        for (ObjectNode record : all) {
            boolean matches = true;
            for (Map.Entry<String, String> condition : filter.entrySet()) {
                JsonNode value = record;
                for (String name : condition.getKey().split("\\.")) {
                    value = value.path(name);
                }
                matches &= value.asText().equals(condition.getValue());
            }
            if (matches) {
                records.add(record);
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("records", records);
        // num_records counts the filtered records, not all of them.
        return answer.put("num_records", records.size());
    }

    private static ObjectNode error(String message) {
        ObjectNode answer = JSON.createObjectNode();
        // Errors take the shape {"error":{"message":...}}.
        answer.putObject("error").put("message", message);
        return answer;
    }

    private static void answer(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/hal+json");
        // The exact length is sent ahead, and closing the body stream completes the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
