package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

/**
 * The incremental FlashCopy target of a source volume: the target volume, whether this run
 * created it, the FlashCopy consistency group its mapping is in and the mapping's id.
 */
public class IBMIncVolumeInfo {

    private final IBMSVCVolume incVolume;
    private final boolean freshlyCreated;
    private final String incConsistGrpId;
    private final String incSnapsshotId;

    public IBMIncVolumeInfo(IBMSVCVolume incVolume, boolean freshlyCreated, String incConsistGrpId, String incSnapsshotId) {
        this.incVolume = incVolume;
        this.freshlyCreated = freshlyCreated;
        this.incConsistGrpId = incConsistGrpId;
        this.incSnapsshotId = incSnapsshotId;
    }

    public IBMSVCVolume getIncVolume() {
        return incVolume;
    }

    public boolean isFreshlyCreated() {
        return freshlyCreated;
    }

    public String getIncConsistGrpId() {
        return incConsistGrpId;
    }

    public String getIncSnapsshotId() {
        return incSnapsshotId;
    }
}
