/*
 * Builds the collection view of FCM nodes. Each node goes through the injected single-node
 * assembler in list order, and the results are wrapped with collection links that include a create
 * link. The nodeAssembler must be set first. An empty list yields an empty ibmfcms list with
 * links, while a null list fails in the loop.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.seldevel.ecx.api.ibmfcm.rbac.Authorize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmNodesAssembler {
	private FcmNodeAssembler nodeAssembler;
	private Authorize authorize;

	public FcmNodesResource toResource(List<FcmNode> nodes) {
		FcmNodesResource retVal = new FcmNodesResource();
		List<FcmNodeResource> contents = new ArrayList<FcmNodeResource>();

		// Per-node permission checks happen inside the node assembler, so items in one list can
		// carry different edit and delete links.
		for (FcmNode node : nodes) {
			FcmNodeResource nodeResource = nodeAssembler.toResource(node);
			contents.add(nodeResource);
		}
		retVal.setIbmfcms(contents);

		retVal.setLinks(createLinks());
		return retVal;
	}

	public FcmNodeAssembler getNodeAssembler() {
		return nodeAssembler;
	}

	public void setNodeAssembler(FcmNodeAssembler nodeAssembler) {
		this.nodeAssembler = nodeAssembler;
	}

	private LinkHash createLinks() {
		LinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(FcmController.class);
		BaseResourceLinks baseResourceLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder,
				new HashMap<String, Object>());
		LinkHash retVal = new LinkHash(baseResourceLinks);
		// The create link reuses the collection href and adds a schema href at its /schema
		// sub-path, matching the self link the schema assembler builds.
		retVal.add("create").with("href", linkBuilder.toString()).with("rel", "create")
				.with("schema", linkBuilder.slash("schema").toString()).withTitle("register");
		return retVal;
	}

	public Authorize getAuthorize() {
		return authorize;
	}

	public void setAuthorize(Authorize authorize) {
		this.authorize = authorize;
	}
}
