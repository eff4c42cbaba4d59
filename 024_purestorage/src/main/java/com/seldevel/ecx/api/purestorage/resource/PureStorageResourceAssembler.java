/*
 * Builds PureStorageResource responses. Fetch, create and modify each get the domain object from
 * the store or the registrar, then pass through toResource(PureStorage). That method rewrites the
 * user link, attaches the RBAC path and builds links whose edit and delete entries depend on
 * permission checks. deleteResource only delegates to the registrar, and getUsage skips the domain
 * object entirely and asks the array for usage through a session client.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageRegistar;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.domain.PureStorageStore;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureStorageCreateParams;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.net.MalformedURLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class PureStorageResourceAssembler {

	@Autowired
	private PureStorageRbac rbac;

	@Autowired
	private PureStorageRegistar pureStorageRegistar;

	@Autowired
	private PureStorageStore pureStorageStore;

	@Autowired
	private PureStorageSession pureStorageSession;

	/**
	 * Changes the user href of the passed object in place before wrapping it, so the caller's
	 * PureStorage instance changes too.
	 */
	public PureStorageResource toResource(PureStorage pure) {
		PureStorageResource resource = new PureStorageResource();

		// Rewrite the authority of the user href to match this controller's base URL

		ControllerLinkBuilder controllerLinkBuilder = ControllerLinkBuilder.linkTo(PureStorageController.class);
		UriComponentsBuilder uriComponentsBuilder = controllerLinkBuilder.toUriComponentsBuilder();
		ObjWithHref user = pure.getUser();
		try {
			// When the stored href is malformed, the exception is caught and the original href is
			// kept.
			String newUserUrl = LinkUtility.replaceAuthority(uriComponentsBuilder, user.getHref());
			user.setHref(newUserUrl);
		} catch (MalformedURLException e) {

		}

		resource.setPure(pure);
		resource.setRbacPath(rbac.getRbacPath(pure));
		PureStorageResourceLinks links = new PureStorageResourceLinks();
		// The edit and delete links appear only when the checks for purestorage.edit and
		// purestorage.deregister pass.
		links.buildLinks(pure.getSiteId(), pure.getSiteName(), pure.getId(),
				rbac.hasPermission(pure, "purestorage.edit"),
				rbac.hasPermission(pure, "purestorage.deregister"));
		resource.setLinks(links);
		return resource;
	}

	public PureStorageResource toResource(String pureId) {
		PureStorage pure = pureStorageStore.read(pureId);
		return toResource(pure);
	}

	public PureStorageResource createResource(PureStorageCreateParams params) {
		PureStorage pure = pureStorageRegistar.create(params);
		return toResource(pure);
	}

	public PureStorageResource modifyResource(String pureId, PureStorageCreateParams params) {
		PureStorage pure = pureStorageRegistar.update(params, pureId);
		return toResource(pure);
	}

	public void deleteResource(String pureId) {
		pureStorageRegistar.delete(pureId);
	}

	/**
	 * Gets a client for pureId from the session and asks its provider for system usage; nothing is
	 * read from the store.
	 */
	public PureSystemUsage getUsage(String pureId) {
		PureClient client = pureStorageSession.getClient(pureId);
		PureSystemUsage usage = client.getPureStorageProvider().getSystemUsage(client);
		return usage;
	}
}
