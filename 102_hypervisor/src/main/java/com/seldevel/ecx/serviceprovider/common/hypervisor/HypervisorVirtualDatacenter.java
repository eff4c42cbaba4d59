/*
 * Describes a datacenter path object that creates and looks up VM folders by name and moves a file
 * on a volume into a folder path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;
import java.util.Collections;

public interface HypervisorVirtualDatacenter extends HypervisorPathObject
{
	HypervisorFolder createVmFolder(String name);
	HypervisorFolder getVmFolder(String name);

	void moveFile(HypervisorVolume hypervisorVolume, String filePath, String folderPath, Boolean overWriteExisting);

	/**
	 * Implementations that do not override this return an empty, unmodifiable list rather than
	 * null.
	 */
	default Collection<HypervisorNetwork> getNetworks()
	{
		return Collections.emptyList();
	}
}
