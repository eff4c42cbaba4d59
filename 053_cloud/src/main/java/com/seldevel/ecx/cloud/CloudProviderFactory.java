package com.seldevel.ecx.cloud;

import java.util.Map;

/**
 * A factory for creating CloudProvider objects.
 */
public interface CloudProviderFactory {
    
    public static final String NAME_PROPERTY = "com.seldevel.ecx.cloud.name";
    
    /**
     * These strings come from the enum constant names, so CPTYPE_AWS is "AWS". Renaming a
     * CloudPlatform constant changes the string too.
     */
    public static final String CPTYPE_AWS = CloudPlatform.AWS.name();
    public static final String CPTYPE_AZURE = CloudPlatform.AZURE.name();
    public static final String CPTYPE_OPENSTACK = CloudPlatform.OPENSTACK.name();
    public static final String CPTYPE_GOOGLE = CloudPlatform.GOOGLE.name();
    
    /**
     * Holds only AWS, AZURE, OPENSTACK and GOOGLE, in that order. UNKNOWN, GENERIC, MINIO and SP
     * are left out.
     */
    public static final String[] PROVIDER_LIST = {
        CPTYPE_AWS, CPTYPE_AZURE, CPTYPE_OPENSTACK, CPTYPE_GOOGLE
    };
	
	/**
	 * Gets the cloud provider.
	 *
	 * @param type the type
	 * @param accessKey the access key
	 * @param secretKey the secret key
	 * @param props the props
	 * @return the cloud provider
	 * @throws Exception the exception
	 */
	CloudProvider getCloudProvider(
    				String type,		// cloud product type
    				String accessKey,	// access key or userid
    				String secretKey,	// secret key or password
    				Map<String,String> props 	// any additional properties
    	) throws Exception;

	/**
	 * Gets the known providers.
	 *
	 * @return the known providers
	 */
	String[] getKnownProviders();
	
	
}
