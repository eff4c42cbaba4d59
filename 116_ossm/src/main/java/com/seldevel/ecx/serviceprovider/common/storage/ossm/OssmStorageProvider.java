/*
 * Connects the storage framework to an OSSM server over REST. It holds the endpoint, credentials,
 * timeouts and certificate service given at construction, and builds one Connection lazily on
 * first use. Every operation that talks to the server goes through getConnection, so they all
 * share that single connection: client creation, storage servers, API key registration, and pool
 * listing, initialization and deletion. The connection's trust certificates come from the
 * certificate service, looked up by the last segment of the descriptor's certificate href.
 * Failures are logged through OssmExceptionFactory and rethrown as StorageConnectionException or
 * StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Pool;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PoolClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.RegistrationClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.ClientFactoryV1;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.PoolClientV1;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStorageProvider implements StorageProvider {
	private static final Logger logger = LoggerFactory.getLogger(OssmStorageProvider.class);
	/**
	 * Built once by getConnection and reused by every later call. It stays null until a build
	 * succeeds, so a failed build is tried again on the next call.
	 */
	private Connection connection;
	/**
	 * Cached by createClient, so every caller gets the same client instance.
	 */
	private OssmStorageClient client;

	private RestClientFactory restClientFactory;
	private StorageEndpointDescriptor endpoint;
	private UsernamePasswordAuthenticationData authData;
	private Integer timeout;
	private Integer retries;
	private Integer retryTimeout;
	private CertificateService certificateService;

	/**
	 * Only stores its arguments; nothing contacts the server until a method needs the connection.
	 * Timeouts arrive already converted to milliseconds by the factory.
	 */
	public OssmStorageProvider(RestClientFactory restClientFactory, StorageEndpointDescriptor endpoint,
			UsernamePasswordAuthenticationData authData, Integer timeout, Integer retries, Integer retryTimeout, CertificateService certificateService)
			throws StorageConnectionException {
		this.restClientFactory = restClientFactory;
		this.endpoint = endpoint;
		this.authData = authData;
		this.timeout = timeout;
		this.retries = retries;
		this.retryTimeout = retryTimeout;
		this.certificateService = certificateService;
	}

	@Override
	public synchronized StorageClient createClient() throws StorageConnectionException {
		// Synchronization plus this null check keep the client a single instance. If construction
		// throws, the field stays null and the next call tries again.
		if (client == null) {
			try {
				client = new OssmStorageClient(getConnection());
			} catch (Exception e) {
				OssmExceptionFactory.logException(e);
				throw new StorageConnectionException(e.getMessage(), e);
			}
		}
		return client;
	}

	@Override
	public StorageMetadata getMetadata() throws StorageConnectionException {
		try {
			StorageMetadata metadata = new StorageMetadata();
			// A fresh random UUID is made on every call, so the host id differs from one call to
			// the next.
			metadata.setHostId(UUID.randomUUID().toString());
			metadata.setProperties(new HashMap<>());
			return metadata;
		} catch (Exception e) {
			OssmExceptionFactory.logException(e);
			throw new StorageConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public void destroyClient(StorageClient storageClient) {
	}

	@Override
	public StorageServer createStorageServer(StorageServerRequest params) throws StorageConnectionException {
		try {
		    // The storage server shares the provider's cached connection. Any failure, including
		    // building that connection, is reported with the requested server id.
		    return new OssmStorageServer(params.getStorage(), getConnection());
        } catch (Exception e) {
            OssmExceptionFactory.logException(e);
            throw new StorageConnectionException("Failed to get storage server: " + params.getServerId(), e);
        }
		
	}

	@Override
	public List<String> getAvailableServerIdsByStorageId(String id) {
		// The server id is taken to be the storage id itself, returned as a fixed-size
		// single-element list.
		return Arrays.asList(id);
	}

	@Override
	public SupportMatrix supports() {
		return new OssmSupportMatrix();
	}

	/**
	 * Synchronized so concurrent callers cannot build two connections. The extra args map is
	 * always empty here.
	 */
	private synchronized Connection getConnection()
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		if (connection == null) {
			// This is null when the certificate lookup fails, and that null is passed to
			// Connection as is.
			Certificate[] certificates = getCertificates(endpoint.getDescriptor());
			Map<String, Object> args = new HashMap<>();
			connection = new Connection(restClientFactory, endpoint.getHostAddress(), endpoint.getPortNumber(),
					authData.getUsername(), authData.getPassword(), timeout, retries, retryTimeout, args, certificates);
		}
		return connection;
	}

	private Certificate[] getCertificates(StorageDescriptor descriptor) {
		try {
			// The certificate id is the last path segment of the certificate href
			String certHref = descriptor.getCertificateHref();
			// For an href ending in "/certs/42", lastIndexOf finds the final slash and the id is
			// "42". With no slash, lastIndexOf gives -1 and the whole href is used.
			String certId = certHref.substring(certHref.lastIndexOf('/') + 1);
			try (InputStream is = certificateService.getInputStream(certId)) {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				// generateCertificates reads every X.509 certificate in the stream, so a chain
				// yields several entries.
				Collection<? extends Certificate> certs = certificateFactory.generateCertificates(is);
				return certs.toArray(new Certificate[certs.size()]);
			}
		} catch (Exception e) {
			// Any failure, including a null href, is only logged at info level and becomes a null
			// result instead of an exception.
			logger.info("Failed to get OSSM cert", e);
			return null;
		}
	}

	@Override
	public StorageApiKey createApiKey(String hostname, String uniqueId, String registrationToken) {
		try {
			Connection connection = getConnection();
			RegistrationClient registrationClient = new ClientFactoryV1(connection).registrationClient();
			ApiKey apiKey = registrationClient.register(hostname, uniqueId, registrationToken);
			// The key type "ossm_key" matches OssmStorageProviderFactory.getKeyType. The
			// registration token is kept alongside the returned key and secret.
			return new StorageApiKey(registrationToken, apiKey.getApiKey(), apiKey.getApiSecret(), "ossm_key");
		} catch (Exception e) {
			OssmExceptionFactory.logException(e);
			throw new StorageConnectionException("Failed to create API key: " + e.getMessage(), e);
		}
	}

	@Override
	public OssmStoragePool[] getStoragePools(Storage storage) {
        try {
			List<OssmStoragePool> storagePools = new ArrayList<>();
			Connection connection = getConnection();
			PoolClient poolClient = new PoolClientV1(connection);
			List<Pool> pools = poolClient.getPools();
			// One server object wraps the storage and is shared by every pool built in the loop.
			// An empty pool list gives an empty array.
			OssmStorageServer server = new OssmStorageServer(storage, connection);
			for (Pool pool : pools) {
				storagePools.add(new OssmStoragePool(server, pool));
			}
			return storagePools.stream().toArray(OssmStoragePool[]::new);
		} catch (Exception e) {
			OssmExceptionFactory.logException(e);
			throw new StorageException("Failed to get storage pools: " + e.getMessage(), e);
		}
	}

	@Override
	public void initializeStoragePool(String id) {
		try {
			Connection connection = getConnection();
			PoolClient poolClient = new PoolClientV1(connection);
			poolClient.initializePool(id);
		} catch (Exception e) {
			OssmExceptionFactory.logException(e);
			throw new StorageException("Failed to initialize storage pool: " + e.getMessage(), e);
		}
	}

	@Override
	public void deleteStoragePool(String id) {
		try {
			Connection connection = getConnection();
			PoolClient poolClient = new PoolClientV1(connection);
			// The pool id is passed straight to the V1 pool client with the flag set to false.
			poolClient.deletePool(id, false);
		} catch (Exception e) {
			OssmExceptionFactory.logException(e);
			throw new StorageException("Failed to delete storage pool: " + e.getMessage(), e);
		}
	}
}
