/*
 * Adapts a REST-backed provider to the HypervisorManagementServer interface. Construction builds a
 * Connection from the connection info, fetches the Provider descriptor once over it, and creates a
 * Cache whose mode comes from the connection info. Lookups of VMs, datacenters, tags, tag
 * categories and networks each build a fresh cache client over the shared connection, read through
 * the cache, and wrap each returned resource in an Sdk adapter that points back to this server.
 * Exceptions from those lookups are turned by SdkExceptionHandler into the matching hypervisor
 * exception type. Version strings and capability flags come from the Provider fetched at
 * construction.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategoryCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupCreate;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.Cache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.CacheFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.DatacenterCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.NetworkCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.TagCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.TagCategoryCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.VirtualMachineCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.Provider;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.ProviderClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Datacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Tag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkManagementServer extends SdkPathObject implements HypervisorManagementServer {

	/**
	 * One connection per server, created in the constructor; every cache client and the provider
	 * client built here use it, and child objects reach it through SdkObject.getConnection.
	 */
	private final Connection connection;
	private final HypervisorConnectionInfo connectionInfo;
	/**
	 * Shared by all lookups on this server and exposed through cache(); whether it holds results
	 * between calls is decided by CacheFactory from the connection info's cache mode.
	 */
	private final Cache cache;
	/**
	 * Assigned only in the constructor, so the version, build, unique id and supports flags all
	 * reflect that single fetch.
	 */
	private Provider provider;
	public static final String PROPERTY_CHILDENTITY = "childEntity";
	public static final String PROPERTY_CHILDTYPE = "childType";

	/**
	 * Order matters: connection must be assigned before getProvider runs, because getProvider
	 * reads it through getConnection. A failed provider fetch throws out of the constructor, so no
	 * server exists without a provider.
	 */
	public SdkManagementServer(RestClientFactory restClientFactory, HypervisorConnectionInfo params, Integer timeout,
			Integer retries, Integer retryTimeout) throws KeyManagementException, NoSuchAlgorithmException,
					KeyStoreException {
		// The connection id becomes this object's key, which child adapters such as SdkNetwork and
		// SdkTag use as the prefix of their own keys.
		super(params.getId(), params.getRegionName(), params.getType());
		this.connectionInfo = params;
		this.connection = createConnection(restClientFactory, connectionInfo, timeout, retries, retryTimeout);
		provider = getProvider();
		this.cache = CacheFactory.create(params.isCacheMode());
	}

	/**
	 * Static so a connection can be built without a server instance. Host, port and credentials
	 * come from the connection info, timeout and retry values are passed through unchanged, and
	 * the region name travels in the extra argument map under "regionName".
	 */
	public static Connection createConnection(RestClientFactory restClientFactory,
			HypervisorConnectionInfo connectionInfo, Integer timeout, Integer retries, Integer retryTimeout)
					throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		Map<String, Object> args = new HashMap<>();
		args.put("regionName", connectionInfo.getRegionName());
		Connection connection = new Connection(restClientFactory, connectionInfo.getHost(), connectionInfo.getPort(),
				connectionInfo.getUsername(), connectionInfo.getPassword(), timeout, retries, retryTimeout, args);
		return connection;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	public void close() {
	}

	public boolean isCachedMode() {
		return false;
	}

	@Override
	public HypervisorManagementServer clone() {
		return null;
	}

	/**
	 * Comes from the provider's management server id, not from the connection id used as the key.
	 */
	public String getUniqueId() {
		return provider.getManagement_server_id();
	}

	public Map<String, String> getAdditionalInfo() {
		return null;
	}

	public String getConnectionName() {
		return connectionInfo.getName();
	}

	public String getConnectionHost() {
		return connectionInfo.getHost();
	}

	/**
	 * The key is not used: every call builds a new SdkHost over this server, so all keys resolve
	 * to the same single host view.
	 */
	public HypervisorHost getHost(String hostKey) {
		return new SdkHost(this);
	}

	/**
	 * Always a one-element list holding the same single host view that getHost returns.
	 */
	public Collection<HypervisorHost> getHosts() {
		Collection<HypervisorHost> hosts = new ArrayList<>(1);
		hosts.add(new SdkHost(this));
		return hosts;
	}

	/**
	 * The VM key is a primary key; SdkUtils.getObjectIdFromPk extracts the provider's VM id from
	 * it using this server's key, and only that id is passed to the cache. Any failure, including
	 * a bad key, is rethrown as HypervisorVMGetException.
	 */
	public HypervisorVirtualMachine getVirtualMachine(String vmKey) {
		try {
			String vmId = SdkUtils.getObjectIdFromPk(vmKey, getKey());
			VirtualMachineCacheClient client = new VirtualMachineCacheClient(getConnection());
			VirtualMachine vm = cache.get(client, vmId);
			HypervisorVirtualMachine hypervisorVm = new SdkVirtualMachine(this, vm);
			return hypervisorVm;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorVMGetException.class);
		}
	}

	/**
	 * Lists every VM the cache returns and wraps each, so the result has the same size and order
	 * as the cache's list.
	 */
	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		try {
			VirtualMachineCacheClient client = new VirtualMachineCacheClient(getConnection());
			List<VirtualMachine> vms = cache.get(client);
			Collection<HypervisorVirtualMachine> hypervisorVms = new ArrayList<>(vms.size());
			for (VirtualMachine vm : vms) {
				hypervisorVms.add(new SdkVirtualMachine(this, vm));
			}
			return hypervisorVms;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorVMGetException.class);
		}
	}

	public HypervisorVirtualMachineRegister registerVm() {
		return new SdkVirtualMachineRegister(this);
	}

	public HypervisorCopyVmFilesTask copyVmFiles(HypervisorVirtualMachineCopyFilesSpec spec) {
		return null;
	}

	public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey) {
		return null;
	}

	public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups() {
		return Collections.emptyList();
	}

	public HypervisorVirtualMachineGroupCreate createVirtualMachineGroup() {
		return null;
	}

	public HypervisorVolume getVolume(String volumeKey) {
		return null;
	}

	public Collection<HypervisorVolume> getVolumes() {
		return Collections.emptyList();
	}

	public Collection<HypervisorScsiDisk> getDisks() {
		return Collections.emptyList();
	}

	public void setTimeout(int timeout) {
	}

	/**
	 * Wraps each datacenter from the cache; failures become HypervisorDatacenterGetException.
	 */
	public Collection<HypervisorVirtualDatacenter> getDatacenters() {
		try {
			DatacenterCacheClient client = new DatacenterCacheClient(getConnection());
			List<Datacenter> liveDcs = cache.get(client);

			Collection<HypervisorVirtualDatacenter> hypervisorDataCenters = new ArrayList<>(liveDcs.size());
			for (Datacenter dc : liveDcs) {
				hypervisorDataCenters.add(new SdkDatacenter(this, dc));
			}

			return hypervisorDataCenters;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorDatacenterGetException.class);
		}
	}

	/**
	 * Unlike getVirtualMachine, the key goes to the cache as is with no primary-key decoding;
	 * SdkNetwork calls this with a network's zone id.
	 */
	public HypervisorVirtualDatacenter getDatacenter(String key) {
		try {
			DatacenterCacheClient client = new DatacenterCacheClient(getConnection());
			Datacenter liveDc = cache.get(client, key);
			HypervisorVirtualDatacenter hypervisorDataCenter = new SdkDatacenter(this, liveDc);
			return hypervisorDataCenter;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorDatacenterGetException.class);
		}
	}

	public Collection<String> getAllVmNames() {
		return new ArrayList<String>();
	}

	public Collection<String> getAllVmGroupNames() {
		return new ArrayList<String>();
	}

	public HypervisorResourcePool getResourcePool(String key) {
		return null;
	}

	public Collection<HypervisorFolder> getFolders() {
		return null;
	}

	public HypervisorFolder getFolder(String key) {
		return null;
	}

	public Collection<HypervisorCluster> getClusters() {
		return null;
	}

	public HypervisorCluster getCluster(String clusterId) {
		return null;
	}

	public HypervisorVirtualMachine getVirtualMachineByName(String name) {
		return null;
	}

	public HypervisorConnectionInfo getConnectionInfo() {
		return null;
	}

	public boolean isEcxCreatedVm(HypervisorVirtualMachine vm, String key, String value) {
		return false;
	}

	public HypervisorTag getTag(String tagKey) {
		return null;
	}

	public HypervisorTag createTag(HypervisorTagCreateParams createParams) {
		return null;
	}

	/**
	 * Wraps each tag from the cache in an SdkTag, whose key is derived from the tag id; failures
	 * become HypervisorTagGetException.
	 */
	public Collection<HypervisorTag> getTags() {
		try {
			TagCacheClient client = new TagCacheClient(getConnection());
			List<Tag> liveTags = cache.get(client);

			Collection<HypervisorTag> hypervisorTags = new ArrayList<>(liveTags.size());
			for (Tag tag : liveTags) {
				hypervisorTags.add(new SdkTag(this, tag));
			}

			return hypervisorTags;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorTagGetException.class);
		}
	}

	public Collection<HypervisorTag> getTagsByCategory(String categoryKey) {
		return null;
	}

	public HypervisorTagCategory getTagCategory(String categoryKey) {
		return null;
	}

	public HypervisorTagCategory createTagCategory(HypervisorTagCategoryCreateParams createParams) {
		return null;
	}

	/**
	 * Failures here are also reported as HypervisorTagGetException, the same type as tag lookups.
	 */
	public Collection<HypervisorTagCategory> getTagCategories() {
		try {
			TagCategoryCacheClient client = new TagCategoryCacheClient(getConnection());
			List<TagCategory> liveTagCategories = cache.get(client);

			Collection<HypervisorTagCategory> hypervisorTagCategories = new ArrayList<>(liveTagCategories.size());
			for (TagCategory tc : liveTagCategories) {
				hypervisorTagCategories.add(new SdkTagCategory(this, tc));
			}

			return hypervisorTagCategories;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorTagGetException.class);
		}
	}

	public <T extends HypervisorObject> Collection<HypervisorTag> getObjectAssociatedTags(String id,
			Class<T> clazz) {
		return null;
	}

	public <T extends HypervisorObject> T attachTagsToObject(List<String> tagIds, String objId, Class<T> clazz) {
		return null;
	}

	public Collection<VmStorageProfile> getVmEncProfiles() {
		return null;
	}

	/**
	 * Gets the references of the objects associated with a tag.
	 */
	public Map<String, String> getTagAssociatedObjectReferences(HypervisorTag tag) {
		// The cache resolves the references itself using the connection passed here;
		// SdkTag.getAssociatedObjectReferences reaches the provider through this method.
		try {
			Map<String, String> refs = cache.getTagAssociatedObjectReferences(getConnection(), tag);
			return refs;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorTagGetException.class);
		}
	}

	/**
	 * Wraps each network from the cache in an SdkNetwork; failures become
	 * HypervisorNetworkGetException.
	 */
	public Collection<HypervisorNetwork> getNetworks() {
		try {
			NetworkCacheClient client = new NetworkCacheClient(getConnection());
			List<Network> liveNetworks = cache.get(client);
			Collection<HypervisorNetwork> hypervisorNetworks = new ArrayList<HypervisorNetwork>(liveNetworks.size());
			for (Network nw : liveNetworks) {
				hypervisorNetworks.add(new SdkNetwork(this, nw));
			}

			return hypervisorNetworks;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorNetworkGetException.class);
		}
	}

	public String getVersion() {
		return provider.getVersion();
	}

	public String getBuild() {
		return provider.getBuild();
	}

	/**
	 * Converted with toString, so the string form depends on the type the provider returns for its
	 * API version.
	 */
	public String getApiVersion() {
		return provider.getApi_version().toString();
	}

	/**
	 * The server is the root of the parent chain: SdkObject.getServer stops here through its
	 * instanceof check, and SdkPathObject.getPathParent returns null for it, so its parent path
	 * key is null.
	 */
	@Override
	SdkObject getParent() {
		return null;
	}

	@Override
	public String getCloudType() {
		return null;
	}

	/**
	 * Returns itself, matching what SdkObject.getServer resolves to for the server.
	 */
	@Override
	public HypervisorManagementServer getManagementServer() {
		return this;
	}

	public void getChildTypes() {
		Set<String> hypervisorChildType = new HashSet<String>();
		hypervisorChildType.add("VM");
	}

	/**
	 * A new set on each call, so callers can change the result without affecting later calls.
	 */
	@Override
	public Collection<String> getTagContentChildTypes() {
		Set<String> tagChildType = new HashSet<String>();
		tagChildType.add("TAG");
		tagChildType.add("TAGCATEGORY");
		return tagChildType;
	}

	/**
	 * Hosts and VM content both report the single child type "VM".
	 */
	@Override
	public Collection<String> getHostContentChildTypes() {
		Set<String> hostChildType = new HashSet<String>();
		hostChildType.add("VM");
		return hostChildType;
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		Set<String> hypervisorChildType = new HashSet<String>();
		hypervisorChildType.add("VM");
		return hypervisorChildType;
	}

	@Override
	public Collection<String> getStorageContentChildTypes() {
		return null;
	}

	/**
	 *
	 * @return provider information
	 */
	public Provider getProvider() {
		// Makes a live provider call each time; the constructor keeps the first result, and later
		// calls do not update that field. Failures are converted without a specific exception
		// type.
		try {
			Connection connection = getConnection();
			ProviderClient client = new ProviderClient(connection);
			Provider provider = client.getProvider();
			return provider;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, null);
		}
	}

	/**
	 * Each supports flag below reads the provider snapshot taken at construction, so a capability
	 * change on the provider is not seen by this server.
	 */
	public boolean supportsDatastore() {
		return provider.getSupports_datastores();
	}

	public boolean supportsRDMs() {
		return provider.getSupports_rdms();
	}

	public boolean supportsVirtualDisks() {
		return provider.getSupports_disks();
	}

	public boolean supportsDatacenter() {
		return provider.getSupports_datacenters();
	}

	public boolean supportsFolder() {
		return provider.getSupports_folders();
	}

	public boolean supportsTags() {
		return provider.getSupports_tags();
	}

	public boolean supportsCluster() {
		return provider.getSupports_clusters();
	}

	public boolean supportsStorageAttachments() {
		return provider.getSupports_storage_attachments();
	}

	public boolean supportsVmSnapshots() {
		return provider.getSupports_vm_snapshots();
	}

	public boolean supportsCBTBackups() {
		return provider.getSupports_cbt_backups();
	}

	public boolean supportsStorageSnapshots() {
		return provider.getSupports_storage_snapshots();
	}

	/**
	 * Returns the server's shared cache, the same one all lookup methods here read through.
	 */
	public Cache cache() {
		return cache;
	}

	public Map<String, Boolean> checkUserPermissions(String verifyUsername, String adminUsername,
			String adminPassword) {
		return new HashMap<String, Boolean>();
	}

}
