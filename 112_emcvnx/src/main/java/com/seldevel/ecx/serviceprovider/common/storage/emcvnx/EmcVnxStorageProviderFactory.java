/*
 * createStorageProvider looks up the IMPL EMC provider and builds the connection parameters once,
 * and the anonymous provider it returns reuses both for every call. Each call to createClient or
 * getMetadata opens a new connection. createClient hands that connection to the caller inside a
 * StorageClient, and the caller must release it through destroyClient. getMetadata closes its own
 * connection before it returns. Server lookups rely on the rule that the array has one server
 * whose id is the registered storage id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.util.EmcVnxStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Serves the "emcvnx" type of the storage registry. A registration reaches the array through the "IMPL"
 * EMC provider: the array's system information gives the host id (its primary key, as EmcVnxStorageRegistar
 * takes it) and the additional_info property.
 */
public class EmcVnxStorageProviderFactory extends BaseStorageProviderFactory {

	/**
	 * The registry key for this factory; it is also the id in the description.
	 */
	static final String RESOURCE_TYPE = "emcvnx";

	@Autowired
	private EmcVnxStorageUtils emcvnxUtils;

	@Override
	public String getStorageType() {
		return RESOURCE_TYPE;
	}

	@Override
	public StorageProviderFactoryDescription getDescription() {
		return new StorageProviderFactoryDescription(RESOURCE_TYPE, "EMC VNX Storage", "",
				new String[] { "EMC VNX Storage" }, "1.0.0", null);
	}

	@Override
	public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) {
		// The lookup happens once per created provider, not on each connection.
		final EMCVNXProvider provider = emcvnxUtils.getImplEmcvnxProvider();
		// Only the host address and credentials go into the parameters; the endpoint's port and
		// SSL flag are used only in createStorageServer.
		final EMCVNXClientParam param = new EMCVNXClientParam(endpoint.getHostAddress(), authData.getUsername(), authData.getPassword());
		return new BaseStorageProvider() {
			@Override
			public StorageClient createClient() throws StorageConnectionException {
				// Declared outside the try so that the catch can still release a connection that
				// opened before getSystemInfo failed.
				EMCVNXClient client = null;
				try {
					client = provider.createConnection(param);
					EMCVNXSystemInfo info = provider.getSystemInfo(client);
					StorageSystemInfo systemInfo = new StorageSystemInfo();
					// Only the software version is filled in; the system info carries no other
					// field here.
					systemInfo.setVersion(info.getSoftwareVersion());
					// The StorageClient now owns the open connection, which stays open until
					// destroyClient is called with it.
					StorageClient storageClient = new StorageClient(client);
					storageClient.setSystemInfo(systemInfo);
					return storageClient;
				} catch (XSBException e) {
					// The check is needed because createConnection itself may have thrown, leaving
					// client null and nothing to release.
					if (client != null) {
						provider.destroyConnection(client);
					}
					throw new StorageConnectionException(e.getMessage(), e);
				}
			}

			@Override
			public void destroyClient(StorageClient storageClient) {
				// The cast expects a StorageClient made by createClient, whose connection is an
				// EMCVNXClient.
				provider.destroyConnection((EMCVNXClient) storageClient.getConnection());
			}

			@Override
			public StorageMetadata getMetadata() throws StorageConnectionException {
				EMCVNXClient client = null;
				try {
					client = provider.createConnection(param);
					EMCVNXSystemInfo info = provider.getSystemInfo(client);
					StorageMetadata metadata = new StorageMetadata();
					// The array's primary key becomes the host id.
					metadata.setHostId(info.getPrimaryKey());
					Map<String, Object> properties = new HashMap<String, Object>();
					// Built with the registrar's own static helper from the same system info.
					properties.put("additional_info", EmcVnxStorageRegistar.getAdditionalInfo(info));
					metadata.setProperties(properties);
					return metadata;
				} catch (XSBException e) {
					throw new StorageConnectionException(e.getMessage(), e);
				} finally {
					// The finally block releases the connection on success and on failure alike,
					// because the metadata keeps only values copied out of the info.
					if (client != null) {
						provider.destroyConnection(client);
					}
				}
			}

			/** The array's one server, whose id is the storage's (EmcVnxStorageServer). */
			@Override
			public List<String> getAvailableServerIdsByStorageId(String registeredStorageId) {
				// A one-element list, so for example "17" gives ["17"].
				return Arrays.asList(registeredStorageId);
			}

			/** The server of an EmcVnxStorage named after the registered storage. */
			@Override
			public StorageServer createStorageServer(StorageServerRequest req) throws StorageConnectionException {
				Storage parent = req.getStorage();
				// The name and site come from the registered storage, and the host, SSL flag and
				// port come from this endpoint. The remaining arguments are null or an empty
				// property map.
				return new EmcVnxStorage(provider, param, parent.getId(), parent.getName(), parent.getSiteId(), endpoint.getHostAddress(),
						null, endpoint.isSslConnection(), endpoint.getPortNumber(), null, new HashMap<String, Object>(), null)
						.getStorageServer(req.getServerId());
			}
		};
	}
}
