/*
 * Holds one storage pool record that Jackson deserializes from snake_case JSON keys, and exposes
 * it through the Pool interface. Each field is filled directly through its @JsonProperty
 * annotation, so the setters matter only to code that builds a pool by hand. Unknown keys are
 * ignored rather than failing the read. Any key absent from the payload leaves its field null, so
 * callers must handle null wrappers. The nested NodeCredential carries the single sp_pool_node
 * value, which getNodeCredentialSpPoolNode reads through.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Pool;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Verifiable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * With ignoreUnknown set, response keys that have no matching field are dropped instead of making
 * deserialization throw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoolV1 implements Pool {

    @JsonProperty("pool_id")
    private Long poolId;

    @JsonProperty("pool_name")
    private String poolName;

    @JsonProperty("pool_status")
    private String poolStatus;

    @JsonProperty("pool_type")
    private String poolType;

    /**
     * Read from the est_capacity_mb key and stored exactly as received, with no unit conversion.
     */
    @JsonProperty("est_capacity_mb")
    private Long estimatedCapacity;

    /**
     * A Float wrapper, so a missing percent_utilized stays null rather than reading as 0.0.
     */
    @JsonProperty("percent_utilized")
    private Float percentUtilized;

    @JsonProperty("access_state")
    private String accessState;

    @JsonProperty("is_compression")
    private Boolean isCompression;

    @JsonProperty("is_deduplication")
    private Boolean isDeduplication;

    /**
     * The JSON key, the field and its getter and setter share this spelling, so a rename must
     * change all of them together.
     */
    @JsonProperty("is_encrption")
    private Boolean isEncrption;
    
    @JsonProperty("dedup_saving")
    private Long dedupSaving;
    
    @JsonProperty("compression_saving")
    private Long compressionSaving;
    
    /**
     * This field and the next two are kept as text exactly as received; nothing here parses them
     * into numbers.
     */
    @JsonProperty("total_space_saving")
    private String totalSpaceSaving;
    
    @JsonProperty("num_assigned_directories")
    private String numAssignedDirectories;
    
    @JsonProperty("percent_encrypted")
    private String percentEncrypted;
	

    @JsonProperty("node_credential")
    private NodeCredential nodeCredential;

    @Override
    public Long getPoolId() {
        return poolId;
    }

    public void setPoolId(Long poolId) {
        this.poolId = poolId;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    /**
     * Pool's generic name accessor; it goes through getPoolName, so it returns null when pool_name
     * was absent.
     */
    @Override
    public String getName() {
        return getPoolName();
    }

    public String getPoolStatus() {
        return poolStatus;
    }

    public void setPoolStatus(String poolStatus) {
        this.poolStatus = poolStatus;
    }

    @Override
    public String getPoolType() {
        return poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    @Override
    public Long getEstimatedCapacity() {
        return estimatedCapacity;
    }

    public void setEstimatedCapacity(Long estimatedCapacity) {
        this.estimatedCapacity = estimatedCapacity;
    }

    @Override
    public Float getPercentUtilized() {
        return percentUtilized;
    }

    public void setPercentUtilized(Float percentUtilized) {
        this.percentUtilized = percentUtilized;
    }

	public String getAccessState() {
		return accessState;
	}

	public void setAccessState(String accessState) {
		this.accessState = accessState;
	}

	@Override
	public Boolean getIsCompression() {
		return isCompression;
	}

	public void setIsCompression(Boolean isCompression) {
		this.isCompression = isCompression;
	}

	@Override
	public Boolean getIsDeduplication() {
		return isDeduplication;
	}

	public void setIsDeduplication(Boolean isDeduplication) {
		this.isDeduplication = isDeduplication;
	}

	@Override
	public Boolean getIsEncrption() {
		return isEncrption;
	}

	public void setIsEncrption(Boolean isEncrption) {
		this.isEncrption = isEncrption;
	}

	@Override
	public Long getDedupSaving() {
		return dedupSaving;
	}

	public void setDedupSaving(Long dedupSaving) {
		this.dedupSaving = dedupSaving;
	}

	@Override
	public Long getCompressionSaving() {
		return compressionSaving;
	}

	public void setCompressionSaving(Long compressionSaving) {
		this.compressionSaving = compressionSaving;
	}

	@Override
	public String getTotalSpaceSaving() {
		return totalSpaceSaving;
	}

	public void setTotalSpaceSaving(String totalSpaceSaving) {
		this.totalSpaceSaving = totalSpaceSaving;
	}

	public String getNumAssignedDirectories() {
		return numAssignedDirectories;
	}

	public void setNumAssignedDirectories(String numAssignedDirectories) {
		this.numAssignedDirectories = numAssignedDirectories;
	}

	public String getPercentEncrypted() {
		return percentEncrypted;
	}

	public void setPercentEncrypted(String percentEncrypted) {
		this.percentEncrypted = percentEncrypted;
	}

	public NodeCredential getNodeCredential() {
		return nodeCredential;
	}

	public void setNodeCredential(NodeCredential nodeCredential) {
		this.nodeCredential = nodeCredential;
	}

    /**
     * Returns null without examining any field.
     */
    @Override
    public String verify() {
        return null;
    }

    /**
     * Requires node_credential to have been present in the payload; when it was absent,
     * getNodeCredential returns null and this call throws a NullPointerException.
     */
    @Override
	public String getNodeCredentialSpPoolNode() {
		return getNodeCredential().getSpPoolNode();
	}

	/**
	 * Also ignores unknown keys, so any other fields inside the credential object are discarded
	 * and only sp_pool_node is kept.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class NodeCredential implements Verifiable {

        @JsonProperty("sp_pool_node")
        private String spPoolNode;

		public String getSpPoolNode() {
			return spPoolNode;
		}

		public void setSpPoolNode(String spPoolNode) {
			this.spPoolNode = spPoolNode;
		}

		/**
		 * Like the outer verify, it returns null unconditionally.
		 */
		@Override
		public String verify() {
			return null;
		}
    }
}
