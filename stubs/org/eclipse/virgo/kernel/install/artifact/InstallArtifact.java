// Stand-in for the Eclipse Virgo kernel type org.eclipse.virgo.kernel.install.artifact.InstallArtifact: no Maven
// Central package serves it. An artifact (bundle, plan …) installed in the server; only its name is used.
package org.eclipse.virgo.kernel.install.artifact;

public interface InstallArtifact {

	String getName();
}
