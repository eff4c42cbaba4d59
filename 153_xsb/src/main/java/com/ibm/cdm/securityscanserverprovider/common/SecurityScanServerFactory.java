package com.ibm.cdm.securityscanserverprovider.common;

/** Hands out the security scan server of one server type (the name it is registered under). */
public interface SecurityScanServerFactory {

	SecurityServer getSecurityServer();
}
