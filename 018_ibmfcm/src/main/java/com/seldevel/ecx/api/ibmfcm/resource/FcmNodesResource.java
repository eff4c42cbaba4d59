/*
 * Wraps the list of node resources under the ibmfcms property, with collection links from the base
 * class; the list stays null until set.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class FcmNodesResource extends BaseResourceSupport {
	private List<FcmNodeResource> ibmfcms = null;

	public List<FcmNodeResource> getIbmfcms() {
		return ibmfcms;
	}

	public void setIbmfcms(List<FcmNodeResource> ibmfcms) {
		this.ibmfcms = ibmfcms;
	}

}
