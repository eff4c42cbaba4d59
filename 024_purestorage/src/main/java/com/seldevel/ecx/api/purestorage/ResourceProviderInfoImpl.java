/*
 * Describes the Pure Storage FlashArray provider to a shared provider framework: fixed names, base
 * REST endpoint, permission strings and RBAC paths, plus per-record data read through the injected
 * PureStorageDAO. getEnlisted turns each stored DTO into an Enlisted entry, and the edit and
 * delete lookups hand back the endpoint built there. The DAO must be set through setPureStorageDAO
 * before any DAO-backed method runs.
 */
package com.seldevel.ecx.api.purestorage;

import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo.Enlisted;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
	
    private PureStorageDAO pureStorageDAO;
	
	@Override
	public String getName() {
		return "purestorage";
	}

	@Override
	public String getDisplayName() {
		return "Pure Storage FlashArray";
	}

	@Override
	public String getEndpoint() {
		return "api/pure";
	}

	@Override
	public String getRbacPath(String siteId) {
		// The {0,number,#} pattern prints the id with no grouping separators, so siteId "1000"
		// gives site:0/site:1000/site.all.purestorage:1000 rather than 1,000. A non-numeric siteId
		// makes Long.parseLong throw NumberFormatException.
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.purestorage:{0,number,#}", Long.parseLong(siteId));
	}

	@Override
	public String getRbacPath(Enlisted enlisted, String siteId) {
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.purestorage:{0,number,#}/purestorage:{1,number,#}", Long.parseLong(siteId), Long.parseLong(enlisted.getId()));
	}

	@Override
	public String getSiteId(long providerId) {
		return pureStorageDAO.read(providerId).getSiteId();
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		return Arrays.asList(pureStorageDAO.read(providerId).getUser().getHref());
	}

	@Override
	public List<Enlisted> getEnlisted() {
		List<PureStorageDTO> dtos = pureStorageDAO.listAll();
		List<Enlisted> retVal = new ArrayList<Enlisted>();
		for (PureStorageDTO dto : dtos) {
			Enlisted e = new Enlisted();
			e.setAddress(dto.getHostAddress());
			e.setComment(dto.getComment());
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(this.getName());
			// The per-record endpoint is the base endpoint plus the id, e.g. id 7 gives
			// api/pure/7. getEditEndpoint and getDeleteEndpoint return this value unchanged.
			e.setEndpoint(String.format("%s/%s", this.getEndpoint(), dto.getId()));
			retVal.add(e);
		};
		return retVal;
	}

	@Override
	public String getCreateEndpoint() {
		return this.getEndpoint();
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
		return "purestorage.register";
	}

	@Override
	public String getEditPermissionString() {
		return "purestorage.edit";
	}

	@Override
	public String getDeletePermissionString() {
		return "purestorage.deregister";
	}

	public PureStorageDAO getPureStorageDAO() {
		return pureStorageDAO;
	}

	public void setPureStorageDAO(PureStorageDAO pureStorageDAO) {
		this.pureStorageDAO = pureStorageDAO;
	}	
	
}
