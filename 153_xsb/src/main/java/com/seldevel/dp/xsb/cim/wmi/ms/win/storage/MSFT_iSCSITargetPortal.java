package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * An iSCSI target portal (MSFT_iSCSITargetPortal). Fields are named as the WMI properties.
 */
public class MSFT_iSCSITargetPortal {

	public String TargetPortalAddress;
	public Integer TargetPortalPortNumber;
	public String InitiatorPortalAddress;
}
