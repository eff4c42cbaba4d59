/*
 * Adapts one stored storage record (the DTO) and a sessioned plugin connection to the Storage
 * interface. Identity and configuration getters read straight from the DTO. getStorageServer,
 * getStorageServersIds and findAllServers call through the plugin, and the server methods wrap
 * each plugin server in a RestPluginStorageServer that points back at this storage and shares the
 * same plugin session. Plugin connection failures are rethrown as StorageConnectionException
 * carrying this storage and no server. Several interface methods return fixed defaults or throw
 * StorageNotSupportedException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.ServerDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever.ProductionRestPluginStorageHostRetrieverFactory;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever.RestPluginStorageHostRetrieverFactory;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.FailedToConnectException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Json;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RestPluginStorage implements Storage {

    /**
     * Storage type supplied by the caller rather than read from the DTO; getStorageType returns
     * it, and the not-supported exceptions below report it.
     */
    private final String type;
    private final RestPluginStorageDTO dto;
    private final SessionedPlugin plugin;

    /**
     * All three arguments are required, so a null fails here with NullPointerException instead of
     * on first use.
     */
    public RestPluginStorage(final String type,
                             final RestPluginStorageDTO dto,
                             final SessionedPlugin plugin) {
        this.type = Objects.requireNonNull(type);
        this.dto = Objects.requireNonNull(dto);
        this.plugin = Objects.requireNonNull(plugin);
    }

    /**
     * The key is the plugin storage id from getUniqueId, not the numeric DTO id that getId
     * returns, so key and id hold different values.
     */
    @Override
    public String getKey() {
        return getUniqueId();
    }

    @Override
    public String getId() {
        return String.valueOf(dto.getId());
    }

    @Override
    public String getName() {
        return dto.getName();
    }

    @Override
    public String getStorageType() {
        return type;
    }

    @Override
    public String getStorageId() {
        return getId();
    }

    /**
     * Returns the same DTO id as getId and getStorageId. The plugin's own server ids come from
     * getStorageServersIds.
     */
    @Override
    public String getStorageServerId() {
        return String.valueOf(dto.getId());
    }

    @Override
    public String getSiteId() {
        return String.valueOf(dto.getSiteId());
    }

    /**
     * Looks the server up through the plugin. A found server is wrapped together with this
     * storage, the shared plugin and a new host retriever factory. A missing id throws the
     * ServerDoesNotExistException built for that id.
     */
    @Override
    public StorageServer getStorageServer(final String serverId) throws StorageConnectionException {
        try {
            return plugin
                    .server()
                    .findById(serverId)
                    .map(new Optional.Function<PluginServer, StorageServer>() {
                        @Override
                        public StorageServer apply(PluginServer pluginServer) {
                            return new RestPluginStorageServer(RestPluginStorage.this,
                                                               pluginServer,
                                                               plugin,
                                                               hostRetrieverFactory());
                        }
                    })
                    .orElseThrow(ServerDoesNotExistException.forId(serverId));
        } catch (PluginConnectionException e) {
            // No server object exists yet when the plugin call fails, so the server argument is
            // null.
            throw new StorageConnectionException(this,
                                                 null,
                                                 e.getMessage(),
                                                 e);
        }
    }

    /**
     * Each call builds a new production factory, so servers created here never share a factory
     * instance.
     */
    private static RestPluginStorageHostRetrieverFactory hostRetrieverFactory() {
        return new ProductionRestPluginStorageHostRetrieverFactory();
    }

    /**
     * Reads the plugin's storage record and returns its server ids as an array. If the plugin
     * returns no record, a StorageConnectionException wrapping FailedToConnectException is thrown.
     */
    @Override
    public String[] getStorageServersIds() throws StorageConnectionException {
        try {
            return plugin
                    .storage()
                    .find()
                    .orElseThrow(new StorageConnectionException(this,
                                                                null,
                                                                "Failed to connect while retrieving server IDs",
                                                                new FailedToConnectException()))
                    .getServerIds()
                    .toArray(new String[0]);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(this,
                                                 null,
                                                 e.getMessage(),
                                                 e);
        }
    }

    /**
     * The body is empty, so the plugin session is not closed here.
     */
    @Override
    public void closeConnections() {
    }

    /**
     * Builds the catalog entry from this storage, passing null as the second argument.
     */
    @Override
    public PluginStorageCatalogStorage getCatalogObject() throws StorageConnectionException {
        return StorageCatalogUtil.getStorageCatalogObject(this, null);
    }

    /**
     * Builds one RestPluginStorageServer per plugin server, in the order the plugin returns them.
     * An empty plugin result gives an empty list.
     */
    public List<StorageServer> findAllServers() throws StorageConnectionException {
        try {
            final List<StorageServer> servers = new ArrayList<StorageServer>();
            
            for (final PluginServer server : plugin.server().findAll())
                servers.add(new RestPluginStorageServer(this,
                                                        server,
                                                        plugin,
                                                        hostRetrieverFactory()));
            
            return servers;
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(this,
                                                 null,
                                                 e.getMessage(),
                                                 e);
        }
    }

    public String getVendor() {
        return dto.getVendor();
    }

    public String getPluginStorageId() {
        return dto.getPluginStorageId();
    }

    public String getHostAddress() {
        return dto.getHostAddress();
    }

    public String getComment() {
        return dto.getComment();
    }

    public ObjWithHref getUser() {
        return dto.getUser();
    }

    public boolean isSslConnection() {
        return dto.isSSLConnection();
    }

    public int getPort() {
        return dto.getPortNumber();
    }

    /**
     * Converts the DTO's stored properties with Json.toMap on every call, so each call does a new
     * conversion.
     */
    public Map<String, Object> getProperties() {
        return Json.toMap(dto.getProperties());
    }

    @Override
    public String getUnpackedId() {
        return null;
    }
    
    /**
     * The same value as getPluginStorageId, and the source of getKey.
     */
    public String getUniqueId() {
        return dto.getPluginStorageId();
    }

	public Integer getMaxStreams() {
		return null;
	}

	/**
	 * Setting demo mode is not supported for this storage type; the exception names the type and
	 * the calling method.
	 */
	public void setDemo() {
		throw new StorageNotSupportedException(getStorageType(), "Storage",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean isDemo() {
		return false;
	}

	/**
	 * Always throws, so callers must not ask this storage type for a version.
	 */
	public String getVersion() {
		throw new StorageNotSupportedException(getStorageType(), "Storage",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getInitalizedStatus() {
		return null;
	}

	public boolean isUnregistered() {
		return false;
	}

	/**
	 * Alias of getPort, which reads the DTO port number.
	 */
	public int getPortNumber() {
		return getPort();
	}

	public String getUserId() {
		return String.valueOf(dto.getUserId());
	}

	public StorageStatistics findLastKnownStatistics() {
		return null;
	}

	/**
	 * The storage is the root of the object path: getPathParent and getParentKey return null, yet
	 * isInPath still reports true.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.STORAGE;
	}

	public StoragePathObject getPathParent() {
		return null;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return null;
	}
}
