/*
 * Loads cache instance catalog data without group support, and shortens prefixed instance ids to
 * their first segment.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class CacheInstanceCatalogLoader extends InstanceCatalogLoader {	
	private static final String INSTANCE_ID_PREFIX = "instance.";
	
	public CacheInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
		super(catalogInstance);
	}
	
	public boolean supportsGroup() {
		return false;
	}

	public String getGroupApiPath() {
		return null;
	}

	/**
	 * For example, "instance.abc.def" and "instance.abc" both give "abc", while an id without the
	 * prefix, such as "abc.def", comes back unchanged.
	 */
	public String formatId() {
		String id = getCatalogInstance().getId();
		if (id.startsWith(INSTANCE_ID_PREFIX)) {
			// Take the part between the prefix and the next '.', or the rest if there is none
			int end = id.indexOf('.', INSTANCE_ID_PREFIX.length());
			return id.substring(INSTANCE_ID_PREFIX.length(), end < 0 ? id.length() : end);
		} 
		return id;		
	}
}
