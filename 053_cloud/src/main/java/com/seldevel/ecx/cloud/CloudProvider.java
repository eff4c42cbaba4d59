package com.seldevel.ecx.cloud;

import com.seldevel.ecx.cloud.types.CloudException;

import java.util.List;

/**
 * The Interface CloudProvider.
 */
public interface CloudProvider extends AutoCloseable {
	
	/**
	 * Gets the information.
	 *
	 * @return the info
	 */
	CloudInfo getInfo();

	/**
	 * Gets the region list.
	 *
	 * @param regionType the region type
	 * @return the region list
	 * @throws CloudException the cloud exception
	 */
	List<Region> getRegionList(final CloudType regionType) throws CloudException;
	
	/**
	 * Gets the region.
	 *
	 * @param name the name
	 * @return the region
	 */
	Region getRegion(String name);
	
	/**
	 * Gets the cloud storage.
	 *
	 * @param region the region
	 * @return the cloud storage
	 * @throws CloudException the cloud exception
	 */
	Storage getCloudStorage(String region) throws CloudException;
	
	/**
	 * Gets the cloud gateway list.
	 *
	 * @param region the region
	 * @return the cloud gateway list
	 * @throws CloudException the cloud exception
	 */
	List<StorageGateway> getCloudGatewayList(String region) throws CloudException;

	/**
	 * Gets the cloud gateway by resource name.
	 *
	 * @param region the region
	 * @param resourceName the resource name
	 * @return the cloud gateway by resource name
	 * @throws CloudException the cloud exception
	 */
	StorageGateway getCloudGatewayByResourceName(String region, String resourceName) throws CloudException;

	/**
	 * Gets the cloud gateway by name.
	 *
	 * @param region the region
	 * @param name the name
	 * @return the cloud gateway by name
	 * @throws CloudException the cloud exception
	 */
	StorageGateway getCloudGatewayByName(String region, String name) throws CloudException;

	/**
	 * Gets the cloud gateway by id.
	 *
	 * @param region the region
	 * @param id the id
	 * @return the cloud gateway by id
	 * @throws CloudException the cloud exception
	 */
	StorageGateway getCloudGatewayById(String region, String id) throws CloudException;

	/**
	 * Close.
	 */
	void close();
}
