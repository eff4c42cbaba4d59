/*
 * Static-only holder that passes a hypervisor type, and optionally an id, straight to
 * HypervisorRbacPath; the private constructor blocks instantiation.
 */
package com.seldevel.ecx.api.progress.rbac;

import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;

/**
 * Path utility methods.
 */
public class Path {

	private Path() {

	}

	public static String getHypervisorPath(String type) {
		return HypervisorRbacPath.getHypervisorPath(type);

	}

	public static String getHypervisorPath(String type, String id) {
		return HypervisorRbacPath.getHypervisorPath(type, id);
	}
}
