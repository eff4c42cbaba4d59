/*
 * Collects virtual machine progress data over HTTP into a local file, paging through results until
 * a page comes back with no summaries. Spring builds the step from the RestTemplate bean and the
 * progress URL, destination path and page size properties. When the collector returned by
 * createCollector runs, it builds a JSON client for that run's context and wraps it in a paged
 * client. It then passes the endpoint and destination file to a Downloader. Paging stops when the
 * nested tester finds an empty summaries array or an unparseable page.
 */
package com.seldevel.ecx.log.collect.system.step.vm;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.download.Client;
import com.seldevel.ecx.log.collect.step.collector.http.download.Downloader;
import com.seldevel.ecx.log.collect.step.collector.http.download.JsonClient;
import com.seldevel.ecx.log.collect.step.collector.http.download.paging.ContinuationTester;
import com.seldevel.ecx.log.collect.step.collector.http.download.paging.JsonPagedResultFormatter;
import com.seldevel.ecx.log.collect.step.collector.http.download.paging.PagedClient;
import com.seldevel.ecx.log.collect.step.collector.http.download.paging.PaginationContext;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ProgressStep implements Step<SystemContext> {
    private static final Logger logger = LoggerFactory.getLogger(ProgressStep.class);
    private final RestTemplate template;
    private final String url;
    private final String destination;
    private final int pageSize;

    @Autowired
    public ProgressStep(final RestTemplate template, @Value("${step.vm.progress.url}") final String url, @Value("${step.vm.progress.destination}") final String destination,
            @Value("${step.vm.progress.pageSize}") final int pageSize) {
        // Null checks run at bean creation, so a missing bean or property fails here rather than
        // during collection; pageSize is a primitive and is not checked.
        this.template = Objects.requireNonNull(template);
        this.url = Objects.requireNonNull(url);
        this.destination = Objects.requireNonNull(destination);
        this.pageSize = pageSize;
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("VM Progress");
    }

    @Override
    public Collector<SystemContext> createCollector(final SystemContext ignored) {
        // The argument to createCollector is ignored: the endpoint, file and client are all built
        // from the context passed when the collector is invoked, so each run gets its own client.
        return (final SystemContext context) -> {
            final Endpoint endpoint = Endpoint.get(url);
            final File destinationFile = new File(destination);
            final Client client = createClient(context);
            final Downloader<SystemContext> downloader = new Downloader(this, client);
            return downloader.download(context, endpoint, destinationFile);
        };
    }

    private Client createClient(SystemContext context) {
        // The JSON client combines the shared RestTemplate with the current run's context, and
        // removeLinksPostProcessor is applied before build.
        final JsonClient jsonClient = JsonClient.Builder.from(template, context)
                .removeLinksPostProcessor()
                .build();
        return new PagedClient(jsonClient, paginationContext());
    }

    private PaginationContext paginationContext() {
        // Each paged client gets its own tester and formatter, with the page size taken from
        // step.vm.progress.pageSize.
        return new PaginationContext(pageSize, new ProgressContinuationTester(), new JsonPagedResultFormatter());
    }

    @Override
    public boolean shouldRun(final SystemContext context, final Environment environment) {
        // The step is always run, whatever the context or environment.
        return true;
    }

    /** Keeps paging while the returned page still contains summaries. */
    private static final class ProgressContinuationTester implements ContinuationTester {
        private static final ObjectMapper mapper = new ObjectMapper();

        /**
         * Parses each page and checks the size of its summaries array: a page with three summaries
         * returns true and paging continues, while an empty array returns false and paging stops.
         * A parse failure is logged and returns false, which ends paging without throwing.
         */
        public boolean hasData(String data) {
            JsonNode root = null;
            try {
                root = mapper.readTree(data);
                final JsonNode summaries = root.get("summaries");
                return summaries.size() > 0;
            } catch (IOException e) {
                logger.error("Could not parse content to JSON...stopping paging.", e);
                return false;
            }
        }
    }
}
