/*
 * Wraps a private copy of a URI builder as a Spring HATEOAS LinkBuilder; slash returns a new
 * builder each time and never changes this one.
 */
package com.syncsort.dp.xsb.api.commons.util;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/** A LinkBuilder over any URI (not only a controller's). */
public class UriLinkBuilder implements LinkBuilder {

	private final UriComponentsBuilder builder;

	public UriLinkBuilder(UriComponentsBuilder builder) {
		// Cloned so later changes to the caller's builder do not reach this one.
		this.builder = builder.cloneBuilder();
	}

	@Override
	public UriLinkBuilder slash(Object object) {
		if (object == null) {
			return this;
		}
		String path = object.toString();
		if (path.isEmpty()) {
			return this;
		}
		String href = builder.build().toUriString();
		if (path.startsWith("?") || path.startsWith("#")) {
			return new UriLinkBuilder(UriComponentsBuilder.fromUriString(href + path));
		}
		String sep = href.endsWith("/") || path.startsWith("/") ? "" : "/";
		return new UriLinkBuilder(UriComponentsBuilder.fromUriString(href + sep + path));
	}

	@Override
	public URI toUri() {
		return builder.build().toUri();
	}

	@Override
	public Link withRel(LinkRelation rel) {
		return Link.of(toString(), rel);
	}

	@Override
	public Link withSelfRel() {
		return Link.of(toString());
	}

	public UriComponentsBuilder toUriComponentsBuilder() {
		// Returns a copy so callers cannot change this builder.
		return builder.cloneBuilder();
	}

	@Override
	public String toString() {
		return builder.build().toUriString();
	}
}
