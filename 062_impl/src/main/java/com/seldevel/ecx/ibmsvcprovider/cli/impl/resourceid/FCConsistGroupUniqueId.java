/*
 * Parses a clusterId.fcgrpId id into its two parts and gives the cluster id to
 * IBMSVCResourceUniqueId. Instances are built only through parseUniqueId, because the constructor
 * is private.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;

public class FCConsistGroupUniqueId extends IBMSVCResourceUniqueId {

	private String fcgrpId;

	public static FCConsistGroupUniqueId parseUniqueId(String uid) {
		// Limit -1 keeps trailing empty fields, so "a." passes with an empty fcgrpId, while
		// "a.b.c" throws.
		String[] fields = uid.split("\\.", -1);
		if (fields.length != 2) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid FCConsistGroupUniqueId");
		}
		String clusterId = fields[0];
		String fcgrpId = fields[1];
		return new FCConsistGroupUniqueId(clusterId, fcgrpId);
	}

	private FCConsistGroupUniqueId(String clusterId, String fcgrpId) {
		super(clusterId);
		this.fcgrpId = fcgrpId;
	}

	public String getFcgrpId() {
		return fcgrpId;
	}
}
