package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.cloud.types.ContainerProtectionConfiguration;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * REST view of one cloud container (bucket), filled in by CloudProviderBucketResourceAssembler.
 */
public class CloudProviderBucketResource extends BaseResourceSupport {
    /**
     * getResourceType returns this value; the field is static but not final, so reassigning it
     * would affect every instance.
     */
    private static String RESOURCE_TYPE = "bucket";
	private String id;
    private String name;
    private ContainerProtectionConfiguration protectionConfiguration;
    private Boolean haslifecycleRules;
    private Boolean hasBucketArchiveLifecycleRules;
    
    /**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the protectionConfiguration
	 */
	public ContainerProtectionConfiguration getProtectionConfiguration() {
		return protectionConfiguration;
	}
	/**
	 * @param protectionConfiguration the protectionConfiguration to set
	 */
	public void setProtectionConfiguration(ContainerProtectionConfiguration protectionConfiguration) {
		this.protectionConfiguration = protectionConfiguration;
	}
	@Override
	public String getResourceType() {
		
		return RESOURCE_TYPE;
	}
	/**
	 * @return the haslifecycleRules
	 */
	public Boolean getHaslifecycleRules() {
		// These are Boolean wrappers, so a null from the container stays null and is distinct from
		// false.
		return haslifecycleRules;
	}
	/**
	 * @param haslifecycleRules the haslifecycleRules to set
	 */
	public void setHaslifecycleRules(Boolean haslifecycleRules) {
		this.haslifecycleRules = haslifecycleRules;
	}
	/**
	 * @return the hasBucketArchiveLifecycleRules
	 */
	public Boolean getHasBucketArchiveLifecycleRules() {
		return hasBucketArchiveLifecycleRules;
	}
	/**
	 * @param hasBucketArchiveLifecycleRules the hasBucketArchiveLifecycleRules to set
	 */
	public void setHasBucketArchiveLifecycleRules(Boolean hasBucketArchiveLifecycleRules) {
		this.hasBucketArchiveLifecycleRules = hasBucketArchiveLifecycleRules;
	}
	
	
	
	
}
