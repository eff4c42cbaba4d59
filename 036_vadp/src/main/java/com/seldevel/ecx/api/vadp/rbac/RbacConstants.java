/*
 * Holds the proxy app name constant. Neither class is meant to be instantiated.
 */
package com.seldevel.ecx.api.vadp.rbac;

public class RbacConstants {
	private RbacConstants() {
	}

	public static class Path {
		public final static String VADPPROXY = "VMDKBACKUP.VADPPROXY";
	}
}
