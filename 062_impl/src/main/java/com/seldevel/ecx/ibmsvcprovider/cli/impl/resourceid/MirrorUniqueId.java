/*
 * Parses a six-field dotted mirror identifier into its parts: the cluster the id belongs to, the
 * mirror id, the master and aux cluster ids, and the source and destination volume ids. The field
 * order in the string differs from the constructor's argument order, with the mirror id second in
 * the string but fourth in the constructor, so both must be kept in step when either changes.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class MirrorUniqueId extends IBMSVCResourceUniqueId {
    private String mirrorId;
    private String masterClusterId;
    private String auxClusterId;
    private String srcVolumeId;
    private String dstVolumeId;
    
    public static MirrorUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        // Limit -1 keeps empty fields, so each of the six positions must be present even if blank;
        // "c.m.a.b.s." has six fields and passes with an empty destination volume id.
        String[]	fields		= uid.split("\\.", -1);
        
        if (fields.length != 6) {
        	throw new IBMSVCInvalidIdException(uid + " is not a valid MirrorUniqueId");
        }
        
        String	clusterId		= fields[0];
        String  mirrorId        = fields[1];
        String  masterClusterId	= fields[2];
        String	auxClusterId	= fields[3];
        String  srcVolumeId    	= fields[4];
        String  dstVolumeId    	= fields[5];

        return new MirrorUniqueId(clusterId, masterClusterId, auxClusterId, mirrorId, srcVolumeId, dstVolumeId);
    }

    private MirrorUniqueId(String clusterId, String masterClusterId, String auxClusterId, String mirrorId, String srcVolumeId, String dstVolumeId) {
        super(clusterId);
        this.masterClusterId    = masterClusterId;
        this.auxClusterId       = auxClusterId;
        this.mirrorId           = mirrorId;
        this.srcVolumeId        = srcVolumeId;
        this.dstVolumeId        = dstVolumeId;
    }

    public String getMirrorId() {
        return this.mirrorId;
    }

    public String getMasterClusterId() {
        return this.masterClusterId;
    }
    
    public String getAuxClusterId() {
        return this.auxClusterId;
    }

    public String getSrcVolumeId() {
        return this.srcVolumeId;
    }

    public String getDstVolumeId() {
        return this.dstVolumeId;
    }
}
