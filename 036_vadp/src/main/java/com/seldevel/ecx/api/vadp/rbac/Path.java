/*
 * Builds authorization resource paths for VADP proxies from fixed MessageFormat patterns, always
 * filling the type segment with the app name constant.
 */
package com.seldevel.ecx.api.vadp.rbac;

import java.text.MessageFormat;

public class Path {

	private final static String VMDKBACKUP_VADPPROXY_APP = "VMDKBACKUP.VADPPROXY";
	private final static String VADP_PARENT_PATH_FMT = "root:0/proxy:0/proxy.type:{0}";
	private final static String VADP_PATH_FMT = "root:0/proxy:0/proxy.type:{0}/proxy.type.{0}:{1}";
	private final static String VADP_ROOT_PATH = "root:0/proxy:0";

	private Path() {
	}

	public static String getVadpPath(long vadpId) {
		// The id goes in as a String so MessageFormat does not group digits: id 1234 gives
		// root:0/proxy:0/proxy.type:VMDKBACKUP.VADPPROXY/proxy.type.VMDKBACKUP.VADPPROXY:1234, not
		// 1,234.
		return MessageFormat.format(Path.VADP_PATH_FMT, VMDKBACKUP_VADPPROXY_APP, String.valueOf(vadpId));
	}

	public static String getVadpPath() {
		return MessageFormat.format(Path.VADP_PARENT_PATH_FMT, VMDKBACKUP_VADPPROXY_APP);
	}

	public static String getVadpRoot() {
		return VADP_ROOT_PATH;
	}

}
