/*
 * A Spring-wired factory for SdkManagementServer instances. It accepts only the SDK type name,
 * ignoring case. It never accepts resource types, defaults to SSL and reports port 0. Server
 * construction passes the REST timeout and retry settings from the msrest properties, and failures
 * become hypervisor exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.restclient.exception.ForbiddenRestException;
import com.seldevel.ecx.restclient.exception.UnauthorizedRestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactoryType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class SdkFactoryType implements HypervisorFactoryType {

	@Autowired
	private RestClientFactory restClientFactory;

	@Autowired
	@Value("${msrest.retries}")
	private Integer retries;

	@Autowired
	@Value("${msrest.retrytimeout}")
	private Integer retryTimeout;

	@Autowired
	@Value("${msrest.timeout}")
	private Integer timeout;

	@Override
	public boolean acceptsType(String type) {
		return SdkUtils.TYPE.equalsIgnoreCase(type);
	}

	@Override
	public boolean acceptsResourceType(String type) {
		return false;
	}

	@Override
	public boolean useSslByDefault() {
		return true;
	}

	@Override
	public int getDefaultPort(boolean isSsl) {
		return 0;
	}

	@Override
	public HypervisorManagementServer getServer(HypervisorConnectionInfo connectionInfo) {
		try {
			// The properties are in seconds; msrest.timeout=30 becomes 30000 ms. An unset value
			// stays null.
			Integer timeoutInMilli = timeout != null ? timeout * 1000 : null;
			Integer retryTimeoutInMilli = retryTimeout != null ? retryTimeout * 1000 : null;
			return new SdkManagementServer(restClientFactory, connectionInfo, timeoutInMilli, retries, retryTimeoutInMilli);
		} catch (UnauthorizedRestException | ForbiddenRestException e) {
			throw new HypervisorAuthException(connectionInfo.getRegionName(), e.getMessage());
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(null, e, null);
		}
	}

}
