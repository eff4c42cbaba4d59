/*
 * Describes the progress provider to the shared resource-provider framework: a fixed name, display
 * name and REST endpoint, plus per-record data read through the hypervisor DAO. Site ids, identity
 * hrefs and the enlisted list all come from HypervisorDTO records, so setHypervisorDAO must be
 * called before any of those methods. The endpoint built for each enlisted record is then reused
 * unchanged as its edit and delete endpoint.
 */
package com.seldevel.ecx.api.progress;

import com.seldevel.ecx.api.progress.rbac.Path;
import com.seldevel.ecx.api.progress.rbac.Permission;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Progress {@link ResourceProviderInfo} Implementation
 */
public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
	/**
	 * Provider name, also used as the prefix of all three permission strings below.
	 */
	private static final String PROGRESS = "progress";
	private HypervisorDAO hypervisorDAO;

	@Override
	public String getName() {
		return PROGRESS;
	}

	@Override
	public String getDisplayName() {
		return "Progress";
	}

	@Override
	public String getEndpoint() {
		return "api/progress";
	}

	@Override
	public String getRbacPath(String siteId) {
		// Returns no path for the site-only form; only the enlisted form below yields a hypervisor
		// path.
		return null;
	}

	@Override
	public String getRbacPath(Enlisted enlisted, String siteId) {
		return Path.getHypervisorPath(enlisted.getId());
	}

	@Override
	public String getSiteId(long providerId) {
		return hypervisorDAO.read(providerId).getSiteId();
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		ObjWithHref href = hypervisorDAO.read(providerId).getUser();
		// A record without a user yields an empty list; otherwise the list holds just that user's
		// href.
		if(href == null)return Collections.emptyList();
		return Arrays.asList(href.getHref());
	}

	@Override
	public List<Enlisted> getEnlisted() {
		List<HypervisorDTO> dtos = hypervisorDAO.listAll();
		List<Enlisted> retVal = new ArrayList<>();
		for (HypervisorDTO dto : dtos) {
			Enlisted e = new Enlisted();
			e.setAddress(dto.getHostAddress());
			e.setComment(dto.getComment());
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(this.getName());
			// Per-record endpoint, e.g. id 42 gives "api/progress/42"; getEditEndpoint and
			// getDeleteEndpoint hand it back as is.
			e.setEndpoint(String.format("%s/%s", this.getEndpoint(), dto.getId()));
			retVal.add(e);
		}
		return retVal;
	}

	@Override
	public String getCreateEndpoint() {
		return getEndpoint();
	}

	@Override
	public String getEditEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getDeleteEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getCreatePermissionString() {
		// Plain concatenation with no separator between the provider name and the permission
		// constant.
		return PROGRESS + Permission.REGISTER;
	}

	@Override
	public String getEditPermissionString() {
		return PROGRESS + Permission.UPDATE;
	}

	@Override
	public String getDeletePermissionString() {
		return PROGRESS + Permission.DEREGISTER;
	}

	public HypervisorDAO getHypervisorDAO() {
		return hypervisorDAO;
	}

	public void setHypervisorDAO(HypervisorDAO hypervisorDAO) {
		this.hypervisorDAO = hypervisorDAO;
	}
}
