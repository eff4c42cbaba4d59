/*
 * Builds storage providers for the Pure type. createStorageProvider packs the endpoint's host
 * address and the caller's username and password into a PureClientParam, then hands it, the
 * endpoint and the injected PureStorageProvider to a new Provider. Each Provider builds one
 * PureStorage named after the host address and uses it for the client, metadata, server id list
 * and closing. A server request instead builds a fresh PureStorage carrying the request's storage
 * id, name and site. The injected field is set only when Spring manages this factory; otherwise it
 * stays null and is passed on as null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Factory of the "pure" storage type, collected with the other storage provider factories. Each
 * provider it makes reaches one FlashArray through the Pure REST provider, with the registration's
 * address and credentials.
 */
public class PureStorageProviderFactory extends BaseStorageProviderFactory {

	/**
	 * Injected once and shared by every Provider this factory makes.
	 */
	@Autowired
	private PureStorageProvider pureStorageProvider;

	@Override
	public String getStorageType() {
		// Same constant as the type in getDescription, so both report one type.
		return PureStorage.TYPE;
	}

	@Override
	public StorageProviderFactoryDescription getDescription() {
		return new StorageProviderFactoryDescription(PureStorage.TYPE, "Pure Storage", "Pure Storage",
				new String[] { "FlashArray" }, "1.0", null);
	}

	@Override
	public com.seldevel.ecx.serviceprovider.common.storage.StorageProvider createStorageProvider(
			StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) {
		// PureClientParam holds only address and credentials, so the port and SSL flag reach each
		// PureStorage through the endpoint kept by Provider.
		return new Provider(pureStorageProvider, endpoint,
				new PureClientParam(endpoint.getHostAddress(), authData.getUsername(), authData.getPassword()));
	}

	/**
	 * The array as a storage provider: the client is the PureStorage's REST connection, and a
	 * server request gets the PureStorageServer of a PureStorage named after the registered storage.
	 */
	static class Provider implements com.seldevel.ecx.serviceprovider.common.storage.StorageProvider {

		private final PureStorageProvider provider;
		private final StorageEndpointDescriptor endpoint;
		private final PureClientParam clientParam;
		/**
		 * Built once in the constructor with null id and site and named after the host address;
		 * all methods except createStorageServer go through it.
		 */
		private final PureStorage array;

		Provider(PureStorageProvider provider, StorageEndpointDescriptor endpoint, PureClientParam clientParam) {
			this.provider = provider;
			this.endpoint = endpoint;
			this.clientParam = clientParam;
			// Must come after the three assignments above, because newStorage reads provider,
			// clientParam and endpoint.
			this.array = newStorage(null, endpoint.getHostAddress(), null);
		}

		private PureStorage newStorage(String id, String name, String siteId) {
			// Whatever id, name or site is passed, the address, SSL flag and port always come from
			// the endpoint, and each storage gets its own empty property map.
			return new PureStorage(provider, clientParam, id, name, siteId, endpoint.getHostAddress(), null,
					endpoint.isSslConnection(), endpoint.getPortNumber(), null, new HashMap<String, Object>(), null);
		}

		@Override
		public StorageClient createClient() throws StorageConnectionException {
			// Copies the system id, array name and version of the array into the generic
			// StorageSystemInfo attached to the new client.
			PureSystemInfo systemInfo = array.getSystemInfo();
			StorageSystemInfo info = new StorageSystemInfo();
			info.setSystemId(systemInfo.getSystemId());
			info.setArray_name(systemInfo.getArray_name());
			info.setVersion(systemInfo.getVersion());
			// The client wraps whatever array.getClient() returns.
			StorageClient client = new StorageClient(array.getClient());
			client.setSystemInfo(info);
			return client;
		}

		@Override
		public StorageMetadata getMetadata() throws StorageConnectionException {
			// Host id comes from the system id and host name from the array name; other metadata
			// fields are left unset.
			PureSystemInfo systemInfo = array.getSystemInfo();
			StorageMetadata metadata = new StorageMetadata();
			metadata.setHostId(systemInfo.getSystemId());
			metadata.setHostName(systemInfo.getArray_name());
			return metadata;
		}

		@Override
		public void destroyClient(StorageClient storageClient) {
			// Acts on the shared array built in the constructor, not on a connection held by
			// storageClient.
			array.closeConnections();
		}

		@Override
		public java.util.List<String> getAvailableServerIdsByStorageId(String registeredStorageId) {
			// Arrays.asList gives a fixed-size list, so callers can't add or remove entries from
			// the result.
			return java.util.Arrays.asList(array.getStorageServersIds());
		}

		@Override
		public StorageServer createStorageServer(StorageServerRequest req) throws StorageConnectionException {
			Storage parent = req.getStorage();
			// Unlike the shared array, this PureStorage carries the registered storage's id, name
			// and site before the server is looked up by the request's server id.
			return newStorage(parent.getId(), parent.getName(), parent.getSiteId()).getStorageServer(req.getServerId());
		}
	}
}
