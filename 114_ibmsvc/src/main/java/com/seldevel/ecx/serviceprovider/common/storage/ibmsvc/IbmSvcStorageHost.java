/*
 * Wraps one IBM SVC host of a storage server and performs host-side actions through the storage's
 * provider and client. mapLun maps a volume to the host only when no mapping exists, and first
 * adds the volume's IO group to the host if it is absent. getServerGroupKeys reports the host's IO
 * groups that have nodes, the port checks read the cached host object, and destroy deletes the
 * host with an optional force flag. Several StorageHost members return fixed defaults instead of
 * querying the provider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCHostVolumeMapNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageHost extends IbmSvcStorageObject implements StorageHost {

    private static final Logger logger = LoggerFactory
        .getLogger(IbmSvcStorageHost.class.getSimpleName());

    private IbmSvcStorageServer server;
    private IBMSVCHost host;

    public IbmSvcStorageHost(IbmSvcStorageServer server, IBMSVCHost host) {
        // Key is server key plus host key, so server "S" and host "H" give "S:H"; the id is the
        // host's primary key.
        super(server.getKey() + ":" + host.getPrimaryKey(), host.getPrimaryKey(), host.getName());

        this.server = server;
        this.host = host;
    }

    @Override
    public String getStorageServerKey() {
        return server.getKey();
    }

    @Override
    public boolean isServerGroup(String serverGroupKey) {
        // Returns true for any key, so the host matches every server group.
        return true;
    }

    /**
     * Returns names of the host's IO groups with at least one node. A null node count is excluded,
     * and a null array gives an empty list.
     */
    public Collection<? extends String> getServerGroupKeys() throws StorageConnectionException, StorageHostGetException {
        IbmSvcStorageUtils.debugLog(logger, "getServerGroupKeys: " + host.getPrimaryKey());

        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

        try {
            List<String> ioGroupNames = new ArrayList<String>();
            IBMSVCIoGroup[] hostIoGrps = provider.listHostIoGroups(client, getId());
            if (hostIoGrps != null) {
                for (IBMSVCIoGroup hostIoGrp : hostIoGrps) {
                    if (hostIoGrp.getNodeCount() != null && hostIoGrp.getNodeCount() > 0) {
                        ioGroupNames.add(hostIoGrp.getName());
                    }
                }
            }
            return ioGroupNames;
        } catch (XSBException e) {
            throw new StorageHostGetException(storage, server, e.getMessage(), e);
        }
    }

    @Override
    public void mapLun(StorageLun sl, Integer lun) throws StorageConnectionException, StorageHostLunMapException {
        IbmSvcStorageUtils.debugLog(logger, "mapLun: " + host.getPrimaryKey());

        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

        try {
            StorageVolume volume = sl.getVolume();

            // When a mapping already exists the call returns without change, so repeated calls are
            // harmless; only the not-found exception leads to mapping.
            try {
                // throws IBMSVCHostVolumeMapNotFoundException if not found
                provider.getHostVolumeMap(client, getId(), volume.getId());
            } catch (IBMSVCHostVolumeMapNotFoundException e) {
                // Volume's server group key serves as the IO group identifier and may match either
                // the name or the id, case-insensitively.
                String ioGrpId = volume.getServerGroupKey();

                // check if this host IO group contains volume's IO group
                // (in either name or primary key format)
                IBMSVCIoGroup[] hostIoGrps = provider.listHostIoGroups(client, getId());
                boolean isIoGrpSet = false;
                if (hostIoGrps != null) {
                    for (IBMSVCIoGroup hostIoGrp : hostIoGrps) {
                        String hostIoGrpName = hostIoGrp.getName();
                        String hostIoGrpId = hostIoGrp.getIbmSvcIoGroupId();
                        if (ioGrpId.equalsIgnoreCase(hostIoGrpName) || ioGrpId.equalsIgnoreCase(hostIoGrpId)) {
                            isIoGrpSet = true;
                            break;
                        }
                    }
                }
                // if not set the IO group property for the host first.
                if (!isIoGrpSet) {
                    // Looks up the missing IO group by that identifier and adds its primary key to
                    // the host before mapping, so the volume is reachable through it.
                    IBMSVCIoGroup ioGrp = provider.getIoGroupByIbmId(client, ioGrpId);
                    String[] ioGrpIds = {ioGrp.getPrimaryKey()};
                    provider.addHostIoGroups(client, getId(), ioGrpIds);
                }
                IBMSVCVolumeHostMapParam volumeHostMapParam = new IBMSVCVolumeHostMapParam();
                // Forced mapping; when lun is null no SCSI id is set and the provider picks one.
                volumeHostMapParam.setForce(Boolean.TRUE);
                volumeHostMapParam.setVolume(volume.getId());
                if (lun != null) {
                    volumeHostMapParam.setScsi(lun.toString());
                }
                provider.createVolumeHostMap(client, getId(), volumeHostMapParam);
            }
        } catch (XSBException e) {
            // Provider errors are wrapped with the LUN name and host name.
            throw new StorageHostLunMapException(storage, server, e.getMessage(), e, sl.getName(), getName());
        }
    }


    public void unmapLun(StorageLun lun) {
    }

    @Override
    public boolean isFc() {
       return isPortType("Fibre Channel");
    }

    @Override
    public boolean isIcsi() {
        return isPortType("iSCSI");
    }

    /**
     * Port type comparison ignores case; null ports or a null port array give false.
     */
    private boolean isPortType(String type) {
        IBMSVCHost.Port[] ports = host.getPorts();
        if( ports != null ) {
            for (final IBMSVCHost.Port port : ports) {
                // port type is either Fibre Channel or iSCSI
                if (port != null && type.equalsIgnoreCase(port.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These members return fixed empty or default values and do not query the provider.
     */
    public List<StorageLun> getMappedLuns() {
        return Collections.emptyList();
    }

    public List<String> getIqns() {
        return new ArrayList<String>();
    }

    public List<String> getWwns() {
        return new ArrayList<String>();
    }

    public StorageHostUsage getUsage() {
        return new StorageHostUsage();
    }

    public Type getType() {
        return Type.UNKNOWN;
    }

    public String getStatus() {
        // Status comes from the host object captured at construction, so it is not refreshed.
        return host.getStatus();
    }

    @Override
    IbmSvcStorageObject getParent() {
        return server;
    }

    @Override
    public PluginStorageCatalogHost getCatalogObject() {
        IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + host.getPrimaryKey());
        return StorageCatalogUtil.getHostCatalogObject(this, host, getStorage(), getServer());
    }

    @Override
    public void destroy(Map<String, Object> deleteParams) throws StorageConnectionException, StorageHostDestroyException {
        IbmSvcStorageUtils.debugLog(logger, "destroy: " + host.getPrimaryKey());
        
        IbmSvcStorage storage = getStorage();
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

        try {
            IBMSVCHostDeleteParam delParam = new IBMSVCHostDeleteParam();
            // The "force" entry must be a Boolean when present; when absent, force defaults to
            // false.
            if( deleteParams.get("force") != null ) {
                delParam.setForce((Boolean) deleteParams.get("force"));
            } else {
                delParam.setForce(Boolean.FALSE );
            }
            // Deletion uses the SVC host id, not the primary key used elsewhere in this class.
            provider.deleteHost(client, host.getIbmSvcHostId(), delParam);
        } catch (XSBException e) {
            throw new StorageHostDestroyException(storage, server, e.getMessage(), e);
        }
    }
}
