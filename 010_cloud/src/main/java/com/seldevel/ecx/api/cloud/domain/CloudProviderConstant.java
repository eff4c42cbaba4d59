/*
 * String codes for provider types; CloudCapacityCache compares them, ignoring case, with
 * CloudProviderInfo.getType() to decide whether used space covers all containers or one bucket.
 */
package com.seldevel.ecx.api.cloud.domain;

public class CloudProviderConstant {
    
    public static String CLOUD_PROVIDER_AMAZON_WEB_SERVICES = "aws";
    
    public static String CLOUD_PROVIDER_SPECTURM_PROTECTED  = "sp";

    public static String CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_ON_PREMISE  = "cos_onprem";
    
    public static String CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_OFF_PREMISE = "cos_offprem";
    
    public static String CLOUD_PROVIDER_CLOUD_OBJECT_STORAGE = "cos";
    
    public static String CLOUD_PROVIDER_AZURE = "azure";
    
    public static String CLOUD_PROVIDER_GENERIC = "generic";
    
}
