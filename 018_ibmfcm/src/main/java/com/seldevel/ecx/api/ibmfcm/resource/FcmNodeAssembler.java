/*
 * Turns one FcmNode into the FcmNodeResource sent to clients. toResource copies the node's stored
 * fields and its property map, adds the RBAC path and the site name looked up through the
 * provider, then calls createLinks to attach hypermedia links. The provider and authorize fields
 * must be set through their setters before toResource runs, because both are dereferenced without
 * a check. Edit and delete links appear only when the authorize check for that permission passes,
 * so two callers with different rights get different link sets for the same node.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.domain.ControllerProvider;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.seldevel.ecx.api.ibmfcm.domain.Utility;
import com.seldevel.ecx.api.ibmfcm.rbac.Authorize;
import com.seldevel.ecx.api.ibmfcm.rbac.Path;
import com.seldevel.ecx.api.ibmfcm.rbac.Permission;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.HashMap;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class FcmNodeAssembler {
	private ControllerProvider provider;
	private Authorize authorize;

	public FcmNodeResource toResource(FcmNode node) {
		FcmNodeResource retVal = new FcmNodeResource();
		// The DTO supplies almost every copied field; the properties, site id and RBAC path come
		// from the node itself.
		IbmFcmNodeDTO dto = node.getNodeDTO();

		retVal.setName(dto.getName());
		retVal.setId(dto.getId());
		retVal.setResourceType(dto.getResourceType());
		retVal.setHostAddress(dto.getHostAddress());
		retVal.setUser(dto.getUser());
		retVal.setChannelConnectRetryCount(dto.getChannelConnectRetryCount());
		retVal.setCommandTimeout(dto.getCommandTimeout());
		retVal.setConnectionProperties(dto.getConnectionProperties());
		retVal.setCreationTime(dto.getCreationTime());
		retVal.setServerAliveCountMax(dto.getServerAliveCountMax());
		retVal.setServerAliveInterval(dto.getServerAliveInterval());
		retVal.setSessionConnectTimeout(dto.getSessionConnectTimeout());
		retVal.setvCenterServer(dto.getvCenterServer());
		retVal.setvCenterServerUser(dto.getvCenterServerUser());
		retVal.setvCenterServerHostname(dto.getvCenterServerHostname());
		retVal.setComment(dto.getComment());
		retVal.setDescription(dto.getDescription());
		retVal.setProperties(node.getProperties());

		retVal.setVmcliVersion(dto.getVmcliVersion());
		retVal.setFcmVersion(dto.getFcmVersion());

		// version carries the same value as fcmVersion
		retVal.setVersion(dto.getFcmVersion());

		retVal.setVmcliPath(dto.getVmCliPath());
		retVal.setVmcliFilename(dto.getVmCliFilename());

		retVal.setUniqueId(dto.getUniqueId());

		retVal.setRbacPath(Path.getNodePath(node.getSiteId(), node.getId()));
		// The node's site id must be non-null here, because toString is called on it directly.
		retVal.setSiteId(node.getSiteId().toString());
		SiteDTO site = provider.getSite(node.getSiteId());
		// A missing site leaves siteName null, and the resource's NON_NULL setting then drops it
		// from the JSON instead of failing.
		if (site != null) {
			retVal.setSiteName(site.getName());
		}

		retVal.setLinks(createLinks(node));
		return retVal;
	}

	private LinkHash createLinks(FcmNode node) {
		LinkBuilder parentLinkBuilder = ControllerLinkBuilder.linkTo(FcmController.class);
		// The item link is the collection link plus the node id, so node 42 gets the controller
		// base followed by /42. The edit, delete, backups and deviceclasses links all build on it.
		LinkBuilder linkBuilder = parentLinkBuilder.slash(node.getId());
		BaseResourceLinks baseResourceLinks = LinkUtility.createResourceLinks(parentLinkBuilder, linkBuilder,
				new HashMap<String, Object>());
		LinkHash retVal = new LinkHash(baseResourceLinks);

		if (authorize.byNode(node, Permission.UPDATE)) {
			retVal.add("edit").with("rel", "edit").with("href", linkBuilder.toString()).withTitle("edit");
		}
		if (authorize.byNode(node, Permission.DELETE)) {
			retVal.add("delete").with("rel", "delete").with("href", linkBuilder.toString()).withTitle("delete");
		}
		
		// The site link joins the site endpoint and the id with a slash, so site id 3 gives that
		// endpoint followed by /3.
		String siteUrl = String.format("%s/%s", Utility.getEndpointUri("site"), node.getSiteId());
		retVal.add("site").with("rel", "related").with("href", siteUrl);
		
		retVal.add("backups").withRelatedHref(linkBuilder.slash("backup").toString());
		
		retVal.add("deviceclasses").withRelatedHref(linkBuilder.slash("deviceclass").toString());
		
		// Add used by
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(parentLinkBuilder.toUri());
		// replacePath keeps the scheme, host and port of the controller link but swaps its whole
		// path, so the usedby link targets another API on the same server.
		ucb.replacePath("api/endeavour/association/resource/ibmfcm");
		// buildAndExpand fills the {ibmfcmId} placeholder with the node id.
		String usedbyHref = ucb.path("/{ibmfcmId}?action=listUsingResources")
			.buildAndExpand(node.getId()).toString();
		
		retVal.add("usedby").withRelatedHref(usedbyHref);

		return retVal;
	}

	public ControllerProvider getProvider() {
		return provider;
	}

	public void setProvider(ControllerProvider provider) {
		this.provider = provider;
	}

	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}
}
