/*
 * Connects the SDK's REST pieces to the storage provider interface. A single Connection is built
 * lazily from the endpoint and credentials, the storage info fetched through it is cached, and one
 * SdkStorageClient is created on first request and reused. Server creation, server id listing and
 * snapshot loader choice all read the cached info first, which also makes sure the connection
 * exists before they use it. Every failure is logged and rethrown as StorageConnectionException
 * with the cause attached.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshotLoader;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.StorageInfo;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.StorageInfoClient;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Subsystem;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.SubsystemClient;
import com.seldevel.ecx.serviceprovider.common.storage.util.GlobalSnapshotLoader;
import com.seldevel.ecx.serviceprovider.common.storage.util.ServerSnapshotLoader;
import com.seldevel.ecx.serviceprovider.common.storagesdk.exception.StorageExceptionFactory;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A storage SDK storage provider. All it does is wire the pieces of the SDK together so they can be used.
 */
public class SdkStorageProvider implements StorageProvider {

    /**
     * Null until createConnection runs; then kept for the life of the provider.
     */
    private Connection connection;
    /**
     * Cached on first successful fetch; never refreshed.
     */
    private StorageInfo storageInfo;

    private SdkStorageClient client;

    private RestClientFactory restClientFactory;
    private StorageEndpointDescriptor endpoint;
    private UsernamePasswordAuthenticationData authData;
    /**
     * Timeout values arrive already converted to milliseconds by the factory; retries is a count.
     */
    private Integer timeout;
    private Integer retries;
    private Integer retryTimeout;
    private String regionName;

    private static final Logger logger = LoggerFactory.getLogger(SdkStorageProvider.class);

    public SdkStorageProvider(RestClientFactory restClientFactory, StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData, Integer timeout,
            Integer retries, Integer retryTimeout) throws StorageConnectionException {
        this.restClientFactory = restClientFactory;
        this.endpoint = endpoint;
        this.authData = authData;
        this.timeout = timeout;
        this.retries = retries;
        this.retryTimeout = retryTimeout;
        this.regionName = endpoint.getRegionName();
    }

    /**
     * Creates the connection first because StorageInfoClient needs it; after one successful fetch,
     * later calls return the cached info without contacting the endpoint.
     */
    public StorageInfo getStorageInfo() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        if (storageInfo == null) {
            createConnection();
            StorageInfoClient client = new StorageInfoClient(connection);
            storageInfo = client.get();
        }
        return storageInfo;
    }

    @Override
    public synchronized StorageClient createClient() throws StorageConnectionException {
        if (client == null) {
            try {
                createConnection();
                client = new SdkStorageClient(connection, getStorageInfo());
            } catch (Exception e) {
                StorageExceptionFactory.logException(e);
                throw new StorageConnectionException(e.getMessage(), e);
            }
        }
        return client;
    }

    @Override
    public StorageMetadata getMetadata() throws StorageConnectionException {

        try {
            StorageInfo storageInfo = getStorageInfo();
            StorageMetadata metadata = new StorageMetadata();
            metadata.setHostId(storageInfo.getSystemId());
            metadata.setProperties(new HashMap<String, Object>());
            return metadata;
        } catch (Exception e) {
            StorageExceptionFactory.logException(e);
            throw new StorageConnectionException(e.getMessage(), e);
        }
    }

    @Override
    public void destroyClient(StorageClient storageClient) {
    }

    @Override
    public StorageServer createStorageServer(StorageServerRequest params) throws StorageConnectionException {
        try {
            StorageInfo storageInfo = getStorageInfo();
            if (storageInfo.hasSubsystems()) {
                SubsystemClient client = new SubsystemClient(connection);
                Subsystem subsystem = client.get(params.getServerId());
                return new SdkStorageServer(params.getStorage(), connection, subsystem);
            } else {
                return new SdkStorageServer(params.getStorage(), connection, storageInfo);
            }
        } catch (Exception e) {
            StorageExceptionFactory.logException(e);
            // The message names the requested server id, and the original failure is kept as the
            // cause.
            throw new StorageConnectionException("Failed to get storage server: " + params.getServerId(), e);
        }
    }

    @Override
    public List<String> getAvailableServerIdsByStorageId(String id) {
        try {
            StorageInfo storageInfo = getStorageInfo();
            if (storageInfo.hasSubsystems()) {
                SubsystemClient client = new SubsystemClient(connection);
                List<Subsystem> subsystems = client.get();
                List<String> serverIds = new ArrayList<>(subsystems.size());
                for (Subsystem subsystem : subsystems) {
                    serverIds.add(subsystem.getSubsystemId());
                }
                return serverIds;
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            StorageExceptionFactory.logException(e);
            // This method declares no throws clause, so StorageConnectionException must be
            // unchecked for this to compile.
            throw new StorageConnectionException("Failed to get storage server IDs", e);
        }
    }

    @Override
    public Map<String, String> getAvailableServerNameIdsByStorageId(String id) throws StorageConnectionException {
    	 try {
             StorageInfo storageInfo = getStorageInfo();
             if (storageInfo.hasSubsystems()) {
                 SubsystemClient client = new SubsystemClient(connection);
                 List<Subsystem> subsystems = client.get();
                 Map<String, String> serverNameIdsMap = new HashMap<>();
                 for (Subsystem subsystem : subsystems) {
                     serverNameIdsMap.put(subsystem.getName(), subsystem.getSubsystemId());
                 }
                 return serverNameIdsMap;
             } else {
                 // Collections.emptyMap is immutable, so callers must not add to the result in
                 // this case.
                 return Collections.emptyMap();
             }
         } catch (Exception e) {
             StorageExceptionFactory.logException(e);
             throw new StorageConnectionException("Failed to get storage server IDs", e);
         }
	}

    @Override
    public StorageSnapshotLoader getSnapshotLoader() {
        try {
            StorageInfo storageInfo = getStorageInfo();
            if (storageInfo.isGlobalSnapshots()) {
                return new GlobalSnapshotLoader();
            } else {
                return new ServerSnapshotLoader();
            }
        } catch (Exception e) {
            StorageExceptionFactory.logException(e);
            throw new StorageConnectionException("Failed to get snapshot loader", e);
        }
    }

    /**
     * Synchronized, and returns early once a connection exists, so at most one Connection is built
     * even when several callers race here.
     */
    private synchronized void createConnection() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        if (connection != null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        // The region is also passed in the extra arguments map under the "regionName" key.
        args.put("regionName", endpoint.getRegionName());
        connection = new Connection(restClientFactory, endpoint.getHostAddress(), endpoint.getPortNumber(), authData.getUsername(),
                authData.getPassword(), timeout, retries, retryTimeout, args);
    }

}
