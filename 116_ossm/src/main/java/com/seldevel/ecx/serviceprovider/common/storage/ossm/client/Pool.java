/*
 * Read view of a storage pool: identity, estimated capacity and utilization, type and node, the
 * encryption, deduplication and compression flags, and the space those features save.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Pool extends Verifiable {

	Long getPoolId();

	String getName();

	Long getEstimatedCapacity();

	Float getPercentUtilized();

	String getNodeCredentialSpPoolNode();
	
	String getPoolType();
		
	Long getCompressionSaving();

	Long getDedupSaving();
	
	Boolean getIsEncrption();

	Boolean getIsDeduplication();

	Boolean getIsCompression();
	
	String getTotalSpaceSaving();

}
