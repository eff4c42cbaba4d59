package com.ibm.cdm.ibmsvc2provider.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

/** A volume of a second-generation array (an lsvdisk volume), cataloged apart from first-generation volumes. */
public class IBMSVC2Volume extends IBMSVCVolume {
	private String ibmSvc2VolumeId;

	public String getIbmSvc2VolumeId() {
		return ibmSvc2VolumeId;
	}

	public void setIbmSvc2VolumeId(String ibmSvc2VolumeId) {
		this.ibmSvc2VolumeId = ibmSvc2VolumeId;
	}
}
