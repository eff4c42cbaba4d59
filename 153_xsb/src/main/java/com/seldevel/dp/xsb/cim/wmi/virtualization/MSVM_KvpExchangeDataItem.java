package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.UShort;

/**
 * A data exchange item (Msvm_KvpExchangeDataItem). Fields are named as the WMI properties.
 */
public class MSVM_KvpExchangeDataItem {

	public String Name;
	public String Data;
	public UShort Source;
}
