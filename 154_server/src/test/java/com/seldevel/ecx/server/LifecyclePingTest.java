package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * Starts the server (in its own JVM, so that it gets the SPP_* build settings as environment
 * variables) on a free port and asks GET /api/lifecycle/ping for the version and build.
 */
class LifecyclePingTest {

    @Test
    void pingAnswersVersionAndBuildFromSettings() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path log = Files.createTempFile("server", ".log");
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), ServerApplication.class.getName(), "--server.port=" + port);
        builder.environment().put("SPP_VERSION", "10.1.5.2077");
        builder.environment().put("SPP_PRODUCT_NAME", "test product");
        builder.environment().put("SPP_BUILD_EPOCH", "1700000000");
        builder.redirectErrorStream(true).redirectOutput(log.toFile());
        Process server = builder.start();
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest ping = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/lifecycle/ping")).build();
            HttpResponse<String> response = null;
            for (long end = System.currentTimeMillis() + 120_000; response == null && server.isAlive() && System.currentTimeMillis() < end; ) {
                try {
                    response = client.send(ping, HttpResponse.BodyHandlers.ofString());
                } catch (java.io.IOException notYetListening) {
                    Thread.sleep(500);
                }
            }
            assertTrue(response != null, "server did not answer; its output: " + log);
            assertEquals(200, response.statusCode(), response.body());
            JsonNode pong = new ObjectMapper().readTree(response.body());
            assertEquals("10.1.5", pong.path("version").asText());
            assertEquals("2077", pong.path("build").asText());
            assertEquals("test product", pong.path("product").asText());
            assertEquals(1700000000L, pong.path("epoch").asLong());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
