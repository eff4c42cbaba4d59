/*
 * Read view of system settings: pod name and mode, connection limit, API version and port,
 * database connection details, password rotation timing, proxy count, SP server identity and
 * status, identifier, API key, start time and version. Because it is named System, it hides
 * java.lang.System for code in this package.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface System extends Verifiable {
	String getPodName();

	String getPodMode();

	Integer getMaxConnection();

	String getApiVersion();

	Integer getApiPort();

	String getDbDriver();

	String getDbInstance();

	String getDbAlias();

	String getDbSchema();

	String getDbHost();

	Integer getPwdRotationInterval();

	Integer getPwdRotationDelay();

	Integer getNumProxies();

	String getSpHost();

	Integer getSpPort();

	String getSpServername();

	String getSpGUID();

	Integer getSpStatus();

	String getSppIdentifier();

	String getSppAPIKey();

	String getStartTime();
	
	String getVersion();

}
