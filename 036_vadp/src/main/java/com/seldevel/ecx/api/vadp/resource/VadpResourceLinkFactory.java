/*
 * Builds the named links for a single Vadp inside a LinkHash. Every URI starts from the Vadp's
 * self URI, which is the controller root plus the id, and is then varied by a query parameter or a
 * path suffix. Titles are translated. The methods use three shapes: an action href, a related
 * href, or an explicit href with rel "action".
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.api.vadp.controller.VadpController;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class VadpResourceLinkFactory {
	
	private final Translator translator;

	@Autowired
	public VadpResourceLinkFactory(Translator translator) {
		super();
		
		this.translator = Objects.requireNonNull(translator);
	}
	
	/**
	 * A new builder comes back on each call. Query parameters added by one link method therefore
	 * never leak into another. For id 42 the result is the controller root plus "/42".
	 */
	public UriComponentsBuilder selfLink(Vadp vadp) {
		// Generate the upper portion of the self link.
		WebMvcLinkBuilder parentLinkBuilder = WebMvcLinkBuilder.linkTo(VadpController.class);
		return parentLinkBuilder.slash(vadp.getId()).toUriComponentsBuilder();
	}
	
	public void addEditLink(LinkHash links, Vadp vadp) {
		// The edit link is the self URI itself, with no query parameter, placed in the action
		// href.
		links
		.add("edit")
		.withActionHref(selfLink(vadp)
				.build()
				.toUriString())
		.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.EDIT));
	}
	
	public void addUnregisterLink(LinkHash links, Vadp vadp) {
		// replaceQueryParam leaves exactly one action value on the URI, for example
		// root/42?action=unregister.
		links
			.add("unregister")
			.withRelatedHref(selfLink(vadp)
				.replaceQueryParam("action", "unregister")
				.build()
				.toUriString())
			.with("rel", "action")
			.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.UNREGISTER));
		
	}
	
	public void addUninstallLink(LinkHash links, Vadp vadp) {
		links
			.add("uninstall")
			.withRelatedHref(selfLink(vadp)
					.replaceQueryParam("action", "uninstall")
					.build()
					.toUriString())
			.with("rel", "action")
			.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.UNINSTALL));
	}
	
	public void addProxyOptionsLink(LinkHash links, Vadp vadp) {
		// The boolean is rendered into the query, giving root/42?proxyoptions=true.
		links
			.add("proxyoptions")
			.withActionHref(selfLink(vadp)
				.queryParam("proxyoptions", true)
				.build()
				.toUriString())
			.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.PROXYOPTIONS));		
	}
	
	public void addSuspendLink(LinkHash links, Vadp vadp) {
		String url = selfLink(vadp)
				.replaceQueryParam("action", "suspend")
				.build()
				.toUriString();

		// Unlike the other links, this one is set through generic href and title keys, with rel
		// "action".
		links.add("suspend")
			.with("href", url)
			.with("rel", "action")
			.with("title", translator.translate(TranslationKeys.Common.Api.Actions.SUSPEND));
	}
	
	public void addResumeLink(LinkHash links, Vadp vadp) {
		String url = selfLink(vadp)
				.replaceQueryParam("action", "resume")
				.build()
				.toUriString();

		links
			.add("resume")
			.with("href", url)
			.with("rel", "action")
			.with("title",	translator.translate(TranslationKeys.Common.Api.Actions.RESUME));
	}
	
	public void addUserLink(LinkHash links, Vadp vadp) {
		// The related href points at the owning user, found through its identity id, and not at
		// this Vadp.
		links.add("user")
			 .withRelatedHref(toUser(vadp).getHref())
			 .withTitle(translator.translate(TranslationKeys.Common.Api.Related.USER));
	}
	
	private static ObjWithHref toUser(Vadp vadp) {
		return UserUtility.generateUserHrefObject(VadpController.class, String.valueOf(vadp.getIdentityId()));
	}
	
	public void addTaskInfoLink(LinkHash links, Vadp vadp) {
		links
			.add("tasksinfo")
			.withRelatedHref(selfLink(vadp)
				.queryParam("tasksinfo", true)
				.build()
				.toUriString())
			.withTitle(translator.translate(TranslationKeys.Common.Api.Related.TASKSINFO));		
	}

	public void addConfigurationLink(LinkHash links, Vadp vadp) {
		links
			.add("options")
			.withRelatedHref(selfLink(vadp)
					.queryParam("proxyoptions", true)
					.build()
					.toUriString())
			.withTitle(translator.translate(TranslationKeys.Common.Api.Related.OPTIONS));	
	}
	
	public void addProxyInfoLink(LinkHash links, Vadp vadp) {
		// The suffix is joined to the built string, so id 42 gives root/42/config.
		links
			.add("proxyinfo")
			.withRelatedHref(selfLink(vadp)
					.build()
					.toUriString() + "/" + "config")
			.withTitle(translator.translate(TranslationKeys.Common.Api.Related.PROXYINFO));	
	}
	
	/**
	 * This method rebuilds the self URI itself instead of calling selfLink, but the result is the
	 * same URI. It adds to the resource's existing links, which must already be set as a LinkHash.
	 * Null links would throw a NullPointerException, and any other type would throw a
	 * ClassCastException.
	 */
	public void addUpdateLink(VadpResource resource, Vadp vadp) {
		WebMvcLinkBuilder parentLinkBuilder = WebMvcLinkBuilder.linkTo(VadpController.class);
		UriComponentsBuilder selfBuilder = parentLinkBuilder.slash(vadp.getId()).toUriComponentsBuilder();

		LinkHash links = (LinkHash) resource.getLinks();

		String url = selfBuilder.replaceQueryParam("action", "pushupdate").build().toUriString();

		links.add("pushUpdate")
				.with("href", url)
				.with("rel", "action")
				.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.PUSHUPDATE));

	}
}
