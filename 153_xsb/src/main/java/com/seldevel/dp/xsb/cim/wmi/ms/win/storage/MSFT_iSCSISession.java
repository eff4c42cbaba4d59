package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * An iSCSI session (MSFT_iSCSISession). Fields are named as the WMI properties.
 */
public class MSFT_iSCSISession {

	public String SessionIdentifier;
	public String TargetNodeAddress;
}
