/*
 * Builds a collector that sends an HTTP GET for the concurrent sessions of one job session and
 * writes the JSON response to a file. The request URL comes from a configured MessageFormat
 * template filled with the context's session id. The output path is the configured destination,
 * used as is. shouldRun always returns true, so the step applies in every environment.
 */
package com.seldevel.ecx.log.collect.job.step.concurrent;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.json.JsonHttpCollector;

import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ConcurrentJobSessionsStep implements Step<JobContext> {

    private final String urlTemplate;
    private final String destination;
    private final RestTemplate template;

    @Autowired
    public ConcurrentJobSessionsStep(
            final RestTemplate template,
            @Value("${step.concurrent.url.template}") final String urlTemplate,
            @Value("${step.concurrent.destination}") final String destination
    ) {
        this.template = template;
        // A null template or destination fails construction with a NullPointerException, before
        // any collector is built. The RestTemplate is not checked.
        this.urlTemplate = Objects.requireNonNull(urlTemplate);
        this.destination = Objects.requireNonNull(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Concurrent Job Sessions");
    }

    @Override
    public Collector<JobContext> createCollector(final JobContext context) {
        return new JsonHttpCollector(
                getMetadata(),
                template,
                getEndpoint(context),
                getDestinationFile(context)
        );
    }

    @Override
    public boolean shouldRun(JobContext context, Environment environment) {
        return true;
    }

    private Endpoint getEndpoint(JobContext context) {
        final String url = MessageFormat.format(urlTemplate, context.getJobSessionId());
        return Endpoint.get(url);
    }

    private File getDestinationFile(final JobContext context) {
        // The context is not consulted, so every collector from this step writes to the same
        // configured path.
        return new File(destination);
    }

}
