package com.ibm.cdm.securityscanserverprovider.impl.indexengine;

import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerOut;

/** What an Index Engine server answered its registration with. */
public class IESecurityScanServerOut extends SecurityScanServerOut {
}
