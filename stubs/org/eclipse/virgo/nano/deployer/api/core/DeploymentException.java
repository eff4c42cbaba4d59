// Stand-in for the Eclipse Virgo type org.eclipse.virgo.nano.deployer.api.core.DeploymentException: no Maven Central
// package serves it. A failed deployment step.
package org.eclipse.virgo.nano.deployer.api.core;

public class DeploymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
