package com.ibm.cdm.securityscanserverprovider.common;

import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Map;

/**
 * The security scan server factories by server type, as the service registry hands them out; typed, so that a field
 * of type ServiceInstances&lt;SecurityScanServerFactory&gt; is given this bean and no other provider list.
 */
public class SecurityScanServerFactoryInstances extends ServiceInstances<SecurityScanServerFactory> {

	public SecurityScanServerFactoryInstances(Map<String, SecurityScanServerFactory> factories) {
		super(factories);
	}
}
