/*
 * Turns one ScriptServer into a ScriptServerResource for the REST response. It rewrites the OS key
 * and OS user hrefs to use the scheme, host and port of the current controller link while keeping
 * their own paths. It then attaches the RBAC path and the per-item links.
 */
package com.seldevel.ecx.api.scriptserver.resource;

import com.seldevel.ecx.api.scriptserver.controller.ScriptServerController;
import com.seldevel.ecx.api.scriptserver.domain.ScriptServer;
import com.seldevel.ecx.api.scriptserver.domain.ScriptServerRbac;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ScriptServerResourceAssembler {

	@Autowired
	private ScriptServerRbac rbac;

	/**
	 * Wraps the {@link ScriptServer} inside a {@link ScriptServerResource} object
	 * and adds the necessary HATEOAS links (self, etc.) to it.
	 */
	public ScriptServerResource toResource(ScriptServer scriptServer) {
		ScriptServerResource resource = new ScriptServerResource();

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ScriptServerController.class);
		UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();

		OsKey oskey = scriptServer.getOskey();
		if (oskey != null) {
			try {
				URL oskeyUrl = new URL(oskey.getHref());
				ucb.replacePath(oskeyUrl.getPath());
				oskey.setHref(ucb.build().toString());
			} catch (MalformedURLException ex) {
				// keep the original href
			}
		}

		// Reusing the same builder works because replacePath discards the path that was set for
		// the key.
		OsUser osuser = scriptServer.getOsuser();
		if (osuser != null) {
			try {
				URL osuserUrl = new URL(osuser.getHref());
				ucb.replacePath(osuserUrl.getPath());
				osuser.setHref(ucb.build().toString());
			} catch (MalformedURLException ex) {
				// keep the original href
			}
		}

		resource.setServer(scriptServer);
		resource.setRbacPath(rbac.getRbacPath(scriptServer.getId()));

		ScriptServerResourceLinks links = new ScriptServerResourceLinks();
		// Edit and delete links are added only when the user holds scriptserver.edit or
		// scriptserver.deregister, respectively.
		links.buildLinks(controllerLink, scriptServer.getId(),
				rbac.hasPermission(scriptServer, "scriptserver.edit"),
				rbac.hasPermission(scriptServer, "scriptserver.deregister"));

		resource.setLinks(links);
		return resource;
	}
}
