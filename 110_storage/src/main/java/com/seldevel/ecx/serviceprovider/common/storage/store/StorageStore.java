package com.seldevel.ecx.serviceprovider.common.storage.store;

import java.util.List;

/**
 * Persistence contract for storage descriptors. A descriptor can be looked up by internal id or by
 * UUID, and getIdByUUID maps a UUID to the internal id. Site-level operations also live here:
 * name, storage type, verification and the default site. checkForDuplicateNodes returns nothing,
 * so the implementation must report any duplicate some other way.
 */
public interface StorageStore {

    /** Creates a new storage
     * @param sd the storage descriptor
     * @return the newly created descriptor
     */
    StorageDescriptor create(StorageDescriptor sd);

    /** Updates a storage
     * @param sd the storage descriptor
     */
    void update(StorageDescriptor sd);

    /** Reads a storage
     * @param id the storage id
     * @return the storage descriptor
     */
    StorageDescriptor read(String id);

    /** Reads the storage by the given UUID
     * @param uuid the storage UUID
     * @return the storage descriptor
     */
    StorageDescriptor readByUUID(String uuid);

    /** Finds the internal ID of the storage by its UUID
     * @param uuid the storage UUID
     * @return the storage ID
     */
    String getIdByUUID(String uuid);

    /** Unregisters a storage node
     * @param unregisteringHostName The hostname of the node being unregistered
     */
    void unregister(String unregisteringHostName);

    /** Deletes a storage
     * @param id the storage id
     */
    void delete(String id);

    /** Lists all storage of the site
     * @param siteId the site id
     * @return a list with all the storage descriptors belonging to the given site
     */
    @Deprecated
    List<StorageDescriptor> listAll(String siteId);

    /** Lists all storage descriptor in the store
     * @return a list with all the storage descriptors
     */
    List<StorageDescriptor> listAll();

    /** Verifies a site
    * @param siteId the site id
     */
    void verifySite(String siteId);

    /** Retrieves the name of a given site
    * @param siteId the site id
    * @return the name of the site
    */
    String getSiteName(String siteId);

    /** Retrieves the type of the storage hosted in the given site
    * @param siteId the site id
    * @return the storage type of the site
    */
    String getSiteStorageType(String siteId);

    /** Updates the type of the storage hosted in the given site
    * @param siteId the site id
    * @param storageType the type of the storage
     */
    void updateSiteStorageType(String siteId, String storageType);

    /** Retrieves the id of a default site
    * @return the id of a default site
     */
    String getDefaultSiteId();

    /** Checks if the list of the storages already contains an element like the given one
    * @param storageDescriptor description of the object to check
    * @param siteId id of the site the descriptor belongs to
     */
    void checkForDuplicateNodes(StorageDescriptor storageDescriptor, String siteId);

	/**
	 * Site-scoped listing that is not deprecated, unlike listAll(String siteId).
	 */
	List<StorageDescriptor> findAllBySiteId(String siteId);

}
