/*
 * Recognizes the "sp" storage type and builds an OssmStorageProvider for it. Spring injects its
 * REST client factory, certificate service, and the msrest timeout and retry settings.
 * createStorageProvider checks the endpoint and credentials, converts both timeouts to
 * milliseconds and passes everything to the provider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class OssmStorageProviderFactory extends BaseStorageProviderFactory {
	/**
	 * Filled once in the static block; acceptsType compares against it after lowercasing.
	 */
	public static final Set<String> ACCEPT_TYPES;
	@Autowired
	private RestClientFactory restClientFactory;
	
	@Autowired
	private CertificateService certificateService;
	
	/**
	 * Read from the msrest.* properties. The two timeout values are multiplied by 1000 before use,
	 * while the retry count is passed on unchanged.
	 */
	@Autowired
	@Value("${msrest.retries}")
	private Integer retries;
	@Autowired
	@Value("${msrest.retrytimeout}")
	private Integer retryTimeout;
	@Autowired
	@Value("${msrest.timeout}")
	private Integer timeout;
	
	private static final Logger logger = LoggerFactory.getLogger(OssmStorageProviderFactory.class);

	static {
		ACCEPT_TYPES = new HashSet<String>();
		ACCEPT_TYPES.add("sp");
	}
	@Override
	public String getStorageType() {
		return "sp";
	}

	@Override
	public boolean acceptsType(String type) {
		// Case-insensitive: "SP" becomes "sp" and is accepted, and null is rejected without
		// calling toLowerCase.
		return type != null && ACCEPT_TYPES.contains(type.toLowerCase());
	}

	@Override
	public StorageProviderFactoryDescription getDescription() {
		return new StorageProviderFactoryDescription("SP", "SP", "", new String[] { "SP" }, "1.0", null);
	}

	@Override
	public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint,
			UsernamePasswordAuthenticationData authData)
			throws StorageConnectionException, AuthenticationDataNotSupportedException {
		// Host, username and password must each be non-null, and this check runs before any
		// provider is built.
		if (endpoint.getHostAddress() == null || authData.getUsername() == null || authData.getPassword() == null) {
			throw new AuthenticationDataNotSupportedException(null, null, "Missing host address, username or password",
					null);
		}
		
		// For a timeout of 30 this gives 30000. An unset property stays null instead of failing on
		// unboxing.
		Integer timeoutInMilli = timeout != null ? timeout * 1000 : null;
		Integer retryTimeoutInMilli = retryTimeout != null ? retryTimeout * 1000 : null;
		
		logger.info(" timeoutInMilli :::: " + timeoutInMilli + " retryTimeoutInMilli " + retryTimeoutInMilli + " retries ::: " + retries);
		
		return new OssmStorageProvider(restClientFactory, endpoint, authData, timeoutInMilli, retries, retryTimeoutInMilli, certificateService);
	}

	@Override
	public String getKeyType() {
		// Must match the key type that OssmStorageProvider.createApiKey puts on the keys it
		// creates.
		return "ossm_key";
	}
}
