/*
 * Builds the VadpsResource returned for a list of registered Vadps. Each Vadp is filed by state
 * into the suspended or the enabled list, using VadpResourceAssembler with the caller's flags. The
 * available list is then reset and everything is merged into the combined set. The collection
 * links come last, and the register and push-install links are added only for callers who hold the
 * REGISTER permission.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.api.vadp.controller.VadpController;
import com.seldevel.ecx.api.vadp.rbac.Authorize;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class VadpsResourceAssembler {

	private final VadpResourceAssembler vadpResourceAssembler;
	private final Authorize authorize;
	private final Translator translator;

	@Autowired
	public VadpsResourceAssembler(VadpResourceAssembler vadpResourceAssembler, Authorize authorize,
			Translator translator) {

		this.vadpResourceAssembler = Objects.requireNonNull(vadpResourceAssembler);
		this.authorize = Objects.requireNonNull(authorize);
		this.translator = Objects.requireNonNull(translator);
	}

	/**
	 * The flags are unboxed when passed on to the boolean overload, so a null flag throws a
	 * NullPointerException once the list has at least one Vadp.
	 */
	public VadpsResource toResource(List<Vadp> registered, Boolean includeProxyOptions, Boolean includeTasksInfo) {
		VadpsResource vadpsResource = new VadpsResource();

		buildEnabledAndSuspendedVadps(vadpsResource, registered, includeProxyOptions, includeTasksInfo);
		buildAvailableVadps(vadpsResource);
		// This merge must follow the two steps above, because it reads the lists they fill.
		buildAllVadps(vadpsResource);
		String self = selfLink();

		// Both arguments are the controller root URL.
		LinkHash links = new LinkHash(self, self);
		// This link is added whatever the caller's permissions are. Its href is the root with
		// installerinfo=false.
		links.add("exclude_installerinfo").withRelatedHref(
				rootUrlBuilder().queryParam("installerinfo", false).build().toUriString());

		if (authorize.hasPermission(Permission.REGISTER)) {
			String href = rootUrlBuilder().toUriString();
			links.add("register").with("rel", "action").withHref(href)
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.REGISTER));

			href = rootUrlWithQueryParameter("action", "pushinstall");
			links.add("pushInstall").with("rel", "action").withHref(href)
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.PUSHINSTALL));
		}

		vadpsResource.setLinks(links);
		return vadpsResource;
	}

	private VadpsResource buildEnabledAndSuspendedVadps(VadpsResource vadpsResource, List<Vadp> vadps,
			Boolean includeProxyOptions, Boolean includeTasksInfo) {

		for (Vadp vadp : vadps) {

			// Only SUSPENDED goes to the suspended list. Every other state, including UNKNOWN,
			// goes to enabled.
			if (vadp.getState() == VadpDTO.State.SUSPENDED) {
				vadpsResource.addSuspended(vadpResourceAssembler.toResource(vadp, includeProxyOptions, includeTasksInfo));
			} else {
				vadpsResource.addEnabled(vadpResourceAssembler.toResource(vadp, includeProxyOptions, includeTasksInfo));
			}
		}

		return vadpsResource;
	}

	private void buildAvailableVadps(VadpsResource vadpsResource) {
		// A fresh empty list is set on each call, so cloneWithLinks starts from this list.
		vadpsResource.setAvailable(new ArrayList<VadpResource>());
	}

	private void buildAllVadps(VadpsResource vadpsResource) {
		vadpsResource.addAllVadps(vadpsResource.getEnabled());
		vadpsResource.addAllVadps(vadpsResource.getSuspended());
		// The copies are the ones placed in the combined set, so their new links and UNKNOWN state
		// do not change the entries in the available list.
		vadpsResource.addAllVadps(cloneWithLinks(vadpsResource));
	}

	/**
	 * Provide an easy way to get a builder for the root URL of the VADP controller.
	 */
	private static UriComponentsBuilder rootUrlBuilder() {
		return WebMvcLinkBuilder.linkTo(VadpController.class).toUriComponentsBuilder();
	}

	private static String rootUrlWithQueryParameter(String name, String value) {
		return rootUrlBuilder().queryParam(name, value).build().toUriString();
	}

	private static String selfLink() {
		return rootUrlBuilder().build().toUriString();
	}

	private List<VadpResource> cloneWithLinks(VadpsResource vadpsResource) {
		List<VadpResource> cloned = vadpsResource.getAvailable().stream().map(r -> {
			VadpResource newObj = r.clone();

			/*
			 * Add links to this instance of VadpResource.
			 */
			addLinks(newObj);

			return newObj;
		}).collect(Collectors.toList());

		return cloned;
	}

	private VadpResource addLinks(VadpResource resource) {

		// A new LinkHash replaces any links the clone carried. Its register href is
		// root?action=register, unlike the bare root used by the collection's own register link.
		LinkHash links = new LinkHash();
		links.add("self").with("rel", "self").with("href", selfLink());

		if (authorize.hasPermission(Permission.REGISTER)) {
			links.add("register")
					.with("rel", "action")
					.with("href", rootUrlWithQueryParameter("action", "register"))
					.withTitle(translator.translate(TranslationKeys.Common.Api.Actions.REGISTER));
		}

		resource.setLinks(links);
		// The state is forced to the UNKNOWN name, whatever the source resource held.
		resource.setState(VadpDTO.State.UNKNOWN.name());

		return resource;
	}

}
