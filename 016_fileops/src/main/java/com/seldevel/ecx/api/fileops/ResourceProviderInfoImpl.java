/*
 * Describes the fileops resource to the resource-provider framework through its base class: it
 * reports "fileops" as both name and display name and "api/fileops" as its endpoint. Every site,
 * RBAC, enlisted-resource, permission and edit/delete query answers with null or an empty string.
 */
package com.seldevel.ecx.api.fileops;

import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

	@Override
	public String getName() {
		return "fileops";
	}

	@Override
	public String getDisplayName() {
		return "fileops";
	}

	@Override
	public String getEndpoint() {
		return "api/fileops";
	}

	/**
	 * Delegates to getEndpoint, so creation always uses the same path as the base endpoint.
	 */
	@Override
	public String getCreateEndpoint() {
		return getEndpoint();
	}

	@Override
	public String getSiteId(long id) {
		return "";
	}

	@Override
	public String getRbacPath(String id) {
		return null;
	}

	@Override
	public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
		return null;
	}

	@Override
	public List<ResourceProviderInfo.Enlisted> getEnlisted() {
		return null;
	}

	@Override
	public String getCreatePermissionString() {
		return null;
	}

	@Override
	public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return null;
	}

	@Override
	public String getEditPermissionString() {
		return null;
	}

	@Override
	public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return null;
	}

	@Override
	public String getDeletePermissionString() {
		return null;
	}
}
