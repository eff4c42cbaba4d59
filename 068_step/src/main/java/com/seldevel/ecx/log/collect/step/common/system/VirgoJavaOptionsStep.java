package com.seldevel.ecx.log.collect.step.common.system;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;

/**
 * Virgo Java Options Step represents a step collecting the Java options added in the Virgo startup file.
 * The collector will select the lines containing <code>"JAVA_OPTS"</code> in the Virgo startup file.
 *
 * @param <C> context type as a generic type
 */
public abstract class VirgoJavaOptionsStep<C extends Context> implements Step<C>
{
    /**
     * Virgo startup file location where it contains the Java options
     */
    private static final String VIRGO_STARTUP_FILE = "/opt/ECX/virgo/bin/startup.sh";

    /**
     * Marker searched for in each line of the startup file.
     */
    private static final String JAVA_OPTS = "JAVA_OPTS";


    /**
     * Kept as the raw string and turned into a Path only when the collected log is built.
     */
    private final String destination;

    /**
     * Initialize a new step using the destination to store the output
     * @param destination   path of the file storing the output
     */
    protected VirgoJavaOptionsStep(final String destination)
    {
        this.destination = destination;
    }

    @Override
    public StepMetadata getMetadata()
    {
        return new StepMetadata("Virgo Java Options");
    }

    public Collector<C> createCollector(final C c) {

        // The returned collector uses its own context argument; c is not used. The startup file is
        // re-read every time the collector runs.
        return context -> {
            try {
                final StringBuilder output = new StringBuilder();
                // Closed through the BufferedReader that wraps it in the try-with-resources below.
                final InputStream is = new FileInputStream(VIRGO_STARTUP_FILE);
                try (final BufferedReader br = reader(is)) {
                    br.lines()
                            .forEach(line -> {
                                // This is a plain, case-sensitive substring test. Commented-out
                                // lines and any line merely mentioning JAVA_OPTS are kept, in file
                                // order, each followed by a newline.
                                if (line.contains(JAVA_OPTS))
                                    output.append(line).append("\n");
                            });
                }

                // If no line matches, the output is empty and is still collected rather than
                // treated as a failure.
                InputStream input = new ByteArrayInputStream(output.toString().getBytes());
                return CollectedLogs.Builder.from(this).addCollectedLog(input, Paths.get(destination)).build();
            } catch (final IOException io) {
                // Any IOException while opening or reading the file fails the step, with the file
                // path in the message.
                throw new StepFailedException("Failed to find the Virgo Java options from Virgo startup file ("+ VIRGO_STARTUP_FILE +")", io);
            }
        };
    }

    public boolean shouldRun(final C context, final Environment env)
    {
        // Always true, so it also runs in Docker deployments.
        return true;
    }

    private static BufferedReader reader(final InputStream is)
    {
        // Decodes with the platform default charset, the same charset used when the output is
        // re-encoded to bytes.
        return new BufferedReader(new InputStreamReader(is));
    }
}
