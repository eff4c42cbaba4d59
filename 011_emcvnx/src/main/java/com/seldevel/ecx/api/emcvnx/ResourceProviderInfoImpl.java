/*
 * Describes the emcvnx provider to the shared resource-provider framework: it supplies a fixed
 * name, display name, endpoint and permission strings, and builds RBAC paths from numeric ids. The
 * per-provider lookups (site id, identity hrefs and the enlisted list) all read through the
 * injected EMCVNXDAO, so setEmcvnxDAO must run before any of them. getEnlisted builds each entry's
 * endpoint from getEndpoint and the record id. The edit and delete endpoints hand that stored
 * endpoint back.
 */
package com.seldevel.ecx.api.emcvnx;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

	private EMCVNXDAO emcvnxDAO;

	@Override
	public String getName() {
		return "emcvnx";
	}

	@Override
	public String getDisplayName() {
		return "DellEMC Unity";
	}

	@Override
	public String getEndpoint() {
		return "api/emcvnx";
	}

	@Override
	public String getRbacPath(String siteId) {
		// The {0,number,#} pattern prints the id with no grouping separators, so siteId "1000"
		// gives site:0/site:1000/site.all.emcvnx:1000 rather than 1,000. A non-numeric siteId
		// throws NumberFormatException from Long.parseLong.
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.emcvnx:{0,number,#}", Long.parseLong(siteId));
	}

	@Override
	public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
		// Extends the site path with the enlisted id, so site 1000 and id "5" end in /emcvnx:5.
		// The enlisted id must also parse as a long.
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.emcvnx:{0,number,#}/emcvnx:{1,number,#}",
				Long.parseLong(siteId),
				Long.parseLong(enlisted.getId()));
	}

	@Override
	public String getSiteId(long providerId) {
		EMCVNXDTO emcvnxDTO = emcvnxDAO.read(providerId);
		return emcvnxDTO.getSiteId();
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		// Returns an empty list when the record has no user, otherwise a one-element list holding
		// that user's href.
		EMCVNXDTO emcvnxDTO = emcvnxDAO.read(providerId);
		ObjWithHref user = emcvnxDTO.getUser();
		if (user == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(user.getHref());
	}

	@Override
	public List<ResourceProviderInfo.Enlisted> getEnlisted() {
		List<EMCVNXDTO> dtos = emcvnxDAO.listAll();
		List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<>();
		for (EMCVNXDTO dto : dtos) {
			ResourceProviderInfo.Enlisted e = new ResourceProviderInfo.Enlisted();

			e.setAddress(dto.getHostAddress());
			e.setComment(dto.getComment());
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(getName());
			// With getEndpoint giving api/emcvnx and id 7, the endpoint is api/emcvnx/7. The edit
			// and delete endpoints reuse this value.
			e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));

			retVal.add(e);
		}

		return retVal;
	}

	@Override
	public String getCreateEndpoint() {
		return getEndpoint();
	}

	@Override
	public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getCreatePermissionString() {
		return "emcvnx.register";
	}

	@Override
	public String getEditPermissionString() {
		return "emcvnx.edit";
	}

	@Override
	public String getDeletePermissionString() {
		return "emcvnx.deregister";
	}

	public EMCVNXDAO getEmcvnxDAO() {
		return emcvnxDAO;
	}

	public void setEmcvnxDAO(EMCVNXDAO emcvnxDAO) {
		this.emcvnxDAO = emcvnxDAO;
	}
}
