/*
 * Presents one plugin host on a RestPluginStorageServer as a StorageHost. Id and name come from
 * the host, while storage, server and site ids come from the server. mapLun first lists the host's
 * LUNs through the plugin and returns early if the volume is already mapped. Otherwise it sends
 * one map request, to the host's group when it has a host group id and to the host itself when it
 * does not. The transport type comes from the host config's FC and iSCSI flags.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RestPluginStorageHost implements StorageHost {

    private final RestPluginStorageServer server;
    private final PluginHost host;
    private final SessionedPlugin plugin;

    public RestPluginStorageHost(final RestPluginStorageServer server,
                                 final PluginHost host,
                                 final SessionedPlugin plugin) {
        this.server = Objects.requireNonNull(server);
        this.host = Objects.requireNonNull(host);
        this.plugin = Objects.requireNonNull(plugin);
    }
    
    /**
     * Key and id are both the plugin host id.
     */
    @Override
    public String getKey() {
        return host.getId();
    }

    @Override
    public String getId() {
        return host.getId();
    }

    @Override
    public String getName() {
        return host.getName();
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
    public String getStorageServerKey() {
        return server.getKey();
    }

    /**
     * A null key list on the host, or a null or empty argument, counts as a match. So for keys
     * ["g1"], "g2" gives false, while "" gives true.
     */
    @Override
    public boolean isServerGroup(final String serverGroupKey) {
        if(host.getServerGroupKeys() == null || null == serverGroupKey || serverGroupKey.isEmpty())
            return true;
        
        return host.getServerGroupKeys().contains(serverGroupKey);
    }

    /**
     * Returns the host's own collection, which can be null, as the check in isServerGroup shows.
     */
    public Collection<? extends String> getServerGroupKeys() throws StorageConnectionException,
                                                                    StorageHostGetException {
        return host.getServerGroupKeys();
    }

    /**
     * A duplicate mapping is avoided by scanning the host's current LUNs for the volume id before
     * building any request. lunNumber is passed on as given, including null.
     */
    @Override
    public void mapLun(final StorageLun lun,
                       final Integer lunNumber) throws StorageConnectionException, StorageHostLunMapException {
        try {
            final String volumeId = lun.getVolumeId();
            
            // Nothing to do if the volume is already mapped to this host
            for (final PluginHostLun hostLun : plugin.host().findAllLuns(server.getId(), host.getId()))
                if (lunIsMappedToVolume(hostLun, volumeId))
                    return;
            
            // A host group id takes priority, so the mapping applies to the whole group rather
            // than to this host alone.
            final String hostGroupId = host.getHostGroupId();

            final PluginMapLunRequest request = new PluginMapLunRequest();
            
            request.setVolumeId(volumeId);
            request.setLunId(lun.getId());
            request.setLunNumber(lunNumber);
            
            if (hostGroupId != null)
                plugin.hostGroup().mapLun(server.getId(), hostGroupId, request);
            else
                plugin.host().mapLun(server.getId(), host.getId(), request);
        } catch (PluginConnectionException e) {
            // Connection failures keep their own exception type. Any other failure below becomes a
            // map exception carrying the LUN name and the host name.
            throw new StorageConnectionException(server.getStorage(), server, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageHostLunMapException(server.getStorage(), server, e.getMessage(), e, lun.getName(), getName());
        }
    }

    /**
     * Compares case-insensitively. A host LUN with no volume id never matches, and a null volumeId
     * argument matches nothing.
     */
    private static boolean lunIsMappedToVolume(final PluginHostLun hostLun,
                                               final String volumeId) {
        return hostLun.getVolumeId() != null &&
               hostLun.getVolumeId().equalsIgnoreCase(volumeId);
    }

    public void unmapLun(StorageLun lun) {
    }

    /**
     * Creates one RestPluginStorageLun per plugin LUN, sharing this host's server and plugin.
     * Plugin failures are not wrapped here, unlike in mapLun.
     */
    public List<StorageLun> getMappedLuns() {
        final List<StorageLun> luns = new ArrayList<StorageLun>();
        
        for (PluginHostLun pluginLun : plugin.host().findAllLuns(server.getId(), getId())) {
            StorageLun lun = new RestPluginStorageLun(server, pluginLun, plugin);
            luns.add(lun);
        }
        
        return luns;
    }

    public boolean isFc() {
        return host.config().fc();
    }

    public boolean isIcsi() {
        return host.config().isIscsi();
    }

    @Override
    public PluginStorageCatalogHost getCatalogObject() {
        return StorageCatalogUtil.getHostCatalogObject(this,
                                                       null,
                                                       server.getStorage(),
                                                       server);
    }

    @Override
    public void destroy(final Map<String, Object> deleteParams)throws StorageConnectionException, StorageHostDestroyException {
    }

	public List<String> getIqns(){
		return host.getIqns();
	}
	
	public List<String> getWwns(){
		return host.getWwns();
	}
	
	/**
	 * A null plugin usage gives an empty StorageHostUsage instead of null.
	 */
	public StorageHostUsage getUsage(){
		return toHostUsage(host.getUsage());
	}
	
	private static StorageHostUsage toHostUsage(final PluginHostUsage usage){
		if(usage==null)
			return new StorageHostUsage();
		final StorageHostUsage storageUsage=new StorageHostUsage();
		storageUsage.setSnapshotsSizeInBytes(usage.getSnapshotsSizeInBytes());
		storageUsage.setVolumesSizeInBytes(usage.getVolumesSizeInBytes());
		return storageUsage;
	}
	
    /**
     * The combined case is checked first; otherwise an FC-only host would return FC even when
     * iSCSI is also set. A host with neither flag gives UNKNOWN.
     */
    public Type getType() {
    	if(isFc() && isIcsi()){
    		return Type.FC_AND_ISCSI;
    	}else if(isFc()){
    		return Type.FC;
    	}else if(isIcsi()){
    		return Type.ISCSI;
    	}else{
    		return Type.UNKNOWN;
    	}
    }

    @Override
    public String getUnpackedId() {
        return null;
    }
    

	/**
	 * The path parent is the server, and the parent key is the server key.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.HOST;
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
