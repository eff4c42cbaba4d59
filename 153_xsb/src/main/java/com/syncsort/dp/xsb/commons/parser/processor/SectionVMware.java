/*
 * Keeps the vCenter server and user from the #PARAM lines of a section whose name starts with
 * VMWARE; other keys are ignored.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

/** The VMWARE section: the vCenter server and its user. */
public class SectionVMware extends Section {

	private String vcenterServer;
	private String vCenterServerUser;

	public String getVcenterServer() {
		return vcenterServer;
	}

	public String getvCenterServerUser() {
		return vCenterServerUser;
	}

	@Override
	void setParam(String key, String value) {
		if ("VCENTER_SERVER".equals(key)) {
			vcenterServer = value;
		} else if ("VCENTER_SERVER_USER".equals(key)) {
			vCenterServerUser = value;
		}
	}
}
