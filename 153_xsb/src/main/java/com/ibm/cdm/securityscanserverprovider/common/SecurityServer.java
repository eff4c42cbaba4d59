package com.ibm.cdm.securityscanserverprovider.common;

import com.ibm.cdm.securityscanserverprovider.exception.SecurityServerExceptions;

import java.util.HashMap;

/**
 * A security scan server: a scan job is defined and started over a mounted directory, monitored until it ends
 * (its status as JSON text under "jobStatus"), cancelled, and its data cleared. The in and out objects carry what
 * the server was registered with.
 */
public interface SecurityServer {

	SecurityScanServerIn getSecurityServerIn();

	SecurityScanServerOut getSecurityServerOut();

	String defineAndStartSecurityScan(SecurityScanServerIn serverIn, SecurityScanServerOut serverOut)
			throws SecurityServerExceptions;

	HashMap<String, Object> monitorSecurityScan(String jobId) throws SecurityServerExceptions;

	void cancelSecurityScan(String jobId) throws SecurityServerExceptions;

	void clearSecurityScanData(String jobId) throws SecurityServerExceptions;

	String getSecurityScanServerVersion(SecurityScanServerIn serverIn) throws SecurityServerExceptions;
}
