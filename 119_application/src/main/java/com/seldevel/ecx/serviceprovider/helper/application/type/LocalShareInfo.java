/*
 * Read-only description of a local share: its type, name, path and mount points, with getters only
 * and no setters.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class LocalShareInfo {

	private String shareType;
	private String shareName;
	private String sharePath;
	private List<String> mountPoints;
	
	public String getShareType() {
		return shareType;
	}

	public String getShareName() {
		return shareName;
	}

	public String getSharePath() {
		return sharePath;
	}

	public List<String> getMountPoints() {
		return mountPoints;
	}


}
