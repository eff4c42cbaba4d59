/*
 * Collects NFS and CIFS share settings for a file system snapshot volume and creates the shares on
 * that volume's snapshot when mount is called. Setters fill nfsParam, cifsParam and the
 * per-address access list. mount then resolves each address against the array's host IP ports,
 * files each matched host into an NFS access list, records which addresses matched, and creates
 * whichever shares have a non-empty name. Setters must run before mount, and the mounted path,
 * share and client getters report results only after it. The generic path and client methods, and
 * CIFS client access, throw StorageNotSupportedException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.List;

public class EmcVnxStorageVolumeMounter extends EmcVnxStorageObject implements StorageVolumeMounter {
	/**
	 * The volume whose snapshot receives the shares; it is also this mounter's parent.
	 */
	private EmcVnxStorageVolumeFsSnapshot volume;
	
	private EMCVNXNfsShareCreateParam nfsParam = new EMCVNXNfsShareCreateParam();
	/**
	 * Per-address NFS grants queued by addNfsClientAccess, which are resolved to hosts only in
	 * mount.
	 */
	private List<AddressAccess> addressAccessList = new ArrayList<AddressAccess>();
	private String mountedNfsPath;
	/**
	 * Filled by mount: addresses that matched an array host go to mountedNfsClients, and the rest
	 * go to unmountedNfsClients.
	 */
	private List<String> mountedNfsClients = new ArrayList<String>();
	private List<String> unmountedNfsClients = new ArrayList<String>();

	private EMCVNXCifsShareCreateParam cifsParam = new EMCVNXCifsShareCreateParam();
	private String mountedCifsShare;

	public EmcVnxStorageVolumeMounter(EmcVnxStorageVolumeFsSnapshot volume) {
		// The key is the volume key plus ":MOUNTER", while the id and name are the volume's own.
		super(volume.getKey() + ":MOUNTER", volume.getId(), volume.getName());
		this.volume = volume;
		
		// The four host lists start empty so that mount can append resolved hosts to them.
		nfsParam.setNoAccessHosts(new ArrayList<ObjectReferenceWithId>()); //array of ObjectReference
		nfsParam.setReadOnlyHosts(new ArrayList<ObjectReferenceWithId>());//array of ObjectReference
		nfsParam.setReadWriteHosts(new ArrayList<ObjectReferenceWithId>());//array of ObjectReference
		nfsParam.setRootAccessHosts(new ArrayList<ObjectReferenceWithId>());//array of ObjectReference
	}

	@Override
	EmcVnxStorageObject getParent() {
		return volume;
	}

	@Override
	public void setNfsPath(String nfsPath) {
		//EMC VNX specifics: the share name has no leading slash
		String name = nfsPath;
		// Strips one leading slash only: "/exports/a" becomes "exports/a", while "//x" becomes
		// "/x".
		if(name.startsWith("/")) {
			name = name.substring(1);
		}
		nfsParam.setName(name);
	}
	
	@Override
	public void setNfsDescription(String description) {
		nfsParam.setDescription(description);
	}

	@Override
	public void addNfsClientAccess(String address, NfsAccess nfsAccess) {
		// A null address sets the share's default access instead of a per-host grant; DEFAULT
		// falls to the default branch, so it maps to NoAccess.
		if(address == null) {
			switch(nfsAccess) {
			case NONE:
				nfsParam.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.NoAccess);
				break;
			case READ_ONLY:
				nfsParam.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.ReadOnly);
				break;
			case READ_WRITE:
				nfsParam.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.ReadWrite);
				break;
			case READ_WRITE_ROOT:
				nfsParam.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.Root);
				break;
			default:
				nfsParam.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.NoAccess);
			}
		} else {
			// A specific address with null or DEFAULT access is dropped and left to the share
			// default; duplicate addresses are kept, and each is resolved separately in mount.
			if(nfsAccess == null || nfsAccess == NfsAccess.DEFAULT) {
				return;
			}
			addressAccessList.add(new AddressAccess(address, nfsAccess));
		}
	}
	
	@Override
	public void setCifsShareName(String name) {
		cifsParam.setName(name);
	}

	@Override
	public void setCifsDescription(String description) {
		cifsParam.setDescription(description);
	}

	@Override
	public void setCifsContinousAvailbility(Boolean isEnabled) {
		cifsParam.setIsContinuousAvailabilityEnabled(isEnabled);
	}

	@Override
	public void setCifsProtocolEncryption(Boolean isEnabled) {
		cifsParam.setIsEncryptionEnabled(isEnabled);
	}

	@Override
	public void setCifsAccessBasedEnumeraion(Boolean isEnabled) {
		cifsParam.setIsABEEnabled(isEnabled);
	}

	@Override
	public void setCifsBranchCacheEnabled(Boolean isEnabled) {
		cifsParam.setIsBranchCacheEnabled(isEnabled);
	}

	@Override
	public void setCifsOfflineAvailability(CifsOfflineAvailability coa) {
		// Only DOCUMENTS, MANUAL and PROGRAMS change the setting; any other value leaves it as it
		// was.
		switch(coa) {
		case DOCUMENTS:
			cifsParam.setOfflineAvailability(EMCVNXGlobalEnum.CifsShareOfflineAvailabilityEnum.Documents);
			break;
		case MANUAL:
			cifsParam.setOfflineAvailability(EMCVNXGlobalEnum.CifsShareOfflineAvailabilityEnum.Manual);
			break;
		case PROGRAMS:
			cifsParam.setOfflineAvailability(EMCVNXGlobalEnum.CifsShareOfflineAvailabilityEnum.Programs);
			break;
		}
	}
	

	@Override
	public void mount() throws StorageConnectionException, StorageVolumeMountException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();

		try {
			//nfs
			if(nfsParam.getName() != null && !nfsParam.getName().isEmpty()) {
				if(!addressAccessList.isEmpty()) {
					// Host IP ports are fetched once per mount, and only when at least one address
					// needs resolving.
					List<EMCVNXHostIPPort> ipPorts = provider.getHostIPPorts(client);
					for(AddressAccess addressAccess : addressAccessList) {
						ObjectReferenceWithId host = addressAccess.getHost(ipPorts);
						if(host != null) {
							// An address counts as mounted as soon as it matches a host, before
							// the share exists; if share creation then fails, mountedNfsPath stays
							// null and both client getters return empty arrays.
							mountedNfsClients.add(addressAccess.getAddress());
							if(addressAccess.isNoAccessHosts()) {
								nfsParam.getNoAccessHosts().add(host);
							} else if (addressAccess.isReadOnlyHosts()) {
								nfsParam.getReadOnlyHosts().add(host);
							} else if (addressAccess.isReadWriteHosts()) {
								nfsParam.getReadWriteHosts().add(host);
							} else if (addressAccess.isRootAccessHosts()) {
								nfsParam.getRootAccessHosts().add(host);
							}
						} else {
							unmountedNfsClients.add(addressAccess.getAddress());							
						}
					}
				}
				// The returned path marks NFS success, and it gates getMountedNfsClients and
				// getUnmountedNfsClients.
				mountedNfsPath = volume.getSnapshot().createNfsShare(nfsParam);
			}

			//cifs
			if(cifsParam.getName() != null && !cifsParam.getName().isEmpty()) {
				// Runs after NFS, so an XSBException from the NFS share stops the CIFS share from
				// being created; either failure becomes StorageVolumeMountException.
				mountedCifsShare = volume.getSnapshot().createCifsShare(cifsParam);
			}
		} catch (XSBException e) {
			throw new StorageVolumeMountException(storage, server, e.getMessage(), e);
		}
	}	

	public String getMountedNfsPath() {
		return mountedNfsPath;
	}

	public String[] getMountedNfsClients() {
		// Empty until an NFS share has been created, even if addresses were resolved during a
		// failed mount.
		if(mountedNfsPath == null) {
			return new String[0];
		}

		return mountedNfsClients.toArray(new String[mountedNfsClients.size()]);
	}
	
	public String[] getUnmountedNfsClients() {
		if(mountedNfsPath == null) {
			return new String[0];
		}

		return unmountedNfsClients.toArray(new String[unmountedNfsClients.size()]);
	}

	@Override
	public String getMountedCifsShare() {
		return mountedCifsShare;
	}
	
    static class AddressAccess
    {
		private String address;
		private NfsAccess nfsAccess;    	
    	
    	public AddressAccess(String address, NfsAccess nfsAccess) {
			super();
			this.address = address;
			this.nfsAccess = nfsAccess;
		}

		public String getAddress() {
			return address;
		}

		public boolean isRootAccessHosts() {
    		return nfsAccess == NfsAccess.READ_WRITE_ROOT;
    	}

		public boolean isReadWriteHosts() {
    		return nfsAccess == NfsAccess.READ_WRITE;
    	}

		public boolean isReadOnlyHosts() {
    		return nfsAccess == NfsAccess.READ_ONLY;
    	}
		
		public boolean isNoAccessHosts() {
    		return nfsAccess == NfsAccess.NONE;
    	}
		
		/**
		 * Compares the stored address with each port address, ignoring case, and returns a fresh
		 * reference holding only the host id of the first match, or null when no port matches.
		 */
		public ObjectReferenceWithId getHost(List<EMCVNXHostIPPort> ipPorts) {
			for(EMCVNXHostIPPort ipPort : ipPorts) {
				if(ipPort.getAddress().equalsIgnoreCase(address)) {
					ObjectReferenceWithId objRef = new ObjectReferenceWithId();
					objRef.setId(ipPort.getHost().getId());
					return objRef;
				}
			}
			
			return null;
		}
    }


	/**
	 * CIFS client access and the generic path, client and share-update methods are not offered by
	 * this mounter; each throws StorageNotSupportedException naming the calling method.
	 */
	@Override
	public void addCifsClientAccess(String clientAddresses, StorageVolumeMounter.CifsAccess access) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolumeMounter", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String getMountedPath() {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolumeMounter", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String[] getMountedClients() {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolumeMounter", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String[] getUnmountedClients() {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolumeMounter", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void updateShare(List<String> mountClients, List<String> mountShares, List<String> unmountClients) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolumeMounter", StorageNotSupportedException.getCallerMethodName());
	}
}
