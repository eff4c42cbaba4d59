/*
 * Serves one vSnap endpoint by building a single connection on first use and reusing it for
 * metadata, system info, servers, tofu and SSH key queries. The connection and the StorageClient
 * are each cached in a field under the instance lock, so concurrent first calls create only one of
 * each. The tofu flag is kept per thread and copied onto the shared connection each time a thread
 * fetches it. SSH key failures are translated into vSnap-specific exceptions, with SSL handshake
 * errors told apart first.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.RegistrationContext;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.StaticSupportMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.exception.IncorrectUsernameOrPasswordException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGenericException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VnsapStorageServiceDownException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapGetSshKeysException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapRestCallFailedException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapSshKeysNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapSslHandshakeException;
import com.seldevel.ecx.storage.impl.VsnapClientParams;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageProvider implements StorageProvider{
    
	private final VsnapStorageClient vSnapClient;
    private VsnapStorageConnection connection = null;
    StorageClient client=null;
    private static final Logger logger = LoggerFactory.getLogger(VsnapStorageProvider.class);
    
    private StorageEndpointDescriptor endpoint;
    private UsernamePasswordAuthenticationData authData;
    
    /**
     * Each thread starts with the tofu flag on until it calls setTofu on this provider.
     */
    private ThreadLocal<Boolean> tofuEnabled = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };
	
	public VsnapStorageProvider(StorageEndpointDescriptor endpoint,
            UsernamePasswordAuthenticationData authData,
            VsnapStorageRestClient storageRestClient) {
        this.endpoint = endpoint;
        this.authData = authData;
        
        vSnapClient = new VsnapStorageClient(storageRestClient);

    }
	
	public VsnapStorageProvider getProvider() {	
		return this;
	}

	@Override
	public synchronized StorageClient createClient() {
		
		try {
			// A cached client is returned as is, and the system info is not fetched again.
			if(client!=null) {
				return client;
			}
			
			// Both getConnection calls return the same cached connection, so only the first call
			// connects.
			StorageClient newClient = new  StorageClient(getConnection());
			StorageSystemInfo sysInfo = getConnection().getStorageSystemInfo();
			newClient.setSystemInfo(sysInfo);
			client = newClient;
			return client;
		}catch (VnsapStorageServiceDownException e) {
            // Only the service-down error is translated here; other failures from getConnection
            // pass through unchanged.
            throw new StorageConnectionException("vSnap storage service is down", e);
        }
		
	}
	
	private synchronized VsnapStorageConnection getConnection() {
        if (connection != null) {
            // On reuse, the shared connection's tofu setting is overwritten with the calling
            // thread's flag, so the last thread to fetch it decides the setting.
            connection.setTofu(tofuEnabled.get());
            return connection;
        }
        
        // The first call connects with the endpoint host, port and descriptor, the stored
        // credentials and the current thread's tofu flag.
        connection = vSnapClient.connect(
                            endpoint.getHostAddress(), 
                            endpoint.getPortNumber(), 
                            authData.getUsername(),
                            authData.getPassword(),
                            endpoint.getDescriptor(),
                            tofuEnabled.get());
        return connection;
    }

	@Override
	public StorageMetadata getMetadata() {
		return getConnection().getMetadata();
	}

	@Override
	public void destroyClient(StorageClient storageClient) {
		// Only logs; the cached client field is left set, so the next createClient returns the
		// same client.
		logger.info("StorageClient is destroyed .");
	}

	@Override
	public StorageServer createStorageServer(final StorageServerRequest params) throws StorageConnectionException {
	    StorageSystemInfo sysInfo =getConnection().getStorageSystemInfo();
	    // The server id is the system id reported by the connection.
	    VsnapStorageServer vSnapServer=new VsnapStorageServer(sysInfo.getSystemId(), this.vSnapClient, params.getParent(), this);
		return vSnapServer ;
	}
	
    public VsnapStorageClient createConnection(VsnapClientParams clientParam) {
    	return vSnapClient;
    }

	 public VsnapStorageSystemInfo getSystemInfo(VsnapStorageClient client) {		
	        return getConnection().getVsnapStorageSystemInfo();
	    }

	@Override
	public List<String> getAvailableServerIdsByStorageId(String id) {
		// Each storage maps to one server with the same id, so "abc" gives ["abc"].
		return Arrays.asList(id);
	}

	@Override
	public void onRegistration(RegistrationContext context, Storage registeredStorage) {
		logger.info("[onRegistration] Refreshing registered storage (hostname: " + registeredStorage.getHostAddress() + ")...");
		context.refresh(registeredStorage);
		logger.info("[onRegistration] Completed refresh of registered storage (hostname: " + registeredStorage.getHostAddress() + ")");
	}

	@Override
	public SupportMatrix supports() {
		return new StaticSupportMatrix(true, true);
	}

	@Override
	public void setTofu(boolean enableTofu) {
		tofuEnabled.set(enableTofu);		
	}

	@Override
	public void performTofu() {
		// Runs only when the calling thread's flag is on, which is the default unless
		// setTofu(false) was called on this thread.
		if (tofuEnabled.get()) {
            getConnection().performTofu();
        }
		
	}
	
	@Override
	public StorageSshKey getPrimarySshKey() {
		// Asks for keys with no user-supplied key and throws when the result, its list or the
		// list's contents are empty; otherwise the first key is primary.
		StorageSshKeys keys = getSshKeys(null);
		if (keys == null || keys.getKeys() == null || keys.getKeys().size() == 0) {
			throw new VsnapSshKeysNotFoundException();
		}
		return keys.getKeys().get(0);
	}
	
	@Override
	public StorageSshKeys getSshKeys(StorageSshKey userInputSSHKey) {
		try {	
			return getConnection().getSshKeys(userInputSSHKey);
		} catch (Exception e) {
			
			//SSL handshake failures are not mapped to the other exception types.
			if (e instanceof SSLHandshakeException) {
				throw new VsnapSslHandshakeException(e.getMessage());
			} else if (e.getCause() != null) {
				if (e.getCause() instanceof SSLHandshakeException) {
					throw new VsnapSslHandshakeException(e.getMessage());
				}
			}
			
			//Error-Mapping
			if (e instanceof StorageGenericException || e instanceof VsnapObjectNotFoundException) {
				// Generic storage and object-not-found errors both become a failed REST call,
				// keeping only the message.
				throw new VsnapRestCallFailedException(e.getMessage());
			} else if (e instanceof IncorrectUsernameOrPasswordException) {
				// Credential errors are rethrown unchanged so callers can tell them apart.
				throw e;
			} else {
				// Any other failure is wrapped with the original exception kept as the cause.
				throw new VsnapGetSshKeysException(e.getMessage(), e);
			}
		}
	}
}
