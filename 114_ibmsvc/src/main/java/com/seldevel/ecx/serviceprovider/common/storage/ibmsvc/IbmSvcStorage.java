/*
 * Represents one registered storage system and owns a client connection to it that is opened on
 * demand. The connection is built from the stored client parameters on the first getClient call
 * and reused after that. closeConnections releases it. Both methods run under this object's lock,
 * so concurrent callers share one client. The storage exposes a single server, which is built
 * after a connection check. The nested Catalog class is the Jackson-mapped form of a catalog
 * entry, and the provider builds these objects from it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorage extends IbmSvcStorageObject implements Storage {

    private IBMSVCProvider provider;
    private IBMSVCClientParam clientParam;
    private IBMSVCClient client = null;
    private String siteId;
   
    private String hostAddress;
    private String comment;
    private Boolean isSslConnection;
    private Integer port;
    private ObjWithHref user;
    private Map<String, Object> properties;
    private String uniqueId;
    
    private final static Logger logger = LoggerFactory
    		.getLogger(IbmSvcStorage.class.getSimpleName());

    public IbmSvcStorage(IBMSVCProvider provider, IBMSVCClientParam clientParam, String id, String name,
            String siteId, String hostAddress, String comment, Boolean isSslConnection, Integer port, ObjWithHref user,
            Map<String, Object> properties, String uniqueId) {
        // The key passed to the superclass puts the type name in front of the id; for example, id
        // 7 gives "ibmsvc:7", while the id itself is passed unchanged.
        super("ibmsvc:" + id, id, name);
        this.provider = provider;
        this.clientParam = clientParam;
        this.siteId = siteId;
        this.hostAddress = hostAddress;
        this.comment = comment;
        this.isSslConnection = isSslConnection;
        this.port = port;
        this.user = user;
        this.properties = properties;
        this.uniqueId = uniqueId;
    }

    /**
     * serverId is not used. The method calls getClient first, so a connection failure is thrown as
     * StorageConnectionException before any server is built; a server wrapping this storage is
     * then created.
     */
    public StorageServer getStorageServer(String serverId) throws StorageConnectionException {
    	IbmSvcStorageUtils.debugLog(logger, "getStorageServer: " + getId());
        
        // ensures a connection to the storage is established
    	getClient();
        
        StorageServer server = new IbmSvcStorageServer(this);
        if (server!=null)
            	logger.info("The value of storage Server key ###  "  + server.getName() +"### "  +server.getKey());
        
        else
        	logger.error("Storage server from call getStorageServer is null");
        
        return server;
    }
    
    public String[] getStorageServersIds() throws StorageConnectionException {


         // Returns one null id, so findAllServers builds exactly one server and passes null to
         // getStorageServer.
         return new String[] {null};
    }

    public void closeConnections() {
    	IbmSvcStorageUtils.debugLog(logger, "closeConnections: " + getId());
        
        // Uses the same lock as getClient, so destroying the client and creating it cannot
        // interleave.
        synchronized (this) {
            if (this.client != null) {
                try {
                    // The field is cleared even when destroying the connection throws, so the next
                    // getClient call opens a fresh connection.
                    this.provider.destroyConnection(this.client);
                } catch (XSBException e) {
                }
                this.client = null;
            }
        }
    }
    
    public PluginStorageCatalogStorage getCatalogObject() {
    	IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + getId());
        
        return StorageCatalogUtil.getStorageCatalogObject(this, null);
    }
    
    @Override
    public IbmSvcStorageObject getParent() {
        return null;
    }
    
    public IBMSVCClient getClient() throws StorageConnectionException {
    	IbmSvcStorageUtils.debugLog(logger, "getClient: " + getId());
        
        synchronized (this) {
            // A connection is created only when none is cached; provider errors are rethrown as
            // StorageConnectionException, carrying this storage and the original cause.
            if (this.client==null) {
                try {
                	this.client = this.provider.createConnection(clientParam);
                } catch (XSBException e) {
                    throw new StorageConnectionException(this, null, e.getMessage(), e);
                }
            }
            return client;
        }
    }
    
    public IBMSVCProvider getProvider() {
        return provider;
    }
    
    @Override
    public String getSiteId() {
    	return this.siteId;
    }
    
    /**
     * Unknown JSON properties are ignored, so catalog entries with extra fields still map; Jackson
     * fills the annotated fields directly because the class has no setters.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
	public static class Catalog
	{
		@JsonProperty
		private String id;
		
		@JsonProperty
		private String name;
		
		@JsonProperty
		private String hostAddress;
		
		@JsonProperty
		private String resourceType;
		
		@JsonProperty
		private String siteId;
		
		@JsonProperty
		private String comment;
		
		@JsonProperty
		private String username;
		
		@JsonProperty
		private String password;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHostAddress() {
			return hostAddress;
		}

		public String getResourceType() {
			return resourceType;
		}

		public String getSiteId() {
			return siteId;
		}

		public String getComment() {
			return comment;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}			
	}
    
    /**
     * Asks for the server ids and builds a server for each; with the single null id this gives a
     * one-element list and opens the connection if needed.
     */
    public List<StorageServer> findAllServers() throws StorageConnectionException {
        List<StorageServer> servers = new ArrayList<>();
        for(String serverId : this.getStorageServersIds()) {
            servers.add(this.getStorageServer(serverId));
        }
        return servers;
    }
    
    public String getHostAddress() {
		return hostAddress;
	}


	public String getComment() {
		return comment;
	}

	public ObjWithHref getUser() {
		return user;
	}


	public boolean isSslConnection() {
		return isSslConnection;
	}
	
	public int getPort() {
		return port;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public int getPortNumber() {
		return getPort();
	}

	/**
	 * For an href ending in ".../15" the id is "15"; a null user or a null href gives null.
	 */
	@Override
	public String getUserId() {
		// the user id is the last segment of the user's href
		return user == null || user.getHref() == null ? null : user.getHref().substring(user.getHref().lastIndexOf('/') + 1);
	}

	/**
	 * Statistics and setting the demo flag are not supported and throw
	 * UnsupportedOperationException, while isDemo always reports false.
	 */
	@Override
	public StorageStatistics findLastKnownStatistics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDemo() {
		return false;
	}

	@Override
	public void setDemo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isUnregistered() {
		return false;
	}

	/**
	 * Max streams, initialization status and version are not tracked and are returned as null.
	 */
	@Override
	public Integer getMaxStreams() {
		return null;
	}

	@Override
	public String getInitalizedStatus() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}
   
}
