package com.syncsort.dp.xsb.api.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.List;

import org.springframework.hateoas.IanaLinkRelations;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/** Links of the associated options of a resource: self (its options) and up (the resource). */
public class AssociationResourceLinks extends BaseResourceLinks {

	/** The href of the resource: the controller's base followed by the path segments. */
	public String buildSubPath(List<String> pathObjects, Class<?> controller) {
		StringBuilder sb = new StringBuilder(WebMvcLinkBuilder.linkTo(controller).toUri().toString());
		if (pathObjects != null) {
			for (String segment : pathObjects) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
					sb.append('/');
				}
				sb.append(segment);
			}
		}
		return sb.toString();
	}

	/** Self: the resource's options; up: the resource; both keep the "from" parameter. */
	public void buildCatalogLinks(String subPath, String fromParam) {
		String params = fromParam == null ? "" : fromParam;
		setSelf(Link.of(subPath + "/options" + params, IanaLinkRelations.SELF));
		setUp(Link.of(subPath + params, IanaLinkRelations.UP));
	}
}
