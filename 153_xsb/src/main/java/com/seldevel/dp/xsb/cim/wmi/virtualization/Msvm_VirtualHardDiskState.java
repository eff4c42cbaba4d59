package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.ULong;

/**
 * The state of a virtual hard disk file (Msvm_VirtualHardDiskState). Fields are named as the WMI properties.
 */
public class Msvm_VirtualHardDiskState {

	public ULong FileSize;
	public Boolean InUse;
}
