package com.seldevel.ecx.log.collect.step.common.system;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.TemporaryFileCollector;
import com.ibm.storage.protectplus.service.diag.DiagnosticService;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Thread dump step represents a step collecting thread dump from a SPP service.
 * The collector dumps the JVM threads of the provided <code>DiagnosticService</code> instance
 * into a temporary file. This step returns a single file with the result of the operation.
 * @param <C> context type as a generic type
 */
public abstract class ThreadDumpStep<C extends Context> implements Step<C>
{
    /**
     * Prefix to create a temporary file
     */
    private static final String TEMP_FILE_PREFIX = "spp-log-collect-";

    /**
     * Extension to create a temporary file
     */
    private static final String TEMP_FILE_EXTENSION = ".txt";

    /**
     * Service queried for the thread dump; never null after construction.
     */
    private final DiagnosticService service;
    private final Path destination;

    /**
     * Initialize a new step using the destination to store the output
     * @param service       SPP service that gets the thread dump
     * @param destination   path of the file storing the output
     */
    protected ThreadDumpStep(final DiagnosticService service, final String destination)
    {
        // A null service is rejected here, so the generator never has to handle a missing service.
        this.service = Objects.requireNonNull(service);
        this.destination = InputUtils.requireValidPath(destination);
    }

    @Override
    public StepMetadata getMetadata()
    {
        return new StepMetadata("Thread dump");
    }

    public Collector<C> createCollector(final C context)
    {
        // The dump is taken only when the collector runs the generator, not when the collector is
        // created. Each run yields its own temporary file.
        return new TemporaryFileCollector<>(this.getMetadata(), this.destination, this.generator());
    }

    /**
     * Get the generator to create a temporary file with the thread dump.
     * The generator throws {@link StepFailedException} if there is an error getting the thread dump.
     * @return a generator of temporary files
     */
    private TemporaryFileCollector.TemporaryFileGenerator generator()
    {
        // Each run creates a new file in the default temporary directory, for example
        // spp-log-collect-8412736.txt. The path returned by dumpTo is what gets handed on. An
        // empty result becomes a StepFailedException, so the collector never receives a missing
        // file.
        return () -> {
            final Path file = Files.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_EXTENSION);
            return this.service.jvm().thread().dumpTo(file)
                    .orElseThrow(() -> {
                        file.toFile().delete();
                        return new StepFailedException("Failed to generate thread dump.");
                    })
                    .toFile();
        };
    }

    /**
     * Always true, so it also runs in Docker deployments.
     */
    public boolean shouldRun(final C context, final Environment env)
    {
        return true;
    }
}
