/*
 * Builds a collector that runs the kubelog command under sudo for a job's time window and copies
 * its output file to the configured destination. getCommand creates a temporary file in the
 * context's file system and passes its absolute path plus the start and end timestamps as
 * arguments. It also registers that file as generated output. CommandCollector runs the command
 * with the configured timeout. The step runs for any deployment type except DOCKER.
 */
package com.seldevel.ecx.log.collect.job.step.k8s;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.FailedToCreateCommandException;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KubelogStep implements Step<JobContext> {

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance goes through the
     * synchronized toTimestamp.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(); // Default timezone and format.

    private final String destination;
    private final long timeoutInMs;

    @Autowired
    public KubelogStep(
            @Value("${step.kubelog.destination}") final String destination,
            @Value("${step.kubelog.timeoutInMs}") final long timeoutInMs
    ) {
        this.destination = Objects.requireNonNull(destination);
        this.timeoutInMs = timeoutInMs;
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Kubernetes");
    }

    @Override
    public Collector<JobContext> createCollector(final JobContext context) {
        return new CommandCollector(getMetadata(), getCommand(context), timeoutInMs);
    }

    private CollectibleCommand getCommand(final JobContext context) {
        try {
            final File outputFile = context.fileSystem().createTemporaryFile();
            return CommandBuilder.of(
                    "sudo",
                    "kubelog",
                    outputFile.getAbsolutePath(),
                    "\"" + KubelogStep.toTimestamp(context.getStartTime()) + "\"",
                    "\"" + KubelogStep.toTimestamp(context.getEndTime() ) + "\"")
                    .withGeneratedFile(outputFile, new File(destination))
                    .build(context);
        } catch(IOException e) {
            // If the temporary file cannot be created, no command is built, and the IOException is
            // wrapped in FailedToCreateCommandException.
            throw new FailedToCreateCommandException("Could not generate temporary file to write kubelog to.", e);
        }
    }

    private static synchronized String toTimestamp(final Long originalEpoch) {
        // A null time falls back to epoch 0, so a missing start or end renders as the 1970 epoch
        // instant in the JVM's default time zone.
        final long epoch = (originalEpoch == null) ? 0 : originalEpoch;
        return DATE_FORMAT.format(new Date(epoch));
    }

    @Override
    public boolean shouldRun(final JobContext context, final Environment environment) {
        return environment.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
    }

}
