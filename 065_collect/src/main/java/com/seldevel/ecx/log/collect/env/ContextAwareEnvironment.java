/*
 * Immutable holder of the detected deployment type.
 */
package com.seldevel.ecx.log.collect.env;

public class ContextAwareEnvironment implements Environment {

	private final DeploymentType deploymentType;

	public ContextAwareEnvironment(DeploymentType deploymentType) {
		// A null type becomes UNKNOWN, so getDeploymentType never returns null.
		this.deploymentType = (deploymentType == null) ? DeploymentType.UNKNOWN : deploymentType;
	}

	@Override
	public DeploymentType getDeploymentType() {
		return deploymentType;
	}

	@Override
	public String toString() {
		// Renders JSON-like text, e.g. {"deploymentType": "DOCKER"}.
		return "{\"deploymentType\": \"" + deploymentType + "\"}";
	}

}
