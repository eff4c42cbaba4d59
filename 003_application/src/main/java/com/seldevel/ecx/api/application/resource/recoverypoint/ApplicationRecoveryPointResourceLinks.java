/*
 * Builds the links for one recovery point resource: a self link under the ApplicationController
 * base path, and a map of related copy links rebased onto that controller. The map is serialized
 * flattened, so each key becomes its own link property.
 */
package com.seldevel.ecx.api.application.resource.recoverypoint;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationRecoveryPointResourceLinks extends BaseResourceLinks {

	private Map<String, Link> copylinks;
	
	private static final String RECOVERYPOINT = "recoverypoint";
	
	@JsonAnyGetter
	public Map<String, Link> getCopylinks() {
		return copylinks;
	}

	/**
	 * @param copylinks the copylinks to set
	 */
	public void setCopylinks(Map<String, Link> copylinks) {
		this.copylinks = copylinks;
	}

	void buildLinks(String recoveryPointId, Map<String, Object> copyLinks) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(ApplicationController.class);
		buildLinks(controllerLink, recoveryPointId, copyLinks);
	}
	
	void buildLinks(WebMvcLinkBuilder controllerLink, String recoveryPointId, Map<String, Object> copyLinks) {
		// The self link is the controller base followed by /recoverypoint/{id}.
		Link self = controllerLink.slash(RECOVERYPOINT).slash(recoveryPointId).withSelfRel();
		setSelf(self);
		URI uri = controllerLink.toUri();
		// With a null map, copylinks stays null. Otherwise it is replaced by a fresh map on every
		// call.
		if(copyLinks != null) {
			copylinks = new HashMap<String, Link>();
			for(Map.Entry<String, Object> entry : copyLinks.entrySet()) {
				if(entry.getValue()==null)
					continue;
				// Rebase the copy link onto this controller's scheme, host and port
				UriComponentsBuilder ucb=UriComponentsBuilder.fromHttpUrl(((Link)entry.getValue()).getHref());
				// Path and query come from the original href. For example, an http href on port
				// 8082 built under an https controller URI with no explicit port comes out as
				// https with no port, because getPort then returns -1.
				ucb.scheme(uri.getScheme());
				ucb.host(uri.getHost());
				ucb.port(uri.getPort());
				String href = ucb.build().toString();
				Link link = Link.of(href, "related");
				copylinks.put(entry.getKey(), link);
			}
		}
	}
	
}
