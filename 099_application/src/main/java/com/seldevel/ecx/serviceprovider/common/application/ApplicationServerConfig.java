package com.seldevel.ecx.serviceprovider.common.application;

/**
 * One supported kind of application server (Oracle, SQL, SAP HANA, ...): whether it accepts a
 * type, its display data and defaults, and how a server of this kind is validated and tested.
 * The registrar holds the list of these and picks one by type.
 */
public interface ApplicationServerConfig {

	boolean acceptsType(String type);

	ApplicationServerTestResult validate(ApplicationServerObject serverObject);

	String getSupportedType();

	String getDisplayName();

	Integer getDefaultPort(ApplicationServerObject serverObject);

	String getTypeInformation();

	String getConfigurationSchema();

	ApplicationServerTestResult connectAndValidate(ApplicationServerObject serverObject, ApplicationVmObject vmObject);
}
