/*
 * Holds one String naming the primary side for a switch; any value, including null, is accepted.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCRCConsistGroupSwitchParam {
	private String primary;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}
}
