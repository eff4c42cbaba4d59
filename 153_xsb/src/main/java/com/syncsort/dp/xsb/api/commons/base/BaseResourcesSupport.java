package com.syncsort.dp.xsb.api.commons.base;

import com.fasterxml.jackson.annotation.JsonInclude;

/** Base of the API resources that hold a collection of resources, with their number. */
public class BaseResourcesSupport extends BaseResourceSupport {

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer total;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	/** The page number, counted from 1; null when not paged. */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer page;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}
}
