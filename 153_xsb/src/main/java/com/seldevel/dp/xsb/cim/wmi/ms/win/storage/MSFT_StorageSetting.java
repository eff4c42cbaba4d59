package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * The host's storage settings (MSFT_StorageSetting). Fields are named as the WMI properties.
 */
public class MSFT_StorageSetting {

	public Integer NewDiskPolicy;
}
