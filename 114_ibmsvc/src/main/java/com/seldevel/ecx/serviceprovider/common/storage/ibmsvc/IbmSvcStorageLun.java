/*
 * Represents one SVC volume exposed as a LUN, and maps it to hosts or unmaps it from them through
 * the IBMSVCProvider client of the owning storage. A LUN is built either around an
 * IbmSvcStorageVolume that is already loaded, or from a volume UID and NAA id, in which case the
 * volume is looked up by NAA id and cached in the volume field. map resolves an initiator to a
 * host with getInitiatorHostMap, creating the host when none matches, then adds a volume-host
 * mapping if one is absent; unmap deletes that mapping. Storage and server are reached through
 * getParent, which returns the volume or the server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCHostVolumeMapNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageMapResultImpl;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageLun extends IbmSvcStorageObject implements
		StorageLun {

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageLun.class.getSimpleName());
	
	private IbmSvcStorageVolume volume = null;
	/**
	 * Set only by the four-argument constructor; it is the lookup id when the volume has to be
	 * fetched from the array.
	 */
	private String NaaId = null;
	private IbmSvcStorageServer storageServer;

	public IbmSvcStorageLun(IbmSvcStorageVolume volume) {
		super(volume.getKey() + ":LUN", volume.getId(), volume.getName());
		this.volume = volume;
	}

	/**
	 * The key is volumeUid plus ":LUN" and the id is the NAA id. storageServer must be assigned
	 * before getVolume runs, because getVolume finds the storage through getParent, and getParent
	 * returns storageServer while volume is still null. After construction volume is set, so map
	 * and unmap can call volume.getId().
	 */
	public IbmSvcStorageLun(IbmSvcStorageServer server, String volumeUid,
			String VolumeName, String NaaId) {
		super(volumeUid + ":LUN", NaaId, VolumeName);
		this.NaaId = NaaId;
		this.storageServer = server;
		getVolume();
	}

	@Override
	public String getSerial() {
		return null;
	}

	@Override
	public String getNaaId() {
		// The vdisk UID of a loaded volume, lowercased, takes precedence over the NAA id passed
		// in; getLunId returns the same value.
		if (volume != null) {
			return volume.getIbmVolume().getVdiskUid().toLowerCase();
		}
		return NaaId;
	}

	@Override
	public String getLunId() {
		return getNaaId();
	}

	@Override
	public StorageIscsiTarget getPrivateIscsiTarget() {
		return null;
	}

	@Override
	public void online() throws StorageConnectionException,
			StorageLunOnlineException {
	}

	/**
	 * Picks the first entry of initiators that is already registered on a host, and adds the
	 * volume's I/O group to that host. Returns the chosen initiator and host name. An existing
	 * mapping is kept unchanged, so lun only takes effect when a new mapping is created.
	 */
	@Override
	public MapResult map(String[] initiators, String name, Integer lun)
			throws StorageConnectionException, StorageLunMapException {

		IbmSvcStorageUtils.debugLog(logger, "map: name: " + name + ", lun: " + lun);

		IbmSvcStorage storage = getStorage();

		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		String initiator = null, hostName = null;
		try {
			Map<String, IBMSVCHost> map = getInitiatorHostMap(provider, client);

			String hostId = null;
			// The loop stops at the first match, so the order of initiators decides which host is
			// used and later entries are never checked.
			for (String iInitiator : initiators) {
				IBMSVCHost host = map.get(iInitiator);
				if (host == null) {
					continue;
				}
				hostId = host.getPrimaryKey();
				initiator = iInitiator;
				hostName = host.getName();

				// add the volume's io_group to the host
				IBMSVCIoGroup ioGrp = provider.getIoGroupByIbmId(client,
						getVolume().getServerGroupKey());
				String[] ioGrpIds = { ioGrp.getPrimaryKey() };
				provider.addHostIoGroups(client, hostId, ioGrpIds);

				break;
			}

			// No initiator matched. Without a name the call fails with
			// StorageLunMapNoHostException naming the first initiator; with a name, a new host is
			// created for initiators[0] only.
			if (hostId == null) {
				if (name == null || name.isEmpty()) {
					throw new StorageLunMapNoHostException(storage, server,
							"No host found for initiator", null, getName(),
							initiators[0]);
				}

				// create a host for the first initiator
				IBMSVCHostCreateParam hostCreateParam = new IBMSVCHostCreateParam();

				hostCreateParam.setForce(Boolean.TRUE);
				hostCreateParam.setIscsiname(initiators[0]);
				hostCreateParam.setName(getValidHostName(name));

				// createHost returns the array's own id, so the host is read again to get the
				// primary key that the later mapping calls take.
				hostId = provider.createHost(client, hostCreateParam);
				IBMSVCHost host = provider.getHostWithIbmId(client, hostId);
				hostId = host.getPrimaryKey();
				initiator = hostCreateParam.getIscsiname();
				hostName = hostCreateParam.getName();
			}

			// check if existing mapping to volume
			try {
				// Only the not-found exception is handled here; any other XSBException reaches the
				// outer catch.
				provider.getHostVolumeMap(client, hostId, volume.getId());
			} catch (IBMSVCHostVolumeMapNotFoundException e) {
				// no existing mapping => need to create new mapping
				IBMSVCVolumeHostMapParam volumeHostMapParam = new IBMSVCVolumeHostMapParam();
				volumeHostMapParam.setForce(Boolean.TRUE);
				volumeHostMapParam.setVolume(volume.getId());
				// When lun is null, no SCSI id is passed with the mapping request.
				if (lun != null) {
					volumeHostMapParam.setScsi(lun.toString());
				}
				provider.createVolumeHostMap(client, hostId,
						volumeHostMapParam);
			}

			return new StorageMapResultImpl(initiator, hostName);

		} catch (XSBException e) {
			// initiator holds whatever was resolved before the failure and may still be null.
			throw new StorageLunMapException(storage, server, e.getMessage(), e, getName(), initiator);
		}
	}

	/**
	 * A host name that starts with neither a letter nor an underscore gets a leading underscore,
	 * e.g. "10host" becomes "_10host". Null or empty becomes "host", and "_srv" stays as it is.
	 */
	public static String getValidHostName(String name) {
		if (name == null || name.isEmpty()) {
			return "host";
		}
		char ch = name.charAt(0);
		if (!Character.isLetter(ch) && '_' != ch) {
			return "_" + name;
		}
		return name;
	}

	/**
	 * Removes this volume's mapping from the host that owns initiator. If no host has that
	 * initiator, nothing happens. Provider failures are wrapped in StorageLunUnmapException.
	 */
	@Override
	public void unmap(String initiator) throws StorageConnectionException,
			StorageLunUnmapException {

		IbmSvcStorageUtils.debugLog(logger, "unmap: initiator: " + initiator);

		IbmSvcStorage storage = getStorage();

		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			Map<String, IBMSVCHost> map = getInitiatorHostMap(provider, client);

            IBMSVCHost host = map.get(initiator);
            if (host != null) {
                IBMSVCVolumeHostMapParam param = new IBMSVCVolumeHostMapParam();
                param.setVolume(volume.getId());
                provider.deleteVolumeHostMap(client, host.getPrimaryKey(), param);
            }
		}  catch (XSBException e) {
			throw new StorageLunUnmapException(storage, server, e.getMessage(), e);
		}
	}

	@Override
	public IbmSvcStorageObject getParent() {
		// A LUN built from a volume sits under that volume; one built from a UID and NAA id sits
		// directly under the server.
		if (volume == null) {
			return storageServer;
		}
		return volume;
	}

	/**
	 * Builds a map from every iSCSI name and every formatted FC WWPN to the host that owns the
	 * port. The host list is fetched once, and ports are then read from a separate detail record
	 * per host, which costs one provider call per host. If two hosts report the same port, the
	 * host read last wins.
	 */
	public static Map<String, IBMSVCHost> getInitiatorHostMap(
			IBMSVCProvider provider, IBMSVCClient client) {

		IbmSvcStorageUtils.debugLog(logger, "getInitiatorHostMap");

        IBMSVCHost[] hosts = provider.getHosts(client);
        Map<String, IBMSVCHost> map = new HashMap<String, IBMSVCHost>();
        for (IBMSVCHost host : hosts) {
            IBMSVCHost detailHost = provider.getHost(client, host.getPrimaryKey());
            if (detailHost.getPorts() != null) {
                for (IBMSVCHost.Port port : detailHost.getPorts()) {
                    if (port.getType() != null && port.getType().equals("iSCSI")) {
                        map.put(port.getIscsiName(), detailHost);
                    }
                    if (port.getType() != null && port.getType().equals("Fibre Channel")) {
                        // The WWPN is lowercased and split into byte pairs joined by colons, e.g.
                        // "500507680B2101A3" becomes "50:05:07:68:0b:21:01:a3", so FC initiators
                        // are looked up in that form. A trailing odd character is dropped, because
                        // each pass of the loop needs two characters.
                        String lowerWwpn = port.getWwpn().toLowerCase();
                        String wwpn = "";
                        for (int i = 0; i + 1 < lowerWwpn.length(); i += 2) {
                            if (!wwpn.isEmpty()) {
                                wwpn += ":";
                            }
                            wwpn += lowerWwpn.substring(i, i + 2);
                        }
                        map.put(wwpn, detailHost);
                    }
                }
            }
        }

		return map;
	}

	@Override
	public  StorageVolume getVolume() {

		IbmSvcStorageUtils.debugLog(logger, "getVolume");

		// Returns the cached volume if there is one; otherwise fetches it by NAA id and caches it.
		if (volume != null) {
			return volume;
		}

		return getLunIbmVolume();
	}

	public String getVolumeId() {

		IbmSvcStorageUtils.debugLog(logger, "getVolumeId");

		if (volume != null) {
			return volume.getId();
		}

		IbmSvcStorageVolume svcVolume = getLunIbmVolume();
		return svcVolume.getId();
	}

	@Override
	public PluginStorageCatalogLun getCatalogObject() {

		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject");

		StorageVolume storageVolume = getVolume();
		return StorageCatalogUtil.getLunCatalogObject(this, null, getStorage(), getServer(), storageVolume );
	}

	/**
	 * Looks up the volume by NaaId through the provider, wraps it with the current server and
	 * stores it in volume, so later calls reuse it. A failed client lookup is tried a second time
	 * before the exception propagates.
	 */
	private IbmSvcStorageVolume getLunIbmVolume() {

		IbmSvcStorageUtils.debugLog(logger, "getLunIbmVolume");

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = null;
        try {
            client = storage.getClient();
        } catch (StorageConnectionException e) {
            try {
                client = storage.getClient();
            } catch (StorageConnectionException e1) {
                throw e1;
            }
        }
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCVolume ibmVolume = provider.getVolume(client, NaaId);
		IbmSvcStorageVolume svcVolume = new IbmSvcStorageVolume(server, ibmVolume);
		volume = svcVolume;
		return volume;
	}


	@Override
	public StorageLun.LunIdType getLunIdType() {
		throw new UnsupportedOperationException();
	}
}
