package com.seldevel.ecx.resource.association.query.common;

/**
 * Represents an object that can be queried.
 * 
 */
public interface Queryable {
	/**
	 * Accessor for the provider node id for which this model stores the
	 * association.
	 */
	public String getProviderNodeId();

	/**
	 * Accessor for the metadata path for which this model stores the
	 * association.
	 */
	public String getMetadataPath();
	
	/**
	 * Accessor for the primary key of this object.
	 */
	public String getPrimaryKey();
}
