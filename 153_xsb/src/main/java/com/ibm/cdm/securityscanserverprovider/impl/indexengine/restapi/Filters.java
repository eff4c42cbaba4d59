/*
 * Holds the include and exclude path lists of a scan as a plain bean, each starting empty.
 */
package com.ibm.cdm.securityscanserverprovider.impl.indexengine.restapi;

import java.util.ArrayList;
import java.util.List;

/** The include and exclude path filters of an Index Engine scan. */
public class Filters {

	private List<String> include = new ArrayList<String>();
	private List<String> exclude = new ArrayList<String>();

	public Filters() {
	}

	/**
	 * The given lists are stored as they are, not copied, so later changes to them show through
	 * here, and a null argument leaves that list null.
	 */
	public Filters(List<String> include, List<String> exclude) {
		this.include = include;
		this.exclude = exclude;
	}

	public List<String> getInclude() {
		return include;
	}

	public void setInclude(List<String> include) {
		this.include = include;
	}

	public List<String> getExclude() {
		return exclude;
	}

	public void setExclude(List<String> exclude) {
		this.exclude = exclude;
	}
}
