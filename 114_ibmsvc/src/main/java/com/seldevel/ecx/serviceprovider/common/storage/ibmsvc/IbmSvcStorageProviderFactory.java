/*
 * Registers the "ibmsvc" type and checks that the host address, username and password are all
 * non-null. It then builds a new IbmSvcStorageProvider per call, and every provider shares the
 * injected IBMSVCProvider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Serves the "ibmsvc" storage type: IBM SVC arrays reached over the CLI provider.
 */
public class IbmSvcStorageProviderFactory extends BaseStorageProviderFactory {

    @Autowired
    private IBMSVCProvider ibmSvcProvider;

    @Override
    public String getStorageType() {
        // The same StorageType constant serves as the registry key and as the first and third
        // arguments of the description.
        return StorageType.IBMSVC;
    }

    @Override
    public StorageProviderFactoryDescription getDescription() {
        return new StorageProviderFactoryDescription(StorageType.IBMSVC, "IBM SVC Storage", StorageType.IBMSVC,
                new String[] { "IBM SVC Storage" }, "1.0.0", null);
    }

    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData)
            throws AuthenticationDataNotSupportedException {
        // Only null is rejected; an empty host, username or password passes this check and fails
        // later, when a connection is attempted.
        if (endpoint.getHostAddress() == null || authData.getUsername() == null || authData.getPassword() == null) {
            throw new AuthenticationDataNotSupportedException(null, null, "Missing host address, username or password", null);
        }
        // Each call returns a new provider, and the constructor derives the client parameters from
        // these arguments.
        return new IbmSvcStorageProvider(ibmSvcProvider, endpoint, authData);
    }
}
