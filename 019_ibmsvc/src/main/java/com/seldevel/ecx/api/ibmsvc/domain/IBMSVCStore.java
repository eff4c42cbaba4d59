package com.seldevel.ecx.api.ibmsvc.domain;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCDefaultSiteDoesNotExistException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCSiteDoesNotExistException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Maps IBMSVC domain objects to and from IBMSVCDTO records through the DAO, and answers site
 * lookups. String ids must parse as longs; a missing record throws IBMSVCDoesNotExistException.
 */
public class IBMSVCStore {

	@Autowired
	private IBMSVCDAO ibmSvcDAO;

	@Autowired
	private SiteDAO siteDAO;

	/**
	 * The record is read back, so the caller gets the generated id and the stored fields.
	 */
	public IBMSVC create(IBMSVC ibmsvc) {
		IBMSVCDTO dto = convertToDTO(ibmsvc);
		Long id = ibmSvcDAO.create(dto);
		return read(id.toString());
	}

	public void update(IBMSVC ibmsvc) {
		ibmSvcDAO.update(convertToDTO(ibmsvc));
	}

	public IBMSVC read(String id) {
		return convertFromDTO(readFromDB(id));
	}

	public void delete(String id) {
		try {
			ibmSvcDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			throw new IBMSVCDoesNotExistException("id (" + id + ")", e);
		}
	}

	public List<IBMSVC> listAll() {
		List<IBMSVC> ibmsvcs = new ArrayList<IBMSVC>();
		for (IBMSVCDTO dto : ibmSvcDAO.listAll()) {
			ibmsvcs.add(convertFromDTO(dto));
		}
		return ibmsvcs;
	}

	/**
	 * The stored properties of a registered server; empty properties for one not stored yet or
	 * stored without any.
	 */
	public ResourceProperties getPropertiesAsObject(IBMSVC ibmsvc) {
		if (ibmsvc.getId() != null) {
			String properties = readFromDB(ibmsvc.getId()).getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	private IBMSVCDTO readFromDB(String id) {
		try {
			return ibmSvcDAO.read(Long.valueOf(Long.parseLong(id)));
		} catch (XSBRecordDoesNotExistException e) {
			throw new IBMSVCDoesNotExistException("id (" + id + ")", e);
		}
	}

	@SuppressWarnings("unchecked")
	private IBMSVC convertFromDTO(IBMSVCDTO dto) {
		IBMSVC ibmsvc = new IBMSVC();
		ibmsvc.setId(String.valueOf(dto.getId()));
		ibmsvc.setName(dto.getName());
		ibmsvc.setHostAddress(dto.getHostAddress());
		ibmsvc.setComment(dto.getComment());
		ibmsvc.setUser(dto.getUser() == null ? null : new ObjWithHref(dto.getUser()));
		ibmsvc.setPortNumber(dto.getPortNumber() == null ? 0 : Integer.parseInt(dto.getPortNumber()));
		ibmsvc.setSslConnection(dto.isSSLConnection());
		ibmsvc.setSiteId(dto.getSiteId());
		ibmsvc.setUniqueId(dto.getHostId());
		ibmsvc.setPropertiesJson(dto.getProperties());
		ibmsvc.setProperties((Map<String, Object>) dto.retrievePropertiesAsObject().getProperty("additional_info"));
		return ibmsvc;
	}

	/**
	 * With an id, the stored record is loaded first and its fields are replaced; the properties
	 * JSON is replaced wholesale, including by null.
	 */
	private IBMSVCDTO convertToDTO(IBMSVC ibmsvc) {
		IBMSVCDTO dto = ibmsvc.getId() == null ? new IBMSVCDTO() : readFromDB(ibmsvc.getId());
		dto.setName(ibmsvc.getName());
		dto.setHostAddress(ibmsvc.getHostAddress());
		dto.setComment(ibmsvc.getComment());
		dto.setUser(ibmsvc.getUser() == null ? null : ibmsvc.getUser().getHref());
		dto.setPortNumber(String.valueOf(ibmsvc.getPortNumber()));
		dto.setSSLConnection(Boolean.TRUE.equals(ibmsvc.getSslConnection()));
		dto.setSiteId(ibmsvc.getSiteId());
		dto.setHostId(ibmsvc.getUniqueId());
		dto.setProperties(ibmsvc.getPropertiesJson());
		return dto;
	}

	/**
	 * @throws IBMSVCSiteDoesNotExistException if the site does not exist
	 */
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			IBMSVCSiteDoesNotExistException ex = new IBMSVCSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}

	/**
	 * @throws IBMSVCSiteDoesNotExistException if the site does not exist
	 */
	public String getSiteName(String siteId) {
		try {
			SiteDTO site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			IBMSVCSiteDoesNotExistException ex = new IBMSVCSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}

	/**
	 * The id of the first site flagged as default; having none is an error.
	 */
	public String getDefaultSiteId() {
		for (SiteDTO dto : siteDAO.listAll()) {
			if (dto.getDefaultSite() != null && dto.getDefaultSite()) {
				return String.valueOf(dto.getId());
			}
		}
		throw new IBMSVCDefaultSiteDoesNotExistException("");
	}
}
