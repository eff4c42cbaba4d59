/*
 * Serves the console's session and product-info endpoints on localhost:8092, then starts the
 * catalog manager in a child JVM and waits until it answers. The tests send their requests through
 * call to that shared base URL. eachBackupRunWritesItsOwnLog launches a second instance inside a
 * private mount namespace. Every launched process goes into STARTED, and stop() destroys each one
 * along with the console server.
 */
package com.seldevel.ecx.catalogmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the catalog manager program (CatalogmanagerApplication in its own JVM, started as the README says) and calls
 * it over HTTP. It checks sessions at the appliance console (localhost:8092, an outside host): the test answers
 * there for the session "good" (skipped where the port is taken). The scripts under /opt/ECX are outside code.
 */
class CatalogManagerTest {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * This holds every process started by launch, including the second one, so stop can destroy
     * them all.
     */
    private static final List<Process> STARTED = new ArrayList<>();
    private static HttpServer console;
    /**
     * This is the URL of the instance started in start(), and call sends all its requests there.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        try {
            // Binding fails when another process holds port 8092, and the abort then skips the
            // whole class instead of failing it.
            console = HttpServer.create(new InetSocketAddress("localhost", 8092), 0);
        } catch (IOException taken) {
            Assumptions.abort("port 8092 (the console's) is taken: " + taken);
        }
        console.createContext("/api/validatesession", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The session is valid only when the whole form body is exactly "acsessionid=good";
            // "expired" or any other value gets validSession false.
            reply(exchange, "{\"validSession\":" + form.equals("acsessionid=good") + "}");
        });
        // These name, version and build values are the same ones used in the backup folder names
        // that the restore-points test creates.
        console.createContext("/api/getproductinfo", exchange -> reply(exchange,
                "{\"productinfo\":{\"productname\":\"Test Product\",\"productversion\":\"10.1.5\",\"productupdatelevel\":\"2077\"}}"));
        console.start();
        base = launch(List.of());
    }

    /** Starts the program behind the given command prefix and answers its URL once it listens. */
    private static String launch(List<String> prefix) throws Exception {
        int port;
        // Port 0 lets the operating system pick a free port, which is read and released for the
        // child to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path log = Files.createTempFile("catalogmanager", ".log");
        List<String> command = new ArrayList<>(prefix);
        // The child uses the test JVM's own java binary and class path; --spring.config.name makes
        // Spring read catalogmanager.* configuration files instead of application.*.
        command.addAll(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), CatalogmanagerApplication.class.getName(),
                "--spring.config.name=catalogmanager", "--server.port=" + port));
        // Output and errors go to a temp file, whose path the failure message names so a failed
        // start can be inspected.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        STARTED.add(process);
        String url = "http://localhost:" + port;
        // The loop polls every 500 ms for up to 60 s. Any HTTP response counts as listening,
        // whatever its status, while a connection IOException leads to a retry. The loop ends
        // early if the process exits.
        for (long end = System.currentTimeMillis() + 60_000; process.isAlive() && System.currentTimeMillis() < end; Thread.sleep(500)) {
            try {
                CLIENT.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
                return url;
            } catch (IOException notYetListening) {
                // retry
            }
        }
        throw new AssertionError("catalog manager did not answer; its output: " + log);
    }

    @AfterAll
    static void stop() {
        // destroy asks each process to terminate and does not wait for it to exit.
        STARTED.forEach(Process::destroy);
        if (console != null) {
            console.stop(0);
        }
    }

    @Test
    void backupNeedsAValidSessionAndFailsCleanlyWithoutTheScript() throws Exception {
        // Where the real wrapper script exists a backup would run it, so the test is skipped
        // there.
        Assumptions.assumeFalse(new File("/opt/ECX/tools/scripts/managedb_wrapper.sh").exists(), "the real script is here: not run");
        String backup = "/api/catalog?cmode=backup&ctarget=/tmp&remotehost=none";
        // The console answers "expired" with validSession false, which gives 401.
        assertEquals(401, call("POST", backup, "x-ac-sessionid", "expired").statusCode());
        // restorefromjob checks the server's session instead (localhost:8082), which does not know this one
        assertEquals(401, call("POST", "/api/catalog?cmode=restorefromjob&ctarget=cloud&remotehost=s3",
                "X-Endeavour-SessionId", "unknown").statusCode());

        // With the "good" session the check passes, so the 500 comes from the missing script.
        HttpResponse<String> failed = call("POST", backup, "x-ac-sessionid", "good");
        assertEquals(500, failed.statusCode(), failed.body());
        assertEquals("Exception in script execution, script path is empty", JSON.readTree(failed.body()).path("message").asText());
    }

    @Test
    void restorePointsListsTheBackupFoldersNewestFirst() throws Exception {
        Path location = Files.createTempDirectory("catalogbackups");
        Path older = Files.createDirectories(location.resolve("Test_Product-10.1.5-2077-1700000000-backup"));
        // This sets the folder's modification time to 1,000,000 ms after the epoch; that time and
        // the 1700000000 stamp in its name both put it after the other folder.
        older.toFile().setLastModified(1_000_000L);
        // The newer folder holds one file of 5 bytes, so its reported size is 5.
        Files.writeString(Files.createDirectories(location.resolve("Test_Product-10.1.5-2078-1700000500-backup")).resolve("catalog"), "12345");
        // This name has no backup pattern, so only two restore points are expected, not three.
        Files.createDirectories(location.resolve("not-a-backup"));

        HttpResponse<String> response = call("GET", "/api/getrestorepoints?backuplocation=" + location, "x-ac-sessionid", "good");
        assertEquals(200, response.statusCode(), response.body());
        JsonNode output = JSON.readTree(response.body()).path("commandoutput");
        assertEquals("0", output.path("errorCode").asText());
        // commandOutput is itself a JSON string and is parsed a second time.
        JsonNode points = JSON.readTree(output.path("commandOutput").asText()).path("restorepoints");
        assertEquals(2, points.size(), points.toString());
        assertEquals("1700000500", points.get(0).path("restorepoint").asText());
        assertEquals("2078", points.get(0).path("buildnumber").asText());
        assertEquals(5, points.get(0).path("size").asLong());
        assertEquals("10.1.5", points.get(1).path("productversion").asText());

        JsonNode missing = JSON.readTree(call("GET", "/api/getrestorepoints?backuplocation=" + location.resolve("gone"),
                "x-ac-sessionid", "good").body()).path("commandoutput");
        // A missing location is reported as errorCode "2" inside a normal response rather than as
        // an HTTP error.
        assertEquals("2", missing.path("errorCode").asText());
    }

    @Test
    void eachBackupRunWritesItsOwnLog() throws Exception {
        // the manager runs where /opt holds a wrapper script that echoes its arguments, and sudo runs its command as is
        Assumptions.assumeTrue(new ProcessBuilder("unshare", "-m", "mount", "-t", "tmpfs", "tmpfs", "/opt").start().waitFor() == 0,
                "no private mount namespace here");
        String scripts = "/opt/ECX/tools/scripts";
        // Inside a new mount namespace, this hides /opt under an empty tmpfs and writes a sudo
        // that just executes its arguments and a wrapper that echoes them. It then puts /opt/bin
        // first on PATH and executes the java command that launch appends as "$@", with "sh" as
        // $0.
        String url = launch(List.of("unshare", "-m", "sh", "-c", "mount -t tmpfs tmpfs /opt && mkdir -p /opt/bin " + scripts
                + " && printf '#!/bin/sh\\nexec \"$@\"\\n' > /opt/bin/sudo && printf '#!/bin/sh\\necho \"$*\"\\n' > " + scripts
                + "/managedb_wrapper.sh && chmod +x /opt/bin/sudo " + scripts + "/managedb_wrapper.sh && PATH=/opt/bin:$PATH exec \"$@\"", "sh"));
        List<String> logs = new ArrayList<>();
        for (int run = 0; run < 2; run++) {
            HttpResponse<String> backup = CLIENT.send(HttpRequest.newBuilder(URI.create(url + "/api/catalog?cmode=backup&ctarget=/tmp&remotehost=none"))
                    .POST(HttpRequest.BodyPublishers.noBody()).header("x-ac-sessionid", "good").build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, backup.statusCode(), backup.body());
            String output = JSON.readTree(backup.body()).path("commandoutput").path("commandOutput").asText();
            // This keeps the output from "--log " onward, which is the log path the program passed
            // to the echoing wrapper.
            logs.add(output.substring(output.indexOf("--log ")).trim());
        }
        // Two separate runs must pass two different log paths.
        assertNotEquals(logs.get(0), logs.get(1));
    }

    private static HttpResponse<String> call(String method, String path, String header, String session) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(base + path)).method(method, HttpRequest.BodyPublishers.noBody())
                .header(header, session).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The body is sent with its exact byte length as Content-Length, and the exchange is then
     * closed.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
