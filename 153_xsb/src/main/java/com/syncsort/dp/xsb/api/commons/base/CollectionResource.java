package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of resources with the collection's links, the total number of matches and the page number
 * (counted from 1; null when not paged). A name mix-in renames "elements" per collection.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CollectionResource<T> extends BaseResourcesSupport {

	private Integer total;
	private Integer page;
	private List<T> elements = new ArrayList<T>();

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public List<T> getElements() {
		return elements;
	}

	public void setElements(List<T> elements) {
		this.elements = elements;
	}
}
