package com.seldevel.dp.xsb.cim.wmi.virtualization;

import com.seldevel.dp.xsb.cim.CimDateTime;
import org.joou.UShort;

/**
 * A VM or the host (Msvm_ComputerSystem, root\virtualization\v2). Fields are named as the WMI properties.
 */
public class MSVM_ComputerSystem {

	public String Name;
	public String ElementName;
	public UShort EnabledState;
	public Integer ReplicationMode;
	public String Status;
	public CimDateTime TimeOfLastConfigurationChange;
	public CimDateTime TimeOfLastStateChange;
}
