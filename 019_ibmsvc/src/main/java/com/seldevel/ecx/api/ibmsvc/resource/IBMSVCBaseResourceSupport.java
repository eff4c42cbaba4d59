package com.seldevel.ecx.api.ibmsvc.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Base resource that adds the owning IBM SVC's id and its site name.
 */
public class IBMSVCBaseResourceSupport extends BaseResourceSupport {

	private String ibmSvcId;
	private String siteName;

	public String getIbmSvcId() {
		return ibmSvcId;
	}

	public void setIbmSvcId(String ibmSvcId) {
		this.ibmSvcId = ibmSvcId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
}
