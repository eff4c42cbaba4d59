package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCAssociatedArgs {
}
