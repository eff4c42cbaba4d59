/*
 * Wraps a list of UserResource objects, together with a total count, as one response body. The
 * simple toResource sets only a self link. The paged toResource also adds an optional create link
 * and first, next and prev links, built by createLink from the self URL and a shared
 * query-parameter map. That map is updated between links, which works because each Link is turned
 * into a string as soon as it is created.
 */
package com.seldevel.ecx.api.security.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.security.controller.UserController;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.UriTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class has been introduced to define a custom rules to 
 * build the paging and search relevant part of Http response 
 * resource for users as per the Hateoas grammar.
 */
public class UsersResource extends BaseResourceSupport {

	@JsonProperty("users")
	private List<UserResource> users = new ArrayList<UserResource>();
	private long total;

	public List<UserResource> getUsers() {
		return users;
	}

	public void setUsers(List<UserResource> users) {
		this.users = users;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Query parameters are appended in the map's iteration order, which for a HashMap is
	 * unspecified, so the order of parameters in the URL can vary. The finished URI string becomes
	 * a template link with the given relation.
	 */
	private static Link createLink(String baseUrl, Map<String, String> params, String rel) {
		UriComponentsBuilder linkBuilder = ServletUriComponentsBuilder.fromUriString(baseUrl);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			linkBuilder = linkBuilder.queryParam(entry.getKey(), entry.getValue());
		}

		return Link.of(UriTemplate.of(linkBuilder.build().toUriString()), LinkRelation.of(rel));
	}

	public static UsersResource toResource(List<UserResource> users) {
		UsersResource resource = new UsersResource();
		resource.setUsers(users);

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = linkTo(UserController.class).slash("user").withSelfRel();
		links.setSelf(self);
		resource.setLinks(links);

		return resource;
	}

	/**
	 * The total is stored as given and is not checked against users.size(). The self link points
	 * at the user collection without paging parameters, and the create link appears only when
	 * createLink is true.
	 */
	public static UsersResource toResource(List<UserResource> users, int pageStartIndex, int pageSize, String browseSession,  boolean createNextLink, boolean createPrevLink, long total, boolean createLink, Translator translator ) {
		UsersResource resource = new UsersResource();
		resource.setUsers(users);
		resource.setTotal(total);

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = linkTo(UserController.class).slash("user").withSelfRel();
		links.setSelf(self);

		if (createLink) {
			Link create = linkTo(UserController.class).slash("user").withRel("create").withTitle(translator.translateByKey("API_RESOURCES_ACTION_CREATE"));
			links.setCreate(create);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		// The first page always starts at 0. The first link is built before pageStartIndex is
		// overwritten in the same map below, so it keeps that 0.
		params.put("pageStartIndex", "0");
		params.put("browseSession", browseSession);

		Link first = createLink(self.getHref(), params, "first");
		links.setFirstPage(first);

		if (createNextLink) {
			// The next page starts after the users actually returned, not after a full pageSize.
			// For example, start 20 with 15 users returned gives 35.
			int nextPageStartIndex = pageStartIndex + users.size();
			params.put("pageStartIndex", String.valueOf(nextPageStartIndex));

			Link next = createLink(self.getHref(), params, "next");
			links.setNextPage(next);
		}

		if (createPrevLink) {
			// Prev steps back a full page. Start 40 with size 20 gives 20, and the value is
			// clamped at zero.
			int prevPageStartIndex = Math.max(0, pageStartIndex - pageSize);
			params.put("pageStartIndex", String.valueOf(prevPageStartIndex));

			Link prev = createLink(self.getHref(), params, "prev");
			links.setPrevPage(prev);
		}

		resource.setLinks(links);
		return resource;
	}
}
