package com.syncsort.dp.xsb.commons.type;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Metadata path of an object together with the paths of the objects linked to it (e.g. its tags). */
public class LinkedMetadataPaths {

	private String selfPath;
	private Set<String> relatedPaths = new LinkedHashSet<String>();

	public String getSelfPath() {
		return selfPath;
	}

	public void setSelfPath(String selfPath) {
		this.selfPath = selfPath;
	}

	public void addAll(Collection<String> paths) {
		relatedPaths.addAll(paths);
	}

	public Set<String> getRelatedPaths() {
		return relatedPaths;
	}
}
