package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.Test;

/**
 * 036/151/088: the VADP proxies at /api/vadp. A registration is refused at its checks or at an unreachable host,
 * and at the proxy host ({@link ProxyHost}) it installs the proxy over SSH, pings it and stops at the installer
 * package's version (no package here); a proxy stored as the server stores them (suspended, so the state poller
 * leaves it alone) is listed, resumed and unregistered, and the proxy allocator (088) reports no requests.
 */
class VadpApiTest extends ServerTestBase {

    @Test
    void proxiesAreListedResumedAndUnregisteredAndIncompleteRegistrationsRefused() throws Exception {
        String admin = adminSession();
        assertEquals("MissingRegistrationDetailsException",
                expect(400, "POST", "/api/vadp/", admin, Map.of("identityId", "1")).path("id").asText());
        assertEquals("InvalidSiteException", expect(400, "POST", "/api/vadp/", admin,
                Map.of("ipAddr", "vadp1.invalid", "identityId", "1", "siteId", 999999)).path("id").asText());
        // at the default site, a registration goes on to reach the proxy host, and none answers on loopback
        String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "vadpuser", "username", "root",
                "password", "vadpsecret1")).path("id").asText();
        assertEquals("HostUnreachableException", expect(400, "POST", "/api/vadp/", admin,
                Map.of("ipAddr", "127.0.0.1", "identityId", user, "siteId", "1000")).path("id").asText());
        // at the proxy host the installer runs and the installed proxy answers its ping; the registration is then stored
        // with the version of the local installer package, which is not here
        try (ProxyHost host = new ProxyHost()) {
            assertEquals("MissingRegistrationDetailsException", expect(400, "POST", "/api/vadp/", admin,
                    Map.of("ipAddr", "127.0.0.1", "identityId", user, "siteId", "1000")).path("id").asText());
            assertEquals("install", JSON.readTree(host.ssh.root.resolve(host.installed.substring(1)).resolve("input.json").toFile())
                    .path("input").path("command").asText());
            assertEquals("GET /ping", host.requests.get(0));
        }

        String id = storeVadp("vadp1.invalid", "SUSPENDED");
        JsonNode listed = expect(200, "GET", "/api/vadp/", admin, null);
        assertEquals(1, listed.path("suspended").size(), listed.toString());
        assertEquals("vadp1.invalid", listed.path("suspended").path(0).path("ipAddr").asText());

        // a suspended proxy is skipped by the automatic update even when an update is forced
        assertEquals("SKIPPED", expect(200, "POST", "/api/vadp/" + id + "?action=autopushupdate", admin, null).path("result").asText());
        assertEquals("ENABLED", expect(200, "POST", "/api/vadp/" + id + "?action=resume", admin, null).path("state").asText());
        assertEquals(1, expect(200, "GET", "/api/vadp/", admin, null).path("enabled").size());

        assertEquals(0, expect(200, "GET", "/api/vadp/proxyinfo", admin, null).path("monitorInfo").path("proxyRequesters").size());

        call("DELETE", "/api/vadp/" + id, admin, null);
        assertEquals(0, expect(200, "GET", "/api/vadp/", admin, null).path("vadps").size());
        assertEquals(404, call("GET", "/api/vadp/" + id, admin, null).statusCode());
    }

    /**
     * A VADP proxy host on 127.0.0.1: its SSH answers the installer script ("bash …/sudo_runcommand.sh <session
     * folder> …", which reads input.json there) with the output.json the installer writes ({"output": {"status",
     * "stdout"}}); "install" starts the proxy's REST service on port 8098 (HTTPS, self-signed), which answers
     * as {@link #about} says and records each request as "METHOD /path".
     */
    static final class ProxyHost implements AutoCloseable {
        final SshTestServer ssh;
        final List<String> requests = new CopyOnWriteArrayList<>();
        /** The session folder of the install run. */
        volatile String installed;
        /** The REST service's certificate in PEM, once it runs. */
        volatile String certificate;
        private final String instanceId = UUID.randomUUID().toString();
        private HttpsServer service;

        ProxyHost() throws IOException {
            ssh = new SshTestServer("root", "vadpsecret1", this::answer);
        }

        private String answer(String command) {
            String[] words = command.split(" ");
            if (words.length < 3 || !words[1].endsWith("/sudo_runcommand.sh")) {
                return "";
            }
            try {
                Path session = ssh.root.resolve(words[2].substring(1));
                String run = JSON.readTree(session.resolve("input.json").toFile()).path("input").path("command").asText();
                if (run.equals("install")) {
                    start();
                    installed = words[2];
                }
                Files.writeString(session.resolve("output.json"), JSON.writeValueAsString(
                        Map.of("output", Map.of("status", "0", "stdout", run + " done"))));
                return "";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * What the proxy's REST service answers about itself (this machine): its instance id, its cores and free memory
         * (KB) and the tasks it runs (none: no backup request is known), its environment (no local vSnap, not a VM), its
         * one network interface (eth0 at the address it serves on, as the vSnap fake has it) and its configuration options
         * (none set); null for other paths.
         */
        private Object about(String path) {
            switch (path) {
                case "/ping":
                    return Map.of("instanceId", instanceId);
                case "/system/workinfo":
                    return Map.of("AvailableCores", Runtime.getRuntime().availableProcessors(), "RunningTasks", 0, "AvailableMemory",
                            ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreeMemorySize() / 1024);
                case "/system":
                    return Map.of("localVsnapVersion", "", "virtualEnv", "physical");
                case "/system/network":
                    return Map.of("interfaces", List.of(Map.of("name", "eth0", "displayName", "eth0", "up", true,
                            "hwAddr", "02:00:7f:00:00:01", "inetAddresses", List.of("127.0.0.1"))));
                case "/conf":
                    return Map.of("options", List.of());
                default:
                    return null;
            }
        }

        /** Starts the proxy's REST service, as the install does. */
        synchronized void start() throws Exception {
            if (service != null) {
                return;
            }
            Path dir = Files.createTempDirectory("vadp");
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            run(keytool, "-genkeypair", "-alias", "p", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "30", "-keystore", dir + "/ks.p12", "-storepass", "changeit", "-storetype", "PKCS12");
            run(keytool, "-exportcert", "-rfc", "-alias", "p", "-keystore", dir + "/ks.p12", "-storepass", "changeit", "-file", dir + "/c.pem");
            certificate = Files.readString(dir.resolve("c.pem"));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir.resolve("ks.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(managers.getKeyManagers(), null, null);
            service = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8098), 0);
            service.setHttpsConfigurator(new HttpsConfigurator(ssl));
            service.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                Object answer = about(path);
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = JSON.writeValueAsBytes(answer);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            service.start();
        }

        private static void run(String... command) throws Exception {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            process.waitFor();
        }

        @Override
        public void close() throws IOException {
            ssh.close();
            if (service != null) {
                service.stop(0);
            }
        }
    }

    /** A proxy at that address in that state, due for a forced update, stored as the server stores them; returns its id. */
    static String storeVadp(String address, String state) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.VadpDTO', n::text, 'vadp1', json_build_object('id', n, "
                     + "'displayName', 'vadp1', 'hostName', ?::text, 'ipAddr', ?::text, 'securePort', 8098, "
                     + "'siteId', '1000', 'identityId', '1', 'state', ?::text, 'apiToken', 'token1', 'forceUpdateOnNextAutoUpdate', true)::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id")) {
            insert.setString(1, address);
            insert.setString(2, address);
            insert.setString(3, state);
            try (ResultSet row = insert.executeQuery()) {
                row.next();
                return row.getString(1);
            }
        }
    }
}
