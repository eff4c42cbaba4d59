/*
 * Parses a three-field dotted identifier into a cluster id, a WWPN and an FC port id, built only
 * through parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class PortFcUniqueId extends IBMSVCResourceUniqueId {
	private String	wwpn;
	private String	fcPortId;

    private PortFcUniqueId(String clusterId, String wwpn, String fcPortId) {
        super(clusterId);
        this.wwpn = wwpn;
        this.fcPortId = fcPortId;
    }
    
    public static PortFcUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        // For "c1.w1.3" the fields map to cluster "c1", wwpn "w1" and port "3" in that order; two
        // or four fields throw, and limit -1 makes a trailing dot count as a fourth, empty field.
        String[]	fields		= uid.split("\\.", -1);
        
        if (fields.length != 3) {
        	throw new IBMSVCInvalidIdException(uid + " is not a valid FcPortUniqueId");
        }
        
        String	clusterId	= fields[0];
        String	wwpn		= fields[1];
        String	fcPortId	= fields[2];
        
        return new PortFcUniqueId(clusterId, wwpn, fcPortId);
    }
    
    public String getWwpn() {
        return this.wwpn;
    }

    public String getFcPortId() {
        return this.fcPortId;
    }
}
