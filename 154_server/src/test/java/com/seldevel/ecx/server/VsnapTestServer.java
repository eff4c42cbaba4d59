package com.seldevel.ecx.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
 * A vSnap server's REST API on 127.0.0.1 over HTTPS with a self-signed certificate (for 127.0.0.1) made
 * by the JDK's keytool. It keeps its pools, volumes, snapshots and preferences in memory, answers the
 * calls registration and management make, and records every request as "METHOD /path?query body".
 */
final class VsnapTestServer implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    static final String SYSTEM_ID = "fakevsnap0001";

    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The server certificate in PEM. */
    final String certificate;
    private final String systemId;
    private final HttpsServer server;
    private final Map<String, ObjectNode> objects = new LinkedHashMap<>();
    private int next = 1;
    /** The running vSnaps by system id, as their partners name them. */
    private static final Map<String, VsnapTestServer> PARTNERS = new java.util.concurrent.ConcurrentHashMap<>();

    VsnapTestServer(int port) throws Exception {
        this("127.0.0.1", port);
    }

    /** A vSnap at another loopback address (127.0.0.2 …), with a system id of its own: a second vSnap to pair with. */
    VsnapTestServer(String address, int port) throws Exception {
        systemId = address.equals("127.0.0.1") ? SYSTEM_ID : "fakevsnap" + address.replace(".", "");
        Path dir = Files.createTempDirectory("vsnap");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "v", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + address,
                "-ext", "san=ip:" + address, "-validity", "3650", "-keystore", dir + "/ks.p12", "-storepass", "changeit",
                "-storetype", "PKCS12");
        run(keytool, "-exportcert", "-rfc", "-alias", "v", "-keystore", dir + "/ks.p12", "-storepass", "changeit", "-file", dir + "/c.pem");
        certificate = Files.readString(dir.resolve("c.pem"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/ks.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);

        put("pool", "1", JSON.createObjectNode().put("id", "1").put("name", "primary").put("pool_type", "raidz1").put("status", "ONLINE")
                .put("size_total", "1099511627776").put("size_free", "549755813888").put("size_used", "549755813888")
                .put("size_before_compression", "549755813888").put("size_before_deduplication", "549755813888")
                .put("compression_ratio", "1.00").put("deduplication_ratio", "1.00"));
        put("pref", "cloudCacheSize", JSON.createObjectNode().put("id", "cloudCacheSize").put("name", "Cloud cache size")
                .put("nameKey", "cloudCacheSize").put("type", "Integer").put("typeKey", "integer").put("value", 128));
        put("pref", "transportEncryption", JSON.createObjectNode().put("id", "transportEncryption").put("name", "Transport encryption")
                .put("nameKey", "transportEncryption").put("type", "Boolean").put("typeKey", "boolean")
                .set("value", JSON.createObjectNode().put("value", false)));
        put("network", "1", JSON.createObjectNode().put("id", "1").put("name", "eth0").put("hw_addr", "02:00:7f:00:00:01")
                .<ObjectNode>set("ip4_addrs", JSON.createArrayNode().add(address)).<ObjectNode>set("services", JSON.createArrayNode().add("nfs"))
                .set("service_types", JSON.createArrayNode().add("data")));
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
        PARTNERS.put(systemId, this);
    }

    private static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).redirectErrorStream(true).start().waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }

    /** Adds an object of the type as a POST would; gives its id. */
    private synchronized String create(String type, ObjectNode object) {
        String id = String.valueOf(next++);
        put(type, id, object.put("id", id).put("time_created", String.valueOf(System.currentTimeMillis() / 1000)));
        return id;
    }

    /** Adds a pool like the first one, under the id and name. */
    synchronized void pool(String id, String name) {
        put("pool", id, objects.get("pool/1").deepCopy().put("id", id).put("name", name));
    }

    private void put(String type, String id, ObjectNode object) {
        objects.put(type + "/" + id, object);
    }

    /** The objects of a type (pool, volume, snapshot of a volume "volume/1/snapshot", pref). */
    private ArrayNode list(String type) {
        ArrayNode list = JSON.createArrayNode();
        objects.forEach((key, value) -> {
            if (key.startsWith(type + "/") && key.indexOf('/', type.length() + 1) < 0) {
                list.add(value);
            }
        });
        return list;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        JsonNode answer = null;
        String[] at = path.replaceFirst("^/api/", "").split("/");
        String type = String.join("/", java.util.Arrays.copyOf(at, at.length - (at.length % 2 == 0 ? 1 : 0)));
        if (!path.startsWith("/api/")) {
            answer = JSON.createObjectNode();
        } else if (path.equals("/api/system")) {
            answer = JSON.createObjectNode().put("id", systemId).put("hostname", "fakevsnap").put("fqdn", "fakevsnap.local")
                    .put("vsnap_version", "10.1.15").put("nfs_version", "4").put("init_status", "Ready");
        } else if (path.equals("/api/tunneluser")) {
            answer = JSON.createObjectNode().put("name", "tunnel").put("pwd", "tunnelpw");
        } else if (path.equals("/api/ssh")) {
            answer = JSON.createObjectNode().set("keys", JSON.createArrayNode().add(JSON.createObjectNode()
                    .put("key", "AAAAC3NzaC1lZDI1NTE5AAAAIFakeVsnapKey").put("keyType", "ssh-ed25519").put("keyFingerprint", "SHA256:fake")));
        } else if (path.equals("/api/pref")) {
            // the preferences come as a bare array; one is set by POSTing its {name, value}
            answer = list("pref");
            if (method.equals("POST")) {
                JsonNode change = JSON.readTree(body);
                answer = objects.get("pref/" + change.path("name").asText());
                if (answer != null) {
                    ((ObjectNode) answer).set("value", change.get("value"));
                }
            }
        } else if (path.equals("/api/snapshot") && method.equals("GET") && String.valueOf(exchange.getRequestURI().getQuery()).startsWith("name=")) {
            // a snapshot by its name, whichever volume holds it
            String name = exchange.getRequestURI().getQuery().substring(5);
            answer = objects.entrySet().stream().filter(e -> e.getKey().contains("snapshot/") && name.equals(e.getValue().path("name").asText()))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
        } else if (at.length % 2 == 1 && method.equals("GET") && String.valueOf(exchange.getRequestURI().getQuery()).matches("(.*&)?id=\\w+(&.*)?")) {
            // one object of a list, asked for by its id ("GET /api/partner/1/volume?id=2")
            answer = objects.get(type + "/" + exchange.getRequestURI().getQuery().replaceFirst("^(.*&)?id=(\\w+).*$", "$2"));
        } else if (type.equals("partner") && method.equals("GET") && String.valueOf(exchange.getRequestURI().getQuery()).matches("(.*&)?partner_type=\\w+(&.*)?")) {
            // the partners of the type asked for alone
            String partnerType = exchange.getRequestURI().getQuery().replaceFirst("^(.*&)?partner_type=(\\w+).*$", "$2");
            ArrayNode partners = JSON.createArrayNode();
            list(type).forEach(partner -> {
                if (partnerType.equals(partner.path("partner_type").asText())) {
                    partners.add(partner);
                }
            });
            answer = JSON.createObjectNode().set("partners", partners);
        } else if (at.length % 2 == 1 && method.equals("GET")) {
            answer = JSON.createObjectNode().set(at[at.length - 1] + "s", list(type));
        } else if (at.length % 2 == 1 && method.equals("POST")) {
            String id = String.valueOf(next++);
            ObjectNode created = body.isEmpty() ? JSON.createObjectNode() : (ObjectNode) JSON.readTree(body);
            created.put("id", id).put("time_created", String.valueOf(System.currentTimeMillis() / 1000));
            String partnerId = created.path("partner_id").asText();
            VsnapTestServer partner = PARTNERS.get(partnerId);
            if (type.endsWith("/relationship")) {
                // a relationship names its source volume, the one it is made on; it is read at /api/relationship/<id>
                put("relationship", id, created.put("local_vol_id", at[1]));
            }
            if (type.endsWith("/relationship") && partner != null) {
                // a replication relationship makes its target volume on the partner vSnap, named as asked
                created.put("remote_vol_id", partner.create("volume", JSON.createObjectNode().put("name", created.path("remote_vol_name").asText())));
            } else if (type.endsWith("/relationship") && objects.containsKey("partner/" + partnerId)) {
                // a copy to a cloud (or archive) partner makes its volume there, kept here under the partner
                String partnerType = objects.get("partner/" + partnerId).path("partner_type").asText();
                created.put("remote_vol_id", create("partner/" + partnerId + "/volume", JSON.createObjectNode().put("name", "cloud" + at[1])
                        .put("partner_id", partnerId).put("partner_type", partnerType).put("volume_type", partnerType)));
            }
            if (type.startsWith("relationship/") && type.endsWith("/session")) {
                // a replication session ends at once, its snapshot made on the relationship's target volume at the
                // partner; it is read at /api/session/<id>
                ObjectNode relationship = objects.entrySet().stream().filter(e -> e.getKey().endsWith("/relationship/" + at[1]))
                        .map(Map.Entry::getValue).findFirst().orElse(JSON.createObjectNode());
                String relationshipPartner = relationship.path("partner_id").asText();
                VsnapTestServer target = PARTNERS.getOrDefault(relationshipPartner, objects.containsKey("partner/" + relationshipPartner) ? this : null);
                String volume = relationship.path("remote_vol_id").asText();
                String snapshots = target == this ? "partner/" + relationshipPartner + "/snapshot" : "volume/" + volume + "/snapshot";
                String now = String.valueOf(System.currentTimeMillis() / 1000);
                created.put("status", "COMPLETED").put("rel_id", at[1]).put("size_sent", "0").put("time_queued", now)
                        .put("time_started", now).put("time_ended", now);
                if (target != null) {
                    ObjectNode copy = JSON.createObjectNode().put("name", created.path("remote_snap_name").asText("replica"))
                            .put("parent_id", volume).put("vol_id", volume);
                    if (target == this) {
                        copy.put("partner_id", relationshipPartner).set("partner_type", objects.get("partner/" + relationshipPartner).get("partner_type"));
                    }
                    created.put("remote_snap_id", target.create(snapshots, copy));
                    // the relationship remembers the source snapshot it last sent
                    relationship.put("last_success_snap_id", created.path("snap_id").asText());
                }
                put("session", id, created);
            }
            if (type.equals("partner")) {
                // a partner is known by the remote side's address and port, and is of the type the query names; a vSnap
                // partner's id is the remote vSnap's system id, by which its relationships and its removal name it
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                created.put("address", created.path("remote_addr").asText(null)).put("api_port", created.path("remote_api_port").asText(null))
                        .put("partner_type", query.replaceFirst("^.*partner_type=([a-z]+).*$", "$1"));
                for (VsnapTestServer remote : PARTNERS.values()) {
                    if (remote.server.getAddress().getHostString().equals(created.path("address").asText())) {
                        id = remote.systemId;
                        created.put("id", id);
                    }
                }
            }
            if (type.endsWith("/snapshot")) {
                created.put("parent_id", at[1]); // a snapshot names its volume
            }
            if (type.endsWith("/share")) {
                // an NFS share is named by its export path; all shares are listed at /api/share
                created.put("vol_id", at[1]).put("name", created.path("name").asText("/vsnap/vpool1/fs" + at[1]));
                put("share", id, created);
            }
            put(type, id, created);
            answer = created;
        } else if (at.length % 2 == 1 && method.equals("PUT") && !list(type).isEmpty()) {
            // a volume's share is changed at the volume ("PUT /api/volume/1/share")
            answer = ((ObjectNode) list(type).get(0)).setAll((ObjectNode) JSON.readTree(body));
        } else if (at.length % 2 == 0 && objects.containsKey(type + "/" + at[at.length - 1])) {
            String key = type + "/" + at[at.length - 1];
            if (method.equals("PUT") || method.equals("PATCH")) {
                objects.get(key).setAll((ObjectNode) JSON.readTree(body));
            } else if (method.equals("DELETE")) {
                objects.remove(key);
            }
            answer = method.equals("DELETE") ? JSON.createObjectNode() : objects.get(key);
        } else if (at.length == 2 && at[0].equals("snapshot") && method.equals("GET")) {
            // a snapshot by its own id, whichever volume holds it
            answer = objects.entrySet().stream().filter(e -> e.getKey().endsWith("/snapshot/" + at[1]))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
        }
        byte[] out = JSON.writeValueAsBytes(answer != null ? answer
                : JSON.createObjectNode().set("error", JSON.createObjectNode().put("message", "not found").put("type", "NotFound")));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The recorded requests whose "METHOD /path" starts with the given text. */
    List<String> requests(String start) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            requests.stream().filter(r -> r.startsWith(start)).forEach(found::add);
        }
        return found;
    }

    @Override
    public void close() {
        PARTNERS.remove(systemId);
        server.stop(0);
    }
}
