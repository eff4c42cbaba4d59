/*
 * Turns a platform name and optional credentials into a CloudProvider. The name is matched exactly
 * against CloudPlatform constants, and any unrecognised name maps to UNKNOWN. The AWS,
 * MINIO/GENERIC and SP branches choose an options-only constructor when user is null and receive
 * the autowired message source. AZURE always gets user, password and options as passed. OPENSTACK,
 * GOOGLE and UNKNOWN log and throw.
 */
package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.CloudProvider;
import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSProviderImpl;
import com.seldevel.ecx.cloud.azure.impl.AzureBlobProviderImpl;
import com.seldevel.ecx.cloud.impl.amazon.aws.impl.AmazonAWSProviderImpl;
import com.seldevel.ecx.cloud.minio.impl.MinioProviderImpl;
import com.seldevel.ecx.cloud.sp.impl.SpAWSProviderImpl;
import com.seldevel.ecx.cloud.types.CloudException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderFactoryImpl implements CloudProviderFactory
{
    private static final Logger logger = LoggerFactory.getLogger(CloudProviderFactoryImpl.class);
    
	public static final String CPTYPE_AWS = CloudPlatform.AWS.name();
	public static final String CPTYPE_AZURE = CloudPlatform.AZURE.name();
	public static final String CPTYPE_OPENSTACK = CloudPlatform.OPENSTACK.name();
	public static final String CPTYPE_GOOGLE = CloudPlatform.GOOGLE.name();

    /**
     * The array getKnownProviders returns, listing four platform names.
     */
    private static final String[] PROVIDER_LIST = { CPTYPE_AWS, CPTYPE_AZURE, CPTYPE_OPENSTACK, CPTYPE_GOOGLE };

    /**
     * Filled by Spring autowiring; each AWS-family provider gets it through setMessageSource.
     */
    @Autowired
    private EnumMessageSource messageSource;

	@Override
    public CloudProvider getCloudProvider(String type, String user, String password, Map<String,String> xOpts) throws Exception
    {
        CloudProvider selectedProvider = null;
        CloudPlatform pType = null;
        
        try {
        	// valueOf is case-sensitive, so "aws" becomes UNKNOWN. A null type raises
        	// NullPointerException, which this catch does not handle, so it propagates to the
        	// caller.
        	pType = CloudPlatform.valueOf(type);
        } catch (IllegalArgumentException e) {
        	pType = CloudPlatform.UNKNOWN;
        }

        switch (pType) {
        case AWS:

            BaseAWSProviderImpl awsProvider = null;
            // A null user selects the options-only constructor, and password is then not used.
            if (user == null)
                awsProvider = new AmazonAWSProviderImpl(xOpts);
            else
                awsProvider = new AmazonAWSProviderImpl(user, password, xOpts);
            awsProvider.setMessageSource(messageSource);

            selectedProvider = awsProvider;
            break;
        case MINIO:
        case GENERIC:
            BaseAWSProviderImpl minioProvider = null;
            
            if (user == null)
                minioProvider = new MinioProviderImpl(xOpts);
            else
                minioProvider = new MinioProviderImpl(user, password, xOpts);
            minioProvider.setMessageSource(messageSource);

            // The endpoint is checked only after the provider is built; without an "endpoint"
            // option a CloudException is thrown and the provider is discarded.
            if (null != xOpts && xOpts.get("endpoint") != null)
                selectedProvider = minioProvider;
            else
                throw new CloudException("endpoint for minio cloud provider null or missing");
            break;
        case SP:

            BaseAWSProviderImpl spProvider = null;
            if (user == null)
                spProvider = new SpAWSProviderImpl(xOpts);
            else
                spProvider = new SpAWSProviderImpl(user, password, xOpts);
            spProvider.setMessageSource(messageSource);

            selectedProvider = spProvider;
            break;
        case AZURE:

            AzureBlobProviderImpl azureBlobProvider = null;
            // User and password are passed as is, even when null; this branch has no options-only
            // path and no message source.
            azureBlobProvider = new AzureBlobProviderImpl(user, password, xOpts);

            selectedProvider = azureBlobProvider;
            break;
        // These cases log and then throw a plain checked Exception, not CloudException.
        case OPENSTACK:
            logger.error("CloudProvider not yet implemented for type({})", type);
            throw new Exception("No CloudProvider implementation for specified type");
        case GOOGLE:
            logger.error("CloudProvider not yet implemented for type({})", type);
            throw new Exception("No CloudProvider implementation for specified type");
        case UNKNOWN:
        	logger.error ("No CloudProvider implementation available for type({})", type);
        	throw new Exception ("No CloudProvider implementation for specified type");
        // Any CloudPlatform constant not listed above ends here, and the method returns null.
        default:
            break;
        }

        return (selectedProvider);
    }

    public String[] getKnownProviders()
    {
        // Returns the shared static array itself.
        return (PROVIDER_LIST);
    }
}
