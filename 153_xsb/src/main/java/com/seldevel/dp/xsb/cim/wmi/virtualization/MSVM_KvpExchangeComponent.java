package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.UShort;

/**
 * A VM's data exchange (Msvm_KvpExchangeComponent). Fields are named as the WMI properties.
 */
public class MSVM_KvpExchangeComponent {

	public UShort EnabledState;
	public Integer[] OperationalStatus;
	public MSVM_KvpExchangeDataItem[] GuestIntrinsicExchangeItems;
	public MSVM_KvpExchangeDataItem[] GuestExchangeItems;
}
