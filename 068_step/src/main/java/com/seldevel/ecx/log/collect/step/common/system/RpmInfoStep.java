package com.seldevel.ecx.log.collect.step.common.system;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;

import java.io.File;

/**
 * RPM info step represents a step collecting the RPM information from the System.
 * This step is intended for listing all RPM packages installed using <code>rpm -qa</code> command.
 * @param <C> context type as a generic type
 */
public abstract class RpmInfoStep<C extends Context> implements Step<C>
{
    /**
     * Kept as the raw string, unlike the Path-based steps. It becomes a File only when the command
     * is built.
     */
    private final String destination;

    /**
     * Initialize a new step using the destination to store the output
     * @param destination   path of the file storing the output
     */
    protected RpmInfoStep(final String destination)
    {
        this.destination = destination;
    }

    @Override
    public StepMetadata getMetadata()
    {
        return new StepMetadata("RPM Info");
    }

    public Collector<C> createCollector(final C context)
    {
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
        // Run through bash -c, so "/bin/rpm -qa" is parsed by the shell as one command line. -qa
        // lists every installed package, one per line.
        return CommandBuilder.of("/bin/bash", "-c", "/bin/rpm -qa")
                .withStdoutDestination(new File(destination))
                .build(context);
    }

    public boolean shouldRun(final C context, final Environment env)
    {
        // Always true, so it also runs in Docker deployments.
        return true;
    }
}
