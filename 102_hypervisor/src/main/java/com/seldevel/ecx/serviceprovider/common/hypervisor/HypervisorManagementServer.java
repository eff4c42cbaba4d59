package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Interface defining a hypervisor server (vcenter or vcloud).
 */
public interface HypervisorManagementServer extends HypervisorPathObject {

  /**
   * Close the hypervisor management server.
   */
  void close();

  /**
   * Is this connection manager in cached mode? If yes, then calls to refresh views or to update data may be handled in a slightly different manner.
   * @return true if the data being returned is cached
   */
  boolean isCachedMode();

  /**
   * Get the hypervisor management server info.
   * @return the hypervisor management server
   */
  HypervisorManagementServer clone();

  /**
   * Get the unique ID of the hypervisor management server.
   * @return a {@code String} unique id
   */
  String getUniqueId();

  /**
   * Get optional additional info for the hypervisor manager. For example, if a resource (e.g., a VM event alarm) has a key of vCNS, we might need
   * different connection info to get the resource.
   * @return the manager's additional info
   */
  Map<String, String> getAdditionalInfo();

  /**
   * Get the connection name sourced from the XSB config ("id").
   * 
   * @return the connection name.
   */
  String getConnectionName();

  /**
   * Get the connection ip/host sourced from the XSB config ("host").
   * 
   * @return the connection ip/host.
   */
  String getConnectionHost();

  /**
   * Get the host matching either name, key, or uuid. Requires appropriate connection to the hypervisor.
   * 
   * @param nameOrKeyOrUuid
   *            to match.
   * @return host
   */
  HypervisorHost getHost(String nameOrKeyOrUuid);
  
  /**
   * Get the hosts managed by this hypervisor management server.
   * 
   * @return a collection of hosts
   */
  Collection<HypervisorHost> getHosts();

  /**
   * Get a virtual machine by name. Requires a connection to the hypervisor.
   * @param nameOrKeyOrUuid a {@code String} name to match
   * @return the virtual machine, or null if not found
   */
  HypervisorVirtualMachine getVirtualMachine(String nameOrKeyOrUuid);

  /**
   * Get the virtual machines managed by this hypervisor management server.
   * 
   * @return a collection of virtual machines
   */
  Collection<HypervisorVirtualMachine> getVirtualMachines();

  /**
   * Get the virtual machine register tool..
   * NOTE: vcenters only
   * @return the vm creator tool
   */
  HypervisorVirtualMachineRegister registerVm();

  /**
   * Task to do a full or selected copy of the virtual machine. NOTE: vcenters only
   *
   * @param spec virtual machine spec
   * @return a copy files task
   */
  HypervisorCopyVmFilesTask copyVmFiles(HypervisorVirtualMachineCopyFilesSpec spec);

  /**
   * Get a vm group.
   * 
   * @param nameOrKeyOrUuid
   *          to match
   * @return matching group
   */
  HypervisorVirtualMachineGroup getVirtualMachineGroup(final String nameOrKeyOrUuid);


  /**
   * Get virtual machine groups (e.g. resource pool or vapp).
   * NOTE: vcenters only
   * @return a collection of virtual machine groups
   */
  Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups();

  /**
   * Create the vm group creator, or null if not supported.
   * NOTE: vcenters only
   * @return the vm group creator
   */
  HypervisorVirtualMachineGroupCreate createVirtualMachineGroup();

  /**
   * Get volume matching key or name.
   * 
   * @param key
   *            key or name to match
   * @return the volume
   */
  HypervisorVolume getVolume(String key);

  /**
   * Get datastores supported on this hypervisor management server.
   * 
   * @return a collection of volumes
   */
  Collection<HypervisorVolume> getVolumes();

  /**
   * Get the SCSI disks supported on this hypervisor management server.
   * 
   * @return a collection of SCSI disks
   */
  Collection<HypervisorScsiDisk> getDisks();

  /**
   * Set the connection timeout in ms.
   * 
   * @param ms
   *            connection timeout in ms.
   */
  void setTimeout(int ms);

  /**
   * Get the datacenter matching either name, key, or uuid. Requires appropriate connection to the hypervisor.
   * 
   * @param nameOrKeyOrUuid
   *            to match.
   * @return datacenter
   */
  HypervisorVirtualDatacenter getDatacenter(String nameOrKeyOrUuid);

  /**
   * Get the datacenters managed by this hypervisor management server. Requires appropriate connection.
   * 
   * @return a collection of datacenters
   */
  Collection<HypervisorVirtualDatacenter> getDatacenters();

  /**
   * Get all virtual machine names.
   * 
   * @return a collection of virtual machine names
   */
  Collection<String> getAllVmNames();

  /**
   * Get all virtual machine group names.
   * 
   * @return a collection of virtual machine group names
   */
  Collection<String> getAllVmGroupNames();

  /**
   * Get the resource pool.
   * Note: vcenters only
   * @param nameOrKeyOrUuid
   *          name or uuid of resource pool to match
   * @return resource pool, or null if not found or not supported
   */
  HypervisorResourcePool getResourcePool(final String nameOrKeyOrUuid);

  /**
   * Get all folders.
   * 
   * @return a collection of folders
   */
  Collection<HypervisorFolder> getFolders();

  /**
   * Get a folder matching name.
   * 
   * @param name
   *            to match
   * @return a folder
   */
  HypervisorFolder getFolder(String name);

  /**
   * Get all clusters.
   * 
   * @return a collection of clusters
   */
  Collection<HypervisorCluster> getClusters();

  /**
   * Get a cluster matching name.
   * 
   * @param name
   *            to match
   * @return a cluster
   */
  HypervisorCluster getCluster(String name);
  
  /**
   * Get a virtual machine matching name.
   * 
   * @param name
   *            to match
   * @return a virtual machine
   */
  HypervisorVirtualMachine getVirtualMachineByName(String name);


  /**
   * Get the connection info associated with this connection manager.  If this manager was not created from connection info, a new
   * HypervisorConnectionInfo instance will be created.
   * @return the connection info associated with this instance
   */
  HypervisorConnectionInfo getConnectionInfo();

  /**
   * Check whether the virtual machine was created by ECX.
   * @param vm the virtual machine
   * @param key a {@code String} key
   * @param value a {@code String} value
   * @return true if created by ECX
   */
  boolean isEcxCreatedVm(HypervisorVirtualMachine vm, String key, String value);

  /**
   * Get a hypervisor tag.
   * @param keyNameDescription a {@code String} name/description/key of the tag
   * @return the hypervisor tag, or null if it doesn't exist
   */
  HypervisorTag getTag(String keyNameDescription);

  /**
   * Create a hypervisor tag from key/value/description.
   * @param tag holds the key/value/description
   * @return a {@code HypervisorTag}
   */
  HypervisorTag createTag(HypervisorTagCreateParams tag);

  /**
   * Get hypervisor tags by category.
   * @param categorName the category 
   * @return a collection of tags
   */
  Collection<HypervisorTag> getTagsByCategory(String categorName);
  
  /**
   * Get hypervisor tags.
   * @return a collection of tags
   */
  Collection<HypervisorTag> getTags();

  /**
   * Get a hypervisor tag category.
   * @param name the category name
   * @return the hypervisor tag category category, or null if it doesn't exist
   */
  HypervisorTagCategory getTagCategory(String name);

  /**
   * Create a hypervisor tag category.
   * @param tag holds the key/value/description
   * @return a {@code HypervisorTagCategory}
   */
  HypervisorTagCategory createTagCategory(HypervisorTagCategoryCreateParams tag);


  /**
   * Get tag categories.
   * @return collection of tag categories
   */
  Collection<HypervisorTagCategory> getTagCategories();

  /**
   * Get the tags associated with the provided object key.
   * @param objKey the object's key
   * @param clazz type of object
   * @return a collection of {@code HypervisorTag}s
   */
  <T extends HypervisorObject> Collection<HypervisorTag> getObjectAssociatedTags(String objKey, Class<T> clazz);

  /**
   * Attach tags to an object (vm, host, etc.)
   * @param tagIds ids of tags to attach
   * @param objKey key of object to associate tags to
   * @param clazz type of object
   * @param <T> type of HypervisorObject
   * @return updated {@code HypervisorObject}
   */
  <T extends HypervisorObject> T attachTagsToObject(List<String> tagIds, String objKey, Class<T> clazz);

  /**
   * Get the VM storage profiles.
   * @return a collection of {@code VmStorageProfile}s
   */
  Collection<VmStorageProfile> getVmEncProfiles();

   /**
   * get object references associated with a given tag
   * @param tag A {@code HypervisorTag} instance
   * @return key for objects for given tag
   */
  Map<String,String> getTagAssociatedObjectReferences(HypervisorTag tag);

  /**
   * Get the networks for this management server.
   * @return a collection of {@code HypervisorNetwork}s
   */
  Collection<HypervisorNetwork> getNetworks();

  /**
   * Get the version of the manager.
   * @return the version
   */
  String getVersion();
  
  /**
   * Get the build of the manager.
   * @return the build
   */
  String getBuild();
  
  /** 
   * Get the API version of the manager 
   */ 
  String getApiVersion();

  /**
   * Does the creation of a new vm require the use of an existing volume?
   * @return true if an existing storage volume is required to create new vm
   */
  default boolean vmCreateRequiresExistingStorage() {
    // By default an existing volume is required, so an implementation that can create VMs without
    // one must override this to return false.
    return true;
  }

  /**
   * Does this hypervisor support streaming vms (restore on the fly; restore to local disks later)?
   * @return true if supports; otherwise false
   */
  default boolean supportsVmStreamingRestore() {
    // Opt-in: streaming restore is reported unsupported unless overridden.
    return false;
  }

  /**
   * Get the restore proxy for this hypervisor type.
   * @param vmInfo the vm info
   * @param updater the updater
   * @return the restore proxy, or null if not created
   */
  default HypervisorRestoreProxy getRestoreProxy(HypervisorRestoreProxy.VmInfo vmInfo, HypervisorBackupVmUpdater updater) {
    // The default ignores both arguments and returns null, meaning no restore proxy was created.
    return null;
  }

  /**
   * Does the hypervisor support datastore.
   *
   * @return true if datastore supported; otherwise false
   */
  default boolean supportsDatastore() {
    // The feature flags that default to true claim support, so an implementation lacking the
    // feature has to override them to return false.
    return true;
  }

  /**
   * Does the hypervisor support RDM storage.
   *
   * @return true if RDM supported; otherwise false
   */
  default boolean supportsRDMs() {
    return true;
  }

  /**
   * Does this configuration support vmdk.
   *
   * @return true if vmdk supported; otherwise false
   */
  default boolean supportsVirtualDisks() {
    return true;
  }

  /**
   * Does this hypervisor support datacenter thin object?
   * @return true if supports datacenters
   */
  default boolean supportsDatacenter() {
    // Datacenter, folder, tag and cluster support all default to true; override each one the
    // hypervisor cannot provide.
    return true;
  }

  /**
   * Does this hypervisor support folder thin object?
   * @return true if supports folder
   */
  default boolean supportsFolder() {
    return true;
  }

  /**
   * Does this hypervisor support tags?
   * @return true if supports tags and tag categories
   */
  default boolean supportsTags() {
    return true;
  }

  /**
   * Does this hypervisor support cluster thin object?
   * @return true if supports clusters
   */
  default boolean supportsCluster() {
    return true;
  }

  /**
   * Does this hypervisor support storage attachments?
   * @return true if this supports storage attachments
   */
  default boolean supportsStorageAttachments() {
    // Opt-in, unlike the neighbouring flags: storage attachments default to unsupported.
    return false;
  }
  
  /**
   * Does this hypervisor support vm snapshots?
   * @return true if this supports vm snapshots
   */
  default boolean supportsVmSnapshots() {
    return true;
  }

  /**
   * Does this hypervisor directly support (changed block tracking) CBT backup operations - NOTE: CBT can be supported either within the
   * hypervisor provider or explicitly by having the API fetch it in host-based scenarios.  This flag is intended to indicate that our our
   * provider can expose the CBT APIs required in setting and retrieving CBT data and IO
   * @return true if CBT is supported; otherwise false
   */
  default boolean supportsCBTBackups() {
    // Defaults to true even for implementations that never override it, so a provider that cannot
    // expose the CBT APIs must return false here.
    return true;
  }

  /**
   * Does this hypervisor support fetching of the storage hardware snapshot.
   * @return true if storage snapshots are supported; otherwise false
   */
  default boolean supportsStorageSnapshots() {
    return true;
  }

  /**
   * Does this hypervisor support throttling of I/O (i.e. hdp backups)
   * @return true if throttling is supported; otherwise false
   */
  default boolean supportsHostThreshold() {
    // Opt-in: throttling is reported unsupported unless overridden.
    return false;
  }
  
  /**
   * Utility method to return list of tag keys
   * @return list of tag keys
   */
  default List<String> getListOfTagsKeys(){
    // Collections.emptyList returns a shared immutable list, so callers cannot add to the default
    // result. It is never null.
    return Collections.emptyList();
  }

  /**
   * Get Virutal MAchine part of Discovery
   *
   * @return the Discovery default XSB status
   */
  default XSBStatus getVirutalMachinesStatus() {
    // The default reports discovery as completed regardless of any actual work, so implementations
    // with a real discovery status must override it.
    return XSBStatus.COMPLETED;
  }

  /**
   * Check if the given permission exist on the given object
   *
   * @param user The user whose permissions we want to check
   * @param permission The permission we want to check
   * @param objectId The object id whose permissions we want to check
   *
   * @return Map of permission and its flag associated with the given object.
   */
  Map<String, Boolean> checkUserPermissions(String user, String permission, String objectId);

}
