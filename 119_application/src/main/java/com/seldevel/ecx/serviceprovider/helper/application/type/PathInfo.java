package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * A path found by volume discovery and the mount point it lives on.
 */
public class PathInfo {

	private String path;
	private String mountPoint;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}
}
