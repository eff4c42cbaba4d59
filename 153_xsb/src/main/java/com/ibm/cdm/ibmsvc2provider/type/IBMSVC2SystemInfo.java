package com.ibm.cdm.ibmsvc2provider.type;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;

/** The system information of a second-generation array, as lssystem gives it for either generation. */
public class IBMSVC2SystemInfo extends IBMSVCSystemInfo {
}
