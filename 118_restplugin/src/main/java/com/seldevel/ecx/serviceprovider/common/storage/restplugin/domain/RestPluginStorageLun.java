/*
 * Wraps one plugin LUN on a RestPluginStorageServer, taking identity from the LUN and storage and
 * site ids from the server. getVolume asks the plugin for the backing volume by server id and the
 * LUN's volume id, validates the volume and wraps it with a new snapshot condenser.
 * getCatalogObject calls getVolume, so building a catalog entry needs a live plugin call and fails
 * if the volume is gone. online forwards to the plugin, while map and unmap throw
 * UnsupportedOperationException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.VolumeDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.SnapshotCondenser;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginVolumeValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.Objects;

public class RestPluginStorageLun implements StorageLun {

    private final RestPluginStorageServer server;
    private final PluginLun lun;
    
    private final SessionedPlugin plugin;

    public RestPluginStorageLun(final RestPluginStorageServer server,
                                final PluginLun lun,
                                final SessionedPlugin plugin) {
        this.server = Objects.requireNonNull(server);
        this.lun = Objects.requireNonNull(lun);
        this.plugin = Objects.requireNonNull(plugin);
    }
    
    /**
     * Key and id are both the plugin LUN id.
     */
    @Override
    public String getKey() {
        return lun.getId();
    }
    
    @Override
    public String getId() {
        return lun.getId();
    }

    @Override
    public String getName() {
        return lun.getName();
    }

    @Override
    public String getStorageType() {
        return server.getStorageType();
    }

    @Override
    public String getStorageId() {
        return server.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return server.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return server.getSiteId();
    }

    @Override
    public String getVolumeId() {
        return lun.getVolumeId();
    }
    
    /**
     * If no volume is found, the VolumeDoesNotExistException built from the server id and volume
     * id is thrown. The validator runs, labelled "getVolume()", before any wrapper is created.
     */
    @Override
    public StorageVolume getVolume() {
        return plugin
                .volume()
                .findById(server.getId(), lun.getVolumeId())
                .map(new Optional.Function<PluginVolume, StorageVolume>() {
                    @Override
                    public StorageVolume apply(PluginVolume pluginVolume) {
                        PluginVolumeValidator.validate("getVolume()", pluginVolume);
                        return new RestPluginStorageVolume(server,
                                                           pluginVolume,
                                                           plugin,
                                                           condesor());
                    }
               })
               .orElseThrow(VolumeDoesNotExistException.forId(server.getId(), lun.getVolumeId()));
    }

    /**
     * Each call builds a new condenser from the plugin's name translator, so volumes never share
     * one.
     */
    private SnapshotCondenser condesor() {
        return new SnapshotCondenser(plugin.nameTranslator());
    }

    @Override
    public String getSerial() {
        return lun.getSerialNumber();
    }

    @Override
    public String getNaaId() {
        return lun.getNaaId();
    }

    /**
     * The reported LUN id is the serial number, not the id that getId returns.
     */
    @Override
    public String getLunId() {
        return getSerial();
    }

    /**
     * Returns null when the plugin LUN has no private target; otherwise a new wrapper is made on
     * each call.
     */
    @Override
    public StorageIscsiTarget getPrivateIscsiTarget() {
        
        if (lun.getPrivateIscsiTarget() != null)
            return new RestPluginStorageIscsiTarget(this, lun.getPrivateIscsiTarget());
        return null;
    }

    /**
     * The volume is fetched eagerly through getVolume, so a missing volume makes this throw
     * VolumeDoesNotExistException.
     */
    @Override
    public PluginStorageCatalogLun getCatalogObject() {
        return StorageCatalogUtil.getLunCatalogObject(this,
                                                      null,
                                                      server.getStorage(),
                                                      server,
                                                      getVolume());
    }

    /**
     * Connection failures are caught first and keep their type. Any other failure becomes a
     * StorageLunOnlineException carrying the LUN name.
     */
    @Override
    public void online() throws StorageConnectionException, StorageLunOnlineException {
        try {
            plugin.lun().online(server.getId(), lun.getId());
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(server.getStorage(), server, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageLunOnlineException(server.getStorage(), server, e.getMessage(), e, lun.getName());
        }
    }

    @Override
    public MapResult map(String[] initiators,
                         String name,
                         Integer lun) throws StorageConnectionException, StorageLunMapNoHostException,StorageLunMapException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUnpackedId() {
        return null;
    }

	/**
	 * No LUN id type is reported; the method returns null.
	 */
	public StorageLun.LunIdType getLunIdType() {
		return null;
	}

	/**
	 * The LUN sits under the server in the object path, and the parent key is the server key.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.LUN;
	}

	public StoragePathObject getPathParent() {
		return server;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return server.getKey();
	}
}
