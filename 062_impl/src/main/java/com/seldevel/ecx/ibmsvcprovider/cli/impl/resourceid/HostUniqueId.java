/*
 * Splits a host unique id into cluster id, host id and host name around its first two dots, then
 * stores the host id and host name and passes the cluster id to the superclass. Unlike the flash
 * copy id, the host id here is not required to be numeric.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class HostUniqueId extends IBMSVCResourceUniqueId {

	private String hostId;

	private String hostName;

	public static HostUniqueId parseUniqueId(IBMSVCClient client, String uid) {
		// Format is clusterId.hostId.hostName; parsed from the left,
		// so the host name may itself contain dots

		int firstDot = uid.indexOf('.');
		if (firstDot == -1) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid HostUniqueId");
		}
		int secondDot = uid.indexOf('.', firstDot + 1);
		if (secondDot == -1) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid HostUniqueId");
		}

		// no empty clusterId, hostId or hostName
		if (firstDot == 0 || secondDot == (firstDot + 1) || secondDot == uid.length() - 1) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid HostUniqueId");
		}

		String clusterId = uid.substring(0, firstDot);
		String hostId = uid.substring(firstDot + 1, secondDot);
		// For example, "c1.7.srv.a" yields clusterId c1, hostId 7 and hostName srv.a.
		String hostName = uid.substring(secondDot + 1);
		return new HostUniqueId(clusterId, hostId, hostName);
	}

	private HostUniqueId(String clusterId, String hostId, String hostName) {
		super(clusterId);
		this.hostId = hostId;
		this.hostName = hostName;
	}

	public String getHostId() {
		return hostId;
	}

	public String getHostName() {
		return hostName;
	}
}
