/*
 * Builds plugin API URLs by appending "storageplugin", "api" and then the given segments to a base
 * Url, and returns its href.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.Url;

public class StandardPaths {

	private StandardPaths() {}
	
	public static String apiPath(Url url, String... paths) {
		return url.append("storageplugin", "api").append(paths).getHref();
	}
}
