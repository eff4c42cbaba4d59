/*
 * Checks that the managedb client's cloud catalog restore listing runs an external shell script
 * with the cloud endpoint's settings as arguments, and reads back the JSON array that script
 * writes. A Spring context is built from the CLI client classes. A property source points that
 * context at a script written into a temporary directory, and a certificate manager is swapped in
 * that records the ids it is asked for. One successful call checks the argument line, the parsed
 * restore point and the removal of the temporary files. Two further calls use bucket names that
 * make the script fail or outlast the one-second timeout.
 */
package com.seldevel.ecx.managedb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.seldevel.ecx.catalog.restore.cloud.provider.managedb.CloudProviderEndpointAdapter;
import com.seldevel.ecx.managedb.client.ManageDbClient;
import com.seldevel.ecx.managedb.client.cli.CliManageDbClient;
import com.seldevel.ecx.managedb.client.cli.cloud.CliManageDbCloudCatalogOperations;
import com.seldevel.ecx.managedb.client.cli.cloud.CliManageDbCloudCatalogRestoreOperations;
import com.seldevel.ecx.managedb.client.cli.cloud.CliManageDbCloudOperations;
import com.seldevel.ecx.managedb.client.cli.cloud.cert.CertificateManager;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint;
import com.seldevel.ecx.managedb.client.error.ManageDbTimeoutException;
import com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;
import com.seldevel.ecx.serviceprovider.cloud.domain.Properties;
import com.syncsort.dp.xsb.commons.command.CommandExecutor;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

/**
 * Lists cloud restore points through 072's client, wired from its @Components as the start does, for a cloud
 * provider seen through 048's endpoint adapter. The managedb wrapper script is outside code: a stand-in script
 * records its arguments and writes the JSON list the client reads (or fails, or hangs past the timeout).
 */
class ManageDbCloudClientTest {

    /**
     * JUnit creates this directory for the test and removes it afterwards; the script, its
     * argument record and the certificate file all live here.
     */
    @TempDir
    Path dir;

    @Test
    void listRunsTheWrapperScriptAndReadsItsOutputFile() throws Exception {
        // The script writes its whole argument line to this file, so the test can compare exactly
        // what the client passed.
        Path args = dir.resolve("args");
        Path script = dir.resolve("managedb_wrapper.sh");
        // The script first records "$*". The bucket name then picks a branch through the case on
        // the joined arguments: "broken" exits 3 with a message on stderr, and "slow" sleeps 5 s.
        // Otherwise it shifts until $1 is --cloud-output-file and writes a one-element array to
        // the path that follows ($2). The extra "other" key still parses, since the list yields
        // one point.
        Files.writeString(script, "#!/bin/sh\necho \"$*\" > " + args + "\n"
                + "case \"$*\" in *broken*) echo failed >&2; exit 3;; *slow*) exec sleep 5;; esac\n"
                + "while [ \"$1\" != --cloud-output-file ]; do shift; done\n"
                + "echo '[{\"timestamp\":\"1700000000\",\"uid\":\"uid-1\",\"sla\":\"gold\",\"backup_jobid\":\"1001\","
                + "\"job_session\":\"2002\",\"other\":1}]' > \"$2\"\n");
        // Without the execute bit the script could not be run as a program.
        script.toFile().setExecutable(true);
        File cert = dir.resolve("cloud-provider.crt").toFile();
        List<Long> certIds = new ArrayList<>();
        // The override writes a PEM header line to one fixed file, returns it as the certificate
        // path and records the id the client asked for.
        CertificateManager certificateManager = new CertificateManager(new CertificateService()) {
            @Override
            public File createCertificateFile(long certificateId) {
                certIds.add(certificateId);
                try {
                    Files.writeString(cert.toPath(), "-----BEGIN CERTIFICATE-----\n");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return cert;
            }
        };
        // This is set before the context is built and cleared in the finally block, so later tests
        // in the same JVM do not see it.
        System.setProperty("xsb.deployment.type", "docker"); // the script runs without sudo
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst gives these two values precedence over any other property source; the
            // timeout is "1" second, against the 5 s sleep of the slow branch.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                    "managedb.cloud.script.location", script.toString(), "managedb.cloud.script.timeout.seconds", "1")));
            // Registering a supplier makes the context use the overridden instance instead of
            // constructing its own CertificateManager.
            context.registerBean(CertificateManager.class, () -> certificateManager);
            context.register(CommandExecutor.class, CliManageDbCloudCatalogRestoreOperations.class,
                    CliManageDbCloudCatalogOperations.class, CliManageDbCloudOperations.class, CliManageDbClient.class);
            // The registered classes are only wired into beans by refresh, so getBean must come
            // after it.
            context.refresh();
            ManageDbClient client = context.getBean(ManageDbClient.class);

            List<ManageDbCloudRestorePoint> points = client.cloud().catalog().restore().list(endpoint("catalog-bucket"));
            String line = Files.readString(args);
            // The client generates the output path, so it is cut out of the recorded line. The 20
            // is the length of "--cloud-output-file " with its trailing space, and the path ends
            // where " --cloud-cert-file" begins.
            String output = line.substring(line.indexOf("--cloud-output-file ") + 20, line.indexOf(" --cloud-cert-file"));
            assertEquals("--mode list --cloud-endpoint https://localhost:9000 --cloud-api-key key-id --cloud-api-secret key-secret"
                    + " --cloud-bucket catalog-bucket --cloud-provider sp --cloud-output-file " + output
                    + " --cloud-cert-file " + cert.getAbsolutePath() + "\n", line);
            // The 7 is the last segment of the certificate href that endpoint() puts in the
            // provider's properties.
            assertEquals(List.of(7L), certIds);
            assertFalse(cert.exists(), "certificate file removed after the run");
            assertFalse(new File(output).exists(), "output file removed after the run");
            assertEquals(1, points.size());
            ManageDbCloudRestorePoint point = points.get(0);
            assertEquals(List.of("1700000000", "uid-1", "gold", "1001", "2002"), List.of(point.getTimestamp(), point.getUid(),
                    point.getSla(), point.getBackupJobId(), point.getJobSessionId()));

            // Here the script exits 3 because the bucket name "broken" appears in its arguments.
            assertThrows(IllegalStateException.class, () -> client.cloud().catalog().restore().list(endpoint("broken")),
                    "failed script: an error, not an empty list");
            assertThrows(ManageDbTimeoutException.class, () -> client.cloud().catalog().restore().list(endpoint("slow")));
        } finally {
            System.clearProperty("xsb.deployment.type");
        }
    }

    /**
     * The provider name, the endpoint URL, the key pair and the bucket set here come back as the
     * --cloud-provider, --cloud-endpoint, --cloud-api-key/--cloud-api-secret and --cloud-bucket
     * arguments asserted above.
     */
    private static CloudProviderEndpointAdapter endpoint(String bucket) {
        CloudProviderDTO dto = new CloudProviderDTO();
        dto.setProvider("sp");
        dto.setProperties(Map.of("certificate", Map.of("href", "https://localhost/api/security/certificate/7")));
        Properties properties = new Properties();
        properties.setBackupBucket(bucket);
        return new CloudProviderEndpointAdapter(
                new CloudProvider(dto, "https://localhost:9000", properties, new AccessKey("key-id", "key-secret")));
    }
}
