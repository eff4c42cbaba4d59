/*
 * Parses a two-field dotted identifier into a cluster id and an rcgrp id, built only through
 * parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class RCConsistGroupUniqueId extends IBMSVCResourceUniqueId {
	private String	rcgrpId;
	
	public static RCConsistGroupUniqueId parseUniqueId(IBMSVCClient client, String uid) {
		// Limit -1 keeps empty fields, so "c1." yields an empty rcgrp id that passes, while
		// "c1.4." yields three fields and throws.
		String[]	fields	= uid.split("\\.", -1);

		if (fields.length != 2) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid RCConsistGroupUniqueId");
		}
		
		String	clusterId = fields[0];
		String	rcgrpId  = fields[1];

		return new RCConsistGroupUniqueId(clusterId, rcgrpId);
	}
	
	private RCConsistGroupUniqueId(String clusterId, String rcgrpId) {
		super(clusterId);
		this.rcgrpId = rcgrpId;
	}
	
	public String getRcgrpId() {
		return this.rcgrpId;
	}
	
}
