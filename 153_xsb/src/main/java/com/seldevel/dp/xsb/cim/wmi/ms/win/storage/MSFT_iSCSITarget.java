package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * An iSCSI target (MSFT_iSCSITarget). Fields are named as the WMI properties.
 */
public class MSFT_iSCSITarget {

	public String NodeAddress;
	public Boolean IsConnected;
}
