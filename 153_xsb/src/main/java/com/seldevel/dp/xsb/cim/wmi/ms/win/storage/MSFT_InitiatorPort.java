package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * An initiator port (MSFT_InitiatorPort). Fields are named as the WMI properties.
 */
public class MSFT_InitiatorPort {

	public String InstanceName;
	public String NodeAddress;
	public Integer ConnectionType;
}
