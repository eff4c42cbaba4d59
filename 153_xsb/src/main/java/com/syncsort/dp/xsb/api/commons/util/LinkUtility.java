package com.syncsort.dp.xsb.api.commons.util;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.springframework.hateoas.IanaLinkRelations;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/** Helpers for building resource links with query parameters. */
public final class LinkUtility {

	private LinkUtility() {
	}

	/** A link to the builder's URI with the parameters added as query parameters. */
	public static Link createParamsLink(UriComponentsBuilder builder, String rel, Map<String, Object> params) {
		UriComponentsBuilder b = builder.cloneBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				b.replaceQueryParam(e.getKey(), e.getValue() == null ? null : UrlEncoder.encode(e.getValue().toString()));
			}
		}
		return Link.of(b.build(true).toUriString(), rel);
	}

	/** Self (the self builder's URI with the parameters) and up (the parent builder's URI). */
	public static BaseResourceLinks createResourceLinks(LinkBuilder parent, LinkBuilder self, Map<String, Object> params) {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(createParamsLink(UriComponentsBuilder.fromUri(self.toUri()), IanaLinkRelations.SELF.value(), params));
		links.setUp(parent.withRel(IanaLinkRelations.UP));
		return links;
	}

	/** The link with the query parameter added. */
	public static Link appendParameter(Link link, String name, Object value) {
		if (link == null) {
			return null;
		}
		UriComponents uri = UriComponentsBuilder.fromUriString(link.getHref())
				.queryParam(name, value == null ? null : UrlEncoder.encode(value.toString())).build(true);
		return Link.of(uri.toUriString(), link.getRel());
	}

	/** The href with its scheme, host and port replaced by the builder's. */
	public static String replaceAuthority(UriComponentsBuilder builder, String href) throws MalformedURLException {
		new URL(href);
		UriComponents target = builder.build();
		return UriComponentsBuilder.fromUriString(href).scheme(target.getScheme()).host(target.getHost())
				.port(target.getPort()).build(true).toUriString();
	}

	/** The parameters as an encoded query string "?a=1&b=2", or "" when there are none. */
	public static String formatAndEncodeQueryParameters(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				sb.append(sb.length() == 0 ? "?" : "&").append(UrlEncoder.encode(e.getKey())).append('=')
						.append(e.getValue() == null ? "" : UrlEncoder.encode(e.getValue().toString()));
			}
		}
		return sb.toString();
	}
}
