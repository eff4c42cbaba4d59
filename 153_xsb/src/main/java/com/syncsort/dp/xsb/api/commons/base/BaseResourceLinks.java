/*
 * Mutable holder of a resource's links, one Link field per relation. Each setter replaces a single
 * link, and Jackson omits every link still null, so an answer lists only the links a caller has
 * set. There is no checking or derivation: the class neither builds URLs nor relates one link to
 * another.
 */
package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.springframework.hateoas.Link;

/**
 * The "links" of a resource: self, up, the actions (create, edit, delete), usedby and the page
 * navigation links. Unset links are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResourceLinks {

	private Link self;
	private Link up;
	private Link create;
	private Link edit;
	private Link delete;
	private Link usedby;
	/**
	 * Page navigation links, each set on its own; none is worked out from the page number or the
	 * other links.
	 */
	private Link firstPage;
	private Link prevPage;
	private Link nextPage;
	private Link lastPage;

	public Link getSelf() {
		return self;
	}

	public void setSelf(Link self) {
		this.self = self;
	}

	public Link getUp() {
		return up;
	}

	public void setUp(Link up) {
		this.up = up;
	}

	public Link getCreate() {
		return create;
	}

	public void setCreate(Link create) {
		this.create = create;
	}

	public Link getEdit() {
		return edit;
	}

	public void setEdit(Link edit) {
		this.edit = edit;
	}

	public Link getDelete() {
		return delete;
	}

	public void setDelete(Link delete) {
		this.delete = delete;
	}

	public Link getUsedby() {
		return usedby;
	}

	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}

	public Link getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(Link firstPage) {
		this.firstPage = firstPage;
	}

	public Link getPrevPage() {
		return prevPage;
	}

	public void setPrevPage(Link prevPage) {
		this.prevPage = prevPage;
	}

	public Link getNextPage() {
		return nextPage;
	}

	public void setNextPage(Link nextPage) {
		this.nextPage = nextPage;
	}

	public Link getLastPage() {
		return lastPage;
	}

	public void setLastPage(Link lastPage) {
		this.lastPage = lastPage;
	}
}
