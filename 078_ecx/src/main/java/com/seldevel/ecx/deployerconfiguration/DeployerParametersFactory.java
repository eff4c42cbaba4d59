/*
 * Chooses the DeployerParameters for a given RemoteExecutorType; the mapping lives entirely in
 * implementations.
 */
package com.seldevel.ecx.deployerconfiguration;

import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;

public interface DeployerParametersFactory {

	public abstract DeployerParameters getDeployerConfiguration(RemoteExecutorType clientType);

}
