/*
 * Base for volumes backed by a block LUN. It holds the shared logic that changes which hosts may
 * access the LUN, and subclasses supply the WWN, the refresh, the access mask, the access list and
 * the storage resource. changeHostAccess refreshes the LUN, builds the new access list for the
 * host, converts each entry to an array parameter carrying the host id and the mask ordinal, and
 * sends the whole list to the storage resource in one call. getLuns presents the volume as a
 * single LUN.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.BlockHostAccess;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource.StorageResource;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;

import java.util.ArrayList;
import java.util.List;

public abstract class EmcVnxStorageVolumeLun extends EmcVnxStorageVolume
{
	/**
	 * Name limit of 63 characters, returned by getMaxNameLength for every LUN-backed volume.
	 */
	private static final int MAX_NAME_LENGTH = 63;
	public EmcVnxStorageVolumeLun(String key, String id, String name){
		super(key, id, name);
	}
	
	abstract String getWwn();
	
	public void addHostAccess(EMCVNXHost host) throws StorageConnectionException {
		changeHostAccess(host, true);
	}
	
	public void removeHostAccess(EMCVNXHost host) throws StorageConnectionException {
		changeHostAccess(host, false);
	}
	
	
	public void changeHostAccess(EMCVNXHost host, boolean isAdd) throws StorageConnectionException
    {
        EmcVnxStorage storage = getStorage();
		EMCVNXClient client = storage.getClient();

		EMCVNXProvider provider = storage.getProvider();
		// Refresh the host access information before modifying it
		updateLun();
		EMCVNXGlobalEnum.HostLUNAccessEnum mask = getHostLUNAccessEnum();
		List<BlockHostAccess> bhaList = getBlockHostAccess(host, mask, isAdd);
		
		// A null or empty list ends the call without contacting the array.
		if(bhaList == null || bhaList.isEmpty()){
			return;
		}
		// Convert the host access list into the parameters passed to the storage array
		List<LunParameters.BlockHostAccessParam> hostAccess = new ArrayList<LunParameters.BlockHostAccessParam>();
		
		for(BlockHostAccess bha : bhaList){
			ObjectReferenceWithId accessHost = new ObjectReferenceWithId();
			accessHost.setId(bha.getHost().getHostId());
			LunParameters.BlockHostAccessParam bhaParam = new LunParameters.BlockHostAccessParam();
			// The mask is sent as its enum ordinal, so the order of HostLUNAccessEnum constants
			// fixes the numbers the array receives; reordering them changes what is sent.
			bhaParam.setAccessMask(bha.getAccessMask().ordinal());
			bhaParam.setHost(accessHost);
			
			hostAccess.add(bhaParam);
		}
		StorageResource sr = getStorageResource();
		// The full converted list goes to the storage resource in a single modifyHostAccess call,
		// using the provider and client taken from the storage.
		sr.modifyHostAccess(provider, client, hostAccess);
    }
	
	abstract List<BlockHostAccess> getBlockHostAccess(EMCVNXHost host, EMCVNXGlobalEnum.HostLUNAccessEnum mask, Boolean isAdd);
	abstract EMCVNXGlobalEnum.HostLUNAccessEnum getHostLUNAccessEnum();
	abstract StorageResource getStorageResource();
	
	abstract void updateLun() throws StorageConnectionException;
	
	public int getMaxNameLength() {
		return MAX_NAME_LENGTH;
	}
	
	@Override
    public StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException
    {
		// Exactly one LUN, wrapping this volume, is returned on each call.
		StorageLun lun = new EmcVnxStorageLun(this);
		return new StorageLun[] { lun};
    }

    
}
