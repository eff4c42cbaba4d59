/*
 * Represents the LUN view of a single EmcVnxStorageVolumeLun. It has that volume as its parent and
 * shares the volume's id and name. Its identity is the volume WWN in NAA form, and host access is
 * granted by passing the request on to the volume. The static helper indexes the array's host
 * initiators by the identifier a caller would hold: FC initiators by lower-case port WWN, and
 * iSCSI initiators by initiator id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageLun extends EmcVnxStorageObject implements StorageLun {

	private EmcVnxStorageVolumeLun volume;
	

	public EmcVnxStorageLun(EmcVnxStorageVolumeLun volume) {
	// The key is the volume key plus ":LUN", so the LUN and the volume have different keys while
	// sharing id and name.
	super(volume.getKey() + ":LUN", volume.getId(), volume.getName());
	this.volume = volume;
}

	@Override
	public String getSerial() {
		return null;
	}

	@Override
	public String getNaaId() {
		// Lower-cases and strips colons, e.g. "60:06:01:6A:BC" becomes "6006016abc"; getLunId
		// returns the same value.
		String wwn = volume.getWwn().toLowerCase().replaceAll(":", "");
		return wwn;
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
	public void online() throws StorageConnectionException, StorageLunOnlineException {
	}

	@Override
	public MapResult map(String[] initiators, String name, Integer lun)
			throws StorageConnectionException, StorageLunMapException {
		
		String msg = "Not implemented";
		String name_ = getName();
		throw new StorageLunMapException(getStorage(), getServer(), msg, null, name_, null);
	}

	@Override
	public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
		String msg = "Not implemented";
		throw new StorageLunUnmapException(getStorage(), getServer(), msg, null);
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return volume;
	}
	
	public static Map<String, EMCVNXHostInitiator> getInitiatorHostInitiatorMap(EMCVNXProvider provider, EMCVNXClient client) {
		// Initiators of other types are dropped. When two initiators produce the same key, the
		// later one in the provider's list replaces the earlier.
		List<EMCVNXHostInitiator> initiatorsList = provider.getHostInitiators(client);
		Map<String, EMCVNXHostInitiator> initiators = new HashMap<>();
		for (EMCVNXHostInitiator initiator : initiatorsList) {
			// FC keys are lower-cased so WWNs match regardless of case; iSCSI ids are used as
			// given.
			if (initiator.getType() == EMCVNXHostInitiator.HostInitiatorTypeEnum.FC)
				initiators.put(initiator.getPortWWN().toLowerCase(), initiator);
			else if (initiator.getType() == EMCVNXHostInitiator.HostInitiatorTypeEnum.ISCSI)
				initiators.put(initiator.getInitiatorId(), initiator);
		}
		return initiators;
	}
	
	public StorageVolume getVolume() {
		return volume;
	}
	
	public String getVolumeId() {
		return volume.getId();
	}

	/**
	 * Called from EmcVnxStorageHost.mapLun; the volume carries out the access change.
	 */
	public void addHostAccess(EMCVNXHost host) throws StorageConnectionException {
		volume.addHostAccess(host);
	}

	@Override
	public PluginStorageCatalogLun getCatalogObject() {
		return StorageCatalogUtil.getLunCatalogObject(this, null, getStorage(), getServer(), volume);
	}


	@Override
	public StorageLun.LunIdType getLunIdType() {
		// getLunId gives the NAA id.
		return StorageLun.LunIdType.NAA;
	}
}
