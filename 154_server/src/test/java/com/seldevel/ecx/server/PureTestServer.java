/*
 * Imitates an array's REST API over HTTPS on port 443 of the given address, keeping everything in
 * memory. Tests seed it through volume(), which stores a volume, its host and their connection.
 * Every request under /api/ goes to the single synchronized handler answer(). It logs the request,
 * splits the path into type and id, and then answers one of four ways: a fixed reply, the host
 * connection list, snapshot() for a pgroup POST with no id, or object() for volume, host and
 * pgroup reads and writes. The objects map and the connections list are shared between volume()
 * and answer(), and both methods lock the instance.
 */
package com.seldevel.ecx.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A Pure FlashArray's REST API (1.x) at a loopback address, port 443 (the provider builds "https://" + address), with a
 * self-signed certificate. It keeps volumes, hosts with their volume connections, protection groups and their
 * snapshots in memory. Records "METHOD /path?query body".
 */
final class PureTestServer implements AutoCloseable {
    /**
     * One mapper that both parses request bodies and builds every reply node.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * A synchronized list because the server's handler thread appends to it while the test thread
     * reads it.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Used as the array name and hostname, as the suffix of the session cookie and API token, and
     * as the source field of pgroups created over POST.
     */
    final String name;
    /** Objects by "type/name": volume, host, pgroup (snapshots are pgroups and volumes with a '.' in the name). */
    private final Map<String, ObjectNode> objects = new LinkedHashMap<>();
    /** Host connections: "host/volume". */
    private final List<String> connections = new ArrayList<>();
    private final HttpsServer server;

    /**
     * The TLS context is built before the port is bound, so the server never starts without its
     * certificate; a backlog of 0 asks for the system default.
     */
    PureTestServer(String address, String name) throws Exception {
        this.name = name;
        SSLContext ssl = selfSigned(address);
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context covers every route, and answer() does its own routing on the path segments.
        server.createContext("/api/", this::answer);
        server.start();
    }

    /** A volume of the given serial connected to a host (made if new). */
    synchronized void volume(String volume, String serial, String host) {
        // Seeded volumes get a fixed size of 1073741824 bytes (1 GiB), which the array space reply
        // adds up.
        put("volume", volume, JSON.createObjectNode().put("serial", serial).put("size", 1073741824L).put("created", now()));
        // The host gets one iqn built from its name and an empty wwn list; seeding the same host
        // again replaces its record with an identical one.
        put("host", host, JSON.createObjectNode().<ObjectNode>set("iqn", JSON.createArrayNode().add("iqn.1994-05.com.example:" + host))
                .set("wwn", JSON.createArrayNode()));
        // There is no duplicate check, so seeding the same host/volume pair twice lists the
        // connection twice.
        connections.add(host + "/" + volume);
    }

    /**
     * Stores the node under "type/name" and writes the name into it. An existing key is replaced,
     * so this doubles as overwrite. The same node is returned so callers can keep chaining puts.
     */
    private ObjectNode put(String type, String name, ObjectNode object) {
        objects.put(type + "/" + name, object.put("name", name));
        return object;
    }

    private static String now() {
        // Strips the fractional seconds before the trailing Z so timestamps have whole-second
        // precision; an instant with no fraction is left unchanged.
        return java.time.Instant.now().toString().replaceAll("\\.\\d+Z$", "Z");
    }

    /**
     * Synchronized with volume(), so a request never sees a volume stored without its host or
     * connection.
     */
    private synchronized void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        String text = new String(exchange.getRequestBody().readAllBytes());
        // The query part and its "?" are logged only when a query is present.
        requests.add(method + " " + path + (query.isEmpty() ? "" : "?" + query) + " " + text);
        // A blank body becomes an empty object, so later path() lookups give missing nodes instead
        // of failing.
        JsonNode body = text.isBlank() ? JSON.createObjectNode() : JSON.readTree(text);
        // For example, "/api/1.13/volume/v1" splits into "", "api", "1.13", "volume", "v1", giving
        // type "volume" and id "v1". "/api/1.13/host/h1/volume/v1" adds p[5] "volume" and p[6]
        // "v1".
        String[] p = path.split("/");
        String type = p.length > 3 ? p[3] : "", id = p.length > 4 ? p[4] : null;
        // A null answer is sent as a 404.
        JsonNode answer = null;
        if (path.equals("/api/api_version")) {
            answer = JSON.createObjectNode().set("version", JSON.createArrayNode().add("1.12").add("1.13"));
        } else if (type.equals("auth")) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + name + "; Path=/");
            answer = JSON.createObjectNode().put("api_token", "token-" + name).put("username", "pureuser");
        } else if (type.equals("array") && id == null && query.contains("space=true")) {
            // Adds up the size of every stored object. Hosts and pgroups have no size and count 0,
            // while snapshot volumes count their copied size.
            long used = objects.values().stream().mapToLong(o -> o.path("size").asLong()).sum();
            // The capacity is 10 × 2^40 = 10995116277760 bytes.
            answer = JSON.createArrayNode().add(JSON.createObjectNode().put("hostname", name).put("capacity", 10995116277760L)
                    .put("volumes", used).put("snapshots", 0).put("system", 0).put("shared_space", 0).put("total", used));
        } else if (type.equals("array") && id == null) {
            answer = JSON.createObjectNode().put("id", "id-" + name).put("array_name", name).put("version", "5.3.0").put("revision", "1");
        } else if (type.equals("host") && p.length > 5 && p[5].equals("volume")) {
            if (method.equals("POST")) {
                // POST adds the pair even if it is already there; DELETE removes only the first
                // matching entry.
                connections.add(id + "/" + p[6]);
            } else if (method.equals("DELETE")) {
                connections.remove(id + "/" + p[6]);
            }
            ArrayNode list = JSON.createArrayNode();
            // Each of the host's remaining connections is reported with LUN 1.
            connections.stream().filter(c -> c.startsWith(id + "/")).forEach(c -> list.addObject().put("name", id)
                    .put("vol", c.substring(id.length() + 1)).put("lun", 1));
            // GET returns the whole list. POST and DELETE return the host's last remaining
            // connection, so deleting a host's only connection leaves the list empty and produces
            // a 404.
            answer = method.equals("GET") ? list : list.size() > 0 ? list.get(list.size() - 1) : null;
        } else if (type.equals("pgroup") && method.equals("POST") && id == null) {
            answer = snapshot(body);
        } else if (List.of("volume", "host", "pgroup").contains(type)) {
            answer = object(method, type, id, query, body);
        }
        // The body length is taken from the encoded bytes, and sendResponseHeaders must come
        // before the body is written.
        byte[] out = answer == null ? "[{\"msg\":\"Not found.\"}]".getBytes() : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** GET (a list, or one object), POST (create), PUT (modify) and DELETE of volumes, hosts, pgroups and their snapshots. */
    private JsonNode object(String method, String type, String id, String query, JsonNode body) {
        // snap=true selects names containing a '.', which is how snapshots are named.
        boolean snap = query.contains("snap=true");
        // Lists either everything of the type (no id), or, with snap=true and a base name as id,
        // the snapshots taken of that object.
        if (method.equals("GET") && (id == null || snap && !id.contains("."))) {
            ArrayNode list = JSON.createArrayNode();
            // Any of these query terms gets an empty list, because the server stores no such data;
            // "space" also matches "space=true".
            if (query.contains("protocol_endpoint") || query.contains("tags") || query.contains("space") || query.contains("schedule")
                    || query.contains("retention") || query.contains("on=")) {
                return list;
            }
            objects.forEach((key, value) -> {
                // The name is cut after "type/". For example, key "volume/g1.s1.v1" gives
                // "g1.s1.v1", which contains a '.' and whose source is "v1", so GET
                // /volume/v1?snap=true lists it. Keys of other types are dropped by the startsWith
                // test.
                String name = key.substring(type.length() + 1);
                if (key.startsWith(type + "/") && name.contains(".") == snap && (id == null || value.path("source").asText().equals(id))) {
                    list.add(value);
                }
            });
            return list;
        }
        ObjectNode object = objects.get(type + "/" + id);
        // POST on a name that already exists creates nothing and returns the stored object
        // unchanged.
        if (method.equals("POST") && object == null) {
            object = put(type, id, JSON.createObjectNode().put("created", now()));
            if (type.equals("volume")) {
                // The serial is the id's hash code read as an unsigned 32-bit number and written
                // as 24 zero-padded hex digits; for a hash of -1 that gives sixteen zeros followed
                // by FFFFFFFF. The size comes from the body, otherwise from the source volume,
                // otherwise 0.
                object.put("serial", String.format("%024X", (long) id.hashCode() & 0xffffffffL)).put("size", body.path("size").asLong(
                        objects.getOrDefault("volume/" + body.path("source").asText(), JSON.createObjectNode()).path("size").asLong()));
            } else if (type.equals("pgroup")) {
                object.put("source", name).set("volumes", JSON.createArrayNode());
                object.set("hosts", JSON.createArrayNode());
                object.set("hgroups", JSON.createArrayNode());
                // The group starts with the body's vollist and nothing to remove.
                modify(object, body.path("vollist"), JSON.createArrayNode());
            }
        } else if (method.equals("PUT") && object != null) {
            if (type.equals("pgroup")) {
                modify(object, body.path("addvollist"), body.path("remvollist"));
            } else {
                // Each body field overwrites the field of the same name. The map key stays the
                // same even if the body changes "name".
                body.fields().forEachRemaining(field -> ((ObjectNode) objects.get(type + "/" + id)).set(field.getKey(), field.getValue()));
            }
        } else if (method.equals("DELETE")) {
            // The removed object is still returned, so a DELETE answers 200 with the old record;
            // deleting an unknown name answers 404.
            objects.remove(type + "/" + id);
        }
        // transfer=true wraps the single object in an array.
        if (object != null && query.contains("transfer=true")) {
            return JSON.createArrayNode().add(object);
        }
        return object;
    }

    /** Adds and removes a pgroup's volumes. */
    private void modify(ObjectNode group, JsonNode addVolumes, JsonNode removeVolumes) {
        // Needs a "volumes" array, which only pgroups created through object() have; snapshot
        // pgroups made by snapshot() lack it.
        ArrayNode volumes = (ArrayNode) group.get("volumes");
        // Added names are not checked for duplicates.
        addVolumes.forEach(volumes::add);
        removeVolumes.forEach(v -> {
            // Walks backwards so a removal doesn't shift entries not yet checked. For example, [a,
            // b, a] minus a removes index 2 and then index 0, leaving [b]. A missing list iterates
            // nothing.
            for (int i = volumes.size() - 1; i >= 0; i--) {
                if (volumes.get(i).equals(v)) {
                    volumes.remove(i);
                }
            }
        });
    }

    /** POST /pgroup {source, suffix}: snapshots each group's volumes. */
    private JsonNode snapshot(JsonNode body) {
        ArrayNode snaps = JSON.createArrayNode();
        for (JsonNode source : body.path("source")) {
            ObjectNode group = objects.get("pgroup/" + source.asText());
            if (group == null) {
                // An unknown group gives a 404, but snapshots already made for earlier sources in
                // the same body stay stored.
                return null;
            }
            // For example, group "g1" with suffix "s1" gives pgroup snapshot "g1.s1", and its
            // volume "v1" becomes volume "g1.s1.v1".
            String snapName = source.asText() + "." + body.path("suffix").asText();
            snaps.add(put("pgroup", snapName, JSON.createObjectNode().put("source", source.asText()).put("created", now())));
            for (JsonNode volume : group.path("volumes")) {
                // Each volume listed in the group must be stored. Its record is deep-copied, so
                // serial and size carry over while source and created are set on the copy only.
                put("volume", snapName + "." + volume.asText(), objects.get("volume/" + volume.asText()).deepCopy()
                        .put("source", volume.asText()).put("created", now()));
            }
        }
        return snaps;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** A TLS context with a new self-signed certificate for the address (as an array serves its own). */
    static SSLContext selfSigned(String address) throws Exception {
        Path dir = Files.createTempDirectory("array");
        // Runs the keytool of the running JDK to make an RSA key pair with the address as CN,
        // valid for 3650 days, in a PKCS12 store, with stderr merged into stdout.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "p",
                "-keyalg", "RSA", "-dname", "CN=" + address, "-validity", "3650", "-keystore", dir + "/ks.p12", "-storepass",
                "changeit", "-storetype", "PKCS12").redirectErrorStream(true).start();
        // Any non-zero exit from keytool aborts construction.
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/ks.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The null trust managers and random source leave the defaults in place; only the key
        // managers matter for serving.
        ssl.init(managers.getKeyManagers(), null, null);
        return ssl;
    }
}
