/*
 * Registers a Spring step that runs outside Docker deployments and collects the output of the
 * kubelog command. Each createCollector call makes a temporary file through the context's file
 * system. It then builds a command that writes kubelog output to that file and links the file to
 * the configured destination. The command runs through a CommandCollector bounded by the
 * configured timeout in milliseconds.
 */
package com.seldevel.ecx.log.collect.system.step.k8s;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.FailedToCreateCommandException;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KubelogStep implements Step<SystemContext> {

    private final Path destination;
    /**
     * Taken as-is from step.kubelog.timeoutInMs and handed to each CommandCollector.
     */
    private final long timeoutInMs;

    @Autowired
    public KubelogStep(
        @Value("${step.kubelog.destination}") String destination,
        @Value("${step.kubelog.timeoutInMs}") long timeoutInMs) {

        this.destination = InputUtils.requireValidPath(destination);
        this.timeoutInMs = timeoutInMs;
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Kubernetes");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        return new CommandCollector(getMetadata(), getCommand(context), timeoutInMs);
    }

    private CollectibleCommand getCommand(SystemContext context) {
        try {
            // kubelog receives this file's absolute path as its argument. The same file is
            // registered as the generated output to be tied to the destination.
            var outputFile = context.fileSystem().createTemporaryFile();

            // This checks HostUtils rather than the Environment that shouldRun receives. When
            // HostUtils reports Docker, the command runs directly; otherwise it is prefixed with
            // sudo.
            if(HostUtils.isDockerDeployment()) {
                return CommandBuilder.of("kubelog", outputFile.getAbsolutePath())
                    .withGeneratedFile(outputFile, destination.toFile()).build(context);
            } else {
                return CommandBuilder.of("sudo", "kubelog", outputFile.getAbsolutePath())
                    .withGeneratedFile(outputFile, destination.toFile()).build(context);
            }

        } catch(Exception e) {
            // Any exception from creating the temporary file or building the command is rethrown
            // as FailedToCreateCommandException, with the original cause kept.
            throw new FailedToCreateCommandException(
                "Could not generate temporary file to write kubelog to.", e);
        }
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return environment.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
    }
}
