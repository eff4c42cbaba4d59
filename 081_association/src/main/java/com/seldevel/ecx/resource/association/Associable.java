package com.seldevel.ecx.resource.association;

/**
 * Something that can be tied to storage profiles and options, identified by its metadata path.
 */
public interface Associable {

	/**
	 * Get metadata path 
	 * @return potentially null metadata path
	 */
	public String getMetadataPath();
	/**
	 * AssociableDto returns false here for a null path and for one that is only whitespace.
	 */
	public boolean hasMetadataPath();
	public String getName();
	public Long getSessionId();
	public String getDisplayName();
	public String getResourceType();
	
}
