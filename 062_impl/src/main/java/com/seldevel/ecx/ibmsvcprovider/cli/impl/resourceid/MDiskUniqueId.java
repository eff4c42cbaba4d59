/*
 * Holds a cluster id and an mdisk id, taken from a two-field dotted identifier by parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class MDiskUniqueId extends IBMSVCResourceUniqueId {
	private String		mdiskId;
	
	public static MDiskUniqueId parseUniqueId(IBMSVCClient client, String uid) {
		String[]			fields      = uid.split("\\.", -1);

		// Any count other than two throws IBMSVCInvalidIdException: "c1" gives one field and
		// "c1.5.9" gives three, while "." still passes as two empty ids.
		if (fields.length != 2) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid MDiskUniqueId");
		}
		String	clusterId = fields[0];
		String	mdiskId = fields[1];

		return new MDiskUniqueId(clusterId, mdiskId);
	}
	
	private MDiskUniqueId(String clusterId, String mdiskId) {
		super(clusterId);
		this.mdiskId = mdiskId;
	}
	
	public String getMdiskId() {
		return this.mdiskId;
	}
}
