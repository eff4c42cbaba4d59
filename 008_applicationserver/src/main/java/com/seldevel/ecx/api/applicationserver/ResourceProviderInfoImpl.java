/*
 * Describes the application-server resource provider to a shared provider framework: its fixed
 * name, display name, endpoints, permission strings and RBAC paths, plus the identity hrefs tied
 * to one server. Both DAOs are injected through setters and must be set before getIdentityHrefs
 * runs, since it reads the server's credentials and its record through them. Create uses the fixed
 * endpoint, while edit and delete use the enlisted item's own endpoint.
 */
package com.seldevel.ecx.api.applicationserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.ApplicationCredentialDAO;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
	private ApplicationServerDAO applicationServerDAO;
	private ApplicationCredentialDAO applicationCredentialDAO;

	public String getName() {
		return "appserver";
	}

	public ApplicationServerDAO getApplicationServerDAO() {
		return applicationServerDAO;
	}

	public void setApplicationServerDAO(ApplicationServerDAO applicationServerDAO) {
		this.applicationServerDAO = applicationServerDAO;
	}

	public ApplicationCredentialDAO getApplicationCredentialDAO() {
		return applicationCredentialDAO;
	}

	public void setApplicationCredentialDAO(ApplicationCredentialDAO applicationCredentialDAO) {
		this.applicationCredentialDAO = applicationCredentialDAO;
	}

	@Override
	public String getDisplayName() {
		return "Application Server";
	}

	@Override
	public String getEndpoint() {
		return "api/appserver";
	}

	@Override
	public String getRbacPath(String siteId) {
		// The site-level path ignores siteId and is always the root node.
		return "root:0";
	}

	@Override
	public String getRbacPath(Enlisted enlisted, String siteId) {
		// The "#" number pattern drops grouping separators, so id "1234" gives
		// "root:0/appserver.all:0/appserver:1234" and not "1,234"; a non-numeric id makes
		// parseLong throw NumberFormatException.
		return MessageFormat.format("root:0/appserver.all:0/appserver:{0,number,#}",
				Long.parseLong(enlisted.getId()));
	}

	@Override
	public String getSiteId(long providerId) {
		return "";
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		ObjectMapper objMapper = new ObjectMapper();
		List<String> userHrefs = new ArrayList<String>();
		// Credentials with no app user are skipped, so the list holds one href per credential that
		// has one.
		List<ApplicationCredentialDTO >credList  = applicationCredentialDAO.listCredentialsForResource(providerId);
		for(ApplicationCredentialDTO cred : credList) {
			if(cred.getAppuser()!=null) {
				ObjWithHref u = cred.getAppuser();
				userHrefs.add(u.getHref());
			}
		}
		ApplicationServerDTO dto  = applicationServerDAO.read(providerId);
		// The OS user takes precedence; the OS key href is added only when no OS user is set, so
		// at most one of the two is added.
		if(dto.getOsUser() != null) {
			// convertValue maps the stored user object onto ObjWithHref so its href can be read.
			ObjWithHref user = objMapper.convertValue(dto.getOsUser(), ObjWithHref.class);
			userHrefs.add(user.getHref());
		} else if(dto.getOsKey()!=null) {
			KeyWithHref key = objMapper.convertValue(dto.getOsKey(), KeyWithHref.class);
			userHrefs.add(key.getHref());
		}
		return userHrefs;
	}
	
	@Override
	public List<ResourceProviderInfo.Enlisted> getEnlisted() {
		// No enlisted items are supplied here; callers get null, not an empty list.
		return null;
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
		return "appserver.register";
	}
	@Override
	public String getEditPermissionString() {
		return "appserver.edit";
	}
	@Override
	public String getDeletePermissionString() {
		return "appserver.deregister";
	}
}
