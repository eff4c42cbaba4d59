/*
 * Turns a full in-memory list of resources into one page of a collection resource. build copies
 * and orders the list: a given comparator wins over the query's sorters, which go through sort,
 * compareValues and valueOf. It records the total before paging and cuts the page. It then sets
 * first, previous, next and last page links on the given links object through
 * addPageLinksWithTotal, baseHref and pageLink. The JSON overloads serialize the result through a
 * copy of the shared mapper with a name mix-in, and addPageLinks serves callers that page at the
 * source and know no total.
 */
package com.syncsort.dp.xsb.api.commons.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.hateoas.IanaLinkRelations;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Builds collection resources: sorts the full list of resources by the query's sorters, cuts the
 * requested page (pageStartIndex, pageSize; pageSize 0 = everything) and adds the page links.
 */
public final class ResourceUtility {

	/**
	 * Shared mapper that ignores unknown properties, so converting into a resource class that
	 * lacks some of the source's fields does not fail; it is never reconfigured after creation,
	 * which toJson keeps by working on a copy.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private ResourceUtility() {
	}

	public static <T> CollectionResource<T> buildCollectionResource(List<T> resources, BaseResourceLinks links,
			BaseQueryCriteria queryOptions, Class<?> controller, Object... controllerPathParams) {
		return build(resources, links, null, queryOptions, controller, controllerPathParams);
	}

	/** As above, with the given order instead of the query's sorters when it is not null. */
	public static <T> CollectionResource<T> buildCollectionResource(List<T> resources, BaseResourceLinks links,
			Comparator<? super T> comparator, BaseQueryCriteria queryOptions, Class<?> controller) {
		// No path values are passed here, so a controller whose mapping needs them gets page links
		// built on the current request's path (see baseHref).
		return build(resources, links, comparator, queryOptions, controller);
	}

	/** The collection as JSON, its element list named by the given name mix-in. */
	public static <T> JsonNode buildCollectionResource(List<T> resources, BaseResourceLinks links,
			BaseQueryCriteria queryOptions, Class<?> controller, Class<?> nameMixIn) {
		return toJson(build(resources, links, null, queryOptions, controller), nameMixIn);
	}

	public static <T> JsonNode buildCollectionResource(List<T> resources, BaseResourceLinks links,
			Comparator<? super T> comparator, BaseQueryCriteria queryOptions, Class<?> controller, Class<?> nameMixIn) {
		return toJson(build(resources, links, comparator, queryOptions, controller), nameMixIn);
	}

	private static JsonNode toJson(CollectionResource<?> collection, Class<?> nameMixIn) {
		// The mapper is copied before the mix-in is added, so the shared mapper used by every
		// other call keeps its plain naming.
		ObjectMapper mapper = MAPPER.copy();
		mapper.addMixIn(CollectionResource.class, nameMixIn);
		return mapper.valueToTree(collection);
	}

	private static <T> CollectionResource<T> build(List<T> resources, BaseResourceLinks links,
			Comparator<? super T> comparator, BaseQueryCriteria queryOptions, Class<?> controller,
			Object... controllerPathParams) {
		// Works on a copy, so the caller's list is never reordered; a null list counts as empty
		// and gives total 0.
		List<T> all = resources == null ? new ArrayList<T>() : new ArrayList<T>(resources);
		if (comparator != null) {
			all.sort(comparator);
		} else if (queryOptions != null && queryOptions.getSorters() != null) {
			sort(all, queryOptions.getSorters().getSorters());
		}

		CollectionResource<T> collection = new CollectionResource<T>();
		// The total is the full size before paging, e.g. 260 for a 260-element list even when only
		// 100 elements are returned.
		collection.setTotal(all.size());
		int pageSize = queryOptions == null ? 0 : queryOptions.getPageSize();
		// A negative start is treated as 0; a pageSize of 0 or less returns every element and
		// leaves the page number unset.
		int start = queryOptions == null ? 0 : Math.max(0, queryOptions.getPageStartIndex());
		if (pageSize > 0) {
			// Both ends are clamped to the size: start 250, pageSize 100 and 260 elements give
			// elements 250 to 259 and page 250/100+1 = 3, while a start past the end gives an
			// empty page.
			int from = Math.min(start, all.size());
			int to = Math.min(from + pageSize, all.size());
			collection.setElements(new ArrayList<T>(all.subList(from, to)));
			// The page number comes from the start even when it is not a multiple of pageSize:
			// start 150 with pageSize 100 gives page 2.
			collection.setPage(start / pageSize + 1);
		} else {
			collection.setElements(all);
		}
		// Page links need the links object, the query and a controller; without any of them the
		// links are attached unchanged.
		if (links != null && queryOptions != null && controller != null) {
			addPageLinksWithTotal(links, controller, all.size(), queryOptions, controllerPathParams);
		}
		collection.setLinks(links);
		return collection;
	}

	/** Sorts by the sorters in order; nulls last; numbers by value, other values as text ignoring case. */
	private static <T> void sort(List<T> list, Sorter[] sorters) {
		// Null sorters and sorters without a property are skipped; when every one is skipped the
		// list keeps its order.
		if (sorters == null || sorters.length == 0) {
			return;
		}
		Comparator<T> order = null;
		for (Sorter sorter : sorters) {
			if (sorter == null || sorter.getProperty() == null) {
				continue;
			}
			final String property = sorter.getProperty();
			// Each sorter compares the property value of both elements; later sorters only break
			// ties of earlier ones through thenComparing.
			Comparator<T> c = (a, b) -> compareValues(valueOf(a, property), valueOf(b, property));
			if (sorter.checkIfDesc()) {
				// reversed flips the whole comparison, null handling included, so a descending
				// sort puts null values first.
				c = c.reversed();
			}
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) {
			// List.sort is stable, so elements equal on every sorter keep their incoming order.
			list.sort(order);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			// Nulls sort last: a null a against a non-null b gives 1, which places a after b.
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		if (a instanceof Number && b instanceof Number) {
			// Any two numbers compare by double value, so an Integer 3 sorts before a Long 10.
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		// Same-class comparables other than strings, such as dates, use their natural order;
		// strings and mixed types fall through to text.
		if (a instanceof Comparable && a.getClass().equals(b.getClass()) && !(a instanceof String)) {
			return ((Comparable) a).compareTo(b);
		}
		// Case-insensitive text: "apple" sorts before "Banana", and a number against a string
		// compares as text, so 10 sorts before "5".
		return a.toString().compareToIgnoreCase(b.toString());
	}

	/** The value at a (dotted) property path: by the getters, else by the JSON of the object. */
	private static Object valueOf(Object resource, String path) {
		if (resource == null) {
			return null;
		}
		// A map is first looked up with the whole path as one key; a missing or null entry falls
		// through to the getters and then to the JSON form.
		if (resource instanceof Map) {
			Object value = ((Map<?, ?>) resource).get(path);
			if (value != null) {
				return value;
			}
		}
		try {
			// Bean paths allow nesting such as "owner.name"; a property that cannot be read throws
			// and moves on to the JSON form.
			return new BeanWrapperImpl(resource).getPropertyValue(path);
		} catch (BeansException | IllegalArgumentException e) {
			// fall back to the JSON form
		}
		try {
			// The dotted path becomes a JSON pointer, so "owner.name" reads /owner/name; numbers
			// stay numeric so compareValues orders them by value, and everything else comes back
			// as text.
			JsonNode node = MAPPER.valueToTree(resource).at("/" + path.replace('.', '/'));
			if (node.isMissingNode() || node.isNull()) {
				return null;
			}
			return node.isNumber() ? node.numberValue() : node.asText();
		} catch (IllegalArgumentException e) {
			// A resource that cannot be turned into JSON has no value here and so sorts as null.
			return null;
		}
	}

	/** Adds firstPage, prevPage, nextPage and lastPage links for a collection of total entries. */
	public static void addPageLinksWithTotal(BaseResourceLinks links, Class<?> controller, int total,
			BaseQueryCriteria queryOptions, Object... controllerPathParams) {
		// queryOptions must not be null, because it is read before the links check.
		int pageSize = queryOptions.getPageSize();
		if (links == null || pageSize <= 0) {
			return;
		}
		int start = Math.max(0, queryOptions.getPageStartIndex());
		String base = baseHref(controller, queryOptions, controllerPathParams);
		// With total 250, pageSize 100 and start 100 the links get first 0, prev 0, next 200
		// (since 200 < 250) and last ((250-1)/100)*100 = 200; a total of 0 gives last 0.
		links.setFirstPage(pageLink(base, pageSize, 0, IanaLinkRelations.FIRST.value()));
		if (start > 0) {
			// The previous start is clamped at 0, so start 50 with pageSize 100 links to 0.
			links.setPrevPage(pageLink(base, pageSize, Math.max(0, start - pageSize), IanaLinkRelations.PREV.value()));
		}
		if (start + pageSize < total) {
			links.setNextPage(pageLink(base, pageSize, start + pageSize, IanaLinkRelations.NEXT.value()));
		}
		int last = total > 0 ? ((total - 1) / pageSize) * pageSize : 0;
		links.setLastPage(pageLink(base, pageSize, last, IanaLinkRelations.LAST.value()));
	}

	/**
	 * Adds the page links when the total is unknown: a next page is offered when this page (of
	 * pageSize entries) is full.
	 */
	public static void addPageLinks(BaseResourceLinks links, Class<?> controller, BaseQueryCriteria queryOptions,
			int pageEntries) {
		// Same rules as addPageLinksWithTotal, except that no last link can be computed without a
		// total.
		int pageSize = queryOptions.getPageSize();
		if (links == null || pageSize <= 0) {
			return;
		}
		int start = Math.max(0, queryOptions.getPageStartIndex());
		String base = baseHref(controller, queryOptions);
		links.setFirstPage(pageLink(base, pageSize, 0, IanaLinkRelations.FIRST.value()));
		if (start > 0) {
			links.setPrevPage(pageLink(base, pageSize, Math.max(0, start - pageSize), IanaLinkRelations.PREV.value()));
		}
		// A full page is taken to mean more may follow, so an exactly full final page also gets a
		// next link.
		if (pageEntries >= pageSize) {
			links.setNextPage(pageLink(base, pageSize, start + pageSize, IanaLinkRelations.NEXT.value()));
		}
	}

	private static String baseHref(Class<?> controller, BaseQueryCriteria queryOptions, Object... pathParams) {
		String href;
		try {
			// Null path values become an empty array for linkTo.
			href = WebMvcLinkBuilder.linkTo(controller, pathParams == null ? new Object[0] : pathParams).toUri()
					.toString();
		} catch (IllegalArgumentException e) {
			// the controller's mapping needs path values that were not given: use the request's path
			href = ServletUriComponentsBuilder.fromCurrentRequestUri().replaceQuery(null).toUriString();
		}
		// The base ends with "?" or "&" so pageLink can append its two parameters directly after
		// the query's non-pagination parameter string.
		String params = queryOptions.getNonPaginationParamsStr();
		return href + (params == null || params.isEmpty() ? "?" : params + "&");
	}

	private static Link pageLink(String base, int pageSize, int start, String rel) {
		return Link.of(base + BaseQueryCriteria.PAGE_SIZE + "=" + pageSize + "&" + BaseQueryCriteria.PAGE_START_INDEX
				+ "=" + start, rel);
	}

	/** Converts a domain object (or JSON node) into the given resource type by its properties. */
	public static <T> T buildResourceFromDomainObject(Object domainObject, Class<T> resourceClass) {
		if (domainObject == null) {
			return null;
		}
		// Conversion goes by property names through the shared mapper; properties the resource
		// class lacks are ignored.
		return MAPPER.convertValue(domainObject, resourceClass);
	}

}
