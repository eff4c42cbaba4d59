/*
 * Declares three string getters carrying deployer settings; implementations decide each value.
 */
package com.seldevel.ecx.deployerconfiguration;

public interface DeployerParameters {
	public abstract String getEcxRemoteDeployer();
	public abstract String getEcxRemoteGuestPrefix();
	public abstract String getEcxHostGuestToolsFolder();
}
