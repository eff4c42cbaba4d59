/*
 * Reads, creates, updates and deletes credentials through the credential store and wraps the
 * results as resources. Every path except delete ends in toResource(credential, appServerId). That
 * method rewrites the app user href onto the current controller's host, adds the rbac path for the
 * server, and builds self, up, update, delete and related app user links.
 */
package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationCredentialStore;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRbac;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredentialCreateParams;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationCredentialResourceAssembler {

	@Autowired
	private ApplicationServerRbac rbac;

	@Autowired
	private ApplicationCredentialStore applicationCredentialStore;


	/**
	 * Returns a ApplicationCredentialResource from domain object
	 * @param appServerId appServerId
	 * @param credentialId credentialId
	 * @return Returns ApplicationCredentialResource resource
	 */
	public ApplicationCredentialResource toResource(String appServerId, String credentialId) {

		ApplicationCredential credential = applicationCredentialStore.read(credentialId);

		return toResource(credential, appServerId);
	}

	/**
	 * Returns a ApplicationCredentialResource after successful created from domain object
	 * @param appServerId appServerId
	 * @param params ApplicationCredentialCreateParams
	 * @return Returns ApplicationCredentialResource resource
	 */
	public ApplicationCredentialResource createResource(String appServerId, ApplicationCredentialCreateParams params) {

		ApplicationCredential added = applicationCredentialStore.create(appServerId, params);

		return toResource(added, appServerId);
	}

	/**
	 * Returns a ApplicationCredentialResource after successful updated from domain object
	 * @param appServerId appServerId
	 * @param params ApplicationCredentialCreateParams
	 * @return Returns ApplicationCredentialResource resource
	 */
	public ApplicationCredentialResource updateResource(String appServerId, ApplicationCredentialCreateParams params) {

		// Unlike create, update takes the target from params alone; appServerId is used only for
		// the rbac path.
		ApplicationCredential credential = applicationCredentialStore.update(params);

		return toResource(credential, appServerId);
	}

	public void deleteResource(String credentialId) {
		applicationCredentialStore.delete(credentialId);
	}

	public ApplicationCredentialResource toResource(ApplicationCredential credential, String appServerId) {

		ApplicationCredentialResource resource = new ApplicationCredentialResource();
		// The builder is based on the current request, so rebuilt hrefs take the scheme, host and
		// port the client used.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerController.class);

		ObjWithHref appuser = credential.getAppuser();
		if (null != appuser) {
			UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
			try {
				URL userUrl = new URL(appuser.getHref());
				ucb.replacePath(userUrl.getPath());
				appuser.setHref(ucb.build().toString());
			} catch (MalformedURLException e) {
			}
		}
		resource.setCredential(credential);

		// The rbac path uses the appServerId argument, while the links below use the server id
		// held on the credential itself.
		resource.setRbacPath(rbac.getRbacPath(appServerId));

		// build links here
		ApplicationCredentialResourceLinks links = new ApplicationCredentialResourceLinks();
		links.buildLinks(controllerLink, credential.getAppServerId(), credential.getId(),
				null != appuser ? appuser.getHref() : null);
		resource.setLinks(links);

		return resource;

	}

}
