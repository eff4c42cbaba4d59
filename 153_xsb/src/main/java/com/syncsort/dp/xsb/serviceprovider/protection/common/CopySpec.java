package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.Map;

/**
 * The target of a copy sub-policy (replication or offload): the destination's href, resource type
 * and id, its retention, and the sub-policy it copies from ("source").
 */
public class CopySpec {

	private String destinationUrl;
	private String destinationResourceType;
	private String destinationResourceId;
	private RetentionInfo retentionInfo;
	private String source;
	private Map<String, Object> destinationOptions;

	public String getDestinationUrl() {
		return destinationUrl;
	}

	public void setDestinationUrl(String destinationUrl) {
		this.destinationUrl = destinationUrl;
	}

	public String getDestinationResourceType() {
		return destinationResourceType;
	}

	public void setDestinationResourceType(String destinationResourceType) {
		this.destinationResourceType = destinationResourceType;
	}

	public String getDestinationResourceId() {
		return destinationResourceId;
	}

	public void setDestinationResourceId(String destinationResourceId) {
		this.destinationResourceId = destinationResourceId;
	}

	public RetentionInfo getRetentionInfo() {
		return retentionInfo;
	}

	public void setRetentionInfo(RetentionInfo retentionInfo) {
		this.retentionInfo = retentionInfo;
	}

	/** The options of the sub-policy's destination (retention, encryption ...). */
	public Map<String, Object> getDestinationOptions() {
		return destinationOptions;
	}

	public void setDestinationOptions(Map<String, Object> destinationOptions) {
		this.destinationOptions = destinationOptions;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
