/*
 * Holds the hypermedia links for an application server beyond the base self, up, edit and delete.
 * buildLinks produces the full set for a single-server view: credentials, volumes and disks
 * filtered with from=hlo, test and inventory actions with translated titles, and a usedby link
 * into the association API. Edit and delete are set only when the matching flag is true, otherwise
 * they stay unset. buildCatalogLinks produces a smaller set that carries the caller's request
 * parameters and leaves credentials and usedby unset.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationServerResourceLinks extends BaseResourceLinks {
	
	private Link credentials;
	private Link volumes;
	private Link disks;
	private Link test;
	private Link usedby;
	private Link inventory;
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

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getDisks() {
		return disks;
	}

	public void setDisks(Link disks) {
		this.disks = disks;
	}

	public Link getUsedby() {
		return usedby;
	}

	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}

	public Link getInventory() {
		return inventory;
	}

	public void setInventory(Link inventory) {
		this.inventory = inventory;
	}

	void buildLinks(WebMvcLinkBuilder controllerLinkBuilder, String appId, boolean edit,
			boolean delete, Translator translator) {
		// Every link is derived from the same controller base, so all of them share its scheme,
		// host and base path.
		Link self = controllerLinkBuilder.slash(appId).withSelfRel();
		Link up = controllerLinkBuilder.withRel("up");
		Link credentials = controllerLinkBuilder.slash(appId)
				.slash(ApplicationServerResourceLinks.CREDENTIAL).withRel("related");
		Link volumes = controllerLinkBuilder.slash(appId).slash(ApplicationServerResourceLinks.VOLUME).slash("?from=hlo").withRel("related");
		setVolumes(volumes);
		Link disks = controllerLinkBuilder.slash(appId).slash(ApplicationServerResourceLinks.DISK).slash("?from=hlo").withRel("related");
		setDisks(disks);
		Link test = controllerLinkBuilder.slash(appId).slash("?action=test").withRel("action")
				.withTitle(translator.translateByKey("API_RESOURCES_ACTION_TEST"));
		setTest(test);
		// The usedby link leaves the controller's path entirely: the request's scheme and host are
		// kept, and the path is replaced by the association endpoint.
		String usedbyLinkSubpathTemplate = "api/endeavour/association/resource/appserver";
        UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLinkBuilder.toUri());
        ucb = ucb.replacePath(usedbyLinkSubpathTemplate);
        // The appId fills {appServerId}, so for appId 1001 the href ends in
        // appserver/1001?action=listUsingResources; the query is written into the path template,
        // not added as a separate parameter.
        String usedbyHref = ucb.path("/{appServerId}?action=listUsingResources").buildAndExpand(appId).toString();
		Link usedbyLink = Link.of(usedbyHref, "related");
		inventory = controllerLinkBuilder.slash(appId).slash("?action=inventory").withRel("action")
		        .withTitle(translator.translateByKey("API_RESOURCES_ACTION_INVENTORY"));
		setSelf(self);
		setUp(up);
	
		// When the flag is false the edit link is never set, so clients can tell from its absence
		// that the action is not permitted.
		if (edit == true) {
			Link edit1 = controllerLinkBuilder.slash(appId).withRel("update");
			setEdit(edit1);
		}
		if (delete == true) {
			Link delete1 = controllerLinkBuilder.slash(appId).withRel("delete");
			setDelete(delete1);
		}
		setCredentials(credentials);
		setUsedby(usedbyLink);
	}

    void buildCatalogLinks(WebMvcLinkBuilder controllerLinkBuilder, String appId,
            String requestParams, Translator translator) {
        // requestParams is added to self, up, volumes and disks, so catalog navigation keeps the
        // caller's filter.
        Link self = controllerLinkBuilder.slash(appId).slash(requestParams).withSelfRel();
        Link up = controllerLinkBuilder.slash(requestParams).withRel("up");

        Link volumes =
                controllerLinkBuilder.slash(appId).slash(ApplicationServerResourceLinks.VOLUME)
                        .slash(requestParams).withRel("related");
        setVolumes(volumes);

        Link disks = controllerLinkBuilder.slash(appId).slash(ApplicationServerResourceLinks.DISK)
                .slash(requestParams).withRel("related");

        // The test link carries neither the request parameters nor a translated title, unlike in
        // buildLinks.
        Link test = controllerLinkBuilder.slash(appId).slash("?action=test").withRel("action");

        // Joins with "&", so requestParams is expected to already begin a query such as
        // "?from=hlo"; the result then carries both from=hlo and action=inventory.
        inventory = controllerLinkBuilder.slash(appId)
                .slash(requestParams + "&" + "action=inventory").withRel("action")
                .withTitle(translator.translateByKey("API_RESOURCES_ACTION_INVENTORY"));
        setTest(test);

        setSelf(self);
        setUp(up);
        setDisks(disks);

    }

}
