/*
 * Parses a dotted identifier of two fields, a cluster id and an mdisk group id, into a value
 * object built only through parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class MDiskGroupUniqueId extends IBMSVCResourceUniqueId {
	private String		mdiskGroupId;
	
	public static MDiskGroupUniqueId parseUniqueId(IBMSVCClient client, String uid) {
		// Splitting with limit -1 counts trailing empty fields, so "a.b." yields three fields and
		// is rejected instead of losing its trailing empty field.
		String[]			fields      = uid.split("\\.", -1);

		if (fields.length != 2) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid MDiskGroupUniqueId");
		}
		String	clusterId = fields[0];
		String	mdiskGroupId = fields[1];

		return new MDiskGroupUniqueId(clusterId, mdiskGroupId);
	}
	
	private MDiskGroupUniqueId(String clusterId, String mdiskGroupId) {
		super(clusterId);
        this.mdiskGroupId = mdiskGroupId;
	}
	
	public String getMdiskGroupId() {
		return this.mdiskGroupId;
	}
}
