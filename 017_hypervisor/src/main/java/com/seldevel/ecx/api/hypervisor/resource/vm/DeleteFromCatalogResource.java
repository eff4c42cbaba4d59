/*
 * Builds a resource whose only content is an action link under the catalog controller. The two
 * constructors differ in the case of the "VM" segment and in the action query they append after
 * the VM id.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DeleteFromCatalogResource extends BaseResourceSupport {
	public DeleteFromCatalogResource(String vmId, String hypervisorId) {
		BaseResourceLinks links = new BaseResourceLinks();

		// Build the root url of delete action.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// The link carries the rel "action" although it is stored in the self slot, and the query
		// text is appended as one more path segment.
		Link self = controllerLink.slash(hypervisorId).slash("VM").slash(vmId).slash("?action=deletefromcatalog")
				.withRel("action");
		links.setSelf(self);

		this.setLinks(links);
	}

	public DeleteFromCatalogResource(String vmId, String hypervisorId, String sessionid) {
		BaseResourceLinks links = new BaseResourceLinks();

		// Build the root url of delete action.
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// The session id is concatenated as given, so a null session id puts the text "null" into
		// the link.
		Link self = builder.slash(hypervisorId).slash("vm").slash(vmId)
				.slash("?action=deleteversionfromcatalog&sessionid=" + sessionid).withRel("action");
		links.setSelf(self);

		this.setLinks(links);
	}
}
