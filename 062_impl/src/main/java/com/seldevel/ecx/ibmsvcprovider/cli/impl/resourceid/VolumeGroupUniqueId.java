/*
 * Parses a two-field dotted identifier, cluster id then volume group id, into a value built only
 * through parseUniqueId.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

public class VolumeGroupUniqueId extends IBMSVCResourceUniqueId {
    private String volumeGroupId;
    
    public static VolumeGroupUniqueId parseUniqueId(IBMSVCClient client, String uid) {
        // With limit -1 a trailing dot counts as a field: "c1.g2" passes with group "g2", but
        // "c1.g2." gives three fields and throws IBMSVCInvalidIdException.
        String[]			fields      = uid.split("\\.", -1);

        if (fields.length != 2) {
            throw new IBMSVCInvalidIdException(uid + " is not a valid VolumeGroupUniqueId");
        }
        String	clusterId = fields[0];
        String	volumeroupId = fields[1];

        return new VolumeGroupUniqueId(clusterId, volumeroupId);
    }
    
    private VolumeGroupUniqueId(String clusterId, String volumeGroupId) {
        super(clusterId);
        this.volumeGroupId = volumeGroupId;
    }

    public String getVolumeGroupId() {
        return this.volumeGroupId;
    }
    
}
