/*
 * A JSON bean for one application instance: identity and host details, plus a nested Capabilities
 * object that holds one InstanceCapability per operation step. Fields that are null are dropped
 * from the output. The primitive booleans are always written, false by default. Two JSON
 * properties, isOwnerNode (a boolean) and ownerNode (a string), share the overloaded setter name
 * setOwnerNode, and @JsonProperty annotations keep them apart.
 */
package com.seldevel.ecx.api.resourceutilization.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * NON_NULL drops only null references (String, Long, List and object fields); isOwnerNode,
 * resolveLogBackupLocations and supported are always serialized.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@SuppressWarnings("unused")
public class ApplicationInstanceResource extends BaseResourceSupport {
	
	private String id;
	private String type;
	private boolean isOwnerNode;
	private String ownerNode;
	private String host;
	private String name;
	private String applicationFullName;
	private String version;
	private String osname;
	private String osversion;
	private String providerNodeId;
	private String providerUniqueId;
	/**
	 * Long rather than long, so a missing session id stays null and is left out.
	 */
	private Long sessionId;
	private String jobId;
	/**
	 * Always holds applicationinstance and has a getter but no setter, so it appears in every
	 * serialized instance.
	 */
	private final String resourceType = "applicationinstance";
	private String rbacPath;
	private List<AppServerVmInfo> appServerVmInfos;
	private Capabilities capabilities;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getOsname() {
		return osname;
	}
	public void setOsname(String osname) {
		this.osname = osname;
	}
	public String getOsversion() {
		return osversion;
	}
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
	public String getProviderNodeId() {
		return providerNodeId;
	}
	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}
	public String getProviderUniqueId() {
		return providerUniqueId;
	}
	public void setProviderUniqueId(String providerUniqueId) {
		this.providerUniqueId = providerUniqueId;
	}
	public Long getSessionId() {
		return sessionId;
	}
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getResourceType() {
		return resourceType;
	}
	public String getRbacPath() {
		return rbacPath;
	}
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	public List<AppServerVmInfo> getAppServerVmInfos() {
		return appServerVmInfos;
	}
	public void setAppServerVmInfos(List<AppServerVmInfo> appServerVmInfos) {
		this.appServerVmInfos = appServerVmInfos;
	}
	/**
	 * Under bean naming, isOwnerNode() and setOwnerNode(boolean) would both map to the property
	 * ownerNode and clash with the String ownerNode; this annotation pins the boolean to
	 * isOwnerNode.
	 */
	@JsonProperty("isOwnerNode")
	public boolean isOwnerNode() {
		return isOwnerNode;
	}
	@JsonProperty("isOwnerNode")
	public void setOwnerNode(boolean isOwnerNode) {
		this.isOwnerNode = isOwnerNode;
	}
	/**
	 * Fixes the String accessors to ownerNode, so the boolean overload of setOwnerNode does not
	 * take that name.
	 */
	@JsonProperty("ownerNode")
	public String getOwnerNode() {
		return ownerNode;
	}
	@JsonProperty("ownerNode")
	public void setOwnerNode(String ownerNode) {
		this.ownerNode = ownerNode;
	}
	public String getApplicationFullName() {
		return applicationFullName;
	}
	public void setApplicationFullName(String applicationFullName) {
		this.applicationFullName = applicationFullName;
	}
	
	public Capabilities getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(Capabilities capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * Declared static so Jackson can create it without an enclosing ApplicationInstanceResource.
	 * Any step left unset stays null and is omitted from the JSON.
	 */
	public static class Capabilities {
		
		/**
		 * A single flag for the whole instance, unlike the steps below, which each carry their own
		 * InstanceCapability.
		 */
		private boolean resolveLogBackupLocations;
		private InstanceCapability presnapshot;
		private InstanceCapability snapshot;
		private InstanceCapability postsnapshot;
		private InstanceCapability enablelogbackup;
		private InstanceCapability disablelogbackup;
		private InstanceCapability logtruncate;
		private InstanceCapability recordbackup;
		private InstanceCapability masking;
		private InstanceCapability prerestore;
		private InstanceCapability restore;
		private InstanceCapability postrestore;
		private InstanceCapability restorecleanup;
		
		public boolean isResolveLogBackupLocations() {
			return resolveLogBackupLocations;
		}
		public void setResolveLogBackupLocations(boolean resolveLogBackupLocations) {
			this.resolveLogBackupLocations = resolveLogBackupLocations;
		}
		public InstanceCapability getPresnapshot() {
			return presnapshot;
		}
		public void setPresnapshot(InstanceCapability presnapshot) {
			this.presnapshot = presnapshot;
		}
		public InstanceCapability getSnapshot() {
			return snapshot;
		}
		public void setSnapshot(InstanceCapability snapshot) {
			this.snapshot = snapshot;
		}
		public InstanceCapability getPostsnapshot() {
			return postsnapshot;
		}
		public void setPostsnapshot(InstanceCapability postsnapshot) {
			this.postsnapshot = postsnapshot;
		}
		public InstanceCapability getEnablelogbackup() {
			return enablelogbackup;
		}
		public void setEnablelogbackup(InstanceCapability enablelogbackup) {
			this.enablelogbackup = enablelogbackup;
		}
		public InstanceCapability getDisablelogbackup() {
			return disablelogbackup;
		}
		public void setDisablelogbackup(InstanceCapability disablelogbackup) {
			this.disablelogbackup = disablelogbackup;
		}
		public InstanceCapability getLogtruncate() {
			return logtruncate;
		}
		public void setLogtruncate(InstanceCapability logtruncate) {
			this.logtruncate = logtruncate;
		}
		public InstanceCapability getRecordbackup() {
			return recordbackup;
		}
		public void setRecordbackup(InstanceCapability recordbackup) {
			this.recordbackup = recordbackup;
		}
		public InstanceCapability getMasking() {
			return masking;
		}
		public void setMasking(InstanceCapability masking) {
			this.masking = masking;
		}
		public InstanceCapability getPrerestore() {
			return prerestore;
		}
		public void setPrerestore(InstanceCapability prerestore) {
			this.prerestore = prerestore;
		}
		public InstanceCapability getRestore() {
			return restore;
		}
		public void setRestore(InstanceCapability restore) {
			this.restore = restore;
		}
		public InstanceCapability getPostrestore() {
			return postrestore;
		}
		public void setPostrestore(InstanceCapability postrestore) {
			this.postrestore = postrestore;
		}
		public InstanceCapability getRestorecleanup() {
			return restorecleanup;
		}
		public void setRestorecleanup(InstanceCapability restorecleanup) {
			this.restorecleanup = restorecleanup;
		}
	}
	
	/**
	 * Describes one step: whether it is supported, plus a location and a sequence kept as strings
	 * exactly as given.
	 */
	public static class InstanceCapability {
		
		private boolean supported;
		private String location;
		private String sequence;
		
		public boolean isSupported() {
			return supported;
		}
		public void setSupported(boolean supported) {
			this.supported = supported;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public String getSequence() {
			return sequence;
		}
		public void setSequence(String sequence) {
			this.sequence = sequence;
		}	
	}
}
