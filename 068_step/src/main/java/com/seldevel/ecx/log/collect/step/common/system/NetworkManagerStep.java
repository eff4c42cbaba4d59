package com.seldevel.ecx.log.collect.step.common.system;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

/**
 * Step collecting the Network configuration using 'nmcli' command in the System
 * @param <C> context type as a generic type
 */
public abstract class NetworkManagerStep<C extends Context> implements Step<C> {
    /**
     * Target file for nmcli's stdout, fixed at construction.
     */
    private final Path destination;

    /**
     * Initialize a new step using the destination to store the output
     * @param destination   path of the file storing the output
     */
    protected NetworkManagerStep(final String destination) {
        this.destination = InputUtils.requireValidPath(destination);
    }

    @Override
    public StepMetadata getMetadata()
    {
        return new StepMetadata("Network Manager");
    }

    public Collector<C> createCollector(final C context) {
        // A fresh command is built from the context on each call, always writing to the same
        // destination.
        return new CommandCollector<>(this.getMetadata(), this.getCommand(context));
    }

    /**
     * Get the command to be used by this step
     * @param context   context to create the command
     * @return a collectible command
     */
    private CollectibleCommand getCommand(final C context)
    {
        // With no arguments nmcli prints its overview of devices and their connection state.
        return CommandBuilder.of("nmcli")
                .withStdoutDestination(destination.toFile())
                .build(context);
    }

    public boolean shouldRun(final C context, final Environment env)
    {
        // Skipped only for Docker deployments; every other deployment type runs it.
        return env.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
    }
}
