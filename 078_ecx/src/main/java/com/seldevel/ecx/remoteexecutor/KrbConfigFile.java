package com.seldevel.ecx.remoteexecutor;

/**
 * RemoteExecutorFactory extends this, so any executor factory can also edit the Kerberos
 * configuration.
 */
public interface KrbConfigFile {
	/**
	 * Changes the kerberos configuration file to include the required user
	 * and domain for the current deployment
	 * 
	 * @param userDomain
	 *            This is the userDomain related to the current process to be
	 *            configured in the krb5.conf file
	 */
	public abstract void addUserDomainToKerberosRealm(String userDomain);
}
