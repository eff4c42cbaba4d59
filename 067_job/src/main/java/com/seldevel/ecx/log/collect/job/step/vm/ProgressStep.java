/*
 * Fetches a job session's VM progress as JSON over HTTP and stores it in a file, with both
 * locations built from configured MessageFormat templates. createCollector puts the session id
 * into the URL template to make a GET endpoint and into the destination template to name the
 * output file. It then hands both, with the injected RestTemplate, to a JsonHttpCollector. The
 * step runs for every job.
 */
package com.seldevel.ecx.log.collect.job.step.vm;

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
public class ProgressStep implements Step<JobContext> {

	private final String urlTemplate;
	private final String destinationTemplate;
	private final RestTemplate template;

	@Autowired
	public ProgressStep(RestTemplate template,
			@Value("${step.vm.progress.url.template}") String urlTemplate,
			@Value("${step.vm.progress.destination.template}") String destinationTemplate) {
		this.template = Objects.requireNonNull(template);
		this.urlTemplate = Objects.requireNonNull(urlTemplate);
		this.destinationTemplate = Objects.requireNonNull(destinationTemplate);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("VM Progress");
	}

	@Override
	public Collector<JobContext> createCollector(JobContext jobContext) {
		return (Collector) new JsonHttpCollector(getMetadata(), template, getEndpoint(jobContext),
				getDestinationFile(jobContext));
	}

	@Override
	public boolean shouldRun(JobContext jobContext, Environment environment) {
		return true;
	}

	private Endpoint getEndpoint(JobContext jobContext) {
		// The session id fills placeholder {0}, so a template ending in progress/{0} with id 123
		// gives progress/123. MessageFormat treats single quotes as escapes, so a literal quote in
		// the template has to be doubled.
		String url = MessageFormat.format(urlTemplate, jobContext.getJobSessionId());
		return Endpoint.get(url);
	}

	private File getDestinationFile(JobContext jobContext) {
		// This uses the same substitution as the URL, so a destination template without {0} names
		// the same file for every session.
		String destination = MessageFormat.format(destinationTemplate, jobContext.getJobSessionId());
		return new File(destination);
	}
}
