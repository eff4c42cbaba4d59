package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCreateShareParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapShareUpdateParam;
import com.seldevel.ecx.serviceprovider.vsnap.type.ShareOptions;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vsnap implementation of StorageVolumeMounter.
 */
public class VsnapStorageVolumeMounter extends BaseStoragePathObject implements StorageVolumeMounter {

	private VsnapStorageServer storageServer;
	
	private VsnapVolume volume;
	
	private VsnapStorageVolume storageVolume;
	
	private VsnapShare vShare;
	
	/**
	 * Vsnap API parameters object 
	 */
	private VsnapCreateShareParam createParam =new VsnapCreateShareParam();
	
	private ShareOptions shareOptions;
	
	/**
	 * Collects allowed hosts across calls. It is seeded from an existing share's options, and each
	 * added client extends it.
	 */
	private List<String> hosts = new ArrayList<String>();
	
	private String shareType;
	
	
	public VsnapStorageVolumeMounter (
			VsnapStorageServer storageServer,
            VsnapStorageVolume storageVolume,
            String shareType) {
		// Path id is server id + ".mount." + volume id.
		super(
				StorageObjectType.VOLUME_MOUNTER,
				storageServer.getId()+"."+"mount"+"."+storageVolume.getId(),
				storageVolume.getId(),
				storageVolume.getName(),
				"vsnap"
			);
		this.storageServer = storageServer;
		this.storageVolume = storageVolume;
		this.volume = storageVolume.getVsnapFileSystem();
		
		// Normalizes the share type: "nfs" in any case becomes "nfs", and "cifs" or "smb" become
		// "smb". Null or any other value leaves shareType null.
		if(shareType!=null) {
			if (shareType.equalsIgnoreCase("nfs")) {
				this.shareType = "nfs";
			} else if (shareType.equalsIgnoreCase("cifs")||shareType.equalsIgnoreCase("smb")) {
				this.shareType = "smb";
			}
		}
	}
	
	/**
	 * In case volume is already shared, create object with Vsnap Share info.
	 * @param storageServer
	 * @param storageVolume
	 * @param vShare
	 */
	public VsnapStorageVolumeMounter (
			VsnapStorageServer storageServer,
            VsnapStorageVolume storageVolume,
            VsnapShare vShare) {
		// This key differs from the other constructor: "VSNAP:Share:" + server key + volume id,
		// with no separator. This constructor never sets shareType.
		super(
				StorageObjectType.VOLUME_MOUNTER,
				    "VSNAP:Share:"+storageServer.getKey()+storageVolume.getId(),				
					storageVolume.getId(),
					storageVolume.getName(),
					"vsnap"
				);
		this.storageServer = storageServer;
		this.storageVolume = storageVolume;
		// the shared volume (file system)
		this.volume = storageVolume.getVsnapFileSystem();
		this.vShare = vShare;
		// Keeps the hosts already allowed on the share, so clients added later extend that list
		// instead of replacing it.
		shareOptions = vShare.getShare_options();
		if ((shareOptions != null) && (shareOptions.getAllowed_hosts() != null)) {
			hosts.addAll(shareOptions.getAllowed_hosts());
		}
	}

    /**
     * Allow cifs client can access this storage volume.
     *
     * @param clientAddress - client address
     * @param cifsAccess  - cifs access mode
     */
	@Override
	public void addCifsClientAccess(String clientAddress, CifsAccess cifsAccess) {
		 // NONE is a no-op: no host is added and options are left untouched.
		 if (CifsAccess.NONE == cifsAccess) {

	            return;
	    }
	
		if (shareOptions == null) {
			shareOptions = new ShareOptions();
		}
		// Any access mode other than READ_ONLY is treated as writable.
		Boolean readOnly = Boolean.FALSE;
		if(CifsAccess.READ_ONLY == cifsAccess) {
			readOnly = Boolean.TRUE;
		}
		
		if(shareOptions.getRead_only()==null) {
			shareOptions.setRead_only(readOnly);
		} else {
			if(readOnly.booleanValue()!=shareOptions.getRead_only().booleanValue()) {
				//what todo here
			}
		}
		
		// Addresses are not checked for duplicates; adding the same client twice lists it twice.
		hosts.add(clientAddress);
		shareOptions.setAllowed_hosts(hosts);
		// The options are held in createParam until mount() sends them.
		createParam.setOptions(shareOptions);
	}

    /**
     * Allow nfs client can access this storage volume.
     *
     * @param clientAddress - client address
     * @param nfsAccess  - nfs access mode
     */
	@Override
	public void addNfsClientAccess(String clientAddress, NfsAccess nfsAccess) {
		 if (NfsAccess.NONE == nfsAccess) {
	        	return;
	      }
		if (shareOptions == null) {
			shareOptions = new ShareOptions();
		}
		
		Boolean readOnly = Boolean.FALSE;
		if(NfsAccess.READ_ONLY == nfsAccess) {
			readOnly = Boolean.TRUE;
		} 
		if(shareOptions.getRead_only()==null) { 
			shareOptions.setRead_only(readOnly);
		} else {
			if(readOnly.booleanValue()!=shareOptions.getRead_only().booleanValue()) {
				//what todo here
			}
		}
		
		
		hosts.add(clientAddress);
		shareOptions.setAllowed_hosts(hosts);
		createParam.setOptions(shareOptions);
	}

	@Override
	public StoragePathObject getPathParent() {
		return this.storageVolume;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateShare(List<String> hosts, List<String> users, List<String> groups) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		VsnapShareUpdateParam updateParam = new VsnapShareUpdateParam();
		// For an object built from an existing share, shareType is null here.
		updateParam.setShare_type(shareType);
		ShareOptions shareOptions = new ShareOptions();
		shareOptions.setAllowed_hosts(hosts);
		// Null users or groups are sent as empty lists, while hosts are sent as given, including
		// null.
		shareOptions.setAllowed_users(users==null?Collections.emptyList():users);
		shareOptions.setAllowed_groups(groups==null?Collections.emptyList():groups);
		updateParam.setShare_options(shareOptions);
		updateVsnapShares(updateParam);	
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateVsnapShares(VsnapShareUpdateParam updateParam) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		// The share is located by the file system's volume id. When a share is already held, only
		// its name is copied, and its other fields keep their earlier values.
		VsnapShare vShare = storageServer.updateVsnapShares(volume.getVolume_id(), updateParam);
		if (this.vShare == null) {
			this.vShare = vShare;
		} else {
			this.vShare.setName(vShare.getName());
		}
	}


	/**
	 * Make volume available to client.
	 *
	 * @throws StorageConnectionException server connection error
	 */
	@Override
	public void mount() throws StorageConnectionException, StorageVolumeMountException, StorageConnectionTimeoutException {
		// The share type comes from the held share when there is one, otherwise from the
		// normalized constructor value.
		createParam.setOptions(shareOptions);
		if (vShare != null) {
			createParam.setShare_type(vShare.getType());
		} else {
			createParam.setShare_type(shareType);
		}
		try {
			vShare = createVsnapShare(createParam);
		} catch(StorageConnectionTimeoutException ex) {
			// A timeout is rethrown with its own type and skips the already-exists check.
			throw ex;
		} catch(Exception e) {
			// If the volume is already shared, the Create Share (above) will throw an exception
			// In that case, we should just retrieve the existing share info and return
			if (e.getMessage() != null && e.getMessage().contains("already exists")) {
				vShare = storageServer.getVsnapShare(volume.getVolume_id());
			} else {
				// Rethrowing without wrapping compiles because the only checked exceptions the try
				// block can throw are the two declared by createVsnapShare.
				throw e;
			}
		}
	}

	public VsnapShare createVsnapShare(VsnapCreateShareParam createParam) throws StorageVolumeMountException, StorageConnectionTimeoutException {
		return storageServer.createVsnapShare(storageVolume, createParam);
	}

	/**
	 * Return the physical path of this storage volume where this volume connected
	 *
	 * @return the path of the physical path
	 */
	@Override
	public  String getMountedPath() {
		// Returns the share name. Uses the held share first; otherwise it looks the share up and
		// caches the result, returning null when the server has none.
		if (vShare != null) {
			return vShare.getName();
		}
		vShare = getVsnapShare();
		if (vShare != null) {
			return vShare.getName();
		} 
		return null;
	}

	public  VsnapShare getVsnapShare() {
		// This looks up by the storage volume id, while mount() and updateVsnapShares() use the
		// file system's volume id.
		return storageServer.getVsnapShare(storageVolume.getId());
	}
	/**
	 * Return all client addresses that can access this storage volume.
	 *
	 * @return the client addresses as a String array.
	 */
	@Override
	public String[] getMountedClients() {
		// May query the server and cache the share. Returns null, not an empty array, when there
		// is no share or no options.
		List<String> allowed_hosts = getVsnapShareAllowedHosts(vShare);
		if(allowed_hosts != null) {
			return allowed_hosts.toArray(new String[allowed_hosts.size()]);
		} 
		return null;
	}
	
	/**
	 * When share is null, the fetched result replaces this.vShare, even when that result is null.
	 */
	private List<String> getVsnapShareAllowedHosts(VsnapShare share) {
		List<String> hosts = null;
		if(share==null) {
			share= getVsnapShare();
			this.vShare = share;
		}
		if(share!=null) {
			ShareOptions options = share.getShare_options();
			if(options!=null) {
				hosts = options.getAllowed_hosts();
			}
		} 
		return hosts;
	}

	
	/**
	 * Not supported for vsnap; always returns null.
	 *
	 * @return null
	 */

	@Override
	public String[] getUnmountedClients() {
		return null;
	}

	/**
	 * Set the CIFS share name of this volume.
	 */
	@Override
	public void setCifsShareName(String shareName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getMountedCifsShare() {
		// Returns the share id, not the share name.
		if(vShare==null) {
			this.vShare = getVsnapShare();
		}
		if(vShare==null) {
			return null;
		}
		return vShare.getShare_id();
	}

	/**
	 * Set the CIFS description of this volume.
	 */
	@Override
	public void setCifsDescription(String description) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Set the CIFS continuous availability of this storage volume
	 */
	@Override
	public void setCifsContinousAvailbility(Boolean continuousAvailability) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Enable or disable setCifsProtocolEncryption of this storage volume
	 */
	@Override
	public void setCifsProtocolEncryption(Boolean enableSetProtocol) {
		throw new UnsupportedOperationException();

	}

	/**
	 * Enable or disable access based of this storage volume
	 */
	@Override
	public void setCifsAccessBasedEnumeraion(Boolean enableAccessBasedEnum) {
		throw new UnsupportedOperationException();

	}

	/**
	 * Sets the state, enabled or disabled, of the cifs branch caching of this storage volume.
	 */
	@Override
	public void setCifsBranchCacheEnabled(Boolean enableBranchCache) {
		throw new UnsupportedOperationException();

	}

	/**
	 * Sets the offline availability property of the Share.
	 */
	@Override
	public void setCifsOfflineAvailability(CifsOfflineAvailability cifsOfflineAvailability) {
		throw new UnsupportedOperationException();

	}
	
	/**
	 * Set the NFS share name of this volume.
	 */
	@Override
	public void setNfsPath(String path) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Set the NFS description of this volume.
	 */
	@Override
	public void setNfsDescription(String description) {
		throw new UnsupportedOperationException();
	}
	
	public VsnapStorageServer getVsnapStorageServer() {
		return storageServer;
	}
	
	public VsnapVolume getVsnapVolume() {
		return volume;
	}
	
	public VsnapStorageVolume getVsnapStorageVolume() {
		return storageVolume;
	}
}
