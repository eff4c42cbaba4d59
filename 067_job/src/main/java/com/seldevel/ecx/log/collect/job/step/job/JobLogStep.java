/*
 * Builds a collector that downloads the log of one job session over HTTP and stores the raw
 * response in a per-job file. getEndpoint adds a JSON filter on the session id to the configured
 * base URL through uri. getDestinationFile fills a MessageFormat template with the context's
 * output prefix, the job name cleaned by JobNameFormatter, and the session id. shouldRun returns
 * true for every environment.
 */
package com.seldevel.ecx.log.collect.job.step.job;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.http.CouldNotCreateEndpointException;
import com.seldevel.ecx.log.collect.step.collector.http.any.AnyDataHttpCollector;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class JobLogStep implements Step<JobContext> {

    private final String url;
    private final String destinationTemplate;
    private final JobNameFormatter nameFormatter;
    private final RestTemplate template;

    @Autowired
    protected JobLogStep(
            final RestTemplate template,
            final JobNameFormatter nameFormatter,
            @Value("${step.job.url}") final String url,
            @Value("${step.job.destination.template}") final String destinationTemplate
    ) {
        this.template = template;
        this.url = Objects.requireNonNull(url);
        this.destinationTemplate = Objects.requireNonNull(destinationTemplate);
        this.nameFormatter = Objects.requireNonNull(nameFormatter);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Job Log");
    }

    @Override
    public Collector<JobContext> createCollector(final JobContext context) {
        return new AnyDataHttpCollector(
                getMetadata(),
                template,
                getEndpoint(context),
                getDestinationFile(context)
        );
    }

    @Override
    public boolean shouldRun(final JobContext context, final Environment environment) {
        return true;
    }

    private Endpoint getEndpoint(final JobContext context) {
        final String jobSessionId = context.getJobSessionId();
        // The filter is a one-element JSON array held in a single query parameter, and the session
        // id is concatenated into it verbatim.
        final String query = "filter=[{\"property\":\"jobsessionId\",\"value\":\"" + jobSessionId + "\"}]";
        final URI filteredUrl = JobLogStep.uri(url, query);
        return Endpoint.get(filteredUrl);
    }

    private static URI uri(final String url, String queryStr) {
        try {
            final URI uri = new URI(url);
            if(queryStr != null && uri.getQuery() != null) {
                queryStr = uri.getQuery() + "&" + queryStr;
            }
            return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), queryStr, uri.getFragment());
        } catch(URISyntaxException e) {
            throw new CouldNotCreateEndpointException("Failed to create job log URL.", e);
        }
    }

    private File getDestinationFile(final JobContext context) {
        // Placeholders are {0} prefix, {1} cleaned job name and {2} session id. For example,
        // "{0}/job/{1}_{2}.log" with "out", "Nightly run" and "42" gives
        // "out/job/Nightly_run_42.log".
        final String destination = MessageFormat.format(
                destinationTemplate,
                context.getLogOutputPrefix(),
                nameFormatter.format(context.getJobName()),
                context.getJobSessionId());
        return new File(destination);
    }
}
