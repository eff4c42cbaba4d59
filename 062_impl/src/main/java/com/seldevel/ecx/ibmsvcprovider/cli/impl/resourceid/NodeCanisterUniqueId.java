/*
 * Parses a two-field dotted identifier, cluster id then node id, into a value whose only way in is
 * parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class NodeCanisterUniqueId extends IBMSVCResourceUniqueId {
    private String      nodeId;

    public static NodeCanisterUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        // Splitting "cl1.n2" gives cluster "cl1" and node "n2"; a trailing dot as in "cl1.n2."
        // adds an empty third field under limit -1, so it throws.
        String[]            fields      = uid.split("\\.", -1);

        if (fields.length != 2) {
            throw new IBMSVCInvalidIdException(uid + " is not a valid NodeCanisterUniqueId");
        }
        String  clusterId = fields[0];
        String  nodeId = fields[1];

        return new NodeCanisterUniqueId(clusterId, nodeId);
    }

    private NodeCanisterUniqueId(String clusterId, String nodeId) {
        super(clusterId);
        this.nodeId = nodeId;
    }
    
    public String getNodeId() {
        return this.nodeId;
    }
    
}
