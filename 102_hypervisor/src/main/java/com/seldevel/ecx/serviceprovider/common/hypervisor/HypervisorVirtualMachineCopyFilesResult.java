/*
 * Holds the result of copying a VM's files: a configuration file path and a map of disk paths,
 * readable as public final fields or through getters.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Map;

public class HypervisorVirtualMachineCopyFilesResult {
	public final String confPath;
	public final Map<String, String> diskPaths;

	public HypervisorVirtualMachineCopyFilesResult(final String confFilePath, final Map<String, String> diskPaths) {
		this.confPath = confFilePath;
		this.diskPaths = diskPaths;
	}

	public String getConfPath() {
		return confPath;
	}

	public Map<String, String> getDiskPaths() {
		return diskPaths;
	}
}
