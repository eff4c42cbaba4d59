/*
 * Adapts the nodes held by the injected Provider to the shared resource-provider contract. It
 * supplies fixed name and endpoint strings, looks up a node's site and identity by numeric id, and
 * turns every stored node into an Enlisted entry. It also builds RBAC paths from site and node ids
 * and maps create, edit and delete to endpoint and permission strings. setProvider must run before
 * any node lookup, because getSiteId, getIdentityHrefs and getEnlisted read the provider field
 * directly.
 */
package com.seldevel.ecx.api.ibmfcm;

import com.seldevel.ecx.api.ibmfcm.rbac.Path;
import com.seldevel.ecx.api.ibmfcm.rbac.Permission;
import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo.Enlisted;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

	/**
	 * Source of node records; it stays null until setProvider is called.
	 */
	private Provider provider;

	@Override
	public String getName() {
		return "ibmfcm";
	}

	@Override
	public String getDisplayName() {
		return "IBM Spectrum Protect";
	}

	@Override
	public String getEndpoint() {
		return "api/ibmfcm";
	}

	@Override
	public String getSiteId(long id) {
		IbmFcmNodeDTO node = provider.getNode(id);
		// An unknown id gives null rather than an exception.
		if (node == null) {
			return null;
		}
		long xsbSiteId = node.getSiteId();
		// Example: site 7 becomes "7". The getRbacPath methods parse this string back with
		// Long.parseLong.
		return String.valueOf(xsbSiteId);
	}

	@Override
	public List<String> getIdentityHrefs(long id) {
		IbmFcmNodeDTO node = provider.getNode(id);
		if (node != null) {
			ObjWithHref user = node.getUser();
			if (user != null) {
				String identityHref = user.getHref();
				// A non-empty href yields a one-element list; a missing node, a missing user, or a
				// null or empty href falls through to the empty list.
				if (identityHref != null && !identityHref.isEmpty()) {
					return Arrays.asList(identityHref);
				}
			}
		}
		return Collections.emptyList();
	}

	@Override
	public List<Enlisted> getEnlisted() {
		List<Enlisted> retVal = new ArrayList<Enlisted>();
		List<IbmFcmNodeDTO> nodes = provider.listAll();

		for (IbmFcmNodeDTO dto : nodes) {
			Enlisted e = new Enlisted();

			e.setAddress(dto.getHostAddress());
			e.setName(dto.getName());
			e.setProviderName(getName());
			e.setComment(dto.getComment());
			// The id string stored here is what getRbacPath(Enlisted, String) parses back as the
			// node id.
			e.setId(dto.getId().toString());
			// Example: node 12 gives "api/ibmfcm/12". getEditEndpoint and getDeleteEndpoint return
			// this same string.
			e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));
			retVal.add(e);
		}
		return retVal;
	}

	@Override
	public String getRbacPath(String xsbSiteId) {
		// A non-numeric site id makes Long.parseLong throw NumberFormatException.
		return Path.getNodesPath(Long.parseLong(xsbSiteId));
	}

	@Override
	public String getRbacPath(Enlisted resource, String xsbSiteId) {
		return Path.getNodePath(Long.parseLong(xsbSiteId), Long.parseLong(resource.getId()));
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	@Override
	public String getCreateEndpoint() {
		// Creation targets the collection endpoint, while edit and delete use the per-node
		// endpoint built in getEnlisted.
		return getEndpoint();
	}

	@Override
	public String getEditEndpoint(Enlisted resource) {
		return resource.getEndpoint();
	}

	@Override
	public String getDeleteEndpoint(Enlisted resource) {
		return resource.getEndpoint();
	}
	
	@Override
	public String getCreatePermissionString() {
		return Permission.CREATE.toString();
	}

	@Override
	public String getEditPermissionString() {
		return Permission.UPDATE.toString();
	}

	@Override
	public String getDeletePermissionString() {
		return Permission.DELETE.toString();
	}

}
