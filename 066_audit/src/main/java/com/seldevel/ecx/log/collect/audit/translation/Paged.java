/*
 * Immutable holder that pairs one entity with its page number and the total reported alongside it.
 */
package com.seldevel.ecx.log.collect.audit.translation;

public class Paged<T> {
	private final long page;
	private final int total;
	private final T entity;
	
	/**
	 * total is accepted as a long but stored as an int.
	 */
	public Paged(long page, long total, T entity) {
		super();
		this.page = page;
		this.total = (int)total;
		this.entity = entity;
	}

	public long getPage() {
		return page;
	}

	public int getTotal() {
		return total;
	}

	public T getEntity() {
		return entity;
	}
	
}
