package com.ibm.cdm.securityscanserverprovider.impl.indexengine;

import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerFactory;
import com.ibm.cdm.securityscanserverprovider.common.SecurityServer;

/** Hands out the one Index Engine security scan server (type INDEX_ENGINE_SECURITY_SERVER). */
public class IESecurityScanServerFactory implements SecurityScanServerFactory {

	private final IESecurityServer server = new IESecurityServer();

	@Override
	public SecurityServer getSecurityServer() {
		return server;
	}
}
