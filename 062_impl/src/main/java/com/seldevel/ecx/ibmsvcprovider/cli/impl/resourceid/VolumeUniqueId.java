/*
 * Parses a two-field dotted volume identifier whose first field is the volume id and second the
 * volume UID, unlike the sibling ids whose first field is a cluster id. Both fields are validated
 * through IBMSVCResourceIdUtil, and getVolumeId also accepts a bare id with no dot.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class VolumeUniqueId extends IBMSVCResourceUniqueId {
    private String volumeId;
    private String volumeUid;

    public static VolumeUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        String[]			fields      = uid.split("\\.", -1);

        if (fields.length != 2) {
            throw new IBMSVCInvalidIdException(uid + " is not a valid VolumeUniqueId");
        }
        
        String volumeId = fields[0];     // Volume id
        IBMSVCResourceIdUtil.checkNumberId(volumeId);
        
        String volumeUid = fields[1];    // Volume UID
        IBMSVCResourceIdUtil.checkEmptyId(volumeUid);

        return new VolumeUniqueId(volumeId, volumeUid);
    }

    public static String getVolumeId(String id) {
    	if (id.indexOf('.') < 0) {
    		return id;
    	}
    	// A dotted id goes through full parsing and checks, so "12.abc" returns "12", while "12"
    	// alone is returned unchanged and unchecked; null is passed because parseUniqueId does not
    	// read the client.
    	VolumeUniqueId uid = parseUniqueId(null, id);
    	return uid.getVolumeId();
    }
    
    private VolumeUniqueId(String volumeId, String volumeUid) {
        super("");
        this.volumeId = volumeId;
        this.volumeUid = volumeUid;
    }

    public String getVolumeId() {
        return this.volumeId;
    }

    public String getVolumeUid() {
        return this.volumeUid;
    }
    
}
