/*
 * Data object for a flash copy consistency group, extending DTOProviderBase with an id, status,
 * start time, autodelete and flags strings and the flash copies in the group. Its setName override
 * swaps two fixed name prefixes for configured values before the base class stores the name.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCFCConsistGroup extends DTOProviderBase {
	private String ibmSvcFCConsistGroupId;
	private String status;
	private String startTime;
	private String autodelete;
	/**
	 * The getter and setter share this array reference, and no copy is made.
	 */
	private IBMSVCFlashCopy[] flashCopies;
	private String flags;

	public String getIbmSvcFCConsistGroupId() {
		return ibmSvcFCConsistGroupId;
	}

	public void setIbmSvcFCConsistGroupId(String ibmSvcFCConsistGroupId) {
		this.ibmSvcFCConsistGroupId = ibmSvcFCConsistGroupId;
	}

	@Override
	public void setName(String name) {
		// Matching is exact and case-sensitive: 'cecx_vol1' becomes mirrorLabelPrefix + 'vol1' and
		// 'CECX_vol1' becomes GfcPre + 'vol1'. 'Cecx_vol1', null and names shorter than five
		// characters pass through unchanged.
		if (name != null && name.length() >= 5 && name.substring(0, 5).equals("cecx_")) {
			// Both prefixes are read from the ConfigurationProperty in this package.
			name = name.replaceFirst("cecx_",
					ConfigurationProperty.mirrorLabelPrefix);
		} else if (name != null && name.length() >= 5 && name.substring(0, 5).equals("CECX_")) {
			// A null configured prefix makes replaceFirst throw NullPointerException, and a '$' or
			// '\' in the prefix is read as replacement syntax.
			name = name.replaceFirst("CECX_", ConfigurationProperty.GfcPre);
		}
		super.setName(name);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAutodelete() {
		return autodelete;
	}

	public void setAutodelete(String autodelete) {
		this.autodelete = autodelete;
	}

	public IBMSVCFlashCopy[] getFlashCopies() {
		return flashCopies;
	}

	public void setFlashCopies(IBMSVCFlashCopy[] flashCopies) {
		this.flashCopies = flashCopies;
	}

	public String getFlags() {
		return flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}
}
