/*
 * Wraps one connection to a storage system described by a ProviderNode. createIBMSession opens a
 * client from the node's host, user name and password, then caches the system info and I/O groups.
 * Each lookup asks the provider again through that client and scans the returned array in order,
 * returning the first match or null. destroyIBMSession closes the client, and the lookups use
 * whatever client the session methods last left.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

public class IBMStorageHandler {
    private IBMSVCClient client;

	private IBMSVCProvider ibmProv;
	
	private ProviderNode sourceNode;

	private IBMSVCIoGroup[] iogroups = null;
	private IBMSVCSystemInfo systemInfo = null;

	public IBMStorageHandler(ProviderNode sourceNode, IBMSVCProvider ibmProv) {
		this.sourceNode = sourceNode;
		this.ibmProv = ibmProv;		
	}

    public ProviderNode getSourceNode() {
    	return sourceNode;
    }

	public void createIBMSession() {
		IBMSVCClientParam param = new IBMSVCClientParam(sourceNode.getHostAddress(),
										  		  sourceNode.getUsername(),
										  		  sourceNode.getPassword());
		// The client must be assigned before the two calls below, which use it to fetch the cached
		// system info and I/O groups.
		client = ibmProv.createConnection(param);
		setSystemInfo(ibmProv.getSystemInfo(client));
		setIogroups( ibmProv.getIoGroups(client));
	}

	/**
	 * Compares volumeName case-sensitively with each mirror's master vdisk name; the first match
	 * wins.
	 */
	public IBMSVCMirror getMirrorRelationshipsHavingTargetVolume(String volumeName) { 
		IBMSVCMirror[] mirrors = ibmProv.getMirrors(client);

		for(IBMSVCMirror mirror : mirrors) {
			if(volumeName.equals(mirror.getMasterVdiskName())) {
				return mirror;
			}
		}
		
		return null;
	}
	
	/**
	 * Name match is case-insensitive; null if no volume matches.
	 */
	public IBMSVCVolume getVolumeMatchingName(String name){
		IBMSVCVolume[] vols = ibmProv.getVolumes(client, 2);
		for(IBMSVCVolume vol : vols ){
			
			if(vol.getName().equalsIgnoreCase(name)){
				return vol;
			}
		}
		return null;
		
		
	}
	
	/**
	 * Returns the single volume whose vdisk UID matches volId, ignoring case, or null.
	 */
	public IBMSVCVolume getVolumes(String volId) {
		IBMSVCVolume[] vols = ibmProv.getVolumes(client, 2);
		for(IBMSVCVolume vol : vols ){
			
			if(vol.getVdiskUid().equalsIgnoreCase(volId)){
				return vol;
			}
		}
		
		return null;
	}
	
	/**
	 * Looks only at the copies listed for volId and picks the first whose target volume name
	 * matches targetVol, ignoring case.
	 */
	public IBMSVCFlashCopy getFlashCopy(String volId, String targetVol) {
		IBMSVCFlashCopy[] copies = ibmProv.getFlashCopies(client, volId);
		for(IBMSVCFlashCopy copy : copies) {
			if(copy.getTargetVolumeName().equalsIgnoreCase(targetVol)) {
				return copy;
			}
		}
		return null;
	}
	
	
	public IBMSVCFlashCopy[] getFlashCopies(String volId) {
		return ibmProv.getFlashCopies(client, volId);
	}

	public void destroyIBMSession() {
	    if(client != null) {
	          ibmProv.destroyConnection(client);
	          // Clearing the client makes repeated destroy calls do nothing.
	          client = null;
	    }
	}

	
	public IBMSVCIoGroup[] getIogroups() {
		return iogroups;
	}

	public void setIogroups(IBMSVCIoGroup[] iogroups) {
		this.iogroups = iogroups;
	}

	public IBMSVCSystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(IBMSVCSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}
}
