/*
 * Holds the name and the available, total and used space of one storage aggregate as plain get/set
 * properties.
 */
package com.syncsort.dp.xsb.netappprovider.type;

/** An aggregate (storage pool) of a NetApp system. */
public class NetappAggregate {

	private String name;
	/**
	 * The sizes are boxed Longs, so each one stays null until it is set, rather than reading as
	 * zero.
	 */
	private Long sizeAvailable;
	private Long sizeTotal;
	private Long sizeUsed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSizeAvailable() {
		return sizeAvailable;
	}

	public void setSizeAvailable(Long sizeAvailable) {
		this.sizeAvailable = sizeAvailable;
	}

	public Long getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(Long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}
}
