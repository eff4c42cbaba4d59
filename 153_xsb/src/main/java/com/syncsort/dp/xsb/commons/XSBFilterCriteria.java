package com.syncsort.dp.xsb.commons;

/** Criteria of catalog queries. */
public class XSBFilterCriteria {

	/** Which objects of a collection a query covers: base objects, their versions, or both. */
	public enum CollectionCriteria {
		BASEONLY, VERSIONONLY, BASEANDVERSION
	}
}
