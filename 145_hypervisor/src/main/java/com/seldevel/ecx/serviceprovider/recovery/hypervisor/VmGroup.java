/*
 * Holds one VM group of a recovery job, filled from a catalog entry, so that the job context can
 * treat it both as a recovery source and as a node in a dependency graph. Groups nest through
 * parentVAppUri. getChildVMs walks that chain upward, and addDependency turns it into an edge to
 * the parent. The nested Target holds where and under what name the group is to be recreated, and
 * Mounted holds the group once it exists on the hypervisor; isComplete and isRelocated read that
 * Mounted state. The Source methods about disks, networks, copies and protection return empty
 * lists, null or false, or ignore their argument.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VmGroup implements HypervisorJobContext.Source, HypervisorJobContext.Dependent {

	/**
	 * Identity of the group: the catalog self link when built from a catalog entry, and the key
	 * returned by getDependencyKey and compared against child VMs' and groups' parent URIs.
	 */
	private final String uri;
	/**
	 * The href passed by the caller of the catalog constructor, kept apart from uri.
	 */
	private String sourceUri;
	private Integer order;
	private String name;
	private String uniqueId;
	private String hypervisorVmGroupKey;
	/**
	 * One entry per catalog child config, in catalog order; null for a group made with the
	 * URI-only constructor until setChildConfigs is called.
	 */
	private List<ChildConfig> childConfigs;
	/**
	 * URI of the enclosing group, or null for a top-level group; both getChildVMs and
	 * addDependency follow it.
	 */
	private String parentVAppUri;
	private String managementServerUri;
	private String vmFolderPath;
	private String recoveryPointUri;
	private boolean isOverwritten;
	/**
	 * Where the group is to be recreated; null until set.
	 */
	private Target target;
	/**
	 * Set once the group exists on the hypervisor; isComplete, isRelocated and
	 * Target.getParentHypervisorVmGroup all treat null as not yet mounted.
	 */
	private Mounted mounted;
	private String vmGroupChildConfigKey;

	/**
	 * Creates a bare group known only by its URI; every other field stays null or false until set.
	 */
	public VmGroup(String uri) {
		this.uri = uri;
	}

	/**
	 * Uses the catalog self link as uri and the caller's href as sourceUri; vAppHref becomes the
	 * parent, so passing null makes a top-level group. Each catalog child config is converted, in
	 * order, into a ChildConfig.
	 */
	public VmGroup(String href, Catalog.HypervisorVmGroup catalogVmGroup, String vAppHref) {
		final Catalog.HypervisorVmGroup.Links links = catalogVmGroup.getLinks();
		this.uri = links.getSelf();
		this.setSourceUri(href);
		this.setRecoveryPointUri(links.getRecoveryPoint());
		this.setManagementServerUri(links.getHypervisor());
		this.setParentVAppUri(vAppHref);
		this.setName(catalogVmGroup.getName());
		this.setUniqueId(catalogVmGroup.getUniqueId());
		this.setVmFolderPath(catalogVmGroup.getVmFolderPath());
		this.setHypervisorVmGroupKey(catalogVmGroup.getHypervisorVmGroupKey());
		this.setVmGroupChildConfigKey(catalogVmGroup.getVmGroupChildConfigKey());
		List<ChildConfig> childConfigs = new ArrayList<VmGroup.ChildConfig>();
		for (Catalog.HypervisorVmGroup.ChildConfig catalogChildConfig : catalogVmGroup.getChildConfigs()) {
			childConfigs.add(new ChildConfig(catalogChildConfig));
		}
		this.setChildConfigs(childConfigs);
	}

	@Override
	public String getUri() {
		return uri;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}
	
	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getHypervisorVmGroupKey() {
		return hypervisorVmGroupKey;
	}

	public void setHypervisorVmGroupKey(String hypervisorVmGroupKey) {
		this.hypervisorVmGroupKey = hypervisorVmGroupKey;
	}

	public List<ChildConfig> getChildConfigs() {
		return childConfigs;
	}

	public void setChildConfigs(List<ChildConfig> childConfigs) {
		this.childConfigs = childConfigs;
	}

	public String getParentVAppUri() {
		return parentVAppUri;
	}

	public void setParentVAppUri(String parentVAppUri) {
		this.parentVAppUri = parentVAppUri;
	}

	@Override
	public String getManagementServerUri() {
		return managementServerUri;
	}

	public void setManagementServerUri(String managementServerUri) {
		this.managementServerUri = managementServerUri;
	}

	public String getVmFolderPath() {
		return vmFolderPath;
	}

	public void setVmFolderPath(String vmFolderPath) {
		this.vmFolderPath = vmFolderPath;
	}

	@Override
	public String getRecoveryPointUri() {
		return recoveryPointUri;
	}

	public void setRecoveryPointUri(String recoveryPointUri) {
		this.recoveryPointUri = recoveryPointUri;
	}

	/**
	 * A group is never reported as a temporary recovery point or temporary replica, and it reports
	 * no temporary volumes either.
	 */
	@Override
	public boolean isTemporaryRecoveryPoint() {
		return false;
	}

	@Override
	public boolean isTemporaryReplicaRp() {
		return false;
	}

	@Override
	public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc) {
		return new ArrayList<Volume>();
	}

	public boolean isOverwritten() {
		return isOverwritten;
	}

	public void setOverwritten(boolean isOverwritten) {
		this.isOverwritten = isOverwritten;
	}

	/**
	 * Unlike the list getters below, which return fresh empty lists, the copy getters return null,
	 * so callers must check for null; setCopyUris discards its argument.
	 */
	@Override
	public String getCopiesUri() {
		return null;
	}

	@Override
	public List<String> getCopyUris() {
		return null;
	}

	@Override
	public void setCopyUris(List<String> copyUris) {
	}

	/**
	 * Each call returns a new empty list and the matching setter ignores its input, so target VM
	 * URIs are never recorded on a group.
	 */
	@Override
	public List<String> getTargetVmUris() {
		return new ArrayList<String>();
	}

	@Override
	public void setTargetVmUris(List<String> vmUris) {
	}

	/**
	 * Groups report no datastores, disks or networks, so updateNetworkUri has nothing to rewrite
	 * and does nothing.
	 */
	@Override
	public List<CatalogObjectInfo> getDatastoreUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<CatalogObjectInfo> getVDiskUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	@Override
	public List<String> getNetworkUris() {
		return new ArrayList<String>();
	}

	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
	}

	/**
	 * Returns null, so a caller must not assume a group has a protection method.
	 */
	@Override
	public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod() {
		return null;
	}

	/**
	 * True only when the group is mounted and the hypervisor group found under the mounted key has
	 * this group's catalog unique id. Example: catalog uniqueId g-1 and the lookup returns a group
	 * with id g-1, giving true; a group with id g-2, or no group found, gives false.
	 */
	public boolean isRelocated(HypervisorContext hc) {
		if (this.mounted != null) {
			HypervisorVirtualMachineGroup hypervisorVmGroup = this.mounted.getHypervisorVmGroup(hc);
			if (hypervisorVmGroup != null && hypervisorVmGroup.getUniqueId().equals(this.uniqueId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike Mounted.getHypervisorVmGroup, this uses the key of the group as recorded, not the key
	 * of the mounted group.
	 */
	public HypervisorVirtualMachineGroup getHypervisorVmGroup(HypervisorContext hc) {
		// the lookup uses the hypervisor key read from the catalog
		String key = this.hypervisorVmGroupKey;
		return hc.getVmGroup(key);
	}

	/**
	 * A VM counts when its own vApp URI equals this group's uri, or when walking up from that vApp
	 * through parent URIs reaches this group. Example: a VM sits in group B and B's parent is A; B
	 * includes it directly, and A includes it through the upward walk.
	 */
	public List<VM> getChildVMs(HypervisorJobContext vnajc) {
		List<VM> vms = new ArrayList<VM>();
		for (final VM vm : vnajc.getVMs()) {
			String parentVApp = vm.getVAppUri();
			if (parentVApp != null) {
				if (this.getUri().equals(parentVApp)) {
					vms.add(vm);
					continue;
				}
				// Each step replaces parentVApp with the parent of the group just found and looks
				// that up; the walk ends at the first match or when a lookup returns no group.
				for (VmGroup vapp = vnajc.getVmGroup(parentVApp); vapp != null; vapp = vnajc.getVmGroup(parentVApp)) {
					parentVApp = vapp.getParentVAppUri();
					if (parentVApp != null && this.getUri().equals(parentVApp)) {
						vms.add(vm);
						break;
					}
				}
			}
		}
		return vms;
	}
	
	/**
	 * Returns the hypervisor of the first child VM, in getChildVMs order, whose target resolves to
	 * one; VMs with no target, or whose target has no hypervisor, are skipped, and null means none
	 * resolved.
	 */
	public Hypervisor getChildVmHypervisor(HypervisorJobContext hjc) {
		List<VM> vms = this.getChildVMs(hjc);
		for (VM vm : vms) {
			if (vm.getTarget() == null) {
				continue;
			}
			final Hypervisor host = vm.getTarget().getHypervisor(hjc);			
			if (host != null) {
				return host;
			}
		}
		return null;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	public Mounted getMounted() {
		return mounted;
	}

	public void setMounted(Mounted mounted) {
		this.mounted = mounted;
	}

	@Override
	public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext vnajc) {
		return new ArrayList<HypervisorJobContext.Source>(); 	
	}

	/**
	 * Registers this group under its uri with at most one dependency, its parent group. When there
	 * is no parent, the third argument is the negation of the job's continue-on-error setting;
	 * when there is a parent, it is null.
	 */
	@Override
	public void addDependency(HypervisorJobContext vjc) {  
		Set<String> dependencies = new HashSet<String>();
		if (parentVAppUri != null) {
			dependencies.add(parentVAppUri);  
		}
		vjc.addDependency(this.getDependencyKey(), 
		                  dependencies, 
		                  dependencies.isEmpty() ? !vjc.isContinueOnError() : null); 
	}
	
	/**
	 * Uses uri, the same value that child groups hold as parentVAppUri, so the edges that children
	 * add point at this key.
	 */
	public String getDependencyKey() {
		return this.getUri();
	}

	@Override
	public void remove(JobsessionContext jc, HypervisorJobContext vnajc) {
		vnajc.removeVmGroup(this); 
	}
	
	/**
	 * Start and stop settings for one member of the group, identified by key and marked as either
	 * a VM or a nested group.
	 */
	public static class ChildConfig {

		public static enum Type {
			VM, VMGROUP
		};
		String key;
		Type type;
		String startAction;
		Integer startDelay;
		Integer startOrder;
		String stopAction;
		Integer stopDelay;
		Boolean waitingForGuest;

		public ChildConfig() {
			super();
		}

		/**
		 * Maps the catalog type to VMGROUP only when it equals that text, ignoring case; anything
		 * else, including null, becomes VM. Example: vmgroup gives VMGROUP, while vm or VAPP gives
		 * VM.
		 */
		public ChildConfig(Catalog.HypervisorVmGroup.ChildConfig catalogEnityConfig) {
			final Type type;
			if ("VMGROUP".equalsIgnoreCase(catalogEnityConfig.getType())) {
				type = Type.VMGROUP;
			} else {
				type = Type.VM;
			}
			this.setKey(catalogEnityConfig.getKey());
			this.setType(type);
			this.setStartAction(catalogEnityConfig.getStartAction());
			this.setStartDelay(catalogEnityConfig.getStartDelay());
			this.setStartOrder(catalogEnityConfig.getStartOrder());
			this.setStopAction(catalogEnityConfig.getStopAction());
			this.setStopDelay(catalogEnityConfig.getStopDelay());
			this.setWaitingForGuest(catalogEnityConfig.getWaitingForGuest());
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getStartAction() {
			return startAction;
		}

		public void setStartAction(String startAction) {
			this.startAction = startAction;
		}

		public Integer getStartDelay() {
			return startDelay;
		}

		public void setStartDelay(Integer startDelay) {
			this.startDelay = startDelay;
		}

		public Integer getStartOrder() {
			return startOrder;
		}

		public void setStartOrder(Integer startOrder) {
			this.startOrder = startOrder;
		}

		public String getStopAction() {
			return stopAction;
		}

		public void setStopAction(String stopAction) {
			this.stopAction = stopAction;
		}

		public Integer getStopDelay() {
			return stopDelay;
		}

		public void setStopDelay(Integer stopDelay) {
			this.stopDelay = stopDelay;
		}

		public Boolean getWaitingForGuest() {
			return waitingForGuest;
		}

		public void setWaitingForGuest(Boolean waitingForGuest) {
			this.waitingForGuest = waitingForGuest;
		}

		/**
		 * Once type is set, exactly one of isVM and isVmGroup is true; both are false while type
		 * is null, as after the no-argument constructor.
		 */
		public boolean isVM() {
			return Type.VM == type;
		}

		public boolean isVmGroup() {
			return Type.VMGROUP == type;
		}

	}

	/**
	 * Placement for recreating the group: its name, its folder path or parent group, and the
	 * hypervisor host to build it on.
	 */
	public static class Target {

		private String name;
		private String vmFolderPath;
		private String parentVAppUri;
		private String hypervisorUri;

		public Target() {
			super();
		}

		/**
		 * Copies the group's name and parent; the folder path is copied only for a top-level
		 * group, so a nested group's Target has a null folder path.
		 */
		public Target(VmGroup vApp) {
			super();
			this.setName(vApp.getName());
			this.setParentVAppUri(vApp.getParentVAppUri());
			if (this.getParentVAppUri() == null) {
				this.setVmFolderPath(vApp.getVmFolderPath());
			}
		}

		/**
		 * In recovery mode the stored name is used unchanged; otherwise the job context derives a
		 * clone or test name from it for the target's management server. The hypervisor and its
		 * management server are resolved before the mode is checked.
		 */
		public String getNewName(final HypervisorJobContext hjc) {
			final ManagementServer managementServer = this.getHypervisor(hjc).getVCenter(hjc);
			if (hjc.isRecoveryMode()) {
				return name;
			} else if (hjc.isCloneMode()) {
				return hjc.getCloneVAppName(managementServer, name);
			} else {
				return hjc.getTestVAppName(managementServer, name);
			}
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getVmFolderPath() {
			return vmFolderPath;
		}

		public void setVmFolderPath(String vmFolderPath) {
			this.vmFolderPath = vmFolderPath;
		}

		public String getParentVAppUri() {
			return parentVAppUri;
		}

		public void setParentVAppUri(String parentVAppUri) {
			this.parentVAppUri = parentVAppUri;
		}

		public String getHypervisorUri() {
			return hypervisorUri;
		}

		public void setHypervisorUri(String esxHostUri) {
			this.hypervisorUri = esxHostUri;
		}

		/**
		 * Requires a hypervisor URI to be set, because it calls through the result of
		 * getHypervisor.
		 */
		public HypervisorVirtualDatacenter getHypervisorDatacenter(HypervisorJobContext vnajc, HypervisorContext hc) {
			return this.getHypervisor(vnajc).getHypervisorDatacenter(hc);
		}

		/**
		 * Returns null when no hypervisor URI is set, without consulting the job context.
		 */
		public Hypervisor getHypervisor(HypervisorJobContext hjc) {
			String hypervisorUri = this.getHypervisorUri();
			if (hypervisorUri == null) {
				return null;
			}
			return hjc.getEsxHost(hypervisorUri);
		}

		public VmGroup getParentVApp(HypervisorJobContext vnajc) {
			return vnajc.getVmGroup(parentVAppUri);
		}

		/**
		 * Returns null when the parent is not in the job context or is not mounted yet, so a
		 * parent must be mounted before its children can find its hypervisor group.
		 */
		public HypervisorVirtualMachineGroup getParentHypervisorVmGroup(HypervisorJobContext vnajc, HypervisorContext vc) {
			VmGroup parentVApp = this.getParentVApp(vnajc);
			if (parentVApp == null || parentVApp.getMounted() == null) {
				return null;
			}
			return parentVApp.getMounted().getHypervisorVmGroup(vc);
		}

	}
	
	/**
	 * State of the group once it exists on the hypervisor: its key there, its unique id, and
	 * whether it was moved to a clone.
	 */
	public static class Mounted {

		private String hypervisorVmGroupKey;
		private String uniqueId; 
		private boolean isMovedToClone;

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public String getHypervisorVmGroupKey() {
			return hypervisorVmGroupKey;
		}

		public void setHypervisorVmGroupKey(String hypervisorVmGroupKey) {
			this.hypervisorVmGroupKey = hypervisorVmGroupKey;
		}

		public boolean isMovedToClone() {
			return isMovedToClone;
		}

		public void setMovedToClone(boolean isMovedToClone) {
			this.isMovedToClone = isMovedToClone;
		}

		/**
		 * Looks up by the mounted key, which is held separately from the catalog key in VmGroup.
		 */
		public HypervisorVirtualMachineGroup getHypervisorVmGroup(HypervisorContext hc) {		
			return hc.getVmGroup(hypervisorVmGroupKey);
		}

	}

	/**
	 * Proxy VM URIs are ignored for a group.
	 */
	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {}

	/**
	 * Resolves managementServerUri through the job context on each call.
	 */
	public ManagementServer getManagementServer(HypervisorJobContext hjc) {
		return hjc.getManagementServer(this.getManagementServerUri());
	}

	/**
	 * Key read from the catalog; VmGroupRepository offers a lookup by a child-config key.
	 */
	public String getVmGroupChildConfigKey() {
		return vmGroupChildConfigKey;
	}

	public void setVmGroupChildConfigKey(String vmGroupConfigKey) {
		this.vmGroupChildConfigKey = vmGroupConfigKey;
	}
	
	@Override
	public boolean isComplete(HypervisorJobContext hjc) {
		// the group counts as complete once it has been mounted
		return this.mounted != null;
	}
	
}
