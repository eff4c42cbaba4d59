package com.seldevel.ecx.serviceprovider.common.resourcelocker;

/**
 * 
 * This service is used to allocate ResourceObjectLockers to lock a resource. It
 * is not possible to lock the same resource several times even if it were on
 * the same process or thread, unless force ownership method is used. Force
 * ownership can cause problems if used against a running job.
 *
 */
public interface ResourceLocker {

	/**
	 * This uses a different lock name than vm(key), so the two forms never block each other, even
	 * for the same machine.
	 */
	public ResourceObjectLocker vm(String nodeId, String vmUuid, String vmInstanceUuid);

	public ResourceObjectLocker vm(String key);

	public ResourceObjectLocker mountVmfsDatastore(String nodeId, String hostName, String dsVmfsUuid);

	public ResourceObjectLocker mountHypervisorVolume(String hostKey, String fsId);

	public ResourceObjectLocker storageVolume(String key);

}
