/*
 * Holds the HATEOAS links for one script server: self, up, credentials, test and used-by, plus
 * update and delete when permitted. buildLinks fills them all from the controller's base link and
 * the server id.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ScriptServerResourceLinks extends BaseResourceLinks {


	private Link credentials;
	private Link test;
	private Link usedby;
	
	
	private static final String CREDENTIAL = "credential";
	private static final String VOLUME = "volume";
	private static final String DISK = "disk";

	

	
	
	public Link getCredentials() {
		return credentials;
	}


	public void setCredentials(Link credentials) {
		this.credentials = credentials;
	}


	public Link getTest() {
		return test;
	}


	public void setTest(Link test) {
		this.test = test;
	}


	public Link getUsedby() {
		return usedby;
	}


	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}


	/**
	 * Must be called before the links are serialized. Edit and delete stay unset when their flag
	 * is false; self, credentials and test all sit under the controller path followed by the id.
	 */
	void buildLinks(WebMvcLinkBuilder controllerLink, String scriptServerId, boolean editPermission, boolean deletePermission) {
		Link self = controllerLink.slash(scriptServerId).withSelfRel();
		Link up = controllerLink.withRel("up");
		Link credentials = controllerLink.slash(scriptServerId).slash(CREDENTIAL).
				withRel("related");

		Link test = controllerLink.slash(scriptServerId).slash("?action=test").
				withRel("action").withTitle("Test");
		setTest(test);
		
		// Keeps the controller link's scheme, host and port but swaps its path for the association
		// endpoint, then appends the id. For example, id 7 gives
		// .../association/resource/appserver/7 with the listUsingResources action.
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		ucb.replacePath("api/endeavour/association/resource/appserver");
		String usedbyHref = ucb.path("/{appServerId}?action=listUsingResources").buildAndExpand(scriptServerId).toString();
		Link usedbyLink = Link.of(usedbyHref, "related");		
		
		setSelf(self);
		setUp(up);
		if (editPermission) {
			Link edit = controllerLink.slash(scriptServerId).withRel("update");
			setEdit(edit);
		}
		if (deletePermission) {
			Link delete = controllerLink.slash(scriptServerId).withRel("delete");
			setDelete(delete);
		}
		setCredentials(credentials);
		setUsedby(usedbyLink);
	}
}
