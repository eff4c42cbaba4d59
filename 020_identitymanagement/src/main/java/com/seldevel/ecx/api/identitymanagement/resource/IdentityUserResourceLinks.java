/*
 * Builds the hypermedia links for a single identity user, all rooted at the base path of the
 * identity controller under the "user" segment. buildLinks derives self, up, edit and delete links
 * for the given id, adds a "related" link to the resources that use that id as an identity
 * credential, and stores every one of them on the inherited link holder.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class IdentityUserResourceLinks extends BaseResourceLinks {
    private static final String USER = "user";

    /**
     * The edit and delete titles come from the translator, so they follow the caller's language;
     * the request supplies only the server part for the usage lookup URL.
     */
    void buildLinks(HttpServletRequest request, String id, AssocLib asl, Translator t) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(IdentityController.class);
        Link self = linkBuilder
                .slash(USER).slash(id)
                .withSelfRel();

        // The up link stops at the "user" segment without the id, pointing back to the user
        // collection.
        Link up = linkBuilder
                .slash(USER).
                withRel("up");

        Link edit = linkBuilder
                .slash(USER).slash(id)
                .withRel("edit")
                .withTitle(t.translateByKey("API_RESOURCES_ACTION_EDIT"));

        Link delete = linkBuilder
                .slash(USER).slash(id)
                .withRel("delete")
                .withTitle(t.translateByKey("API_RESOURCES_ACTION_DELETE"));

        // The usage URL is built by the association library from the request's server part, the
        // "identitycredential" resource type and this user's id, not by the controller link
        // builder.
        String url = asl.getUrlToFindResourceUsage(HttpUtil.getServerPart(request), "identitycredential", id);

        Link usedby = Link.of(url).withRel("related");

        setSelf(self);
        setUp(up);
        setEdit(edit);
        setDelete(delete);
        setUsedby(usedby);
    }
}
