package com.seldevel.ecx.remoteexecutor;

import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;

/**
 * Extends KrbConfigFile so the same object that hands out executors also sets up the Kerberos
 * realm.
 */
public interface RemoteExecutorFactory extends KrbConfigFile {

	/**
	 * Retrieves the RemoteExecutor instance that corresponds with the given
	 * RemoteExecutorType enum type.
	 *
	 * @param clientType type of guest machine to retrieve the remote executor. See
	 *                   RemoteExecutorType Enumeration for information on identifying the
	 *                   guest machine
	 * @return returns the implementation of the RemoteExecutor interface
	 */
	public RemoteExecutor getRemoteExecutor(RemoteExecutorType clientType);

}
