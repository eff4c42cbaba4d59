package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.PartitionInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * Null fields are left out of the JSON. The assembler sets osname and osversion to null, so they
 * never appear, and a failed capabilities conversion drops capabilities as well. Primitive
 * booleans such as isOwnerNode are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationInstanceResource extends BaseResourceSupport {
	private String id;
	private String type;
	private String osType;
	private String typeDisplayName;
	/**
	 * The flag and ownerNode share the stem "ownerNode". Their setters are overloads of
	 * setOwnerNode that differ only in parameter type.
	 */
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
	 * The assembler always sets this from the instance, so it appears in catalog and version
	 * resources.
	 */
	private Long sessionId;
    private String jobId;
    /**
     * A fixed type tag with no setter, written through getResourceType.
     */
    private final String resourceType = "applicationinstance";
    /**
     * The assembler builds this from the application's RBAC name and the plain primary key.
     * toResource then checks permissions against it.
     */
    private String rbacPath;
    private List<AppServerVmInfo> appServerVmInfos;
    private List<PartitionInfo> partitions;
    /**
     * Null when the instance has no capabilities or the conversion fails. In both cases the field
     * is omitted from the output.
     */
    private Capabilities capabilities;
    /**
     * The instance's location, separate from the location held by each InstanceCapability.
     */
    private String location;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}	
	
	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}	
	
	public String getTypeDisplayName() {
		return typeDisplayName;
	}
	public void setTypeDisplayName(String typeDisplayName) {
		this.typeDisplayName = typeDisplayName;
	}	

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * @return the osname
	 */
	public String getOsname() {
		return osname;
	}
	/**
	 * @param osname the osname to set
	 */
	public void setOsname(String osname) {
		this.osname = osname;
	}
	/**
	 * @return the osversion
	 */
	public String getOsversion() {
		return osversion;
	}
	/**
	 * @param osversion the osversion to set
	 */
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
	/**
	 * @return the providerNodeId
	 */
	public String getProviderNodeId() {
		return providerNodeId;
	}
	/**
	 * @param providerNodeId the providerNodeId to set
	 */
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

	@JsonProperty("isOwnerNode")
	public boolean isOwnerNode() {
		return isOwnerNode;
	}

	/**
	 * Overload of setOwnerNode(String). The argument type decides which field is written.
	 */
	@JsonProperty("isOwnerNode")
	public void setOwnerNode(boolean isOwnerNode) {
		this.isOwnerNode = isOwnerNode;
	}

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
	 * The assembler fills this with ObjectMapper.convertValue from the instance's capabilities,
	 * and unknown keys are ignored. A field whose name no longer matches a source key stays null
	 * or false, and no error is raised.
	 */
	public static class Capabilities {
		/**
		 * False when the source has no matching key.
		 */
		private boolean resolveLogBackupLocations;

		/**
		 * Each capability below is null when the source does not list it.
		 */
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
		
		private InstanceCapability postbackup;
		
		/**
		 * @return the resolveLogBackupLocations
		 */
		public boolean isResolveLogBackupLocations() {
			return resolveLogBackupLocations;
		}
		/**
		 * @param resolveLogBackupLocations the resolveLogBackupLocations to set
		 */
		public void setResolveLogBackupLocations(boolean resolveLogBackupLocations) {
			this.resolveLogBackupLocations = resolveLogBackupLocations;
		}
		/**
		 * @return the presnapshot
		 */
		public InstanceCapability getPresnapshot() {
			return presnapshot;
		}
		/**
		 * @param presnapshot the presnapshot to set
		 */
		public void setPresnapshot(InstanceCapability presnapshot) {
			this.presnapshot = presnapshot;
		}
		/**
		 * @return the snapshot
		 */
		public InstanceCapability getSnapshot() {
			return snapshot;
		}
		/**
		 * @param snapshot the snapshot to set
		 */
		public void setSnapshot(InstanceCapability snapshot) {
			this.snapshot = snapshot;
		}
		/**
		 * @return the postsnapshot
		 */
		public InstanceCapability getPostsnapshot() {
			return postsnapshot;
		}
		/**
		 * @param postsnapshot the postsnapshot to set
		 */
		public void setPostsnapshot(InstanceCapability postsnapshot) {
			this.postsnapshot = postsnapshot;
		}
		/**
		 * @return the enablelogbackup
		 */
		public InstanceCapability getEnablelogbackup() {
			return enablelogbackup;
		}
		/**
		 * @param enablelogbackup the enablelogbackup to set
		 */
		public void setEnablelogbackup(InstanceCapability enablelogbackup) {
			this.enablelogbackup = enablelogbackup;
		}
		/**
		 * @return the disablelogbackup
		 */
		public InstanceCapability getDisablelogbackup() {
			return disablelogbackup;
		}
		/**
		 * @param disablelogbackup the disablelogbackup to set
		 */
		public void setDisablelogbackup(InstanceCapability disablelogbackup) {
			this.disablelogbackup = disablelogbackup;
		}
		/**
		 * @return the logtruncate
		 */
		public InstanceCapability getLogtruncate() {
			return logtruncate;
		}
		/**
		 * @param logtruncate the logtruncate to set
		 */
		public void setLogtruncate(InstanceCapability logtruncate) {
			this.logtruncate = logtruncate;
		}
		/**
		 * @return the recordbackup
		 */
		public InstanceCapability getRecordbackup() {
			return recordbackup;
		}
		/**
		 * @param recordbackup the recordbackup to set
		 */
		public void setRecordbackup(InstanceCapability recordbackup) {
			this.recordbackup = recordbackup;
		}
		/**
		 * @return the masking
		 */
		public InstanceCapability getMasking() {
			return masking;
		}
		/**
		 * @param masking the masking to set
		 */
		public void setMasking(InstanceCapability masking) {
			this.masking = masking;
		}
		/**
		 * @return the prerestore
		 */
		public InstanceCapability getPrerestore() {
			return prerestore;
		}
		/**
		 * @param prerestore the prerestore to set
		 */
		public void setPrerestore(InstanceCapability prerestore) {
			this.prerestore = prerestore;
		}
		/**
		 * @return the restore
		 */
		public InstanceCapability getRestore() {
			return restore;
		}
		/**
		 * @param restore the restore to set
		 */
		public void setRestore(InstanceCapability restore) {
			this.restore = restore;
		}
		/**
		 * @return the postrestore
		 */
		public InstanceCapability getPostrestore() {
			return postrestore;
		}
		/**
		 * @param postrestore the postrestore to set
		 */
		public void setPostrestore(InstanceCapability postrestore) {
			this.postrestore = postrestore;
		}
		/**
		 * @return the restorecleanup
		 */
		public InstanceCapability getRestorecleanup() {
			return restorecleanup;
		}
		/**
		 * @param restorecleanup the restorecleanup to set
		 */
		public void setRestorecleanup(InstanceCapability restorecleanup) {
			this.restorecleanup = restorecleanup;
		}
		/**
		 * @return the postbackup
		 */
		public InstanceCapability getPostbackup() {
			return postbackup;
		}
		/**
		 * @param postbackup the postbackup to set
		 */
		public void setPostbackup(InstanceCapability postbackup) {
			this.postbackup = postbackup;
		}		
		

	}
	/**
	 * One capability entry converted from the instance data. supported is false unless the source
	 * sets it, and sequence is kept as the string it arrives as.
	 */
	public static class InstanceCapability {
		private boolean supported;
		private String location;
		private String sequence;
		/**
		 * @return the supported
		 */
		public boolean isSupported() {
			return supported;
		}
		/**
		 * @param supported the supported to set
		 */
		public void setSupported(boolean supported) {
			this.supported = supported;
		}
		/**
		 * @return the location
		 */
		public String getLocation() {
			return location;
		}
		/**
		 * @param location the location to set
		 */
		public void setLocation(String location) {
			this.location = location;
		}
		/**
		 * @return the sequence
		 */
		public String getSequence() {
			return sequence;
		}
		/**
		 * @param sequence the sequence to set
		 */
		public void setSequence(String sequence) {
			this.sequence = sequence;
		}
	
		
		
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<PartitionInfo> getPartitions() {
		return partitions;
	}

	public void setPartitions(List<PartitionInfo> partitions) {
		this.partitions = partitions;
	}
	
	
}
