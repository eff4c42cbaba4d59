/*
 * Implements the EMCVNXProvider interface as a facade over thirteen Spring-injected helper beans,
 * each covering one area: sessions, system info, hosts, host containers, pools, LUN reads,
 * snapshots, file shares, storage resources, replication, iSCSI, remote systems and jobs. A caller
 * first gets an EMCVNXClient from createConnection, passes it into every other method, and hands
 * it back to destroyConnection at the end. The class holds no per-call state beyond the injected
 * helper references, so the client object carries the session. Most methods pass their arguments
 * straight to a single helper method. A few add logic of their own: resizeLun and resizeFileSystem
 * look the object up and pick the VMware or the plain modify path, the snapshot create methods
 * turn a storage-resource id into the connection's VNX id, and resize builds a size-only LUN
 * modify.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareACE;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCondenseReq;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterfaceCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorPath;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIoGroup;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIpPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJobCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServerCreateParams;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNodeCanister;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPotentialHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotAttachParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCopyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotRestoreParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageProcessor;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationFailoverbackParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationResumeParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmareNfsCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.FilesystemParameters;
import com.seldevel.ecx.emcvnxprovider.type.LunParameters;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXProviderImpl implements EMCVNXProvider {

    /**
     * All helper fields are filled by Spring field injection after construction, so an instance
     * built with new outside the container holds null references, and every forwarding method
     * would then throw NullPointerException. This one handles session login and logout, and it is
     * the only helper here that produces an EMCVNXClient.
     */
    @Autowired
    EMCVNXProviderSession emcvnxProviderSession;

    /**
     * Used only for LUN reads (list, list by pool, get by id); LUN create, modify and delete go
     * through the storage-resource helper instead.
     */
    @Autowired
    EMCVNXProviderLun emcvnxProviderLun;

    /**
     * Backs the whole snapshot lifecycle: list, get, create, modify, copy, attach, detach,
     * restore, delete and condense, in both sync and async forms where offered.
     */
    @Autowired
    EMCVNXProviderSnapshot emcvnxProviderSnapshot;

    /**
     * Backs pool listing, lookup and deletion; pools cannot be created or modified through this
     * class.
     */
    @Autowired
    EMCVNXProviderPool emcvnxProviderPool;
    
    /**
     * Supplies the system information object and nothing else in this class.
     */
    @Autowired
    EMCVNXProviderSystem emcvnxProviderSystem;
    
    /**
     * Covers hosts plus their initiators, initiator paths, host IP ports and host LUNs.
     */
    @Autowired
    EMCVNXProviderHost emcvnxProviderHost;
    
    /**
     * Covers host containers, host recommendation, VM host discovery and container refreshes.
     */
    @Autowired
    EMCVNXProviderHostContainer emcvnxProviderHostContainer;
    
    /**
     * Despite its name, this helper covers every file-side object used here: NAS servers, storage
     * processors, file interfaces, IP ports, CIFS and NFS servers, file systems, VMware NFS, and
     * CIFS and NFS shares.
     */
    @Autowired
    EMCVNXProviderFileShare emcvnxProviderFileShare;
    
    /**
     * Carries all LUN, VMware LUN and LUN group writes, plus storage-resource listing, lookup and
     * deletion.
     */
    @Autowired
    EMCVNXProviderStorageResource emcvnxProviderStorageResource;
    
    /**
     * Backs replication sessions; its methods are named without the StorageResource prefix this
     * class uses, for example getReplications behind getStorageResourceReplications.
     */
    @Autowired
    EMCVNXProviderStorageResourceReplication emcvnxProviderStorageResourceReplication;
    
    /**
     * Read-only access to iSCSI portals.
     */
    @Autowired
    EMCVNXProviderIscsi emcvnxProviderIscsi;
    
    /**
     * Backs remote-system create, modify, verify and delete, in sync and async forms.
     */
    @Autowired
    EMCVNXProviderRemoteSystem emcvnxProviderRemoteSystem;

    /**
     * Backs job creation, lookup, cancel and delete, and the raw status map used for async
     * operations.
     */
    @Autowired
    EMCVNXProviderJob emcvnxProviderJob;
    
    /**
     * Entry point for a session; the returned client is the handle every other method in this
     * class expects as its first argument.
     */
    @Override
	public EMCVNXClient createConnection(EMCVNXClientParam param) {
        return emcvnxProviderSession.createConnection(param);
    }

    /**
     * Maps the interface's destroy operation onto the session helper's logout, passing the same
     * client object along.
     */
    @Override
    public void destroyConnection(EMCVNXClient client) {
        emcvnxProviderSession.logout(client);
    }

    /**
     * Read-only system summary, fetched through the client's session.
     */
    @Override
    public EMCVNXSystemInfo getSystemInfo(EMCVNXClient client) {
        return emcvnxProviderSystem.getSystemInfo(client);
    }
    
    /**
     * Returns the host list in whatever order the host helper produces it.
     */
    @Override
    public List<EMCVNXHost> getHosts(EMCVNXClient client) {
    	return emcvnxProviderHost.getHosts(client);
    }

  /**
   * Looks a single host up by its id; the id is forwarded unchanged.
   */
  @Override
  public EMCVNXHost getHost(EMCVNXClient client, String id) {
    return emcvnxProviderHost.getHost(client, id);
  } 
  

  /**
   * Creates a host from the given parameters and returns the helper's view of the new host.
   */
  @Override
  public EMCVNXHost createHost(EMCVNXClient client, EMCVNXHostCreateParam param) {
  	return emcvnxProviderHost.createHost(client, param);
  }

  /**
   * Modification reuses the create-parameter type, so the same fields are available for both
   * create and change.
   */
  @Override
  public EMCVNXHost modifyHost(EMCVNXClient client, String id, EMCVNXHostCreateParam param) {
  	return emcvnxProviderHost.modifyHost(client, id, param);
  }

	/**
	 * Deletes by id with no extra options.
	 */
	@Override
	public void deleteHost(EMCVNXClient client, String id) {
		emcvnxProviderHost.deleteHost(client, id);
	}

	/**
	 * The doRescan flag is passed through unchanged to the host helper.
	 */
	@Override
	public void refreshHost(EMCVNXClient client, String id, boolean doRescan) {
		emcvnxProviderHost.refreshHost(client, id, doRescan);
	}

	/**
	 * Lists initiators across all hosts; the overload below narrows by host and initiator type.
	 */
	@Override
	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client) {
		return emcvnxProviderHost.getHostInitiators(client);
	}

	/**
	 * Filters by host id and initiator type through the helper's three-argument overload.
	 */
	@Override
	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client, String hostId,
			EMCVNXHostInitiator.HostInitiatorTypeEnum type) {
		return emcvnxProviderHost.getHostInitiators(client, hostId, type);
	}

	/**
	 * Single initiator looked up by its own id, not by host id.
	 */
	@Override
	public EMCVNXHostInitiator getHostInitiator(EMCVNXClient client, String id) {
		return emcvnxProviderHost.getHostInitiator(client, id);
	}

	/**
	 * Creates an initiator from the create parameters.
	 */
	@Override
	public EMCVNXHostInitiator createHostInitiator(EMCVNXClient client, EMCVNXHostInitiatorCreateParam param) {
		return emcvnxProviderHost.createHostInitiator(client, param);
	}

	/**
	 * Deletes one initiator by id.
	 */
	@Override
	public void deleteHostInitiator(EMCVNXClient client, String id) {
		emcvnxProviderHost.deleteHostInitiator(client, id);
	}

	/**
	 * Modification uses the same create-parameter type as createHostInitiator.
	 */
	@Override
	public EMCVNXHostInitiator modifyHostInitiator(EMCVNXClient client, String id, EMCVNXHostInitiatorCreateParam param) {
		return emcvnxProviderHost.modifyHostInitiator(client, id, param);
	}

	/**
	 * Initiator paths are read-only here: this class offers only list and get for them.
	 */
	@Override
	public List<EMCVNXHostInitiatorPath> getHostInitiatorPaths(EMCVNXClient client) {
		return emcvnxProviderHost.getHostInitiatorPaths(client);
	}

	@Override
	public EMCVNXHostInitiatorPath getHostInitiatorPath(EMCVNXClient client, String id) {
		return emcvnxProviderHost.getHostInitiatorPath(client, id);
	}

	/**
	 * Lists host IP ports for all hosts; the next overload restricts them to one host.
	 */
	@Override
	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client) {
		return emcvnxProviderHost.getHostIPPorts(client);
	}

	/**
	 * Narrows the IP port list to the given host id.
	 */
	@Override
	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client, String hostId) {
		return emcvnxProviderHost.getHostIPPorts(client, hostId);
	}

	@Override
	public EMCVNXHostIPPort getHostIPPort(EMCVNXClient client, String id) {
		return emcvnxProviderHost.getHostIPPort(client, id);
	}

	/**
	 * Creates a host IP port from the create parameters.
	 */
	@Override
	public EMCVNXHostIPPort createHostIPPort(EMCVNXClient client, EMCVNXHostIPPortCreateParam param) {
		return emcvnxProviderHost.createHostIPPort(client, param);
	}

	@Override
	public void deleteHostIPPort(EMCVNXClient client, String id) {
		emcvnxProviderHost.deleteHostIPPort(client, id);		
	}

	/**
	 * Modification reuses the create-parameter type of createHostIPPort.
	 */
	@Override
	public EMCVNXHostIPPort modifyHostIPPort(EMCVNXClient client, String id, EMCVNXHostIPPortCreateParam param) {
		return emcvnxProviderHost.modifyHostIPPort(client, id, param);		
	}

	/**
	 * Host LUN mappings are read-only here; list all of them, or use the overload below to list
	 * one host's.
	 */
	@Override
	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client) {
		return emcvnxProviderHost.getHostLUNs(client);
	}

	@Override
	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client, String hostId) {
		return emcvnxProviderHost.getHostLUNs(client, hostId);		
	}

	/**
	 * Single host LUN mapping looked up by its own id.
	 */
	@Override
	public EMCVNXHostLUN getHostLUN(EMCVNXClient client, String id) {
		return emcvnxProviderHost.getHostLUN(client, id);
	}

	/**
	 * Lists every host container known to the session.
	 */
	@Override
	public List<EMCVNXHostContainer> getHostContainers(EMCVNXClient client) {
		return emcvnxProviderHostContainer.getHostContainers(client);
	}

	@Override
	public EMCVNXHostContainer getHostContainer(EMCVNXClient client, String id) {
		return emcvnxProviderHostContainer.getHostContainer(client, id);
	}

	/**
	 * Creates a host container and returns the helper's view of it.
	 */
	@Override
	public EMCVNXHostContainer createHostContainer(EMCVNXClient client, EMCVNXHostContainerCreateParam createParams) {
		return emcvnxProviderHostContainer.createHostContainer(client, createParams);
	}

	/**
	 * Modification reuses the create-parameter type, passed as modifyParams.
	 */
	@Override
	public EMCVNXHostContainer modifyHostContainer(EMCVNXClient client, String id,
			EMCVNXHostContainerCreateParam modifyParams) {
		return emcvnxProviderHostContainer.modifyHostContainer(client, id, modifyParams);
	}

	@Override
	public void deleteHostContainer(EMCVNXClient client, String id) {
		emcvnxProviderHostContainer.deleteHostContainer(client, id);		
	}

	/**
	 * Returns the helper's recommendation result for the given parameters without changing
	 * anything on the array through this class.
	 */
	@Override
	public EMCVNXHostContainerRecommendResult getRecommendHosts(EMCVNXClient client, EMCVNXHostContainerRecommendParam param) {
		return emcvnxProviderHostContainer.getRecommendHosts(client, param);	
	}

	/**
	 * Returns the potential hosts the helper discovers for the container with this id.
	 */
	@Override
	public List<EMCVNXPotentialHost> discoverVmHost(EMCVNXClient client, String id) {
		return emcvnxProviderHostContainer.discoverVmHost(client, id);
	}

	/**
	 * Refreshes one container; doRescan is forwarded unchanged.
	 */
	@Override
	public void refreshHostContainer(EMCVNXClient client, String id, boolean doRescan) {
		emcvnxProviderHostContainer.refreshHostContainer(client, id, doRescan);
	}

	/**
	 * Same as refreshHostContainer but for every container, with one doRescan flag for all.
	 */
	@Override
	public void refreshAllHostContainer(EMCVNXClient client, boolean doRescan) {
		emcvnxProviderHostContainer.refreshAllHostContainer(client, doRescan);
	}

	@Override
	public EMCVNXNodeCanister[] getNodeCanisters(EMCVNXClient client) {
		return null;
	}

	@Override
	public EMCVNXNodeCanister getNodeCanister(EMCVNXClient client, String nodeId) {
		return null;
	}

	@Override
	public EMCVNXIoGroup[] getIoGroups(EMCVNXClient client) {
		return null;
	}

	@Override
	public EMCVNXIoGroup getIoGroup(EMCVNXClient client, String ioGroupId) {
		return null;
	}

	/**
	 * Pools, LUNs, snapshots, storage resources, replications, remote systems and jobs come back
	 * as arrays, while host and file-side families come back as Lists.
	 */
	@Override
	public EMCVNXPool[] getPools(EMCVNXClient client) {
		return emcvnxProviderPool.getPools(client);
	}

	@Override
	public EMCVNXPool getPool(EMCVNXClient client, String poolId) {
		return emcvnxProviderPool.getPool(client, poolId);
	}

	/**
	 * Removes a pool by id through the pool helper.
	 */
	@Override
	public void deletePool(EMCVNXClient client, String poolId) {
		emcvnxProviderPool.deletePool(client, poolId);
	}

    /**
     * Lists every LUN without a pool restriction.
     */
    @Override
    public EMCVNXLun[] getLuns(EMCVNXClient client) {
        return emcvnxProviderLun.getLuns(client);
    }

    @Override
    public EMCVNXLun[] getLuns(EMCVNXClient client, List<FilterWithOp> filters) {
        return emcvnxProviderLun.getLuns(client);
    }

    //another version for getLuns
    @Override
    public EMCVNXLun[] getLuns(EMCVNXClient client, String poolId) {
        // Narrows the listing to one pool through the LUN helper's two-argument overload.
        return emcvnxProviderLun.getLuns(client, poolId);
    }

    /**
     * Single LUN lookup; resizeLun relies on it to learn the LUN type before choosing a modify
     * path.
     */
    @Override
    public EMCVNXLun getLun(EMCVNXClient client, String lunId) {
        return emcvnxProviderLun.getLun(client, lunId);
    }

    @Override
    public EMCVNXLun getLunWithEmcvnxId(EMCVNXClient client, String emcvnxId) {
        return null;
    }

    /**
     * LUN creation goes to the storage-resource helper, not the LUN helper used for reads.
     */
    @Override
    public EMCVNXLun createLun(EMCVNXClient client, EMCVNXLunCreateParam param) {
    	return emcvnxProviderStorageResource.createLun(client, param);
    }

   /**
    * Async variant; returns whatever String the storage-resource helper hands back for the started
    * operation.
    */
   @Override
   public String createLunAsync(EMCVNXClient client, EMCVNXLunCreateParam param) {
   	return emcvnxProviderStorageResource.createLunAsync(client, param);
   }

   /**
    * Plain LUN modify; resizeLun uses it for non-VMware LUNs and resize uses it for every LUN.
    */
   @Override
   public EMCVNXLun modifyLun(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
   	return emcvnxProviderStorageResource.modifyLun(client, lunId, param);
   }

   /**
    * Resizes by fetching the LUN and routing a size-only change to the modify call that matches
    * its type. For example, resizeLun(client, id, 500) on a LUN whose type is VmWareISCSI sends
    * EMCVNXVmwareLunCreateAndModifyParam carrying size 500 to modifyVmwareLun; any other type
    * sends EMCVNXLunModifyParam with size 500 to modifyLun.
    */
   @Override
   public EMCVNXLun resizeLun(EMCVNXClient client, String lunId, long newSize) {
   	// The lookup costs one extra call but is needed to learn the LUN type; the LUN and its
   	// getLunType() must be non-null, since equals is called on the type.
   	EMCVNXLun lun = getLun(client, lunId);
   	// Only the size is set, so the modify carries no other LUN parameter change.
   	LunParameters lunParams = new LunParameters();
   	lunParams.setSize(newSize);

   	// Only the VmWareISCSI type takes the VMware path; every other value, including any future
   	// enum constant, falls through to the plain modify.
   	if(lun.getLunType().equals(EMCVNXGlobalEnum.LUNTypeEnum.VmWareISCSI)){
   		EMCVNXVmwareLunCreateAndModifyParam params = new EMCVNXVmwareLunCreateAndModifyParam();
   		params.setLunParameters(lunParams);
   		// Uses the id reported by the fetched LUN rather than the caller's lunId, and replaces lun
   		// with the modified object returned by the helper.
   		lun = modifyVmwareLun(client, lun.getLunId(), params);
   	}
   	else{
   		EMCVNXLunModifyParam params = new EMCVNXLunModifyParam();
   		params.setLunParameters(lunParams);
   		// Same size-only parameters, wrapped in the plain LUN modify type.
   		lun = modifyLun(client, lun.getLunId(), params);
   	}
   	return lun;
   }
   
   /**
    * Async modify; unlike resizeLun there is no type check, so the caller picks the parameter
    * contents.
    */
   @Override
   public String modifyLunAsync(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
   	return emcvnxProviderStorageResource.modifyLunAsync(client, lunId, param);
   }
   
	/**
	 * Forwards the delete options unchanged to the storage-resource helper.
	 */
	@Override
	public void deleteLun(EMCVNXClient client, String lunId, EMCVNXLunDeleteParam param) {
		emcvnxProviderStorageResource.deleteLun(client, lunId, param);
	}

	/**
	 * Deletes a whole storage resource by its id with the given options.
	 */
	@Override
	public void deleteStorageResource(EMCVNXClient client, String storageResourceId, EMCVNXStorageResourceDeleteParam param) {
		emcvnxProviderStorageResource.deleteStorageResource(client, storageResourceId, param);
	}

	/**
	 * Shares the storage-resource helper's deleteLun with deleteLun, so VMware and plain LUNs are
	 * removed by the same helper call.
	 */
	@Override
	public void deleteVmwareLun(EMCVNXClient client, String lunId, EMCVNXLunDeleteParam param) {
		emcvnxProviderStorageResource.deleteLun(client, lunId, param);
	}

	/**
	 * A LUN group is deleted as a storage resource, so the id here is a storage-resource id and
	 * the call is the same one deleteStorageResource makes.
	 */
	@Override
	public void deleteLunGroup(EMCVNXClient client, String storageResourceId, EMCVNXStorageResourceDeleteParam param) {
		emcvnxProviderStorageResource.deleteStorageResource(client, storageResourceId, param);
	}


    /**
     * Lists snapshots belonging to one storage resource.
     */
    @Override
    public EMCVNXSnapshot[] getSnapshots(EMCVNXClient client, String storageResourceId) {
        return emcvnxProviderSnapshot.getSnapshots(client, storageResourceId);
    }

    /**
     * Looks a snapshot up within the given storage resource.
     */
    @Override
    public EMCVNXSnapshot getSnapshot(EMCVNXClient client, String storageResourceId, String snapId) {
        return emcvnxProviderSnapshot.getSnapshot(client, storageResourceId, snapId);
    }

    /**
     * Before forwarding, a non-null storageResourceId is turned into the connection's VNX id and
     * written into param, so the caller's param object is changed in place. For example,
     * createSnapshot(client, "res_1", p) leaves p's storage resource id set to
     * conn.getVnxId("res_1"). With a null storageResourceId, p goes to the helper untouched and
     * keeps any storage resource it already carries.
     */
    @Override
    public EMCVNXSnapshot createSnapshot(EMCVNXClient client, String storageResourceId, EMCVNXSnapshotCreateParam param) {
    	if(storageResourceId != null){
	    	// The cast requires the client's connection to be an EMCVNXConnection; any other type
	    	// throws ClassCastException here.
	    	EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
	    	ObjectReferenceWithId storageResource = new ObjectReferenceWithId();
	    	// The translated id, not the id passed by the caller, is what the snapshot helper
	    	// receives.
	    	storageResource.setId(conn.getVnxId(storageResourceId));
	    	param.setStorageResource(storageResource);
    	}
    	// The helper takes only param, so the storage resource reaches it solely through the field
    	// set above.
    	return emcvnxProviderSnapshot.createSnapshot(client, param);
    }

    /**
     * Async twin of createSnapshot with the same id translation and in-place change of param;
     * returns the helper's String.
     */
    @Override
    public String createSnapshotAsync(EMCVNXClient client, String storageResourceId, EMCVNXSnapshotCreateParam param) {
    	if(storageResourceId != null){
	    	EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
	    	ObjectReferenceWithId storageResource = new ObjectReferenceWithId();
	    	storageResource.setId(conn.getVnxId(storageResourceId));
	    	param.setStorageResource(storageResource);
    	}
    	// As in createSnapshot, the storage resource travels inside param rather than as its own
    	// argument.
    	return emcvnxProviderSnapshot.createSnapshotAsync(client, param);
    }
    
    /**
     * Modifies the snapshot with this id; no id translation is done here, unlike the create
     * methods.
     */
    @Override
    public EMCVNXSnapshot modifySnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotModifyParam param) {
    	return emcvnxProviderSnapshot.modifySnapshot(client, snapId, param);
    }
    
    /**
     * Async modify; returns the helper's String.
     */
    @Override
    public String modifySnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotModifyParam param) {
    	return emcvnxProviderSnapshot.modifySnapshotAsync(client, snapId, param);
    }
    
    /**
     * Deletes by snapshot id alone, with no storage-resource argument.
     */
    @Override
    public void deleteSnapshot(EMCVNXClient client, String snapId) {
        emcvnxProviderSnapshot.deleteSnapshot(client, snapId);
    }

    /**
     * A copy can yield several snapshots, hence the array result.
     */
    @Override
    public EMCVNXSnapshot[] copySnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
        return emcvnxProviderSnapshot.copySnapshot(client, snapId, copyParam);
    }

    /**
     * Async copy; returns the helper's String rather than the copied snapshots.
     */
    @Override
    public String copySnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
    	return emcvnxProviderSnapshot.copySnapshotAsync(client, snapId, copyParam);
    }
    
    /**
     * Attach returns the snapshot object the helper reports after attaching.
     */
    @Override
    public EMCVNXSnapshot attachSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
    	return emcvnxProviderSnapshot.attachSnapshot(client, snapId, attachParam);    	
    }

    /**
     * Async attach; returns the helper's String.
     */
    @Override
    public String attachSnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
    	return emcvnxProviderSnapshot.attachSnapshotAsync(client, snapId, attachParam);    	
    }

    /**
     * Restore returns the snapshot object the helper reports.
     */
    @Override
    public EMCVNXSnapshot restoreSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotRestoreParam restoreParam) {
    	return emcvnxProviderSnapshot.restoreSnapshot(client, snapId, restoreParam);    	
	}

    /**
     * Async restore; returns the helper's String.
     */
    @Override
    public String restoreSnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotRestoreParam restoreParam) {
    	return emcvnxProviderSnapshot.restoreSnapshotAsync(client, snapId, restoreParam);    	
	}

    /**
     * Detach has no parameters beyond the snapshot id and no async form here.
     */
    @Override
    public void detachSnapshot(EMCVNXClient client, String snapId) {
    	emcvnxProviderSnapshot.detachSnapshot(client, snapId);    	
	}

	/**
	 * Condense is scoped by storage resource, not by snapshot id, and returns nothing.
	 */
	@Override
	public void condense(EMCVNXClient client, String storageResourceId, EMCVNXCondenseReq req) {
		emcvnxProviderSnapshot.condense(client, storageResourceId, req);
	}

	/**
	 * Lists NAS servers; the file-share helper also backs every other file-side call below.
	 */
	@Override
	public List<EMCVNXNasServer> getNasServers(EMCVNXClient client) {
		return emcvnxProviderFileShare.getNasServers(client);
	}

	@Override
	public EMCVNXNasServer getNasServer(EMCVNXClient client, String servserId) {
		return emcvnxProviderFileShare.getNasServer(client, servserId);
	}

	/**
	 * Creates a NAS server from the create parameters.
	 */
	@Override
	public EMCVNXNasServer createNasServer(EMCVNXClient client, EMCVNXNasServerCreateParams params) {
		return emcvnxProviderFileShare.createNasServer(client, params);
	}

	/**
	 * Modification reuses the create-parameter type EMCVNXNasServerCreateParams.
	 */
	@Override
	public EMCVNXNasServer modifyNasServer(EMCVNXClient client, String servserId, EMCVNXNasServerCreateParams params) {
		return emcvnxProviderFileShare.modifyNasServer(client, servserId, params);
	}

	/**
	 * Deletes a NAS server by id with no options.
	 */
	@Override
	public void deleteNasServer(EMCVNXClient client, String servserId) {
		emcvnxProviderFileShare.deleteNasServer(client, servserId);
	}

	/**
	 * Storage processors are read through the file-share helper, not the system helper.
	 */
	@Override
	public List<EMCVNXStorageProcessor> getStorageProcessors(EMCVNXClient client) {
		return emcvnxProviderFileShare.getStorageProcessors(client);
	}

	@Override
	public EMCVNXStorageProcessor getStorageProcessor(EMCVNXClient client, String spId) {
		return emcvnxProviderFileShare.getStorageProcessor(client, spId);
	}

	/**
	 * Lists all file interfaces; the next overload limits them to one NAS server.
	 */
	@Override
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client) {
		return emcvnxProviderFileShare.getFileInterfaces(client);
	}

	/**
	 * Narrows file interfaces to the given NAS server id.
	 */
	@Override
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client, String nasServerId) {
		return emcvnxProviderFileShare.getFileInterfaces(client, nasServerId);
	}

	@Override
	public EMCVNXFileInterface getFileInterface(EMCVNXClient client, String fileIntId) {
		return emcvnxProviderFileShare.getFileInterface(client, fileIntId);
	}

	@Override
	public void deleteFileInterface(EMCVNXClient client, String fileIntId) {
		emcvnxProviderFileShare.deleteFileInterface(client, fileIntId);
	}

	/**
	 * Modification reuses the create-parameter type of createFileInterface.
	 */
	@Override
	public EMCVNXFileInterface modifyFileInterface(EMCVNXClient client, String fileIntId, EMCVNXFileInterfaceCreateParam params) {
		return emcvnxProviderFileShare.modifyFileInterface(client, fileIntId, params);
	}

	@Override
	public EMCVNXFileInterface createFileInterface(EMCVNXClient client, EMCVNXFileInterfaceCreateParam params) {
		return emcvnxProviderFileShare.createFileInterface(client, params);
	}
	
	/**
	 * Array-side IP ports, a separate family from the host IP ports above.
	 */
	@Override
	public List<EMCVNXIpPort> getIpPorts(EMCVNXClient client) {
		return emcvnxProviderFileShare.getIpPorts(client);
	}

	@Override
	public EMCVNXIpPort getIpPort(EMCVNXClient client, String ipPortId) {
		return emcvnxProviderFileShare.getIpPort(client, ipPortId);
	}

	/**
	 * Lists CIFS servers across NAS servers.
	 */
	@Override
	public List<EMCVNXCifsServer> getCifsServers(EMCVNXClient client) {
		return emcvnxProviderFileShare.getCifsServers(client);
	}

	@Override
	public EMCVNXCifsServer getCifsServer(EMCVNXClient client, String serverId) {
		return emcvnxProviderFileShare.getCifsServer(client, serverId);
	}

	/**
	 * Finds the CIFS server attached to a NAS server, keyed by the NAS server id.
	 */
	@Override
	public EMCVNXCifsServer getCifsServerByNasServer(EMCVNXClient client, String nasServerId) {
		return emcvnxProviderFileShare.getCifsServerByNasServer(client, nasServerId);		
	}

	@Override
	public EMCVNXCifsServer createCifsServer(EMCVNXClient client, EMCVNXCifsServerCreateParam params) {
		return emcvnxProviderFileShare.createCifsServer(client, params);
	}

	/**
	 * CIFS deletion carries its own delete-parameter type, unlike NFS server deletion.
	 */
	@Override
	public void deleteCifsServer(EMCVNXClient client, String serverId, EMCVNXCifsServerDeleteParam params) {
		emcvnxProviderFileShare.deleteCifsServer(client, serverId, params);		
	}

	/**
	 * CIFS modify has its own modify-parameter type, unlike the NFS modify below.
	 */
	@Override
	public EMCVNXCifsServer modifyCifsServer(EMCVNXClient client, String serverId, EMCVNXCifsServerModifyParam params) {
		return emcvnxProviderFileShare.modifyCifsServer(client, serverId, params);
	}
	
	/**
	 * Lists NFS servers across NAS servers.
	 */
	@Override
	public List<EMCVNXNfsServer> getNfsServers(EMCVNXClient client) {
		return emcvnxProviderFileShare.getNfsServers(client);
	}

	@Override
	public EMCVNXNfsServer getNfsServer(EMCVNXClient client, String serverId) {
		return emcvnxProviderFileShare.getNfsServer(client, serverId);
	}

	/**
	 * Finds the NFS server attached to a NAS server, keyed by the NAS server id.
	 */
	@Override
	public EMCVNXNfsServer getNfsServerByNasServer(EMCVNXClient client, String nasServerId) {
		return emcvnxProviderFileShare.getNfsServerByNasServer(client, nasServerId);		
	}

	@Override
	public EMCVNXNfsServer createNfsServer(EMCVNXClient client, EMCVNXNfsServerCreateParam params) {
		return emcvnxProviderFileShare.createNfsServer(client, params);
	}

	/**
	 * NFS modify reuses the create-parameter type.
	 */
	@Override
	public EMCVNXNfsServer modifyNfsServer(EMCVNXClient client, String serverId, EMCVNXNfsServerCreateParam params) {
		return emcvnxProviderFileShare.modifyNfsServer(client, serverId, params);
	}

	/**
	 * NFS deletion takes only the server id.
	 */
	@Override
	public void deleteNfsServer(EMCVNXClient client, String serverId) {
		emcvnxProviderFileShare.deleteNfsServer(client, serverId);
	}

	/**
	 * Full listing across all NAS servers with the helper's default detail level.
	 */
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client) {
		return emcvnxProviderFileShare.getFileSystems(client);
	}

	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, List<FilterWithOp> filters) {
		return emcvnxProviderFileShare.getFileSystems(client);
	}

	/**
	 * Passes null for the NAS server id, so it goes through the same three-argument helper method
	 * as the overload that takes both a NAS server id and summary.
	 */
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, boolean summary) {
		return emcvnxProviderFileShare.getFileSystems(client, null, summary);
	}

	/**
	 * Restricts the listing to one NAS server.
	 */
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId) {
		return emcvnxProviderFileShare.getFileSystems(client, nasServerId);
	}

	/**
	 * Both the NAS server filter and the summary flag are forwarded unchanged.
	 */
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId, boolean summary) {
		return emcvnxProviderFileShare.getFileSystems(client, nasServerId, summary);
	}

  /**
   * Single file system lookup; resizeFileSystem relies on it to learn the file system type.
   */
  @Override
  public EMCVNXFileSystem getFileSystem(EMCVNXClient client, String fsId) {
    return emcvnxProviderFileShare.getFileSystem(client, fsId);
  }

  /**
   * Finds the file system that backs the given storage resource id.
   */
  @Override
  public EMCVNXFileSystem getFileSystemByStorageResource(EMCVNXClient client, String srId) {
    return emcvnxProviderFileShare.getFileSystemByStorageResource(client, srId);
  }

  /**
   * Creates a plain file system; VMware NFS file systems have their own create method below.
   */
  @Override
	public EMCVNXFileSystem createFileSystem(EMCVNXClient client, EMCVNXFileSystemCreateParam params) {
		return emcvnxProviderFileShare.createFileSystem(client, params);
	}

	/**
	 * Plain modify; resizeFileSystem uses it for every non-VMware file system.
	 */
	@Override
	public EMCVNXFileSystem modifyFileSystem(EMCVNXClient client, String fsId, EMCVNXFileSystemModifyParam params) {
		return emcvnxProviderFileShare.modifyFileSystem(client, fsId, params);
	}
	
	/**
	 * Mirrors resizeLun for file systems: fetch, then send a size-only change to the modify that
	 * matches the type. For example, a VMware file system resized to 800 gets
	 * EMCVNXVmareNfsCreateParam with size 800 through modifyVmwareNfs; any other type gets
	 * EMCVNXFileSystemModifyParam with size 800 through modifyFileSystem.
	 */
	@Override
	public EMCVNXFileSystem resizeFileSystem(EMCVNXClient client, String fsId, long newSize) {
		// The fetched file system and its getFilesystemType() must be non-null, since equals is
		// called on the type.
		EMCVNXFileSystem fs = getFileSystem(client, fsId);
		FilesystemParameters fsParameters = new FilesystemParameters();
		fsParameters.setSize(newSize);
		// Only the VMware constant selects the VMware NFS path; all other types use the plain
		// modify.
		if(fs.getFilesystemType().equals(EMCVNXFileSystem.FilesystemTypeEnum.VMware)){
			EMCVNXVmareNfsCreateParam params = new EMCVNXVmareNfsCreateParam();
			params.setFsParameters(fsParameters);
			// Uses the id from the fetched file system and replaces fs with the helper's returned
			// object.
			fs = modifyVmwareNfs(client, fs.getFilesystemId(), params);
		}
		else{
			EMCVNXFileSystemModifyParam params = new EMCVNXFileSystemModifyParam();
			params.setFsParameters(fsParameters);
			// Same size-only parameters, wrapped in the plain file system modify type.
			fs = modifyFileSystem(client, fs.getFilesystemId(), params);
		}
		return fs;
	}

	/**
	 * forceSnapDeletion is a boxed Boolean and is forwarded as is, null included.
	 */
	@Override
	public void deleteFileSystem(EMCVNXClient client, String fsId, Boolean forceSnapDeletion) {
		emcvnxProviderFileShare.deleteFileSystem(client, fsId, forceSnapDeletion);
	}

	/**
	 * Creates a VMware NFS file system; it is returned as a plain EMCVNXFileSystem.
	 */
	@Override
	public EMCVNXFileSystem createVmwareNfs(EMCVNXClient client, EMCVNXVmareNfsCreateParam params) {
		return emcvnxProviderFileShare.createVmwareNfs(client, params);
	}

	/**
	 * VMware modify reuses the VMware create-parameter type; resizeFileSystem routes VMware file
	 * systems here.
	 */
	@Override
	public EMCVNXFileSystem modifyVmwareNfs(EMCVNXClient client, String fsId, EMCVNXVmareNfsCreateParam params) {
		return emcvnxProviderFileShare.modifyVmwareNfs(client, fsId, params);
	}

	/**
	 * Lists CIFS shares across all file systems; the next overload limits them to one.
	 */
	@Override
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client) {
		return emcvnxProviderFileShare.getCifsShares(client);
	}

	/**
	 * Narrows CIFS shares to one file system id.
	 */
	@Override
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client, String fsId) {
		return emcvnxProviderFileShare.getCifsShares(client, fsId);
	}

	@Override
	public EMCVNXCifsShare getCifsShare(EMCVNXClient client, String shareId) {
		return emcvnxProviderFileShare.getCifsShare(client, shareId);
	}

	@Override
	public EMCVNXCifsShare createCifsShare(EMCVNXClient client, EMCVNXCifsShareCreateParam params) {
		return emcvnxProviderFileShare.createCifsShare(client, params);
	}

	/**
	 * CIFS share modify reuses the create-parameter type.
	 */
	@Override
	public EMCVNXCifsShare modifyCifsShare(EMCVNXClient client, String shareId, EMCVNXCifsShareCreateParam params) {
		return emcvnxProviderFileShare.modifyCifsShare(client, shareId, params);
	}

	@Override
	public void deleteCifsShare(EMCVNXClient client, String shareId) {
		emcvnxProviderFileShare.deleteCifsShare(client, shareId);
	}

	/**
	 * Returns the access control entries of one CIFS share.
	 */
	@Override
	public List<EMCVNXCifsShareACE> getCifsShareACEs(EMCVNXClient client, String shareId) {
		return emcvnxProviderFileShare.getCifsShareACEs(client, shareId);
	}

	/**
	 * Lists NFS shares across all file systems; the next overload limits them to one.
	 */
	@Override
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client) {
		return emcvnxProviderFileShare.getNfsShares(client);
	}

	/**
	 * Narrows NFS shares to one file system id.
	 */
	@Override
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client, String fsId) {
		return emcvnxProviderFileShare.getNfsShares(client, fsId);
	}

	@Override
	public EMCVNXNfsShare getNfsShare(EMCVNXClient client, String shareId) {
		return emcvnxProviderFileShare.getNfsShare(client, shareId);
	}

	/**
	 * Creates an NFS share from the create parameters.
	 */
	@Override
	public EMCVNXNfsShare createNfsShare(EMCVNXClient client, EMCVNXNfsShareCreateParam params) {
		return emcvnxProviderFileShare.createNfsShare(client, params);
	}

	@Override
	public void deleteNfsShare(EMCVNXClient client, String shareId) {
		emcvnxProviderFileShare.deleteNfsShare(client, shareId);		
	}

	/**
	 * NFS share modify reuses the create-parameter type.
	 */
	@Override
	public EMCVNXNfsShare modifyNfsShare(EMCVNXClient client, String shareId, EMCVNXNfsShareCreateParam params) {
		return emcvnxProviderFileShare.modifyNfsShare(client, shareId, params);		
	}

	/**
	 * Lists storage resources as an array through the storage-resource helper.
	 */
	@Override
	public EMCVNXStorageResource[] getStorageResources(EMCVNXClient client) {
		return emcvnxProviderStorageResource.getStorageResources(client);
	}

  @Override
  public EMCVNXStorageResource getStorageResource(EMCVNXClient client, String storageResourceId) {
    return emcvnxProviderStorageResource.getStorageResource(client, storageResourceId);
  }

	/**
	 * Creates a VMware LUN; one parameter type serves both its create and modify.
	 */
	@Override
	public EMCVNXLun createVmwareLun(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
		return emcvnxProviderStorageResource.createVmwareLun(client, param);
	}

	/**
	 * Async VMware LUN create; returns the helper's String.
	 */
	@Override
	public String createVmwareLunAsync(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
		return emcvnxProviderStorageResource.createVmwareLunAsync(client, param);
	}

	/**
	 * VMware LUN modify; resizeLun sends VmWareISCSI LUNs here.
	 */
	@Override
	public EMCVNXLun modifyVmwareLun(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
		return emcvnxProviderStorageResource.modifyVmwareLun(client, lunId, param);
	}

	@Override
	public String modifyVmwareLunAsync(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
		return emcvnxProviderStorageResource.modifyVmwareLunAsync(client, lunId, param);
	}

	/**
	 * A LUN group comes back as a storage resource rather than as a LUN.
	 */
	@Override
	public EMCVNXStorageResource createLunGroup(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
		return emcvnxProviderStorageResource.createLunGroup(client, param);
	}

	@Override
	public String createLunGroupAsync(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
		return emcvnxProviderStorageResource.createLunGroupAsync(client, param);
	}

	/**
	 * The id passed as lunId is forwarded unchanged to the group modify.
	 */
	@Override
	public EMCVNXStorageResource modifyLunGroup(EMCVNXClient client, String lunId, EMCVNXLunGroupModifyParam param) {
		return emcvnxProviderStorageResource.modifyLunGroup(client, lunId, param);
	}

	/**
	 * Async group modify; returns the helper's String.
	 */
	@Override
	public String modifyLunGroupAsync(EMCVNXClient client, String lunId, EMCVNXLunGroupModifyParam param) {
		return emcvnxProviderStorageResource.modifyLunGroupAsync(client, lunId, param);
	}
	
	/**
	 * Lists all replication sessions as an array.
	 */
	@Override
	public EMCVNXStorageResourceReplication[] getStorageResourceReplications(EMCVNXClient client) {
		return emcvnxProviderStorageResourceReplication.getReplications(client);
	}

	@Override
	public EMCVNXStorageResourceReplication getStorageResourceReplication(EMCVNXClient client, String replicationId) {
		return emcvnxProviderStorageResourceReplication.getReplication(client, replicationId);
	}

	/**
	 * Sync create returns the replication object itself.
	 */
	@Override
	public EMCVNXStorageResourceReplication createStorageResourceReplication(EMCVNXClient client, EMCVNXStorageResourceReplicationCreateParam param) {
		return emcvnxProviderStorageResourceReplication.createReplication(client, param);
	}

	/**
	 * Replication async calls return EMCVNXAsyncResult, while LUN, snapshot and remote-system
	 * async calls return a String.
	 */
	@Override
	public EMCVNXAsyncResult createStorageResourceReplicationAsync(EMCVNXClient client, EMCVNXStorageResourceReplicationCreateParam param) {
		return emcvnxProviderStorageResourceReplication.createReplicationAsync(client, param);
	}

	@Override
	public EMCVNXAsyncResult modifyStorageResourceReplicationAync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationModifyParam param) {
		return emcvnxProviderStorageResourceReplication.modifyReplicationAsync(client, replicationId, param);
	}

	/**
	 * Sync modify that returns the updated replication.
	 */
	@Override
	public EMCVNXStorageResourceReplication modifyStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationModifyParam param) {
		return emcvnxProviderStorageResourceReplication.modifyReplication(client, replicationId, param);
	}

	/**
	 * Overload that takes isSync, forwarded to the helper's four-argument modifyReplication, and
	 * returns nothing.
	 */
	@Override
	public void modifyStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationModifyParam param, boolean isSync) {
		emcvnxProviderStorageResourceReplication.modifyReplication(client, replicationId, param, isSync);		
	}

	/**
	 * Deletes a replication session by id.
	 */
	@Override
	public void deleteStorageResourceReplication(EMCVNXClient client, String replicationId) {
		emcvnxProviderStorageResourceReplication.deleteReplication(client, replicationId);
	}

	/**
	 * Resume takes its own parameter type.
	 */
	@Override
	public void resumeStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationResumeParam param) {
		emcvnxProviderStorageResourceReplication.resumeReplication(client, replicationId, param);
	}

	/**
	 * Pause needs only the replication id.
	 */
	@Override
	public void pauseStorageResourceReplication(EMCVNXClient client, String replicationId) {
		emcvnxProviderStorageResourceReplication.pauseReplication(client, replicationId);
	}

	/**
	 * Triggers a sync of the replication with this id.
	 */
	@Override
	public void syncStorageResourceReplication(EMCVNXClient client, String replicationId) {
		emcvnxProviderStorageResourceReplication.syncReplication(client, replicationId);
	}

	/**
	 * Failover and failback share one parameter type,
	 * EMCVNXStorageResourceReplicationFailoverbackParam.
	 */
	@Override
	public void failoverStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
		emcvnxProviderStorageResourceReplication.failoverReplication(client, replicationId, failoverParams);
	}

	/**
	 * Failback uses the same parameter type as failover.
	 */
	@Override
	public void failbackStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
		emcvnxProviderStorageResourceReplication.failbackReplication(client, replicationId, failbackParams);
	}

	/**
	 * Lists iSCSI portals; they are read-only through this class.
	 */
	@Override
	public List<EMCVNXIscsiPortal> getIscsiPortals(EMCVNXClient client) {
		return emcvnxProviderIscsi.getIscsiPortals(client);
	}

	@Override
	public EMCVNXIscsiPortal getIscsiPortal(EMCVNXClient client, String iscsiPortalId) {
		return emcvnxProviderIscsi.getIscsiPortal(client, iscsiPortalId);
	}

	/**
	 * Lists remote systems as an array.
	 */
	@Override
	public EMCVNXRemoteSystem[] getRemoteSystems(EMCVNXClient client) {
		return emcvnxProviderRemoteSystem.getRemoteSystems(client);
	}

	@Override
	public EMCVNXRemoteSystem getRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		return emcvnxProviderRemoteSystem.getRemoteSystem(client, remoteSystemId);
	}

	/**
	 * Sync create returns the new remote system.
	 */
	@Override
	public EMCVNXRemoteSystem createRemoteSystem(EMCVNXClient client, EMCVNXRemoteSystemCreateParam param) {
		return emcvnxProviderRemoteSystem.createRemoteSystem(client, param);
	}

	/**
	 * Async create; returns the helper's String.
	 */
	@Override
	public String createRemoteSystemAsync(EMCVNXClient client, EMCVNXRemoteSystemCreateParam param) {
		return emcvnxProviderRemoteSystem.createRemoteSystemAsync(client, param);
	}

	@Override
	public EMCVNXRemoteSystem modifyRemoteSystem(EMCVNXClient client, String remoteSystemId, EMCVNXRemoteSystemModifyParam param) {
		return emcvnxProviderRemoteSystem.modifyRemoteSystem(client, remoteSystemId, param);
	}

	/**
	 * Async modify; returns the helper's String.
	 */
	@Override
	public String modifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemId, EMCVNXRemoteSystemModifyParam param) {
		return emcvnxProviderRemoteSystem.modifyRemoteSystemAsync(client, remoteSystemId, param);
	}

	@Override
	public void deleteRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		emcvnxProviderRemoteSystem.deleteRemoteSystem(client, remoteSystemId);
	}

	/**
	 * Verify returns the remote system object the helper reports.
	 */
	@Override
	public EMCVNXRemoteSystem verifyRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		return emcvnxProviderRemoteSystem.verifyRemoteSystem(client, remoteSystemId);
	}

	/**
	 * Async verify; returns the helper's String.
	 */
	@Override
	public String verifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemId) {
		return emcvnxProviderRemoteSystem.verifyRemoteSystemAsync(client, remoteSystemId);
	}

	/**
	 * Lists jobs as an array.
	 */
	@Override
	public EMCVNXJob[] getJobs(EMCVNXClient client) {
		return emcvnxProviderJob.getJobs(client);
	}

	@Override
	public EMCVNXJob getJob(EMCVNXClient client, String jobId) {
		return emcvnxProviderJob.getJob(client, jobId);
	}

	/**
	 * Creates a job from the create parameters and returns it.
	 */
	@Override
	public EMCVNXJob createJob(EMCVNXClient client, EMCVNXJobCreateParam createParam) {
		return emcvnxProviderJob.createJob(client, createParam);
	}
	
	/**
	 * Cancel and delete are separate helper calls; this one does not delete the job.
	 */
	@Override
	public void cancelJob(EMCVNXClient client, String jobId) {
		emcvnxProviderJob.cancelJob(client, jobId);		
	}

	@Override
	public void deleteJob(EMCVNXClient client, String jobId) {
		emcvnxProviderJob.deleteJob(client, jobId);
	}

	/**
	 * Returns the job's status as a raw String-keyed map instead of a typed job object.
	 */
	@Override
	public Map<String, Object> getAsyncJobStatus(EMCVNXClient client, String jobId) {
		return emcvnxProviderJob.getAsyncJobStatus(client, jobId);
	}

	/**
	 * Async replication delete, returning EMCVNXAsyncResult like the other async replication calls
	 * below.
	 */
	@Override
	public EMCVNXAsyncResult deleteStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		return emcvnxProviderStorageResourceReplication.deleteReplicationAsync(client, replicationId);
	}

	/**
	 * Async resume with the same parameter type as the sync resume.
	 */
	@Override
	public EMCVNXAsyncResult resumeStorageResourceReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationResumeParam param) {
		return emcvnxProviderStorageResourceReplication.resumeReplicationAsync(client, replicationId, param);
	}

	/**
	 * Async pause needing only the replication id.
	 */
	@Override
	public EMCVNXAsyncResult pauseStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		return emcvnxProviderStorageResourceReplication.pauseReplicationAsync(client, replicationId);
	}

	/**
	 * Async sync of the replication with this id.
	 */
	@Override
	public EMCVNXAsyncResult syncStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		return emcvnxProviderStorageResourceReplication.syncReplicationAsync(client, replicationId);
	}

	/**
	 * Async failover with the shared failover and failback parameter type.
	 */
	@Override
	public EMCVNXAsyncResult failoverStorageResourceReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
		return emcvnxProviderStorageResourceReplication.failoverReplicationAsync(client, replicationId, failoverParams);
	}

	/**
	 * Async failback with the shared failover and failback parameter type.
	 */
	@Override
	public EMCVNXAsyncResult failbackStorageResourceReplicationAsync(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
		return emcvnxProviderStorageResourceReplication.failbackReplicationAsync(client, replicationId, failbackParams);
	}

	/**
	 * Unlike resizeLun, this does no lookup and no type check: every LUN, including VMware ones,
	 * goes through the plain modifyLun with a size-only parameter, and dstLunId is used exactly as
	 * given.
	 */
	@Override
	public EMCVNXLun resize(EMCVNXClient client, String dstLunId, long size) {
		try{
			// Builds the same size-only EMCVNXLunModifyParam that resizeLun builds for non-VMware
			// LUNs.
			EMCVNXLunModifyParam param = new EMCVNXLunModifyParam();
            LunParameters lunParameter = new LunParameters();
            lunParameter.setSize(size);
            param.setLunParameters(lunParameter);
			return modifyLun(client, dstLunId, param);
		}
		catch(Exception e){
			throw e;
		}
	}

}
