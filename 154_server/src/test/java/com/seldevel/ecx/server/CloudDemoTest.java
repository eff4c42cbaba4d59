package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import com.seldevel.ecx.cloud.impl.CloudDemo;

import org.junit.jupiter.api.Test;

/**
 * 001's command-line walk-through (CloudDemo, in its own JVM and working folder) against the S3-compatible
 * store on loopback, named as its fourth argument: it creates its container, uploads a file and a generated
 * stream, reads both back beside them, lists and deletes them and the container.
 */
class CloudDemoTest {

    @Test
    void demoRunsItsContainerAndObjectSteps() throws Exception {
        try (S3TestServer store = new S3TestServer()) {
            Path dir = Files.createTempDirectory("clouddemo");
            byte[] file = new byte[50 * 1024];
            new Random(1).nextBytes(file);
            Files.createDirectories(dir.resolve("TestData"));
            Files.write(dir.resolve("TestData/F50K.1"), file);

            Process demo = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), CloudDemo.class.getName(),
                    "MINIO", S3TestServer.ACCESS_KEY, S3TestServer.SECRET_KEY, store.endpoint())
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            String out = new String(demo.getInputStream().readAllBytes());
            assertEquals(0, demo.waitFor(), out);

            assertFalse(out.contains("CloudDemo failed"), out);
            assertTrue(out.contains("Object list: 2 entries"), out);
            assertArrayEquals(file, Files.readAllBytes(dir.resolve("TestData/F50K.1_recovered")));
            assertEquals(1048576, Files.size(dir.resolve("TestData/StreamObject_recovered")));
            assertFalse(store.blobStore().containerExists("example-demo-cloud-container"));
        }
    }
}
