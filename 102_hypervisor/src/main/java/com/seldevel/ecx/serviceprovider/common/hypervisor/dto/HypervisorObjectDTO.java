/*
 * Carries a hypervisor object's identity, tag, path and access data for JSON transport. It also
 * supplies overridable hooks that the option resolver reads. The base versions of these hooks give
 * no host key, no volumes, no volume id and neither OS flag. A plain instance therefore gets no
 * host or volume options and no working folder default. It also nests two value types:
 * ObjectSummary, a key/name pair, and AlternatePath, an extra path triple kept in a set.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.dto;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Unknown JSON properties are skipped on deserialization, so extra fields from a sender don't
 * cause an error.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HypervisorObjectDTO extends DTOProviderBase {
	
	/**
	 * Plain properties set by the serializer or by callers; none of them is checked.
	 */
	private String hypervisorType;
	private String hypervisorKey;
	private String hypervisorManagementServerID;
	private String nativeKey;
	private String cloudType;
	
	/**
	 * Tag and tag-category summaries; the fields are null until set, and the getters return them
	 * as stored.
	 */
	private List<ObjectSummary> tags;
	private List<ObjectSummary> tagCategories;

	@ECJsonIgnoreNullValue
	private String metadataPathVmHost;
	@ECJsonIgnoreNullValue
	private String rbacPathVmHost;
	@ECJsonIgnoreNullValue
	private Long rbacPathIdVmHost;
	@ECJsonIgnoreNullValue
	private Long rbacPathId;
	
	@ECJsonIgnoreNullValue
	private Set<AlternatePath> alternatePaths;

	private String accountName;

	private String recoveryPoint;

	@ECJsonIgnoreNullValue
	private String id;

	
	/**
	 * Key/name pair; its keys are what the resolver's volume lookup reads from getVolumes.
	 */
	public static class ObjectSummary {
		private String name;
		private String key;

		public ObjectSummary() { }

		public ObjectSummary(String key, String name) {
			this.key = key;
			this.name = name;
		}

		public ObjectSummary(HypervisorObject object) {
			this.setName(object.getName());
			this.setKey(object.getKey());
		}

		/**
		 * Takes the key from the DTO's primary key, not from hypervisorKey or nativeKey.
		 */
		public ObjectSummary(HypervisorObjectDTO objectDTO) {
			this.setName(objectDTO.getName());
			this.setKey(objectDTO.getPrimaryKey());
		}

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		/**
		 * Two summaries are equal when their keys match, whatever their names; for any other type
		 * it falls back to Object.equals.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof ObjectSummary) {
				return key.equals(((ObjectSummary)o).getKey());
			}
			else {
				return super.equals(o);
			}
		}
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// default constructor
	public HypervisorObjectDTO() {
	}

	// default implementation for child object
	public String getHypervisorHostKey() { return null;	}

	// default implementation for volume backed object
	public List<? extends ObjectSummary> getVolumes() { return new ArrayList<>(); }

	// default implementation for virtual disk
	public String getVolumeId() { return null; }
	
	/**
	 * Both flags are false here, so defaultOptionsForDto adds no working folder unless a subclass
	 * returns true.
	 */
	public boolean isLinux() { return false; }

	public boolean isWindows() { return false; }

	public Set<AlternatePath> getAlternatePaths() {
		return alternatePaths;
	}

	public void setAlternatePaths(Set<AlternatePath> alternatePaths) {
		this.alternatePaths = alternatePaths;
	}

	/**
	 * Always returns an immutable empty map, and the matching setter discards its argument, so a
	 * native object set here cannot be read back.
	 */
	public Map<?, ?> getNativeObject() {
        return Collections.emptyMap();
    }
    
    public void setNativeObject(Map<?, ?> nativeObject) { // this is intentional
    }

	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public String getHypervisorKey() {
		return hypervisorKey;
	}

	public void setHypervisorKey(String hypervisorKey) {
		this.hypervisorKey = hypervisorKey;
	}

	public String getHypervisorManagementServerID() {
		return hypervisorManagementServerID;
	}

	public void setHypervisorManagementServerID(String hypervisorManagementServerID) {
		this.hypervisorManagementServerID = hypervisorManagementServerID;
	}

	public String getNativeKey() {
		return nativeKey;
	}

	public void setNativeKey(String nativeKey) {
		this.nativeKey = nativeKey;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public List<ObjectSummary> getTags() {
		return tags;
	}

	public void setTags(List<ObjectSummary> tags) {
		this.tags = tags;
	}

	public List<ObjectSummary> getTagCategories() {
		return tagCategories;
	}

	public void setTagCategories(List<ObjectSummary> tagCategories) {
		this.tagCategories = tagCategories;
	}

	// START Generalized content operations
	@JsonIgnore
	public boolean hasContents(ContentType type) {
		// The base object reports no contents of any type; @JsonIgnore keeps this method out of
		// JSON output.
		return false;
	}

	/**
	 * These child-type getters return null, not an empty collection, so callers must check for
	 * null.
	 */
	public Collection<String> getTagContentChildTypes() {
		return null;
	}

	public Collection<String> getHostContentChildTypes() {
		return null;
	}

	public Collection<String> getVmContentChildTypes() {
		return null;
	}

	public Collection<String> getStorageContentChildTypes() {
		return null;
	}
	
	// for HasContent Types
	public String getMetadataPathVmHost() {
		return metadataPathVmHost;
	}
	public void setMetadataPathVmHost(String metadataPathVmHost) {
		this.metadataPathVmHost = metadataPathVmHost;
	}
	public String getRbacPathVmHost() {
		return rbacPathVmHost;
	}
	public void setRbacPathVmHost(String rbacPathVmHost) {
		this.rbacPathVmHost = rbacPathVmHost;
	}
	public Long getRbacPathIdVmHost() {
		return rbacPathIdVmHost;
	}
	public void setRbacPathIdVmHost(Long rbacPathIdVmHost) {
		this.rbacPathIdVmHost = rbacPathIdVmHost;
	}
	public Long getRbacPathId() {
		return rbacPathId;
	}
	public void setRbacPathId(Long rbacPathId) {
		this.rbacPathId = rbacPathId;
	}
	// END Generalized content operations
	
	/**
	 * Bean to hold the alternate path information
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class AlternatePath {
		/**
		 * Value triple held in the alternatePaths set; equality and hashing use all three fields.
		 */
		private String rbacPath;
		private Long rbacPathId;
		private String metadataPath;

		public AlternatePath() { }

		public AlternatePath(String rbacPath, Long rbacPathId, String metadataPath) {
			this.rbacPath = rbacPath;
			this.rbacPathId = rbacPathId;
			this.metadataPath = metadataPath;
		}

		public String getRbacPath() {
			return rbacPath;
		}

		public Long getRbacPathId() {
			return rbacPathId;
		}

		public String getMetadataPath() {
			return metadataPath;
		}

		/**
		 * Sums the field hashes, adding 0 for each null field, and adds 31 × 1; with all three
		 * fields null the result is 31.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((rbacPath == null) ? 0 : rbacPath.hashCode())
					+ ((rbacPathId == null) ? 0 : rbacPathId.hashCode())
					+ ((metadataPath == null) ? 0 : metadataPath.hashCode());
			return result;
		}

		/**
		 * Compares the same three fields as hashCode, null-safely; because it checks getClass, a
		 * subclass instance never equals a base instance.
		 */
		@Override
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			} else if (other == null) {
				return false;
			} else if (getClass() != other.getClass()) {
				return false;
			} else {
				AlternatePath alternatePath = (AlternatePath) other;
				return Objects.equals(rbacPath, alternatePath.getRbacPath())
						&& Objects.equals(metadataPath, alternatePath.getMetadataPath())
						&& Objects.equals(rbacPathId, alternatePath.getRbacPathId());
			}
		}
	
	}
}
