package com.syncsort.dp.xsb.api.commons.util;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.hateoas.IanaLinkRelations;
import org.springframework.hateoas.Link;

/**
 * Resource links that take any link name besides the fixed ones: links.add("nextPage", link), or
 * links.add("volumes").withRelatedHref(href).withTitle(title). A named link given by its parts is
 * written as its attributes (href, rel, title…). Null links are skipped.
 */
public class LinkHash extends BaseResourceLinks {

	private final Map<String, Object> links = new LinkedHashMap<String, Object>();

	public LinkHash() {
	}

	/** Copies the fixed (and named) links of the given links. */
	public LinkHash(BaseResourceLinks links) {
		if (links != null) {
			BeanUtils.copyProperties(links, this);
			if (links instanceof LinkHash) {
				this.links.putAll(((LinkHash) links).links);
			}
		}
	}

	public LinkHash(String selfHref, String upHref) {
		this(selfHref == null ? null : Link.of(selfHref, IanaLinkRelations.SELF),
				upHref == null ? null : Link.of(upHref, IanaLinkRelations.UP));
	}

	public LinkHash(Link self, Link up) {
		setSelf(self);
		setUp(up);
	}

	/** Sets the named link (a fixed one such as "self" by its property); a null link is not added. */
	public LinkHash add(String name, Link link) {
		if (link == null) {
			return this;
		}
		BeanWrapper fixed = new BeanWrapperImpl(this);
		if (!"links".equals(name) && fixed.isWritableProperty(name)
				&& Link.class.equals(fixed.getPropertyType(name))) {
			fixed.setPropertyValue(name, link);
		} else {
			links.put(name, link);
		}
		return this;
	}

	/** Starts a named link whose attributes (href, rel, title…) the returned entry sets. */
	public Entry add(String name) {
		Entry entry = new Entry();
		links.put(name, entry.attributes);
		return entry;
	}

	/** The named link (a Link, or the attribute map of a link given by its parts), or null. */
	public Object get(String name) {
		return links.get(name);
	}

	@JsonAnyGetter
	public Map<String, Object> getLinks() {
		return links;
	}

	/** The attributes of a named link. */
	public static class Entry {
		private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

		public Entry with(String attribute, Object value) {
			attributes.put(attribute, value);
			return this;
		}

		public Entry withHref(String href) {
			return with("href", href);
		}

		/** Href with the rel "related". */
		public Entry withRelatedHref(String href) {
			return with("rel", IanaLinkRelations.RELATED.value()).with("href", href);
		}

		/** Href with the rel "action". */
		public Entry withActionHref(String href) {
			return with("rel", "action").with("href", href);
		}

		public Entry withTitle(String title) {
			return with("title", title);
		}
	}
}
