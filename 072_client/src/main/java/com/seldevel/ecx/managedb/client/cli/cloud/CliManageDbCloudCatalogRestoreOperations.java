/*
 * Lists cloud restore points by running the ManageDB cloud wrapper script as an external command
 * and reading back the JSON file it writes. list() creates a temporary .json file, builds the
 * arguments from the endpoint and its access key, and passes both to execute(). execute() adds an
 * optional certificate file, runs the command under the configured timeout, then parses the
 * output. Configuration is fixed at construction and no per-call state is stored in fields, so
 * calls share only the executor and the certificate manager.
 */
package com.seldevel.ecx.managedb.client.cli.cloud;

import com.seldevel.ecx.managedb.client.cli.cloud.cert.CertificateManager;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudCatalogRestoreOperations;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint;
import com.seldevel.ecx.managedb.client.cloud.domain.AccessKey;
import com.seldevel.ecx.managedb.client.cloud.domain.CloudEndpoint;
import com.seldevel.ecx.managedb.client.error.ManageDbTimeoutException;
import com.syncsort.dp.xsb.commons.command.Command;
import com.syncsort.dp.xsb.commons.command.CommandConfiguration;
import com.syncsort.dp.xsb.commons.command.CommandExecutor;
import com.syncsort.dp.xsb.commons.command.CommandTimeoutException;
import com.syncsort.dp.xsb.commons.file.TemporaryFile;
import com.syncsort.dp.xsb.commons.file.TemporaryFiles;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * CLI (Command Line Interface) implementation of {@link ManageDbCloudCatalogRestoreOperations}. Leveraging
 * the ManageDB CLI client, each method is expected to execute a CLI command, parse the result, and return
 * a domain object based on the results.
 * Implementations are expected to be thread-safe.
 *
 */
@Component
public class CliManageDbCloudCatalogRestoreOperations implements ManageDbCloudCatalogRestoreOperations {

    private static final Logger logger = LoggerFactory.getLogger(CliManageDbCloudCatalogRestoreOperations.class);

    private static final String JSON_EXTENSION = ".json";
    private static final String LIST_MODE = "list";

    private final CommandExecutor executor;
    private final CertificateManager certificateManager;
    private final String manageDbClousWrapperScriptLocation;
    private final Duration timeout;

    @Autowired
    public CliManageDbCloudCatalogRestoreOperations(CommandExecutor executor, CertificateManager certificateManager,
                                                    @Value("${managedb.cloud.script.location}") String manageDbCloudWrapperScriptLocation,
                                                    @Value("${managedb.cloud.script.timeout.seconds}") int timeoutInSeconds) {
        // Both checks run before any field is set, so a blank script location or a timeout of zero
        // or less stops bean creation; a valid timeout of 30 becomes a 30-second Duration.
        InputUtils.requireNonBlank(manageDbCloudWrapperScriptLocation, "ManageDB cloud wrapper script location must be populated (non-blank).");
        InputUtils.requirePositive(timeoutInSeconds, "Timeout must be a positive, non-zero integer.");
        this.executor = Objects.requireNonNull(executor);
        this.certificateManager = Objects.requireNonNull(certificateManager);
        this.manageDbClousWrapperScriptLocation = Objects.requireNonNull(manageDbCloudWrapperScriptLocation);
        this.timeout = Duration.ofSeconds(timeoutInSeconds);
        logger.info("Using script location [" + manageDbCloudWrapperScriptLocation + "] and timeout [" + timeout + "]");
    }

    @Override
    public List<ManageDbCloudRestorePoint> list(CloudEndpoint endpoint) {
        Objects.requireNonNull(endpoint, "Supplied cloud endpoint cannot be null.");
        // The try-with-resources closes the temporary output file when list() returns or throws,
        // after execute() has already parsed it.
        try (TemporaryFile tempFile = TemporaryFiles.createWithExtension(JSON_EXTENSION)) {
            AccessKey accessKey = endpoint.getAccessKey();
            // execute() may still add the certificate argument to this same Command object before
            // it runs.
            Command command = baseListCommand();
            command.addArgument(ManageDbCliArgument.MODE, LIST_MODE)
                    .addArgument(ManageDbCliArgument.CLOUD_ENDPOINT, endpoint.getHref())
                    .addArgument(ManageDbCliArgument.CLOUD_API_KEY, accessKey.getKey())
                    .addArgument(ManageDbCliArgument.CLOUD_API_SECRET, accessKey.getSecret())
                    .addArgument(ManageDbCliArgument.CLOUD_BUCKET, endpoint.getBackupBucket())
                    .addArgument(ManageDbCliArgument.CLOUD_PROVIDER, endpoint.getProviderType())
                    .addArgument(ManageDbCliArgument.CLOUD_OUTPUT_FILE, tempFile.getAbsolutePath());
            return execute(command, tempFile, endpoint);
        } catch (CommandTimeoutException e) {
            // Timeouts are mapped to the client's own timeout exception and are not logged here;
            // every other failure, including I/O and JSON parsing errors, is logged and rethrown
            // as IllegalStateException.
            throw new ManageDbTimeoutException("Timeout occurred while executing command.", e);
        } catch (Exception e) {
            logger.error("Failed to execute command.", e);
            throw new IllegalStateException("Failed to execute command.", e);
        }
    }

    private Command baseListCommand() {
        // Inside a Docker deployment the script runs directly; elsewhere the command starts with
        // sudo and the script path is added as its first argument.
        if (HostUtils.isDockerDeployment()) {
            return Command.of(manageDbClousWrapperScriptLocation);
        } else {
            return Command.sudo().addArgument(manageDbClousWrapperScriptLocation);
        }
    }

    private List<ManageDbCloudRestorePoint> execute(Command command, TemporaryFile outputFile, CloudEndpoint endpoint) throws IOException {
        // An endpoint without a certificate id yields an empty Optional and no cert argument; if
        // createCertificateFile returns null after a failure, map also yields empty, so the
        // command runs without the argument.
        Optional<File> certFile = endpoint.getCertificateId()
                .map(certificateManager::createCertificateFile);
        certFile.ifPresent(file -> command.addArgument(ManageDbCliArgument.CLOUD_CERT_FILE, file.getAbsolutePath()));
        CliManageDbCloudClientOutputReader reader = new CliManageDbCloudClientOutputReader();
        CommandConfiguration config = new CommandConfiguration(timeout, false);
        try {
            executor.execute(command, config);
            return reader.readListOutput(outputFile.asFile());
        } finally {
            // Deleting in finally removes the certificate file whether the command succeeds, times
            // out or its output fails to parse.
            certFile.ifPresent(File::delete);
        }
    }
}
