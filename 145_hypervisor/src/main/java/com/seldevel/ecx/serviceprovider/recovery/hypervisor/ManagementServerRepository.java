package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;

/**
 * 
 * This represents a repository which has access to various management servers
 *
 */
public interface ManagementServerRepository {

	/**
	 * Returns all management servers in this repository.
	 * @return Collection<ManagementServer>
	 */
	public Collection<ManagementServer> getManagementServers();

	/**
	 * Returns a Management Server object given an mgs URI.
	 * @param mgsUri
	 * @return ManagementServer
	 */
	public ManagementServer getManagementServer(String mgsUri);

	/**
	 * Returns a Management Server object given its key.
	 * @param eXtremeMgsUri
	 * @return ManagementServer
	 */
	public ManagementServer getManagementServerByKey(String eXtremeMgsUri);

	/**
	 * Returns the remote management server object if one exists.
	 * @return ManagementServer
	 */
	public ManagementServer getRemoteManagementServer();
	
	/**
	 * Adds the given management server object to the repository
	 * @param mgs
	 */
	public void addManagementServer(ManagementServer mgs);
	
}
