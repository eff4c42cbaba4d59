/*
 * Builds the permission resource paths for storages at type level or storage level.
 */
package com.seldevel.ecx.api.storage.rbac;

import java.text.MessageFormat;

public class Path {
	/**
	 * "#" prints the site id without grouping, so siteId 1000 with type "disk" gives
	 * "root:0/site:0/site:1000/site.all.disk:1000" rather than "1,000".
	 */
	private static final String STORAGE_PARENT_PATH_FMT = "root:0/site:0/site:{0,number,#}/site.all.{1}:{0,number,#}";
	private static final String STORAGE_PATH_FMT = "root:0/site:0/site:{0,number,#}/site.all.{1}:{0,number,#}/{1}:{2}";

	private Path() {
	}

	public static String getStoragePath(long siteId, String storageType) {
		return  MessageFormat.format(
				STORAGE_PARENT_PATH_FMT, siteId, storageType);
	}
	
	public static String getStoragePath(long siteId, String storageType,
			String storageId) {
		return MessageFormat.format(
				STORAGE_PATH_FMT, siteId, storageType, storageId);
	}
}
