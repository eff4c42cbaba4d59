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
 * App info step represents a step collecting the output of a script.
 * This step is intended for producing output of <code>/opt/ECX/tools/scripts/appinfo</code> script.
 * @param <C> context type as a generic type
 */
public abstract class AppInfoStep<C extends Context> implements Step<C>
{
    /**
     * Target file for the script's stdout. It is fixed at construction and reused by every
     * collector this step creates.
     */
    private final Path destination;

    /**
     * Initialize a new step using the destination to store the output
     * @param destination   path of the file storing the output
     */
    protected AppInfoStep(final String destination)
    {
        // Converted to a Path once here, so every later command writes to this same file.
        this.destination = InputUtils.requireValidPath(destination);
    }

    @Override
    public StepMetadata getMetadata()
    {
        return new StepMetadata("App Info");
    }

    public Collector<C> createCollector(final C context)
    {
        // A new command is built from the given context on each call. The collector carries this
        // step's metadata name.
        return new CommandCollector<>(this.getMetadata(), this.getCommand(context));
    }

    /**
     * Get the command to be used by this step
     * @param context   context to create the command
     * @return a collectible command
     */
    private CollectibleCommand getCommand(final C context)
    {
        // Absolute script path with no arguments. Only stdout is redirected to the destination
        // file.
        return CommandBuilder.of("/opt/ECX/tools/scripts/appinfo")
                .withStdoutDestination(destination.toFile())
                .build(context);
    }

    /**
     * Always true, so unlike most system steps this one also runs in Docker deployments.
     */
    public boolean shouldRun(final C context, final Environment env)
    {
        return true;
    }
}
