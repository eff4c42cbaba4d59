/*
 * Holds a cloud platform's type, description and properties map with no checks. The setter stores
 * the caller's map itself, so later changes to that map show through getProperties.
 */
package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.CloudInfo;
import com.seldevel.ecx.cloud.CloudPlatform;

import java.util.Map;

/**
 * Plain CloudInfo: platform type, description and properties.
 */
public class CloudInfoImpl implements CloudInfo {

	private CloudPlatform type;
	private String description;
	private Map<String,String> properties;

	@Override
	public CloudPlatform getType() {
		return type;
	}

	@Override
	public void setType(CloudPlatform type) {
		this.type = type;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String md) {
		this.description = md;
	}

	@Override
	public Map<String,String> getProperties() {
		return properties;
	}

	/**
	 * Null is accepted and is then returned unchanged by getProperties.
	 */
	@Override
	public void setProperties(Map<String,String> map) {
		this.properties = map;
	}
}
