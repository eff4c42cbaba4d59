// Stand-in for the Eclipse Virgo kernel type
// org.eclipse.virgo.kernel.install.artifact.InstallArtifactLifecycleListenerSupport: no Maven Central package serves
// it. Base of listeners told of an artifact's lifecycle events; each event does nothing unless overridden.
package org.eclipse.virgo.kernel.install.artifact;

import org.eclipse.virgo.nano.deployer.api.core.DeploymentException;

public abstract class InstallArtifactLifecycleListenerSupport {

	public void onStarting(InstallArtifact installArtifact) throws DeploymentException {
	}

	public void onStarted(InstallArtifact installArtifact) throws DeploymentException {
	}

	public void onStopping(InstallArtifact installArtifact) {
	}

	public void onStopped(InstallArtifact installArtifact) {
	}
}
