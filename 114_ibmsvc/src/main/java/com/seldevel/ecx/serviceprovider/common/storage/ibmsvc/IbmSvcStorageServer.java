/*
 * Adapts one IBM SVC array to the generic StorageServer contract through the client and provider
 * of the wrapped IbmSvcStorage. Most operations follow one path: take the client and provider from
 * getStorage(), call the provider, wrap each returned IBMSVC object in an IbmSvcStorage adapter
 * with this server as parent, and turn XSBException into the matching Storage exception. Volume
 * creation funnels into the six-argument createIbmSvcVolume, which picks a pool by size, trims the
 * name and chooses an I/O group. Host lookup can keep a per-storage initiator-to-host map in the
 * caller's InOutParam across calls. Many interface members throw UnsupportedOperationException or
 * return fixed flags.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNfsExport;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNfsExportGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHostResultImpl;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePoolUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to implement IBM SVC storage as a StorageServer. Wraps an existing IbmSvcStorage
 * to provide StorageServer interface
 * 
 */
public class IbmSvcStorageServer extends IbmSvcStorageObject implements StorageServer {

	/**
	 * The logger is keyed by the simple class name rather than the fully qualified one, so logging
	 * configuration has to refer to that short name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageServer.class.getSimpleName()); 

	/**
	 * The wrapped array. The constructor derives this server's key, id and name from it, and the
	 * debug lines read its id. Most methods declare a local of the same name from getStorage(),
	 * which shadows this field for the rest of the method.
	 */
	private IbmSvcStorage storage;
	
    /**
     * Longer volume names are cut to their first 63 characters before creation, and
     * getMaxVolumeNameLength reports the same limit to callers.
     */
    private static final int MAX_NAME_LENGTH = 63;
	
	/**
	 * The server key is the storage key plus the suffix ":server", so a storage keyed "svc1"
	 * yields "svc1:server". The id and name are copied unchanged, so the server and its storage
	 * share an id.
	 */
	public IbmSvcStorageServer(IbmSvcStorage storage) {
		super(storage.getKey() + ":server", storage.getId(), storage.getName());
		this.storage = storage;
	}	
	
	public boolean isDPDestination() {
		return false;
	}

	/**
	 * Lists every IP port, then every FC port, and wraps each one with the I/O group name of the
	 * node that owns it. Node canisters are fetched lazily and kept in a per-call map, so several
	 * ports on one node cost a single provider call: four ports spread over two nodes make two
	 * getNodeCanister calls. Ports that report no node id are left out. Provider failures surface
	 * as StorageNetInterfaceGetException that carries both the storage and this server.
	 */
	@Override
	public StorageNetInterface[] getNetInterfaces() 
		throws StorageConnectionException, StorageNetInterfaceGetException { 
        // This log reads the field, because the local named storage is declared only after it.
        IbmSvcStorageUtils.debugLog(logger, "getNetInterfaces: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();		
		
		try
		{
			// The map from node id to canister is shared by both port loops, so nodes first seen
			// among IP ports are not fetched again for FC ports.
			Map<String, IBMSVCNodeCanister> nodes = new HashMap<String, IBMSVCNodeCanister>();			
			
			// Get list of IP addresses for this controller
			IBMSVCPortIp[] portIps = provider.getPortIps(client);
            
            // Get list of FC ports on the controller
            IBMSVCPortFc[] portFcs = provider.getPortFcs(client);
            
            // The capacity is the total port count. Ports skipped for a missing node leave part of
            // it unused.
            List<StorageNetInterface> nifs = new ArrayList<StorageNetInterface>(portIps.length + portFcs.length);
		
            // Add IPs to list of net intfs for this controller
			for (int i = 0; i < portIps.length; i++) {
				String nodeId = portIps[i].getNodeId();
				// A port with no node cannot be tied to an I/O group, so it is dropped instead of
				// being wrapped with an empty group.
				if (nodeId == null) 
				    continue;
				
				// Reuse the canister fetched for an earlier port of the same node. Otherwise fetch
				// it once and remember it.
				IBMSVCNodeCanister node = nodes.get(nodeId);
				if (node == null) {
					node = provider.getNodeCanister(client, nodeId);	
					nodes.put(nodeId, node);
				}					
					
				// Each interface records the I/O group name of its node alongside the port data.
				nifs.add( new IbmSvcStorageNetInterface(this, portIps[i], node.getIoGroupName()) );
			}
			
            // Add FC to list of net intfs for this controller
            for (int i = 0; i < portFcs.length; i++) {
                // Same node rules as the IP loop. A node already cached from an IP port is not
                // fetched again.
                String nodeId = portFcs[i].getNodeId();
                if (nodeId == null) 
                    continue;
                
                IBMSVCNodeCanister node = nodes.get(nodeId);
                if (node == null) {
                    node = provider.getNodeCanister(client, nodeId);    
                    nodes.put(nodeId, node);
                }                   
                    
                nifs.add( new IbmSvcStorageNetInterface(this, portFcs[i], node.getIoGroupName()) );
            }
            
			return nifs.toArray(new StorageNetInterface[nifs.size()]);
		} 
		catch (XSBException e) {
			throw new StorageNetInterfaceGetException(storage, 
			                                          server, 
			                                          e.getMessage(),
			                                          e);
		}
	}
	
    /**
     * Fetches one volume by id and wraps it. A provider failure whose extracted error code is
     * either of the two listed codes, or any IBMSVCInvalidIdException, becomes
     * StorageVolumeNotFoundException, which lets callers tell a missing volume from other
     * failures. Every other XSBException becomes StorageVolumeGetException.
     */
    public StorageVolume getVolume(String volumeId)
        throws StorageConnectionException,StorageVolumeGetException, StorageVolumeNotFoundException {
    	
        IbmSvcStorageUtils.debugLog(logger, "getVolume: " + storage.getId()
                                   + ", volumeId: " + volumeId);
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();  
        
        try
        {
            IBMSVCVolume volume = provider.getVolume(client, volumeId);
            
            return new IbmSvcStorageVolume(this, volume);
        }
        catch ( XSBException e )
        {
        	// The code pulled out of the provider exception decides between the not-found and the
        	// generic failure. getHost(String) and getMirror use the same two codes.
        	String error = Error.getErrorCode(e);
        	if(error.equals("CMMVC5753E") || error.equals("CMMVC5754E")
        			|| e instanceof IBMSVCInvalidIdException) {
        		throw new StorageVolumeNotFoundException(storage, server, e.getMessage(), e);
        	} else {
        		throw new StorageVolumeGetException(storage, server, e.getMessage(), e);
        	}
        }
    }
    
    /**
     * The volume type plays no part in the lookup; the result is the same as getVolume(volumeId).
     */
    public StorageVolume getVolume(String volumeId, String volumeType)
            throws StorageConnectionException,StorageVolumeGetException, StorageVolumeNotFoundException {
        return getVolume(volumeId);
    }

    /**
     * Reads name (String), size (Long) and storagePoolIds (String[]) from the map, and optionally
     * isReplicationVol and autoExpand (Boolean). A value of another type fails its cast, and a
     * missing name or size fails on first use. Unlike createIbmSvcVolume, this path sets no node
     * and lets autoExpand be switched off.
     */
    public StorageVolume createVolume(Map<String, Object> createParams)
        throws StorageConnectionException, StorageVolumeCreateException, StorageVolumeNotFoundException {
        IbmSvcStorageUtils.debugLog(logger, "createVolume: " + storage.getId());
        // The warning is logged on every call because this path passes no node to the provider.
        logger.warn("createVolume: no node id available");
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
            String ioGroupName = null;
            String name = (String)createParams.get("name");
            long size = (Long)createParams.get("size");
            String[] storagePoolIds = (String[])createParams.get("storagePoolIds");
            // The pool is chosen before the name is checked. A StoragePoolGetException from this
            // choice is caught below and rethrown as StorageVolumeCreateException.
            StoragePool pool = StoragePoolUtil.getPoolBySize(storage, this, size, storagePoolIds);
            // Truncation keeps the prefix, so a 70-character name becomes its first 63 characters.
            // Two long names with the same prefix end up with the same name.
            if (name.length() > MAX_NAME_LENGTH) {
                name = name.substring(0, MAX_NAME_LENGTH);
            }
            
            Boolean isReplicationVol = (Boolean) createParams.get("isReplicationVol");
            // An I/O group is searched for only when isReplicationVol is absent or false. For
            // replication volumes ioGroupName stays null and is handed to the provider as null.
            if ((isReplicationVol == null) || (! isReplicationVol)) {
                // Get list of IO Groups
                IBMSVCIoGroup[] ioGroups = provider.getIoGroups(client);
    
                // Use the first one that has a node (non zero node count)
                for (IBMSVCIoGroup ioGroup : ioGroups) {
                    // The first group with a positive node count wins. Groups whose count is null
                    // or zero are skipped, and if none qualifies the group stays null.
                    Integer nodeCount = ioGroup.getNodeCount();
                    if (nodeCount != null && nodeCount > 0) {
                        ioGroupName = ioGroup.getName();
                        break;
                    }
                }
            }
    
            IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
            // autoExpand defaults to true when the map has no entry for it.
            if(createParams.get("autoExpand") != null) {
            	volumeCreateParam.setAutoexpand((Boolean)createParams.get("autoExpand"));
            }
            else
            	volumeCreateParam.setAutoexpand(Boolean.TRUE);
            volumeCreateParam.setIogrp(ioGroupName);
            volumeCreateParam.setMdiskgrp(pool.getId());
            volumeCreateParam.setName(name);
            // The size is given in bytes through unit "b", so a size of 1073741824 asks for 1 GiB.
            // rsize is fixed at "0%".
            volumeCreateParam.setRsize("0%");
            volumeCreateParam.setSize(size);
            volumeCreateParam.setUnit("b");
    
            // create the volume
            String newVolumeId = provider.createVolume(client, volumeCreateParam, isReplicationVol);
            
            // return a StorageVolume for the new volume
            IBMSVCVolume volume = provider.getVolumeWithIbmId(client, newVolumeId);
            // The provider returns only the new id. The volume is read back by that id so the
            // returned wrapper holds the array's data for the new volume.
            return new IbmSvcStorageVolume(this, volume);
        }
        catch (StoragePoolGetException e) {
            throw new StorageVolumeCreateException(storage, server, e.getMessage(), e);
        }
        catch ( XSBException e )
        {
            throw new StorageVolumeCreateException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Only the "size" entry is used, and it must be a Long. The volume is resized to that value in
     * bytes, read back by id and wrapped, so the returned object shows the new size. Other keys in
     * updateParams are ignored.
     */
    public StorageVolume updateVolume(String volumeId, Map<String, Object> updateParams) 
        throws StorageConnectionException, StorageVolumeUpdateException,StorageVolumeNotFoundException {
        IbmSvcStorageUtils.debugLog(logger, "updateVolume: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();  
        
        try {
        	long size = (Long) updateParams.get("size");
        	provider.resizeVolume(client, volumeId, size);
        	IBMSVCVolume volume = provider.getVolumeWithIbmId(client, volumeId);
            return new IbmSvcStorageVolume(this, volume);
        }
        catch (XSBException e) {
            throw new StorageVolumeUpdateException(storage, server, e.getMessage(), e);
        }
    }
    
    /**
     * In the storage object tree, the wrapped IbmSvcStorage is the parent of this server.
     */
    @Override
    public IbmSvcStorageObject getParent() {
        return storage;
    }
    
    /**
     * @see com.seldevel.ecx.serviceprovider.common.storage.StorageServer#getVolumes()
     */
	public StorageVolume[] getVolumes() 
	    throws StorageConnectionException, StorageVolumeGetException {
        IbmSvcStorageUtils.debugLog(logger, "getVolumes: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

		IBMSVCClient client = storage.getClient();
	
		IbmSvcStorageVolume[] ibmStorageVolumes = null; 
		
		try {
		    IBMSVCProvider provider = storage.getProvider();
		    IBMSVCVolume[] volumes = provider.getVolumes(client, 0);
			
			// A null array from the provider yields an empty result instead of null.
			if (volumes == null)
				return new IbmSvcStorageVolume[0];
			
			// One wrapper per provider volume, in the order the provider returned them.
			ibmStorageVolumes = new IbmSvcStorageVolume[volumes.length];

			int index = 0;

			for (IBMSVCVolume volume : volumes)
				ibmStorageVolumes[index++] = new IbmSvcStorageVolume(this, volume);
		} catch (XSBException e) {
			throw new StorageVolumeGetException(storage, server, e.getMessage(),
			                                    e);

		}

		return ibmStorageVolumes;
	}

	/**
	 * @see StorageServer#getVirtualVolumes()
	 */
	public List<StorageVolume> getVirtualVolumes() {
		// There are no virtual devices per StorageServer.
		return Collections.emptyList();
	}
	
	/**
	 * Creates a volume without a preset I/O group or node. It delegates to the four-argument
	 * createIbmSvcVolume, so the first I/O group with nodes is used whatever isReplicationVol
	 * says.
	 */
	public StorageVolume createVolume(String name, 
	                                  long size, 
	                                  String[] storagePoolIds, 
	                                  boolean isReplicationVol) 
	    throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		logger.warn("createVolume: no node id available");
		return createIbmSvcVolume(name, size, storagePoolIds, isReplicationVol);			
	}

	/**
	 * Core volume creation. It picks a pool that fits the size and trims the name to
	 * MAX_NAME_LENGTH. It then uses ioGroupName if that is non-empty, or else the first I/O group
	 * with a positive node count. The volume is created with autoexpand on, rsize "0%" and the
	 * size in bytes, then read back by the returned id. nodeId is passed on as given and may be
	 * null. Pool errors propagate as StoragePoolGetException, and provider errors become
	 * StorageVolumeCreateException.
	 */
	IbmSvcStorageVolume createIbmSvcVolume(String name, 
	                                       long size, 
	                                       String[] storagePoolIds, 
	                                       String ioGroupName,
	                                       String nodeId,
	                                       boolean isReplicationVol) 
	    throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        IbmSvcStorageUtils.debugLog(logger, "createIbmSvcVolume: " + storage.getId());
	    // Pool selection runs outside the try block, so its StoragePoolGetException reaches the
	    // caller unchanged. The map-based createVolume wraps that exception instead.
	    StoragePool pool = StoragePoolUtil.getPoolBySize(storage, this, size, storagePoolIds);
	    if (name.length() > MAX_NAME_LENGTH) {
	        name = name.substring(0, MAX_NAME_LENGTH);
	    }

	    IbmSvcStorage storage = getStorage();
	    IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
	        String resolvedIoGroupName = ioGroupName;
	        // An empty string counts as absent: "" starts the group search just as null does.
	        if (resolvedIoGroupName == null || resolvedIoGroupName.isEmpty()) {
    	        IBMSVCIoGroup[] ioGroups = provider.getIoGroups(client);      
        	 
    	        // Use the first one that has one or more nodes (active)
	        
    	        for (IBMSVCIoGroup ioGroup : ioGroups) {
    	            Integer nodeCount = ioGroup.getNodeCount();
    	            if (nodeCount != null && nodeCount > 0) {
    	            	resolvedIoGroupName = ioGroup.getName();
    	                break;
    	            }
    	        }
	        }
	        
	        IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
	        volumeCreateParam.setAutoexpand(Boolean.TRUE);
	        volumeCreateParam.setIogrp(resolvedIoGroupName);
	        // The node comes from the caller. createVolume(name, srcVolume, ...) supplies the node
	        // of the source volume.
	        volumeCreateParam.setNode(nodeId);
	        volumeCreateParam.setMdiskgrp(pool.getId());
	        volumeCreateParam.setName(name);
	        volumeCreateParam.setRsize("0%");
	        volumeCreateParam.setSize(size);
	        volumeCreateParam.setUnit("b");
  
	        // create the volume
	        String newVolumeId = provider.createVolume(client, volumeCreateParam, isReplicationVol);
	        
	        // return a StorageVolume for the new volume
	        IBMSVCVolume volume = provider.getVolumeWithIbmId(client, newVolumeId);
	        return new IbmSvcStorageVolume(this, volume);
	    }
        catch ( XSBException e )
        {
            throw new StorageVolumeCreateException(storage, server, e.getMessage(), e);
        }	    
	}

	/**
	 * Convenience form that leaves the I/O group to the search and sets no node.
	 */
	public IbmSvcStorageVolume createIbmSvcVolume(String name, 
                                           long size, 
                                           String[] storagePoolIds, 
                                           boolean isReplicationVol) 
        throws StorageConnectionException, 
               StorageVolumeCreateException, 
               StoragePoolGetException {
	    return createIbmSvcVolume(name, size, storagePoolIds, null, null, isReplicationVol);
	}

	/**
	 * Builds one LUN per mapped volume from the host-to-volume mappings. When the params name
	 * volume ids, mappings whose lower-cased UID is not among them are skipped. With isWithVolumes
	 * set, a LUN is built from the UID, name and id on the mapping alone. Otherwise the full
	 * volume is fetched and wrapped, and a mapping whose fetch throws or returns null is skipped.
	 */
	@Override
	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
			throws StorageConnectionException, StorageLunGetException {
        IbmSvcStorageUtils.debugLog(logger, "getLuns: " + storage.getId());

		IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();  

        try {
	        IBMSVCHostVolumeMap[] hostVolumeMaps = provider.getHostVolumeMaps(client, "");
	        if(hostVolumeMaps == null)
	        	return new IbmSvcStorageLun[0];
	        
	        // Filtering applies only to a non-empty id list. Null params or an empty list return
	        // every mapped volume.
	        boolean checkVolumeIds = false;
			/*
			 * If storageLunsParams is not null and volume is provided then we want to
			 * getLuns only above volumes.
			 */
			if(storageLunsParams != null && storageLunsParams.getVolumeIds() != null 
						&& storageLunsParams.getVolumeIds().size() > 0)
			{
				checkVolumeIds = true;
			}
	        
	        /* Use HashMap to eliminate duplicates */
	        Map<String, IbmSvcStorageLun> map = new HashMap<String, IbmSvcStorageLun>();
	        
	        for (IBMSVCHostVolumeMap hostVolumeMap : hostVolumeMaps) {
	        	IbmSvcStorageVolume svcVolume = null;
	        	IbmSvcStorageLun ibmSvcStorageLun = null;
	        	// The UID is lower-cased before the lookup, so the supplied ids must be lower case
	        	// to match: UID "6005ABC" matches the entry "6005abc" but not "6005ABC".
	        	if(checkVolumeIds && !storageLunsParams.getVolumeIds().contains(hostVolumeMap.getVolumeUid().toLowerCase())) {
	    			logger.info("skipping volume " + hostVolumeMap.getVolumeUid() +
	    						" from storage lun search");
	    			continue;
	        	}
	        	
		        // A volume mapped to several hosts appears in several mappings, and this check is
		        // meant to keep the first. The test uses the mapping's volume id while the put
		        // below uses the LUN's id, so duplicates are dropped only when the two are equal.
		        if (!map.containsKey(hostVolumeMap.getVolumeId())) {
		        	if(storageLunsParams != null && storageLunsParams.isWithVolumes()) {
		        		ibmSvcStorageLun = new IbmSvcStorageLun(server,
	    											hostVolumeMap.getVolumeUid(),
	    											hostVolumeMap.getVolumeName(),
	    											hostVolumeMap.getVolumeId());
		        	} else {
			        	IBMSVCVolume ibmVolume = null;
	    				// If fetching one volume fails, only that mapping is skipped; the rest of
	    				// the listing goes ahead.
	    				try {
	    					ibmVolume = provider.getVolume(client, hostVolumeMap.getVolumeId());	
	    				} catch(Exception e) {
	    					logger.info("Unable to get volume reason " + e);
	    					continue;
	    				}
	    				
	        			if (ibmVolume == null) {
	    					logger.info("Get luns , host volume mapping null .So skipping");
	    					continue;
	    				}
	    				svcVolume = new IbmSvcStorageVolume(server, ibmVolume);
	    		        ibmSvcStorageLun = new IbmSvcStorageLun(svcVolume);
		        	}
			        map.put(ibmSvcStorageLun.getId(), ibmSvcStorageLun);
		        }
	        }
	        
	        // The result follows HashMap iteration order, which is not the provider's order and is
	        // not stable between calls.
	        return map.values().toArray(new StorageLun[map.size()]);
        }
        catch ( XSBException e )
        {
        	logger.info("unable ot get hostvolume map reason " + e);
            throw new StorageLunGetException(storage, server, e.getMessage(), e);
        }
	}

	/**
	 * Returns the distinct names of the FlashCopy mappings the provider matches to snapPrefix. Any
	 * exception, including a failure to get the client, yields an empty set, so callers cannot
	 * tell no matches from a failed lookup.
	 */
	public Set<String> getSnapshotNamesByPrefix(String snapPrefix) {
		IbmSvcStorageUtils.debugLog(logger, "getSnapshotNamesByPrefix: " + storage.getId()
									+ ", snapPrefix: " + snapPrefix);

		try {
			IbmSvcStorage storage = getStorage();

	        IBMSVCClient client = storage.getClient();
	        IBMSVCProvider provider = storage.getProvider();  

	        List<IBMSVCFlashCopy> flashCopies = provider.getFlashCopiesByPrefix(client, snapPrefix);
	        
			/* Use HashSet to eliminate duplicates */
	        Set<String> snapNames = new HashSet<String>();
	        
	        for (IBMSVCFlashCopy flashCopy : flashCopies) {
	        	snapNames.add(flashCopy.getName());
	        }
	        
			return snapNames;
		}
		catch (Exception e) {
			return Collections.emptySet();
		}
	}
	
	/**
	 * @see com.seldevel.ecx.serviceprovider.common.storage.StorageServer#getStoragePools()
	 */
	@Override
	public StoragePool[] getStoragePools() 
	    throws StorageConnectionException, StoragePoolGetException {
        IbmSvcStorageUtils.debugLog(logger, "getStoragePools: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

		try {
		    IBMSVCMDiskGroup[] mDiskGroups =
		            provider.getMDiskGroups(client);
		    
            // One pool per MDisk group, in provider order.
            StoragePool[] pools = new StoragePool[mDiskGroups.length];

			for (int i = 0; i < mDiskGroups.length; i++)
				pools[i] = new IbmSvcStoragePool(this, mDiskGroups[i]);

			return pools;
		} 
		catch (XSBException e) {
			throw new StoragePoolGetException(storage, server, e.getMessage(), e);
		}
	}
	
	/**
	 * Looks up one MDisk group by id. Unlike getVolume, every XSBException here, including one for
	 * a missing id, becomes StoragePoolGetException.
	 */
	@Override
	public StoragePool getStoragePool(String storagePoolId) 
	    throws StorageConnectionException, StoragePoolGetException {
        IbmSvcStorageUtils.debugLog(logger, "getStoragePool: " + storage.getId());
		IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

		try {
		    IBMSVCMDiskGroup mDiskGroup;
		    mDiskGroup = provider.getMDiskGroup(client, storagePoolId);
		    	
			return new IbmSvcStoragePool(this, mDiskGroup);
		} catch (XSBException e) {
			throw new StoragePoolGetException(storage, server, e.getMessage(), e);
		}
	}
	
    /**
     * Runs the caching getHost with a fresh InOutParam. The initiator-to-host map is therefore
     * loaded for this call and dropped afterwards, with no sharing between calls.
     */
    public GetHostResult getHost(ProtocolPriority priority,
            		String[] fcInitiators, String[] iScsiInitiators, 
            		String serverGroupKey, String name) 
        throws StorageConnectionException, StorageHostGetException {
    	
    	IbmSvcStorageUtils.debugLog(logger, "getHost: " + storage.getId());
    	
    	InOutParam mapInOut = new InOutParam();
    	GetHostResult ghr = getHost(mapInOut, priority,
                fcInitiators, iScsiInitiators, serverGroupKey, name);
    	return ghr;
    }
	
	/**
	 * Finds the array host that owns one of the given initiators, and creates one when none does.
	 * The initiator-to-host map comes from the mapInOut cache under the storage key, or is loaded
	 * from the array and stored back. FC priority tries FC initiators and then iSCSI ones. iSCSI
	 * priority tries iSCSI first, but sets aside a host whose status is offline and then tries FC.
	 * If nothing matches, an offline host found earlier is returned. Otherwise a host is created
	 * from the first iSCSI initiator and the name.
	 */
	@Override
	public GetHostResult getHost(InOutParam mapInOut, ProtocolPriority priority,
								 String[] fcInitiators, 
	                             String[] iScsiInitiators,
	                             String serverGroupKey,
	                             String name)
        throws StorageConnectionException, StorageHostGetException {
        IbmSvcStorageUtils.debugLog(logger, "getHost: " + storage.getId());
		IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        boolean isIscsi = false;
        boolean isFc = false;
		HostInit hostInit = null;
		try {
			/* In this list to eliminate multiple IBMSVC api calls */
			Map<String, Map<String, IBMSVCHost>> hostCache = null;						

			Map<String, IBMSVCHost> map = null;
			
			String storageKey = storage.getKey();
			String storageName = (null != storage.getName()) ? storage.getName() : "";
	        // The cache sits untyped in mapInOut and is cast back. It maps each storage key to
	        // that array's initiator-to-host map, so one InOutParam can serve several arrays.
	        if ( null != mapInOut && null != mapInOut.getIBMSVCInOut() )
	        {
	        	hostCache = (Map<String, Map<String, IBMSVCHost>>)mapInOut.getIBMSVCInOut();
	        	logger.info("IBMSVC getHost(): Loaded cached Initiator Host Maps");
	        }
	        
			// A cache hit skips IbmSvcStorageLun.getInitiatorHostMap and the provider calls behind
			// it.
			if ( null != hostCache && hostCache.containsKey(storageKey) )
			{
				logger.info("IBMSVC getHost(): Using cached Initiator Host Map for storage " + storageName);
				map = hostCache.get(storageKey);
			}
			else
			{
				logger.info("IBMSVC getHost(): Loading Initiator Host Map for storage " + storageName);
				map = IbmSvcStorageLun.getInitiatorHostMap(provider, client);
		        // Without a mapInOut, the loaded map serves this call only.
		        if ( null != mapInOut )
		        {
		        	if (null == hostCache)
		        	{
		        		// The outer cache is created on the first load and handed back through
		        		// setIBMSVCInOut, so a later call with the same mapInOut finds it.
		        		hostCache = new HashMap<String, Map<String, IBMSVCHost>> ();
		        	}
		        	hostCache.put(storageKey,map);
		        	logger.info("IBMSVC getHost(): Caching Initiator Host Map for storage " + storageName);
		            mapInOut.setIBMSVCInOut(hostCache);
		        }
		        else
		        {        	
		        	logger.info("IBMSVC getHost(): Not caching Initiator Host Map for storage " + storageName +
		        							" because mapInOut param not passed in.");
		        }
					        	
				logger.info("IBMSVC getHost(): Loaded Initiator Host Map for storage " + storageName);
			}				
			
			/*
			 * IBM SVC provider will look for existing host connected to 
			 * Backup OS or created for recovery OS. If host not found we 
			 * will create host with iSCSI initiator. 
			 */
	        HostInit offlineHost = null;
			// Example: with FC priority, if no FC initiator matches and iScsiInitiators[1] maps to
			// host H, the result is H with isIscsi true and init set to that iSCSI name. A
			// priority that is neither FC nor ISCSI runs neither search and goes straight to the
			// creation step.
			if (StorageServer.ProtocolPriority.FC == priority) {
				hostInit = getHost(map, fcInitiators);
				if (hostInit != null) {
					isFc = true;
				}
				else {
					hostInit = getHost(map, iScsiInitiators);
					if (hostInit != null) {
						isIscsi = true;
					}
				}
			}
			else if (StorageServer.ProtocolPriority.ISCSI == priority) {
				hostInit = getHost(map, iScsiInitiators);
				if (hostInit != null) {
				    // In case of ISCSI mode. if ISCSI initiators are already provisioned on a 
				    // host and the status of the host is Offline, we should provision the 
				    // FC based findHost request. 
				    if (hostInit.getHost().getStatus().equalsIgnoreCase("offline") == true) {
				        offlineHost = hostInit;
				        hostInit = null;
				    } else {
				        isIscsi = true;
				    }
				}
				if(hostInit == null) {
					hostInit = getHost (map, fcInitiators);
					if(hostInit!=null)
					{
					    isFc = true;
					}
				}
			}
			
			if (hostInit == null) {
			    // if offline host is found then we don't have to create new host
			    // in ibm svc side and we will get the exiting host
			    // Otherwise host is not found with FC WWNs then create new host
			    // and assign this host with available ISCSI.
			    if (offlineHost != null) {
			        // The set-aside offline host is returned as found. isFc and isIscsi both stay
			        // false on this path.
			        hostInit = offlineHost;
			    }
			    else {
	                // Creation needs at least one iSCSI initiator and a non-empty name. Otherwise
	                // StorageHostGetException is thrown with no cause, and the XSBException catch
	                // below does not wrap it.
	                if(iScsiInitiators == null || iScsiInitiators.length == 0)
	                    throw new StorageHostGetException(storage, server, "No host found for FC initiators", null);
	                
	                if(name == null || name.isEmpty())
	                    throw new StorageHostGetException(storage, server, "No host found for initiators", null);
	                
	                IBMSVCHostCreateParam hostCreateParam = new IBMSVCHostCreateParam();
	                // The host is created with force on and only the first iSCSI initiator. Its
	                // name goes through IbmSvcStorageLun.getValidHostName first.
	                hostCreateParam.setForce(Boolean.TRUE);
	                hostCreateParam.setIscsiname(iScsiInitiators[0]);
	                hostCreateParam.setName(IbmSvcStorageLun.getValidHostName(name));
	    			
	                String hostId = provider.createHost(client, hostCreateParam);
	                IBMSVCHost host = provider.getHostWithIbmId(client, hostId);
	                // init holds the iSCSI name used for creation, and the host is read back by
	                // the id the provider returned.
	                hostInit = new HostInit(new IbmSvcStorageHost(this, host), hostCreateParam.getIscsiname());
	                isIscsi = true;
	                
	                // The new host's ports are put into the same map object the cache holds, so a
	                // later call with this mapInOut finds the host without reloading. iSCSI ports
	                // are keyed by iSCSI name and FC ports by colon-separated WWPN.
	                if ( null != mapInOut && host.getPorts() != null ) // We created a host so put it in the cache 
	                {
	                	for ( IBMSVCHost.Port port : host.getPorts() )
	                	{
	                		if ( port.getType() != null && port.getType().equals("iSCSI") )
	                		{
	                			map.put(port.getIscsiName(), host);
	                		}
	                		if ( port.getType() != null && port.getType().equals("Fibre Channel") ) // This doesn't actually happen because we created from an iSCSI target
	                		{
	        	        		// The WWPN is lower-cased and split into two-character groups
	        	        		// joined by colons: "ABCD12" becomes "ab:cd:12". With an odd
	        	        		// length the last character is dropped, because the loop needs a
	        	        		// full pair.
	        	        		String str = port.getWwpn().toLowerCase();
	        	        		String wwpn = ""; 
	        	        		for ( int i = 0; i+1 < str.length(); i = i + 2 )
	        	        		{
	        	        			if ( !wwpn.isEmpty() ) {wwpn += ":";}
	        	        			wwpn += str.substring(i,i+2);
	        	        		}
	                			map.put(wwpn, host);
	                		}
	                	}
	                }
	            }
			}
			
			// hostInit is non-null here, because each path above either assigns it or throws.
			return new StorageGetHostResultImpl(hostInit.getHost(), hostInit.getInit(), isFc, isIscsi);
		} catch (XSBException e) {
			throw new StorageHostGetException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Pairs a wrapped host with the initiator string that matched it, in the case the caller
	 * supplied.
	 */
	private static class HostInit{
		public HostInit(IbmSvcStorageHost host, String init) {
			super();
			this.host = host;
			this.init = init;
		}
		private IbmSvcStorageHost host;
		private String init;
		public IbmSvcStorageHost getHost() {
			return host;
		}
		public String getInit() {
			return init;
		}
		
	}
	
	/**
	 * Returns the host of the first initiator, in array order, that the map knows. Each initiator
	 * is tried as given, then lower-cased, then by a case-insensitive scan of all keys, so "IQN.A"
	 * finds the key "iqn.a" on the second lookup. A null array, an empty map or no match gives
	 * null.
	 */
	private HostInit getHost (Map<String, IBMSVCHost> map, String[] initiators) {
		if (initiators == null)
			return null;
		
		for (String initiator : initiators) {
			IBMSVCHost host = map.get(initiator);
			if (host == null)
				host = map.get(initiator.toLowerCase());
			if (host == null) {
				/* Check regardless of character case */
				for(String initiatorKey: map.keySet()) {
					if(initiator.equalsIgnoreCase(initiatorKey)) {
						host = map.get(initiatorKey);
						break;
					}
				}
			}
			if (host != null) {
				return new HostInit(new IbmSvcStorageHost(this, host),
				                    initiator);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the provider's system info object without wrapping it, unlike most getters here.
	 */
	public IBMSVCSystemInfo getSystemInfo() 
	    throws StorageConnectionException {
        IbmSvcStorageUtils.debugLog(logger, "getSystemInfo: " + storage.getId());
        IbmSvcStorage storage = getStorage();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        
        
        IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
        
        return systemInfo;
	}
	
	/**
	 * Returns the raw I/O group array, the same list createIbmSvcVolume scans when choosing a
	 * group.
	 */
	public IBMSVCIoGroup[] getIoGroup() 
	    throws StorageConnectionException {
        IbmSvcStorageUtils.debugLog(logger, "getIoGroup: " + storage.getId());
		IbmSvcStorage storage = getStorage();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
		
		return provider.getIoGroups(client);
	}
	
	/**
	 * NFS is reported off and iSCSI on as fixed values, without asking the array.
	 */
	@Override
	public boolean isNfsServiceEnabled()
	    throws StorageConnectionException {
		return false;
	}

	@Override
	public boolean isIscsiServiceEnabled()
	    throws StorageConnectionException {
		return true;
	}
	
	/**
	 * The name goes to getVolumeWithIbmId, the same call used with returned ids after creation.
	 * There is no try block here, so provider exceptions propagate as thrown.
	 */
	public IbmSvcStorageVolume getVolumeByName(String name)
        throws StorageConnectionException {
        IbmSvcStorageUtils.debugLog(logger, "getVolumeByName: " + storage.getId());
        IbmSvcStorage storage = getStorage();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        
        IBMSVCVolume volume = provider.getVolumeWithIbmId(client, name);
        return new IbmSvcStorageVolume(this, volume);		
	}
	
    /**
     * Creates a FlashCopy consistency group that has only a name set. Every exception, runtime
     * ones included, becomes StorageConsistencyGroupCreateException.
     */
    public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
        throws StorageConnectionException, StorageConsistencyGroupCreateException {
        IbmSvcStorageUtils.debugLog(logger, "createConsistencyGroup: " + storage.getId()
                                   + ", consistencyGroupName: " + consistencyGroupName);
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCFCConsistGroupCreateParam param = new IBMSVCFCConsistGroupCreateParam();
        param.setName(consistencyGroupName);
        
        try {
            return new IbmSvcStorageConsistencyGroup(this,
                    storage.getProvider().createFCConsistGroup(client, param, null));
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupCreateException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Creates an IBMSVCRCConsistGroup whose partner cluster is the target server's storage server
     * id. A null result from the provider is returned as null rather than wrapped, and every
     * exception becomes StorageConsistencyGroupCreateException.
     */
    public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName, 
                                                             StorageServer targetServer)
            throws StorageConnectionException, StorageConsistencyGroupCreateException {
        IbmSvcStorageUtils.debugLog(logger, "createReplicationConsistencyGroup: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        try {
            IBMSVCRCConsistGroupCreateParam param = new IBMSVCRCConsistGroupCreateParam();
            param.setName(consistencyGroupName);
            param.setClusterIdOrName(targetServer.getStorageServerId());

            IBMSVCRCConsistGroup cGrp = storage.getProvider().createRCConsistGroup(client, 
                                                                                   param, 
                                                                                   null);
            if(cGrp == null) {
                return null;
            }
        
            return new IbmSvcStorageRCConsistencyGroup(server, cGrp);
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupCreateException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * getSnapshots is forwarded to the provider. A null array from it yields an empty result, and
     * each group is wrapped with this server as parent.
     */
    public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots)         
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getConsistencyGroups: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        
        IBMSVCFCConsistGroup[] cGrps;
        StorageConsistencyGroup[] storageCGs = new StorageConsistencyGroup[0];
        
        try
        {
            cGrps = storage.getProvider().getFCConsistGroups(client, getSnapshots, null);
        
            if ( cGrps != null )
            {
                storageCGs = new StorageConsistencyGroup[cGrps.length];
            
                for ( int index = 0; index < cGrps.length; index++ )
                {
                    IbmSvcStorageConsistencyGroup ibmCG = 
                        new IbmSvcStorageConsistencyGroup(this, cGrps[index]);
                    storageCGs[index] = ibmCG;
                }
            }

            return storageCGs;
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Same shape as getConsistencyGroups for IBMSVCRCConsistGroup objects: a null array gives an
     * empty result, and any exception becomes StorageConsistencyGroupGetException.
     */
    public StorageConsistencyGroup[] getReplicationConsistencyGroups() 
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getReplicationConsistencyGroups: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        
        IBMSVCRCConsistGroup[] cGrps;
        StorageConsistencyGroup[] storageCGs = new StorageConsistencyGroup[0];
        
        try
        {
            cGrps = storage.getProvider().getRCConsistGroups(client, null);
        
            if ( cGrps != null )
            {
                storageCGs = new StorageConsistencyGroup[cGrps.length];
            
                for ( int index = 0; index < cGrps.length; index++ )
                {
                    IbmSvcStorageRCConsistencyGroup ibmCG = 
                        new IbmSvcStorageRCConsistencyGroup(this, cGrps[index]);
                    storageCGs[index] = ibmCG;
                }
            }

            return storageCGs;
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Looks up a FlashCopy group by id with provider log level INFO and wraps it with getServer()
     * as parent. getConsistencyGroupByName makes the identical provider call with a name.
     */
    public StorageConsistencyGroup getConsistencyGroup(String groupId) 
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getConsistencyGroup: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider;
        IBMSVCFCConsistGroup ibmCg;

        try
        {
            provider = storage.getProvider();
            ibmCg = provider.getFCConsistGroup(client, groupId, IBMSVCProvider.LogLevel.INFO);
            return new IbmSvcStorageConsistencyGroup(server, ibmCg);
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * A null from the provider is returned as null, not turned into an exception.
     */
    public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId) 
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getReplicationConsistencyGroup: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        try
        {
            IBMSVCRCConsistGroup cGrp = storage.getProvider().getRCConsistGroup(client, groupId, null);

            if(cGrp == null) {
                return null;
            }

            return new IbmSvcStorageRCConsistencyGroup(server, cGrp);
        }
        catch ( Exception e ) {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Builds the catalog entry through StorageCatalogUtil from this server, a null second argument
     * and the owning storage.
     */
    public PluginStorageCatalogServer getCatalogObject() {
        IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + storage.getId());

    	return StorageCatalogUtil.getServerCatalogObject(this, null, getStorage());
    }

    /**
     * The five replication capability flags that follow are fixed to false.
     * supportsReplicationToItself below returns true.
     */
    @Override
    public boolean supportsReplication() {
        return false;
    }

    public boolean supportsVolumeReplication() {
        return false;
    }

    public boolean supportsConsistencyGroupReplication() {
        return false;
    }

    public boolean supportsNewSnapshotReplication() {
        return false;
    }

    public boolean supportsExistingSnapshotReplication() {
        return false;
    }

    public StorageConsistencyGroup getConsistencyGroupByName(String groupName) 
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getConsistencyGroupByName: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider;
        IBMSVCFCConsistGroup ibmCg;

        try
        {
            provider = storage.getProvider();
            ibmCg = provider.getFCConsistGroup(client, groupName, IBMSVCProvider.LogLevel.INFO);
            return new IbmSvcStorageConsistencyGroup(server, ibmCg);
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }
    
    /**
     * Scans every IBMSVCRCConsistGroup and returns the first whose name matches
     * case-insensitively, or null if none does. "CG1" matches a group named "cg1".
     */
    public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName) 
        throws StorageConnectionException, StorageConsistencyGroupGetException {
        IbmSvcStorageUtils.debugLog(logger, "getReplicationConsistencyGroupByName: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCRCConsistGroup[] cGrps;
        IbmSvcStorageRCConsistencyGroup ibmCG = null;
        
        try
        {
            cGrps = storage.getProvider().getRCConsistGroups(client, null);
        
            if ( cGrps != null )
            {
                for ( int index = 0; index < cGrps.length; index++ )
                {
                	if ( cGrps[index].getName().equalsIgnoreCase(groupName) )
                	{
                		ibmCG = new IbmSvcStorageRCConsistencyGroup(this, cGrps[index]);
                		return ibmCG;
                	}
                }
            }

            return ibmCG;
        }
        catch ( Exception e )
        {
            throw new StorageConsistencyGroupGetException(storage, server, e.getMessage(), e);
        }
    }

	@Override
	public boolean supportsReplicationToItself() {
		return true;
	}

	@Override
	public boolean supportsDeleteFromSnapshotGroup() {
		return true;
	}

	@Override
	public StorageReplicationGroup getStorageReplicationGroup(String replicationId,
			StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		throw new StorageReplicationGetException(storage, 
				getServer(), "Not implement", null);
	}

	/**
	 * Copies name, saswwpn, fcwwpn, iscsiname, iogrp, mask and type from the map as Strings, with
	 * absent keys passed as null. force is read as a Boolean and defaults to false, unlike the
	 * host created inside getHost. The host is then created and read back by the returned id.
	 */
	@Override
	public StorageHost createHost(Map<String, Object> createParams) 
		throws StorageConnectionException, StorageHostCreateException {
        IbmSvcStorageUtils.debugLog(logger, "createHost: " + storage.getId());
		IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
        	IBMSVCHostCreateParam hostCreateParam = new IBMSVCHostCreateParam();
        	hostCreateParam.setName((String)createParams.get("name"));
        	hostCreateParam.setSaswwpn((String)createParams.get("saswwpn"));        	
        	hostCreateParam.setFcwwpn((String)createParams.get("fcwwpn"));        	
        	hostCreateParam.setIscsiname((String)createParams.get("iscsiname"));        	
        	hostCreateParam.setIogrp((String)createParams.get("iogrp"));        	
        	hostCreateParam.setMask((String)createParams.get("mask"));
        	hostCreateParam.setType((String)createParams.get("type"));        	
        	if(createParams.get("force") != null)
        		hostCreateParam.setForce((Boolean)createParams.get("force"));
        	else
        		hostCreateParam.setForce(Boolean.FALSE);        	
    
            // create the host
            String newHostId = provider.createHost(client, hostCreateParam);
            
            // return a StorageHost for the new host
            IBMSVCHost host = provider.getHostWithIbmId(client, newHostId);
            return new IbmSvcStorageHost(this, host);
        }
        catch (XSBException e) {
            throw new StorageHostCreateException(storage, server, e.getMessage(), e);
        }
	}

	@Override
	public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
			throws StorageConnectionException, 
			       StorageHostUpdateException,
			       StorageHostNotFoundException {
	    throw new StorageHostUpdateException(getStorage(), getServer(), "Not implemented", null);	    
	}

	/**
	 * Same not-found mapping as getVolume: either listed error code, or an
	 * IBMSVCInvalidIdException, gives StorageHostNotFoundException, and any other XSBException
	 * gives StorageHostGetException.
	 */
	@Override
	public StorageHost getHost(String hostId)
			throws StorageConnectionException, StorageHostGetException,
			StorageHostNotFoundException {
        IbmSvcStorageUtils.debugLog(logger, "getHost: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();  
        
        try
        {
            IBMSVCHost host = provider.getHost(client, hostId);
            
            return new IbmSvcStorageHost(this, host);
        }
        catch ( XSBException e )
        {
        	String error = Error.getErrorCode(e);
        	if(error.equals("CMMVC5753E") || error.equals("CMMVC5754E")
        			|| e instanceof IBMSVCInvalidIdException) {
        		throw new StorageHostNotFoundException(storage, server, e.getMessage(), e);
        	} else {
        		throw new StorageHostGetException(storage, server, e.getMessage(), e);
        	}
        }
	}

	@Override
	public StorageHost[] getHosts()
			throws StorageConnectionException, StorageHostGetException {
        IbmSvcStorageUtils.debugLog(logger, "getHosts: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

		IBMSVCClient client = storage.getClient();
		IbmSvcStorageHost[] ibmStorageHosts = null; 
		
		try {
		    IBMSVCProvider provider = storage.getProvider();
		    IBMSVCHost[] hosts = provider.getHosts(client);
			
			// A null array from the provider yields an empty result.
			if (hosts == null)
				return new IbmSvcStorageHost[0];
			
			ibmStorageHosts = new IbmSvcStorageHost[hosts.length];

			int index = 0;

			for (IBMSVCHost host : hosts)
				ibmStorageHosts[index++] = new IbmSvcStorageHost(this, host);
		} catch (XSBException e) {
			throw new StorageHostGetException(storage, server, e.getMessage(),
			                                  e);
		}

		return ibmStorageHosts;
	}

	// Mirror support
	public StorageMirror createMirror(Map<String, Object> createParams)
			throws StorageConnectionException, StorageMirrorCreateException {
        IbmSvcStorageUtils.debugLog(logger, "createMirror: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
        	// name, master, aux, cluster, consistgrp and cyclingmode are read as Strings, and sync
        	// and global as Booleans. Absent keys reach the parameter object as null. The mirror
        	// is read back by the id the provider returns.
        	IBMSVCMirrorCreateParam mirrorCreateParam = new IBMSVCMirrorCreateParam();
        	mirrorCreateParam.setName((String)createParams.get("name"));
        	mirrorCreateParam.setMaster((String)createParams.get("master"));        	
        	mirrorCreateParam.setAux((String)createParams.get("aux"));        	
        	mirrorCreateParam.setCluster((String)createParams.get("cluster"));        	
        	mirrorCreateParam.setConsistgrp((String)createParams.get("consistgrp"));        	
        	mirrorCreateParam.setCyclingmode((String)createParams.get("cyclingmode")); 
        	mirrorCreateParam.setSync((Boolean)createParams.get("sync"));
        	mirrorCreateParam.setGlobal((Boolean)createParams.get("global"));
    
            // create the mirror
            String newMirrorId = provider.createMirror(client, mirrorCreateParam);
            
            // return a StorageMirror for the new mirror
            IBMSVCMirror mirror = provider.getMirrorWithIbmId(client, newMirrorId);
            return new IbmSvcStorageMirror(this, mirror);
        }
        catch (XSBException e) {
            throw new StorageMirrorCreateException(storage, server, e.getMessage(), e);
        }
	}

	/**
	 * Uses the same not-found mapping as getVolume and getHost(String), with
	 * StorageMirrorNotFoundException for the two listed codes or an IBMSVCInvalidIdException.
	 */
	public StorageMirror getMirror(String mirrorId)
			throws StorageConnectionException, StorageMirrorGetException,
			StorageMirrorNotFoundException {
        IbmSvcStorageUtils.debugLog(logger, "getMirror: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();  
        
        try
        {
            IBMSVCMirror mirror = provider.getMirror(client, mirrorId);
            
            return new IbmSvcStorageMirror(this, mirror);
        }
        catch ( XSBException e )
        {
        	String error = Error.getErrorCode(e);
        	if(error.equals("CMMVC5753E") || error.equals("CMMVC5754E")
        			|| e instanceof IBMSVCInvalidIdException) {
        		throw new StorageMirrorNotFoundException(storage, server, e.getMessage(), e);
        	} else {
        		throw new StorageMirrorGetException(storage, server, e.getMessage(), e);
        	}
        }
	}

	public StorageMirror[] getMirrors()
			throws StorageConnectionException, StorageMirrorGetException {
        IbmSvcStorageUtils.debugLog(logger, "getMirrors: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

		IBMSVCClient client = storage.getClient();
	
		IbmSvcStorageMirror[] ibmStorageMirrors = null; 
		
		try {
		    IBMSVCProvider provider = storage.getProvider();
		    IBMSVCMirror[] mirrors = provider.getMirrors(client);
			
			// A null array from the provider yields an empty result.
			if (mirrors == null)
				return new IbmSvcStorageMirror[0];
			
			ibmStorageMirrors = new IbmSvcStorageMirror[mirrors.length];

			int index = 0;

			for (IBMSVCMirror mirror : mirrors)
				ibmStorageMirrors[index++] = new IbmSvcStorageMirror(this, mirror);
		} catch (XSBException e) {
			throw new StorageMirrorGetException(storage, server, e.getMessage(), e);

		}

		return ibmStorageMirrors;
	}

    /**
     * Takes the new volume's size from srcVolume. When the source is an IbmSvcStorageVolume, the
     * copy goes into the source's I/O group and onto the node the provider reports for the source
     * volume. For any other source type the I/O group is found by search and no node is set.
     */
    public StorageVolume createVolume(String name, 
                                      StorageVolume srcVolume, 
                                      String[] storagePoolIds, 
                                      boolean isReplicationVol) 
        throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        IbmSvcStorageUtils.debugLog(logger, "createVolume: " + storage.getId());
        if ((srcVolume != null) && (srcVolume instanceof IbmSvcStorageVolume)) {
            String ioGroupName = ((IbmSvcStorageVolume)srcVolume).getIbmVolume().getIoGroupName();
            IbmSvcStorage storage = getStorage();
            IBMSVCClient client = storage.getClient();
            IBMSVCProvider provider = storage.getProvider();
            
            return createIbmSvcVolume(name, 
                                      srcVolume.getSize(), 
                                      storagePoolIds, 
                                      ioGroupName, 
                                      provider.getVolumeNodeId(client, ((IbmSvcStorageVolume)srcVolume).getIbmVolume()), 
                                      isReplicationVol);
        }
        
        logger.warn("createVolume: no node id available");
        return createIbmSvcVolume(name, 
                                  srcVolume.getSize(), 
                                  storagePoolIds, 
                                  isReplicationVol);
    }

    /**
     * Delegates to the four-argument createIbmSvcVolume with size in bytes and no node, after
     * logging the same warning as the other node-less paths.
     */
    public StorageVolume createVolume(String name, 
                                      long size,
                                      Long sizeBlocks,
                                      String[] storagePoolIds,
                                      boolean isReplicationVol) 
        throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        logger.warn("createVolume: no node id available");
        return createIbmSvcVolume(name, 
                                  size, 
                                  storagePoolIds, 
                                  isReplicationVol);
    }

    @Override
	public boolean supportsPersistentConsistencyGroup() {
		return false;
	}

	public boolean supportsVolumeGroup() {
		return true;
	}

	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
	    return true;
	}
	
	/**
	 * Reports whether a FlashCopy group is incremental by reading the incremental attribute of its
	 * first mapping; "on" in any case gives true. A null id, a failed client or group lookup, or a
	 * group without mappings gives false. The group is read twice, first through
	 * getConsistencyGroup by id and then by its IBM id to load its mappings.
	 */
	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId){
		IbmSvcStorageUtils.debugLog(logger,"checkIsIncrementalConsistencyGroup: " + storage.getId());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = null;
		StorageConsistencyGroup sCg = null;
		try {
			client= storage.getClient();
		} catch (StorageConnectionException e1) {
			logger.info("failed to get client "+e1);
			return false;
		}
		IBMSVCProvider provider = storage.getProvider();
		if (storageCgId == null){
			return false;
		}
		
		// Get the consistency group by its id
		try {
			sCg = server.getConsistencyGroup(storageCgId);
		} catch (Exception e) {
			logger.info("failed to get consistency Group "+e);
			return false;
		}
		IBMSVCFCConsistGroup cg = ((IbmSvcStorageConsistencyGroup)sCg).getConsistencyGroup();
		IBMSVCFCConsistGroup ibmCG = provider.getFCConsistGroupWithIbmId(client, cg.getIbmSvcFCConsistGroupId(), IBMSVCProvider.LogLevel.INFO);
		IBMSVCFlashCopy[] fcs = ibmCG.getFlashCopies();
		if(fcs == null || fcs.length == 0){
			return false;
		}else{
			// Only the first mapping is checked, and the group counts as incremental when that
			// mapping does.
			String incString = fcs[0].getIncremental();
			if(incString != null && incString.equalsIgnoreCase("on")){
				return true;
			}
			else{
				return false;
			}
		}
	}

	/**
	 * Pairs the source and target volumes of each mirror whose master cluster id equals this
	 * system's primary key. The source is read from this array. The target is read through the
	 * client of the target server that IbmSvcStorageVolume.getTargetStorageServerForMirror finds
	 * from the session. Any failure, including a missing volume, is logged and rethrown as
	 * StorageReplicationGetException.
	 */
	@Override
	public StorageReplicationVolume[] getReplicationVolumes(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
        IbmSvcStorageUtils.debugLog(logger, "getReplicationVolumes: " +
                                    storage.getId());
        IbmSvcStorage storage = getStorage();
        IBMSVCProvider provider = storage.getProvider();
        IBMSVCClient client = storage.getClient();
        try {
        	IBMSVCMirror[] mirrors = provider.getMirrors(client);
        	List<IBMSVCVolume> targetVolList = new ArrayList<IBMSVCVolume>();
            Map<String, Boolean> cached = new HashMap<String, Boolean>();
        	List<StorageReplicationVolume> srvs = new ArrayList<StorageReplicationVolume>();
        	for(IBMSVCMirror mirror : mirrors) {
        		// Mirrors whose master belongs to another cluster are skipped, so only
        		// relationships with the master volume on this array are returned.
        		if(mirror.getMasterClusterId() != null && mirror.getMasterClusterId().equalsIgnoreCase(client.getSystemInfo().getPrimaryKey())){
        			IBMSVCVolume srcVolume = provider.getVolume(client, mirror.getMasterVdiskId());
                	IbmSvcStorageServer targetServer =
                            IbmSvcStorageVolume.getTargetStorageServerForMirror(session, mirror);
        			IBMSVCClient targetClient = targetServer.getStorage().getClient();
	                Boolean val = cached.get(mirror.getMasterClusterId());
	                if(val==null || val.equals(false)) {
	                	 IBMSVCVolume targets[]=provider.getVolumes(targetClient, 0);
	                	 cached.put(mirror.getAuxClusterId(),true);
	                	 targetVolList.addAll(
	                			 Arrays.asList(targets));
                	}
	                IBMSVCVolume targetVolume = provider.getVolume(targetClient, mirror.getAuxVdiskId());                
	                // The exception thrown here for a missing volume is caught below and wrapped
	                // again with the same message.
	                if(srcVolume == null || targetVolume == null) {
	                	throw new StorageReplicationGetException(getStorage(), getServer(), "volume not found", null);
	                }
	               
	                // Both volume wrappers take getServer() as parent, including the target volume
	                // read through the target client.
	                srvs.add( new IbmSvcStorageReplicationVolume(new IbmSvcStorageVolume(getServer(), srcVolume),
	                								new IbmSvcStorageVolume(getServer(), targetVolume), 
	                								mirror,
	                								ConfigurationProperty.GfcPRE,
	                								ConfigurationProperty.GfcFcPrefix)); 
                }
        	}
        	return srvs.toArray(new StorageReplicationVolume[srvs.size()]);
        } catch (Exception e) {
        	logger.error("", e);
			throw new StorageReplicationGetException(getStorage(), getServer(), e.getMessage(), e);
		}
	}
	
	public StorageReplicationGroup[] getReplicationGroups(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * NFS exports and CIFS shares raise StorageNotSupportedException, which records the storage
	 * type and the calling method name.
	 */
	public StorageNfsExport[] getNfsExports() throws StorageNfsExportGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	public StorageCifsShare[] getCifsShares() throws StorageCifsShareGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}
	
	/**
	 * Asks the provider to condense orphaned incremental flashcopies.
	 * Errors raised while condensing are logged and not rethrown.
	 * 
	 * @param snapPrefixes prefixes of the flashcopies to consider.
	 * @param parsedVolumeIds source volume ids of the flashcopies to consider.
	 * @param lastStartTime start time passed on to the provider.
	 * @throws StorageConnectionException if the client connection cannot be obtained.
	 */
	public void condenseIncFlashCopies(Set<String> snapPrefixes, Set<String> parsedVolumeIds,
			String lastStartTime) throws StorageConnectionException {
		IbmSvcStorageUtils.debugLog(logger, "condenseIncFlashCopies: " + storage.getId());
		IbmSvcStorage storage = getStorage();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCClient client = storage.getClient();
		try {
			provider.condenseIncFlashCopies(client, snapPrefixes, parsedVolumeIds, lastStartTime);
		} catch(Exception e) {
			logger.info("Get error when condensing orphaned flashcopies",e);
		}
	}
    
	/**
	 * Names are returned unchanged for every object type. The length limit is applied only when
	 * volumes are created.
	 */
	public String formatObjectName(StorageObjectType type, String name) {
		return name;
	}
	
    /**
     * Returns a new StorageSystemInfo that nothing in this method fills. Array details come from
     * getSystemInfo instead.
     */
    public StorageSystemInfo getSystemInformation()
        throws StorageConnectionException {
        return new StorageSystemInfo();
    }

	public boolean matchVasaUuid(String vasaUuid) {
		return false;
	}
	
    /**
     * One wrapper per volume group, in provider order. Any XSBException becomes
     * StorageVolumeGroupGetException.
     */
    public StorageVolumeGroup[] getStorageVolumeGroups() 
    	throws StorageConnectionException, StorageVolumeGroupGetException {
    	IbmSvcStorageUtils.debugLog(logger, "getStorageVolumeGroups: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
        	IBMSVCVolumeGroup[] volumeGroups = provider.getVolumeGroups(client);
            StorageVolumeGroup[] svgs = new StorageVolumeGroup[volumeGroups.length];
            for(int i=0; i < volumeGroups.length; i++) {
            	svgs[i] = new IbmSvcStorageVolumeGroup(this, volumeGroups[i]);
            }
            return svgs;
        }
        catch ( XSBException e )
        {
            throw new StorageVolumeGroupGetException(storage, server, e.getMessage(), e);
        }
    }
    
    public StorageVolumeGroup getStorageVolumeGroup(String storageVolumeGroupId) 
    	throws StorageConnectionException, StorageVolumeGroupGetException {
    	IbmSvcStorageUtils.debugLog(logger, "getStorageVolumeGroup: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        try {
	        IBMSVCVolumeGroup volumeGroup =
	            provider.getVolumeGroup(client, storageVolumeGroupId);
	        StorageVolumeGroup svg =
	            new IbmSvcStorageVolumeGroup(this, volumeGroup);
	        return svg;
        }
        catch ( XSBException e )
        {
            throw new StorageVolumeGroupGetException(storage, server, e.getMessage(), e);
        }
    }
    
	/**
	 * Returns the child pools of parentPoolId whose owner type is "safeguarded_copy". parentPoolId
	 * must be non-null because equals is called on it, while groups without a parent simply do not
	 * match. For example, three groups with parents "0", "0", "1" and owner types
	 * safeguarded_copy, another type and safeguarded_copy give one pool for parent "0".
	 */
	public StoragePool[] getSafeguardedStoragePools(String parentPoolId)
			throws StorageConnectionException, StoragePoolGetException {
    	IbmSvcStorageUtils.debugLog(logger, "getSafeguardedStoragePools: " + storage.getId());
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();

        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();

		try {
		    IBMSVCMDiskGroup[] mDiskGroups = provider.getMDiskGroups(client);
		    List<IBMSVCMDiskGroup> sgmdgs = new ArrayList<>();
		    for (IBMSVCMDiskGroup group : mDiskGroups) {
		    	if(parentPoolId.equals(group.getParentMdiskGrpId()) && "safeguarded_copy".equals(group.getOwnerType())) {
		    		sgmdgs.add(group);
		    	}
		    }
		    
            StoragePool[] pools = new StoragePool[sgmdgs.size()];

            int index = 0;
			for (IBMSVCMDiskGroup mdg : sgmdgs)
				pools[index++] = new IbmSvcStoragePool(this, mdg);

			return pools;
		} 
		catch (XSBException e) {
			throw new StoragePoolGetException(storage, server, e.getMessage(), e);
		}
	}


	/**
	 * The stubs here and below throw the unchecked UnsupportedOperationException, so callers see
	 * it despite the declared checked exception types.
	 */
	@Override
	public StorageFolder getStorageFolder(StoragePathFolderParams p0) throws StorageFolderPathException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxVolumeNameLength() {
		return MAX_NAME_LENGTH;
	}

	/** None: the array's iSCSI ports are its net interfaces (lsportip). */
	@Override
	public StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException {
		return null;
	}

	@Override
	public StorageReplicaPartner getStoragePeer(String p0, String p1) throws StorageConnectionException, StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicaPartner[] getReplicaPartners(String p0) throws StorageConnectionException, StorageException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageSnapshot getSnapshot(String p0, SnapshotGetParam p1) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageThrottle createStorageThrottle(StorageThrottleParam p0) throws StorageThrottleException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageThrottle getStorageThrottle(String p0) throws StorageThrottleException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Forwards to the four-argument overload with isReplicationVol false.
	 */
	@Override
	public StorageVolume createVolume(String p0, long p1, String[] p2) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		return createVolume(p0, p1, p2, false);
	}

	/**
	 * Forwards to the srcVolume overload with isReplicationVol false, so a source of type
	 * IbmSvcStorageVolume still sets the I/O group and node.
	 */
	@Override
	public StorageVolume createVolume(String p0, StorageVolume p1, String[] p2) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		return createVolume(p0, p1, p2, false);
	}

	/**
	 * Returns the same full list as getVolumes() and applies none of the params.
	 */
	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams p0) throws StorageConnectionException, StorageVolumeGetException {
		return getVolumes();
	}

	@Override
	public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportSeparateSourceDestinationCG() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsReplicationCGNameRestrictions() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String addArchivePartner(StorageCloudPartnerInfo p0) throws StorageException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String addCloudPartner(StorageCloudPartnerInfo p0) throws StorageException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String formatReplicationCGName(String p0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getObjectCatalogPk(String p0, String p1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String updateArchivePartner(StorageCloudPartnerInfo p0) throws StorageException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String updateCloudPartner(StorageCloudPartnerInfo p0) throws StorageException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<StorageVolume> getPartnerVolumes(String p0) throws StorageVolumeGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deletePartner(String p0, String p1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteStorageThrottle(String p0) throws StorageThrottleException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteVolumeAndSnapshot(String p0, String p1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateStorageThrottle(String p0, StorageThrottleParam p1) throws StorageThrottleException {
		throw new UnsupportedOperationException();
	}
	@Override
	public StorageVolume createVolume(StorageVolumeCreateParams p0) throws StorageVolumeCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume createVolume(String p0, long p1, Long p2, String[] p3) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		// Forwards to the five-argument overload with isReplicationVol false, which creates the
		// volume from size in bytes.
		return createVolume(p0, p1, p2, p3, false);
	}

	@Override
	public StorageVolume getVolume(String p0, StorageVolumeParams p1) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		// Lookup goes by id alone, as in getVolume(String), with the same not-found mapping.
		return getVolume(p0);
	}

	@Override
	public StorageVolume updateVolume(String p0, StorageVolumeUpdateParam p1) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
		throw new UnsupportedOperationException();
	}
}
