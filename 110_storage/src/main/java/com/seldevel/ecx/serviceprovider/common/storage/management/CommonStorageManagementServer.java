package com.seldevel.ecx.serviceprovider.common.storage.management;

import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

/**
 * Contract for one storage management backend: pools, disks, replication partners, preferences,
 * networks, log and data downloads. joinAD and leaveAD throw StorageManagementException without
 * declaring it, so that exception is unchecked. Any method may therefore throw it, whatever its
 * signature lists. initialize returns the server itself, so it can be chained. Only joinAD,
 * leaveAD, getHostAddress and getPort have defaults; each backend must supply every other method.
 */
public interface CommonStorageManagementServer {

    /**
     * Initializes the management server based on the given options.
     * 
     * @param options
     *            the {@link Map} containing the configuration details.
     * @throws StorageManagementException
     */
    CommonStorageManagementServer initialize(Map<String, Object> options) throws StorageManagementException;

    /**
     * Returns the management pools of this server.
     * 
     * @return the {@link List} of {@link CommonStorageManagementPool}.
     * @throws StorageManagementException
     * @throws StorageConnectionException
     */
    List<CommonStorageManagementPool> getManagementPools() throws StorageManagementException, StorageConnectionException;

    /**
     * Returns the management disks of this server.
     * 
     * @param raw
     *            the specified parameter.
     * @return the {@link List} of {@link CommonStorageManagementDisk}.
     * @throws StorageManagementException
     */
    List<CommonStorageManagementDisk> getManagementDisks(boolean raw) throws StorageManagementException;

    /**
     * This method expands the management pool.
     * 
     * @param disks
     *            the {@link List} of disk names.
     * @throws StorageManagementException
     */
    void expandPool(List<String> disks) throws StorageManagementException;

    /**
     * This method returns the {@link CommonStorageManagementPool} based on the given pool id.
     * 
     * @param id
     *            the pool id.
     * @return The {@link CommonStorageManagementPool}.
     * @throws StorageManagementException
     */
    CommonStorageManagementPool getManagementPoolById(String id) throws StorageManagementException;

    /**
     * This method performs a rescan of the management server.
     * 
     * @throws StorageManagementException
     */
    void rescanManagementServer() throws StorageManagementException;

    /**
     * The method which returns the Management Server Specific Object.
     * 
     * @return the Management Server Object
     */
    Object getManagementServerObject();

    /**
     * This method returns a unique id which associates itself to the management server for which it is implemented for.
     * 
     * @return String
     */
    String getStorageId();

    /**
     * This method returns the Management Site Id.
     * 
     * @return String
     */
    String getSiteId();

    /**
     * This method modifies the management pools based on the given parameters.
     * 
     * @param poolName
     *            the pool names.
     * @param pool
     *            the {@link UpdatePoolParam}.
     * @return the {@link List} of {@link CommonStorageManagementPool}
     * @throws StorageManagementException
     */
    List<CommonStorageManagementPool> setManagementPoolOptions(List<String> poolName, UpdatePoolParam pool)
            throws StorageManagementException;

    /**
     * This method performs an action on the pool.
     * 
     * @param poolId
     *            the pool id.
     * @param poolParam
     *            the action to be performed.
     * @return The {@link CommonStorageManagementPool}.
     * @throws StorageManagementException
     */
    CommonStorageManagementPool updatePoolActions(String poolId, ModifyPoolParam poolParam) throws StorageManagementException;

    /**
     * This method performs an action on the replication policy.
     * 
     * @param replicationPolicyId
     *            the replication policy id.
     * @param partnerParam
     *            the action to be performed.
     * @return The {@link List} of {@link CommonStorageManagementPartner}.
     */
    List<CommonStorageManagementPartner> updatePartnerActions(String replicationPolicyId, ModifyPartnerParam partnerParam);

    /**
     * This method returns the replication policies.
     * 
     * @param id
     *            the resource id.
     * @return The {@link List} of {@link CommonStorageManagementPartner}
     * @throws StorageManagementException
     */
    List<CommonStorageManagementPartner> getManagementPartners(String id) throws StorageManagementException;

    /**
     * This method returns the system id of the management server.
     * 
     * @return String
     */
    String getSystemId();

    /**
     * This method removes the replication policy based on the given parameters.
     * 
     * @param replicationPolicyId
     *            the replication policy id.
     * @param partnerParam
     *            the {@link ModifyPartnerParam}.
     * @return The {@link List} of {@link CommonStorageManagementPartner}.
     */
    List<CommonStorageManagementPartner> removePartner(String replicationPolicyId, ModifyPartnerParam partnerParam);

    /**
     * This method is used to create a replication schedule.
     * 
     * @param replicationPolicyId
     *            the replication policy id.
     * @param replicationTarget
     *            the replication target server.
     * @param replicationTargetSystemId
     *            the system id of the replication target.
     * @param poolMap
     *            the pool mapping.
     * @throws StorageManagementException
     */
    void createPartnership(String replicationPolicyId, CommonStorageManagementServer replicationTarget,
            String replicationTargetSystemId, List<String> poolMap) throws StorageManagementException;

    /**
     * This method is used to collect the log file from the management server.
     * 
     * @return the {@link StorageFileDownloader} for the log file
     * @throws StorageConnectionException
     */
    StorageFileDownloader logCollect() throws StorageConnectionException;

    /**
     * This method is used to join a Active Directory.
     * 
     * @param options
     */
    default void joinAD(Map<String, String> options) {
        // The default fails on every call and ignores the options, null included. Backends without
        // directory support need no override, and callers must catch the exception because there
        // is no way to check support beforehand.
        throw new StorageManagementException("Storage action not supported");
    }

    /**
     * This method is used to unjoin a Active Directory.
     * 
     * @param options
     */
    default void leaveAD(Map<String, String> options) {
        // Same unconditional failure as joinAD. A backend may override one of the two without the
        // other, so joining being supported does not imply leaving is.
        throw new StorageManagementException("Storage action not supported");
    }

    /**
     * This method is used to get the appliance level management preferences
     * 
     * @return the preferences
     * @throws StorageManagementException
     */
    JsonNode getPreferences() throws StorageManagementException;

    /**
     * This method is used to fetch a selected management preference
     * 
     * @param preferencePath
     * @return the preference
     * @throws StorageManagementException
     */
    JsonNode getPreference(String preferencePath) throws StorageManagementException;

    /**
     * This method updates a selected management preference from the appliance level
     * 
     * @param preferencePath
     * @param value
     * @throws StorageManagementException
     */
    JsonNode updatePreference(String preferencePath, Object value) throws StorageManagementException;

    /**
     * This method will delete a management preference.
     * 
     * @param preferencePath
     * @throws StorageManagementException
     */
    JsonNode deletePreference(String preferencePath) throws StorageManagementException;

    /**
     * This method will download the specified file to the given path
     * 
     * @param deviceUuid
     * @param fileFormat
     * @param destinationPath
     * @throws StorageConnectionException
     */
    StorageFileDownloader downloadDataFile(String deviceUuid, String fileFormat, String destinationPath)
            throws StorageConnectionException;

    /**
     * This method is used to get the networks configured on the storage
     * 
     * @return the networks
     */
    JsonNode getNetworks();

    /**
     * Counterpart to getNetworks, but without documentation. The network is an untyped Object, so
     * each backend decides which shapes it accepts and which id format identifies a network.
     */
    JsonNode updateNetwork(String id, Object network) throws StorageManagementException;

    /**
     * By default no address is known, and this is reported as null, not an empty string. Callers
     * building connection details from it must check for null first.
     */
    default String getHostAddress() {
        return null;
    }

    /**
     * The default is 0, not null, even though the return type is a boxed Integer. Callers should
     * treat 0 as no port known. Overrides may still return null, so check both.
     */
    default Integer getPort() {
        return 0;
    }

}
