/*
 * Parses a two-field dotted identifier into a cluster id and a safeguarded policy id; the private
 * constructor leaves parseUniqueId as the only factory.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class SafeguardedPolicyUniqueId extends IBMSVCResourceUniqueId {
    private String safeguardedPolicyId;
    
    public static SafeguardedPolicyUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        String[]            fields      = uid.split("\\.", -1);

        // Only the field count is checked; neither part is tested for emptiness or format, so ".x"
        // builds a value with an empty cluster id, while three or more fields, as in "c.p.q",
        // throw.
        if (fields.length != 2) {
            throw new IBMSVCInvalidIdException(uid + " is not a valid SafeguardedPolicyUniqueId");
        }
        String    clusterId = fields[0];
        String    safeguardedPolicyId = fields[1];

        return new SafeguardedPolicyUniqueId(clusterId, safeguardedPolicyId);
    }

    private SafeguardedPolicyUniqueId(String clusterId, String safeguardedPolicyId) {
        super(clusterId);
        this.safeguardedPolicyId = safeguardedPolicyId;
    }
    
    public String getSafeguardedPolicyId() {
        return this.safeguardedPolicyId;
    }
    
}
