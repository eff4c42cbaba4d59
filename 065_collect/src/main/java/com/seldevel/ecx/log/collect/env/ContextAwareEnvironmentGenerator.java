/*
 * Detects the deployment type by reading the deploymentType key of a properties file whose
 * relative path resolves against the working directory, using the context's file system operations
 * for both the existence check and the read. A missing file, a missing key, an unrecognised value
 * or any exception all lead to UNKNOWN, so generate does not fail because of the file.
 */
package com.seldevel.ecx.log.collect.env;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.env.Environment.DeploymentType;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextAwareEnvironmentGenerator<C extends Context> implements EnvironmentGenerator {

	static final String DEPLOYMENT_TYPE_STANDARD = "standard";
	static final String DEPLOYMENT_TYPE_DOCKER = "docker";
	static final String DEPLOYMENT_TYPE_FUSION = "fusion";

	static final String AUTHENTICATION_PROPERTIES_FILE = "repository/usr/com.syncsort.dp.xsb.service.authentication.properties";

	private static final Logger logger = LoggerFactory.getLogger(ContextAwareEnvironmentGenerator.class);

	private final C context;

	public ContextAwareEnvironmentGenerator(C context) {
		this.context = Objects.requireNonNull(context);
	}

	@Override
	public ContextAwareEnvironment generate() {
		DeploymentType deploymentType = findDeploymentType();
		return new ContextAwareEnvironment(deploymentType);
	}

	private DeploymentType findDeploymentType() {
		Path propertyFile = Paths.get(AUTHENTICATION_PROPERTIES_FILE);
		try {
			if (context.fileSystem().exists(propertyFile)) {
				Properties properties = new Properties();
				// try-with-resources closes the stream even when load fails; that failure then
				// reaches the catch below.
				try (InputStream in = context.fileSystem().open(propertyFile.toFile())) {
					properties.load(in);
				}
				String deploymentType = properties.getProperty("deploymentType");
				if (deploymentType != null) {
					return parse(deploymentType);
				} else {
					return DeploymentType.UNKNOWN;
				}
			} else {
				logger.info("Property file containing deployment type (" + propertyFile + ") not found");
			}
			return DeploymentType.UNKNOWN;
		} catch (Exception e) {
			logger.warn("Could not find deployment type.", e);
			return DeploymentType.UNKNOWN;
		}
	}

	/**
	 * Case-insensitive: "Docker" and "FUSION" both give DOCKER, "Standard" gives STANDARD, and
	 * anything else, including an empty value, gives UNKNOWN.
	 */
	private static DeploymentType parse(String deploymentType) {
		if (deploymentType.equalsIgnoreCase(DEPLOYMENT_TYPE_STANDARD)) {
			return DeploymentType.STANDARD;
		} else if (deploymentType.equalsIgnoreCase(DEPLOYMENT_TYPE_DOCKER) || deploymentType.equalsIgnoreCase(DEPLOYMENT_TYPE_FUSION)) {
			return DeploymentType.DOCKER;
		} else {
			return DeploymentType.UNKNOWN;
		}
	}

}
