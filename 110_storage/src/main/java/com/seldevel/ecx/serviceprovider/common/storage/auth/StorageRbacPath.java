/*
 * Builds role-based access paths for a site's storage container and for a single storage inside
 * it, using MessageFormat patterns.
 */
package com.seldevel.ecx.serviceprovider.common.storage.auth;

import java.text.MessageFormat;

public class StorageRbacPath {
	public static String DEFAULT_TYPE = "storage";
	
	/**
	 * The {0,number,#} form prints the site ID with no grouping separators, so 1234 stays 1234
	 * rather than 1,234; for site 5 this gives root:0/site:0/site:5/site.all.storage:5.
	 */
	private static final String STORAGE_PARENT_PATH_FMT =
			"root:0/"+ 
			"site:0/" + 
			"site:{0,number,#}/" +		// site ID
			"site.all.storage:{0,number,#}";  //site id

	private static final String STORAGE_PATH_FMT = STORAGE_PARENT_PATH_FMT + "/storage:{1}";  // site.all.storage:{0}/storage:<storage id>

	private StorageRbacPath() {}
	
	public static String getStoragePath (long siteId) {
		return MessageFormat.format(STORAGE_PARENT_PATH_FMT, siteId);
	}

	/**
	 * Appends /storage:{1}, where the storage ID is inserted as given: site 5 and "abc" give the
	 * parent path plus /storage:abc.
	 */
	public static String getStoragePath (long siteId, String storageId) {
		return MessageFormat.format(STORAGE_PATH_FMT, siteId, storageId);
	}
}
