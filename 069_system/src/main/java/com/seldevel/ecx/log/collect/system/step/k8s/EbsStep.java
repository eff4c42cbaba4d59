/*
 * Registers a Spring step that, only in Docker deployments, fetches a JSON document over HTTP and
 * stores it in a configured file. When a collector is created, the host is looked up in the
 * context's environment variables under a configured key. If that key is absent, the default
 * hostname is used instead. The host is substituted into a URL pattern to form a GET endpoint, and
 * the shared RestTemplate, that endpoint and the destination File are handed to a
 * JsonHttpCollector.
 */
package com.seldevel.ecx.log.collect.system.step.k8s;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.json.JsonHttpCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;

import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class EbsStep implements Step<SystemContext> {

	/**
	 * Holds the name of the variable that supplies the host. It is looked up in each context's
	 * environment variables, not read when the bean is built.
	 */
	private final String awsEbsHostnameEnvVarKey;
	private final String defaultHostname;
	private final String destination;
	private final String urlPattern;
	private final RestTemplate template;

	@Autowired
	public EbsStep(
		RestTemplate template,
		@Value("${step.ebs.env.ebsHostname}") String awsEbsHostnameEnvVarKey,
		@Value("${step.ebs.defaults.hostname}") String defaultHostname,
		@Value("${step.ebs.destination}") String destination,
		@Value("${step.ebs.patterns.url}") String urlPattern) {

		this.template = Objects.requireNonNull(template);
		this.awsEbsHostnameEnvVarKey = Objects.requireNonNull(awsEbsHostnameEnvVarKey);
		this.defaultHostname = Objects.requireNonNull(defaultHostname);
		this.destination = Objects.requireNonNull(destination);
		this.urlPattern = Objects.requireNonNull(urlPattern);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("EBS");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return new JsonHttpCollector(getMetadata(), template, getEndpoint(context), getDestinationFile(context));
	}

	private Endpoint getEndpoint(SystemContext context) {
		var ec2Host = context.environmentVariables()
			.findByKey(this.awsEbsHostnameEnvVarKey)
			.orElse(this.defaultHostname);

		// MessageFormat replaces {0} in the pattern with the host, so the pattern "{0}/status"
		// with host "node1" gives "node1/status". Apostrophes in the pattern act as quotes and
		// would stop that substitution.
		var url = MessageFormat.format(this.urlPattern, ec2Host);
		return Endpoint.get(url);
	}

	@SuppressWarnings("unused")
	private File getDestinationFile(SystemContext context) {
		return new File(this.destination);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		// Only Docker deployments run this step, and every other deployment type skips it.
		return environment.getDeploymentType().is(Environment.DeploymentType.DOCKER);
	}
}
