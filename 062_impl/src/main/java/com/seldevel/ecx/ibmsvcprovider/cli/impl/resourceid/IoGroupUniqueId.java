/*
 * Splits a dotted identifier into a cluster id and an I/O group id; the private constructor leaves
 * parseUniqueId as the only way to build one.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class IoGroupUniqueId extends IBMSVCResourceUniqueId {
	private String				ioGroupId;
	
	public static IoGroupUniqueId parseUniqueId(IBMSVCClient client, String uid) {
		// Limit -1 keeps trailing empty fields, so "3." gives fields "3" and "" and passes, while
		// "3.1.2" gives three fields and throws.
		String[]			fields      = uid.split("\\.", -1);

		if (fields.length != 2) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid IoGroupUniqueId");
		}
		String		clusterId = fields[0];
		String		ioGroupId = fields[1];

		return new IoGroupUniqueId(clusterId, ioGroupId);
	}

	private IoGroupUniqueId(String clusterId, String ioGroupId) {
		super(clusterId);
		this.ioGroupId = ioGroupId;
	}

    public String getIoGroupId() {
        return this.ioGroupId;
    }
}
