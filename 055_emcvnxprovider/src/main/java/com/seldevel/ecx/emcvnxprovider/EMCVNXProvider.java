/*
 * Declares the operations a provider offers for reading and managing a storage array's hosts,
 * initiators, host containers, pools, LUNs, snapshots, NAS, CIFS and NFS servers and shares, file
 * systems, replications, remote systems and jobs. Within this interface createConnection is the
 * only method that yields an EMCVNXClient, and every method takes one as its first argument.
 * Callers therefore obtain a client there, pass it through each call, and hand it to
 * destroyConnection. Lookups mostly take a nameOrId string, and many changes come in pairs: a
 * blocking form that returns the object and an Async form that returns a String or
 * EMCVNXAsyncResult.
 */
package com.seldevel.ecx.emcvnxprovider;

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
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;
import java.util.Map;

/**
 * 
 *     Defines the EMC VNX Provider interface.
 * 
 */
public interface EMCVNXProvider {
	/**
	 * Interface fields are implicitly public, static and final, so this property key can be read
	 * from the interface itself by any caller without an instance of an implementation.
	 */
	public static final String NAME_PROPERTY = "com.seldevel.ecx.emcvnxprovider.name";

	/**
	 * Turns connection parameters into the client handle that every other method in this interface
	 * needs as its first argument.
	 */
	public EMCVNXClient createConnection(EMCVNXClientParam client);

	/**
	 * Takes back a client produced by createConnection; it returns nothing, so the caller gets no
	 * status value from it.
	 */
	public void destroyConnection(EMCVNXClient client);

	public EMCVNXSystemInfo getSystemInfo(EMCVNXClient client);

	public List<EMCVNXHost> getHosts(EMCVNXClient client);
	
	public EMCVNXHost getHost(EMCVNXClient client, String nameOrId);

	public EMCVNXHost createHost(EMCVNXClient client, EMCVNXHostCreateParam createParams);

	public EMCVNXHost modifyHost(EMCVNXClient client, String nameOrId, EMCVNXHostCreateParam createParams);

	public void deleteHost(EMCVNXClient client, String nameOrId);

	/**
	 * The primitive wait flag cannot be null, so callers must choose true or false explicitly;
	 * refreshHostContainer and refreshAllHostContainer take the same kind of flag.
	 */
	public void refreshHost(EMCVNXClient client, String nameOrId, boolean wait);

	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client);
	
	/**
	 * This overload narrows the listing by an owner's name or id and by HostInitiatorTypeEnum, an
	 * enum nested in EMCVNXHostInitiator, while the one-argument form takes no filter at all.
	 */
	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client, String nameOrId, EMCVNXHostInitiator.HostInitiatorTypeEnum type);
	
	public EMCVNXHostInitiator getHostInitiator(EMCVNXClient client, String nameOrId);

	public EMCVNXHostInitiator createHostInitiator(EMCVNXClient client, EMCVNXHostInitiatorCreateParam createParams);

	public void deleteHostInitiator(EMCVNXClient client, String nameOrId);

	/**
	 * Modification reuses the create parameter type, so the same EMCVNXHostInitiatorCreateParam
	 * shape serves both creating and changing an initiator; modifyHost, modifyHostIPPort and
	 * modifyHostContainer follow the same pattern.
	 */
	public EMCVNXHostInitiator modifyHostInitiator(EMCVNXClient client, String nameOrId, EMCVNXHostInitiatorCreateParam modifyParams);

	public List<EMCVNXHostInitiatorPath> getHostInitiatorPaths(EMCVNXClient client);
	
	public EMCVNXHostInitiatorPath getHostInitiatorPath(EMCVNXClient client, String nameOrId);

	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client);
	
	/**
	 * The overload with hostId narrows the IP port listing to one host, mirroring the hostId
	 * overload of getHostLUNs below.
	 */
	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client, String hostId);
	
	public EMCVNXHostIPPort getHostIPPort(EMCVNXClient client, String nameOrId);

	public EMCVNXHostIPPort createHostIPPort(EMCVNXClient client, EMCVNXHostIPPortCreateParam createParams);

	public void deleteHostIPPort(EMCVNXClient client, String nameOrId);

	public EMCVNXHostIPPort modifyHostIPPort(EMCVNXClient client, String nameOrId, EMCVNXHostIPPortCreateParam modifyParams);

	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client);

	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client, String hostId);
	
	public EMCVNXHostLUN getHostLUN(EMCVNXClient client, String nameOrId);
	
	public List<EMCVNXHostContainer> getHostContainers(EMCVNXClient client);

	public EMCVNXHostContainer getHostContainer(EMCVNXClient client,String nameOrId);

	public EMCVNXHostContainer createHostContainer(EMCVNXClient client, EMCVNXHostContainerCreateParam createParams);	

	public EMCVNXHostContainer modifyHostContainer(EMCVNXClient client, String nameOrId, EMCVNXHostContainerCreateParam params);
	
	public void deleteHostContainer(EMCVNXClient client, String nameOrId);

	/**
	 * The argument is named createParams but its type is EMCVNXHostContainerRecommendParam, and
	 * the call returns a single EMCVNXHostContainerRecommendResult rather than a list.
	 */
	public EMCVNXHostContainerRecommendResult getRecommendHosts(EMCVNXClient client, EMCVNXHostContainerRecommendParam createParams);

	/**
	 * Takes a virtual machine identifier string and returns a List of EMCVNXPotentialHost rather
	 * than EMCVNXHost objects.
	 */
	public List<EMCVNXPotentialHost> discoverVmHost(EMCVNXClient client, String vmUuid); 

	public void refreshHostContainer(EMCVNXClient client, String nameOrId, boolean wait);
	
	public void refreshAllHostContainer(EMCVNXClient client, boolean wait);
	
	/**
	 * Node canisters, IO groups, pools, LUNs, storage resources, snapshots, replications, remote
	 * systems and jobs come back as arrays, while hosts, initiators, ports and file objects come
	 * back as Lists, so callers index or iterate accordingly.
	 */
	public EMCVNXNodeCanister[] getNodeCanisters(EMCVNXClient client);

	public EMCVNXNodeCanister getNodeCanister(EMCVNXClient client, String nameOrId);

	public EMCVNXIoGroup[] getIoGroups(EMCVNXClient client);

	public EMCVNXIoGroup getIoGroup(EMCVNXClient client, String nameOrId);

	public EMCVNXPool[] getPools(EMCVNXClient client);

	public EMCVNXPool getPool(EMCVNXClient client, String nameOrId);

	public void deletePool(EMCVNXClient client, String nameOrId);

	public List<EMCVNXIscsiPortal> getIscsiPortals(EMCVNXClient client);

	public EMCVNXIscsiPortal getIscsiPortal(EMCVNXClient client, String nameOrId);

	public EMCVNXLun[] getLuns(EMCVNXClient client);

	/**
	 * Because this overload and the poolName overload below both take a reference type second, a
	 * call such as getLuns(client, null) is ambiguous and will not compile; cast the null to
	 * List<FilterWithOp> or String to choose one.
	 */
	public EMCVNXLun[] getLuns(EMCVNXClient client, List<FilterWithOp> filters);

	public EMCVNXLun[] getLuns(EMCVNXClient client, String poolName);

	public EMCVNXLun getLun(EMCVNXClient client, String nameOrId);

	/**
	 * Separate from getLun's nameOrId lookup, this one takes an emcvnxId string, so the two
	 * lookups accept different identifier kinds.
	 */
	public EMCVNXLun getLunWithEmcvnxId(EMCVNXClient client, String emcvnxId);

	public EMCVNXLun createLun(EMCVNXClient client, EMCVNXLunCreateParam createParams);

	/**
	 * Same parameters as createLun, but the result is a String instead of an EMCVNXLun; the other
	 * String-returning Async methods in this interface follow the same pairing with their blocking
	 * forms.
	 */
	public String createLunAsync(EMCVNXClient client, EMCVNXLunCreateParam createParams);

	public EMCVNXLun modifyLun(EMCVNXClient client, String nameOrId, EMCVNXLunModifyParam modifyParams);

	/**
	 * Takes the new size as a long with no separate modify parameter object; resize at the end of
	 * the interface has the identical parameter list and return type.
	 */
	public EMCVNXLun resizeLun(EMCVNXClient client, String nameOrId, long newSize);

	public String modifyLunAsync(EMCVNXClient client, String nameOrId, EMCVNXLunModifyParam modifyParams);

	public void deleteLun(EMCVNXClient client, String nameOrId, EMCVNXLunDeleteParam deleteParams);

	public EMCVNXStorageResource[] getStorageResources(EMCVNXClient client);
	
	public EMCVNXStorageResource getStorageResource(EMCVNXClient client, String nameOrId);
	
	/**
	 * Storage resources are deleted with an EMCVNXStorageResourceDeleteParam, the same type
	 * deleteLunGroup takes, while deleteLun and deleteVmwareLun take EMCVNXLunDeleteParam.
	 */
	public void deleteStorageResource(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceDeleteParam deleteParams);
 
	/**
	 * One parameter type, EMCVNXVmwareLunCreateAndModifyParam, drives create, modify and both of
	 * their Async forms for VMware LUNs.
	 */
	public EMCVNXLun createVmwareLun(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam createParams);

	public String createVmwareLunAsync(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam createParams);

	public EMCVNXLun modifyVmwareLun(EMCVNXClient client, String nameOrId, EMCVNXVmwareLunCreateAndModifyParam modifyParams);

	public String modifyVmwareLunAsync(EMCVNXClient client, String nameOrId, EMCVNXVmwareLunCreateAndModifyParam modifyParams);

	public void deleteVmwareLun(EMCVNXClient client, String nameOrId, EMCVNXLunDeleteParam deleteParams);
	
	/**
	 * A LUN group call returns an EMCVNXStorageResource rather than an EMCVNXLun, so its result
	 * matches what getStorageResource returns.
	 */
	public EMCVNXStorageResource createLunGroup(EMCVNXClient client, EMCVNXLunGroupCreateParam createParams);

	public String createLunGroupAsync(EMCVNXClient client, EMCVNXLunGroupCreateParam createParams);
	
	public EMCVNXStorageResource modifyLunGroup(EMCVNXClient client, String nameOrId, EMCVNXLunGroupModifyParam modifyParams);

	public String modifyLunGroupAsync(EMCVNXClient client, String nameOrId, EMCVNXLunGroupModifyParam modifyParams);

	public void deleteLunGroup(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceDeleteParam deleteParams);
		
	/**
	 * Listing, reading and creating snapshots are keyed by the parent LUN's lunNameOrId, whereas
	 * modify, delete, copy, attach, restore and detach below take only the snapshot's own
	 * nameOrId.
	 */
	public EMCVNXSnapshot[] getSnapshots(EMCVNXClient client, String lunNameOrId);

	public EMCVNXSnapshot getSnapshot(EMCVNXClient client, String lunNameOrId, String nameOrId);

	public EMCVNXSnapshot createSnapshot(EMCVNXClient client, String lunNameOrId, EMCVNXSnapshotCreateParam createParams);

	public String createSnapshotAsync(EMCVNXClient client, String lunNameOrId, EMCVNXSnapshotCreateParam createParams);

	public EMCVNXSnapshot modifySnapshot(EMCVNXClient client, String nameOrId, EMCVNXSnapshotModifyParam modifyParams);

	public String modifySnapshotAsync(EMCVNXClient client, String nameOrId, EMCVNXSnapshotModifyParam modifyParams);

	public void deleteSnapshot(EMCVNXClient client, String nameOrId);

	/**
	 * Copying returns an array of snapshots rather than one, unlike every other blocking snapshot
	 * operation here.
	 */
	public EMCVNXSnapshot[] copySnapshot(EMCVNXClient client, String nameOrId, EMCVNXSnapshotCopyParam copyParams);

	public String copySnapshotAsync(EMCVNXClient client, String nameOrId, EMCVNXSnapshotCopyParam copyParams);
	
	public EMCVNXSnapshot attachSnapshot(EMCVNXClient client, String nameOrId, EMCVNXSnapshotAttachParam attachParams);

	public String attachSnapshotAsync(EMCVNXClient client, String nameOrId, EMCVNXSnapshotAttachParam attachParams);
	
	public EMCVNXSnapshot restoreSnapshot(EMCVNXClient client, String nameOrId, EMCVNXSnapshotRestoreParam restoreParams);

	public String restoreSnapshotAsync(EMCVNXClient client, String nameOrId, EMCVNXSnapshotRestoreParam restoreParams);
	
	public void detachSnapshot(EMCVNXClient client, String nameOrId);
	
	/**
	 * Takes a LUN name or id plus an EMCVNXCondenseReq and returns nothing.
	 */
	public void condense(EMCVNXClient client, String lunNameOrId, EMCVNXCondenseReq condenseReq);
	
	public List<EMCVNXNasServer> getNasServers(EMCVNXClient client);

	public EMCVNXNasServer getNasServer(EMCVNXClient client, String nameOrId);
	
	public EMCVNXNasServer createNasServer(EMCVNXClient client, EMCVNXNasServerCreateParams emvnxNasServerCreateParams);
	
	/**
	 * Modify and delete for NAS servers are keyed by nasServerName, while getNasServer takes a
	 * nameOrId string.
	 */
	public EMCVNXNasServer modifyNasServer(EMCVNXClient client, String nasServerName, EMCVNXNasServerCreateParams emvnxNasServerCreateParams);		
	
	public void deleteNasServer(EMCVNXClient client, String nasServerName);

	public List<EMCVNXStorageProcessor> getStorageProcessors(EMCVNXClient client);
	
	public EMCVNXStorageProcessor getStorageProcessor(EMCVNXClient client, String nameOrId);

	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client);
	
	/**
	 * The overload narrows the file interface listing by nasServerName; getFileInterface below
	 * takes the same kind of argument yet returns a single object.
	 */
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client, String nasServerName);
	
	public EMCVNXFileInterface getFileInterface(EMCVNXClient client, String nasServerName);
	
	public void deleteFileInterface(EMCVNXClient client, String interfaceId);	
	
	public EMCVNXFileInterface modifyFileInterface(EMCVNXClient client, String interfaceId, EMCVNXFileInterfaceCreateParam createParam);
	
	public EMCVNXFileInterface createFileInterface(EMCVNXClient client, EMCVNXFileInterfaceCreateParam createParam);

	public List<EMCVNXIpPort> getIpPorts(EMCVNXClient client);

	public EMCVNXIpPort getIpPort(EMCVNXClient client, String portId);
	
	public List<EMCVNXCifsServer> getCifsServers(EMCVNXClient client);

	public EMCVNXCifsServer getCifsServer(EMCVNXClient client, String cifsServerId);
	
	/**
	 * The CIFS lookup by NAS server takes a nasServerId, while the NFS counterpart below takes a
	 * nasServerName, so callers must pass different identifier kinds to the two.
	 */
	public EMCVNXCifsServer getCifsServerByNasServer(EMCVNXClient client, String nasServerId);

	public EMCVNXCifsServer createCifsServer(EMCVNXClient client, EMCVNXCifsServerCreateParam createParam);	
		
	/**
	 * Deleting a CIFS server takes an EMCVNXCifsServerDeleteParam, whereas deleteNfsServer takes
	 * only the id.
	 */
	public void deleteCifsServer(EMCVNXClient client, String cifsServerId, EMCVNXCifsServerDeleteParam deleteParam);

	public EMCVNXCifsServer modifyCifsServer(EMCVNXClient client, String cifsServerId, EMCVNXCifsServerModifyParam ModifyParam);
	
	public List<EMCVNXNfsServer> getNfsServers(EMCVNXClient client);
	
	public EMCVNXNfsServer getNfsServer(EMCVNXClient client, String nfsServerId);
	
	public EMCVNXNfsServer getNfsServerByNasServer(EMCVNXClient client, String nasServerName);

	public EMCVNXNfsServer createNfsServer(EMCVNXClient client, EMCVNXNfsServerCreateParam createParam);
	
	public EMCVNXNfsServer modifyNfsServer(EMCVNXClient client, String nfsServerId, EMCVNXNfsServerCreateParam createParam);
	
	public void deleteNfsServer(EMCVNXClient client, String nfsServerId);			

	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client);

	/**
	 * Among these overloads, getFileSystems(client, null) matches both the filter List and the
	 * poolId String forms and will not compile without a cast; null cannot bind to the primitive
	 * brief flag.
	 */
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, List<FilterWithOp> filters);
	
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, boolean brief);

	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String poolId);

	/**
	 * Combines a nasServerId with the brief flag, so this is the form to use when both narrowing
	 * and brief output are wanted.
	 */
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId, boolean brief);

	public EMCVNXFileSystem getFileSystem(EMCVNXClient client, String fileSystemId);
	
	/**
	 * Finds a file system from a storage resource id rather than from the file system's own id
	 * taken by getFileSystem.
	 */
	public EMCVNXFileSystem getFileSystemByStorageResource(EMCVNXClient client, String id);

	public EMCVNXFileSystem createFileSystem(EMCVNXClient client, EMCVNXFileSystemCreateParam createParams);

	public EMCVNXFileSystem modifyFileSystem(EMCVNXClient client, String fileSystemId, EMCVNXFileSystemModifyParam modifyParams);
		
	public EMCVNXFileSystem resizeFileSystem(EMCVNXClient client, String fileSystemId, long newSize);
	
	/**
	 * deleteSnaps is a boxed Boolean, so null is a legal argument here, unlike the primitive
	 * boolean flags elsewhere in this interface.
	 */
	public void deleteFileSystem(EMCVNXClient client, String fileSystemId, Boolean deleteSnaps);
	
	public EMCVNXFileSystem createVmwareNfs(EMCVNXClient client, EMCVNXVmareNfsCreateParam createParams);
	
	/**
	 * VMware NFS modification is keyed by storageResourceId and reuses the create parameter type
	 * EMCVNXVmareNfsCreateParam.
	 */
	public EMCVNXFileSystem modifyVmwareNfs(EMCVNXClient client, String storageResourceId, EMCVNXVmareNfsCreateParam modifyParams);

	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client);
	
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client, String fileSystemId);
	
	public EMCVNXCifsShare getCifsShare(EMCVNXClient client, String cifsShareId);
	
	public EMCVNXCifsShare createCifsShare(EMCVNXClient client, EMCVNXCifsShareCreateParam createParams);		
	
	public EMCVNXCifsShare modifyCifsShare(EMCVNXClient client, String cifsShareId, EMCVNXCifsShareCreateParam createParams);		
	
	public void deleteCifsShare(EMCVNXClient client, String cifsShareId);
	
	/**
	 * Returns the access control entries of one CIFS share, keyed by cifsShareId.
	 */
	public List<EMCVNXCifsShareACE> getCifsShareACEs(EMCVNXClient client, String cifsShareId);	
	
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client);
	
	/**
	 * NFS shares are narrowed by fileSystemName, while getCifsShares narrows by fileSystemId.
	 */
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client, String fileSystemName);
	
	public EMCVNXNfsShare getNfsShare(EMCVNXClient client, String nfsShareId);
	
	public EMCVNXNfsShare createNfsShare(EMCVNXClient client, EMCVNXNfsShareCreateParam createParams);
			
	public void deleteNfsShare(EMCVNXClient client, String nfsShareId);

	public EMCVNXNfsShare modifyNfsShare(EMCVNXClient client, String nfsShareId, EMCVNXNfsShareCreateParam createParams);
		
	public EMCVNXStorageResourceReplication[] getStorageResourceReplications(EMCVNXClient client);
	
	public EMCVNXStorageResourceReplication getStorageResourceReplication(EMCVNXClient client, String nameOrId);
	
	public EMCVNXStorageResourceReplication createStorageResourceReplication(EMCVNXClient client, EMCVNXStorageResourceReplicationCreateParam 
			createParam);
	
	/**
	 * Replication Async methods return EMCVNXAsyncResult rather than the String returned by the
	 * LUN, snapshot and remote system Async methods.
	 */
	public EMCVNXAsyncResult createStorageResourceReplicationAsync(EMCVNXClient client, EMCVNXStorageResourceReplicationCreateParam 
			createParam);
	
	/**
	 * The first string parameter is named snapshotId here, while the Async counterpart below names
	 * the same position storageResourceReplicationNameOrId.
	 */
	public EMCVNXStorageResourceReplication modifyStorageResourceReplication(EMCVNXClient client, String snapshotId, EMCVNXStorageResourceReplicationModifyParam modifyParams);
	
	public EMCVNXAsyncResult modifyStorageResourceReplicationAync(EMCVNXClient client, String storageResourceReplicationNameOrId, EMCVNXStorageResourceReplicationModifyParam modifyParams);
	
	/**
	 * This overload adds a primitive createFailbackSnapshot flag and returns void instead of the
	 * modified replication.
	 */
	public void modifyStorageResourceReplication(EMCVNXClient client, String snapshotId, EMCVNXStorageResourceReplicationModifyParam modifyParams, boolean createFailbackSnapshot);
	
	public void deleteStorageResourceReplication(EMCVNXClient client, String storageResourceReplicationNameOrId);
	
	public EMCVNXAsyncResult deleteStorageResourceReplicationAsync(EMCVNXClient client, String storageResourceReplicationNameOrId);
	
	public void resumeStorageResourceReplication(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationResumeParam resumeParams);
	
	public EMCVNXAsyncResult resumeStorageResourceReplicationAsync(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationResumeParam resumeParams);
	
	public void pauseStorageResourceReplication(EMCVNXClient client, String nameOrId);
	
	public EMCVNXAsyncResult pauseStorageResourceReplicationAsync(EMCVNXClient client, String nameOrId);
	
	public void syncStorageResourceReplication(EMCVNXClient client, String nameOrId);
	
	public EMCVNXAsyncResult syncStorageResourceReplicationAsync(EMCVNXClient client, String nameOrId);	
	
	/**
	 * Failover and failback share EMCVNXStorageResourceReplicationFailoverbackParam, so one
	 * parameter object shape serves both directions.
	 */
	public void failoverStorageResourceReplication(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams);	
	
	public EMCVNXAsyncResult failoverStorageResourceReplicationAsync(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationFailoverbackParam failoverParams);	
	
	public void failbackStorageResourceReplication(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams);	

	public EMCVNXAsyncResult failbackStorageResourceReplicationAsync(EMCVNXClient client, String nameOrId, EMCVNXStorageResourceReplicationFailoverbackParam failbackParams);	

	
	public EMCVNXRemoteSystem[] getRemoteSystems(EMCVNXClient client);

	public EMCVNXRemoteSystem getRemoteSystem(EMCVNXClient client, String nameOrId);
	
	public EMCVNXRemoteSystem createRemoteSystem(EMCVNXClient client, EMCVNXRemoteSystemCreateParam createParam);	
	
	/**
	 * Remote system Async variants return a String, matching the LUN and snapshot Async style
	 * rather than the replication one.
	 */
	public String createRemoteSystemAsync(EMCVNXClient client, EMCVNXRemoteSystemCreateParam createParam);
	
	public EMCVNXRemoteSystem modifyRemoteSystem(EMCVNXClient client, String remoteSystemNameOrId, EMCVNXRemoteSystemModifyParam modifyParam);
		
	public String modifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemNameOrId, EMCVNXRemoteSystemModifyParam modifyParam);	
	
	public void deleteRemoteSystem(EMCVNXClient client, String remoteSystemNameOrId);
	
	/**
	 * Verification takes only a name or id and returns the remote system object; its Async form
	 * returns a String.
	 */
	public EMCVNXRemoteSystem verifyRemoteSystem(EMCVNXClient client, String remoteSystemNameOrId);
	
	public String verifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemNameOrId);

	public EMCVNXJob[] getJobs(EMCVNXClient client);
	
	/**
	 * Jobs are read by name, but cancelJob and deleteJob take a jobId.
	 */
	public EMCVNXJob getJob(EMCVNXClient client, String name);
	
	public EMCVNXJob createJob(EMCVNXClient client, EMCVNXJobCreateParam createParam);
	
	public void cancelJob(EMCVNXClient client, String jobId);
	
	public void deleteJob(EMCVNXClient client, String jobId);
	
	/**
	 * Takes an asyncReqId string and returns the status as an untyped Map of String keys to Object
	 * values, so callers must check and cast each value they read.
	 */
	public Map<String, Object> getAsyncJobStatus(EMCVNXClient client, String asyncReqId);
	
	/**
	 * Shares resizeLun's parameter list and EMCVNXLun return type.
	 */
	public EMCVNXLun resize(EMCVNXClient client, String nameOrId, long newSize);	
}
