/*
 * Names one object type a catalog offers; providers look its name up in their supported object
 * map, and the ordering lets lists of types be sorted.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain;

/** An object type of a catalog, by name; orders by name. */
public class SupportedObject implements Comparable<SupportedObject> {

	private String name;

	public SupportedObject() {
	}

	public SupportedObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(SupportedObject other) {
		// A null name, or a null other, sorts first: null against "vm" gives -1, "vm" against null
		// gives 1, two nulls give 0.
		String theirs = other == null ? null : other.getName();
		if (name == null) {
			return theirs == null ? 0 : -1;
		}
		return theirs == null ? 1 : name.compareTo(theirs);
	}
}
