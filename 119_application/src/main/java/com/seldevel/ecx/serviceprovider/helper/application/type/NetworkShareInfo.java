/*
 * Describes a network share by type, remote host, name and mount points. The fields are public, so
 * getters and direct field access see the same values.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class NetworkShareInfo {

	public List<String> mountPoints;
	public String shareType;
	public String remoteHost;
	public String shareName;
	
	public List<String> getMountPoints() {
		return mountPoints;
	}
	public String getShareType() {
		return shareType;
	}
	public String getRemoteHost() {
		return remoteHost;
	}
	public String getShareName() {
		return shareName;
	}
}
