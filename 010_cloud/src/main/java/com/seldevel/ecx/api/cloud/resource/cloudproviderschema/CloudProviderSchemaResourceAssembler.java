/*
 * Builds the schema discovery response from the request's type and provider parameters. It loads
 * the parameters for that pair and converts them through the parameter assembler. It then chooses
 * links by how much the request gave. With both values it adds only a self link. With only a type
 * it adds one link per provider that supports that type. Otherwise it adds one link per supported
 * cloud type, so a client can move from types to providers to parameters.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.domain.CloudProviderParameter;
import com.seldevel.ecx.api.cloud.domain.CloudProviderSchema;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderSchemaResourceAssembler {

    @Autowired
    private CloudProviderSchema cloudProviderSchema;

    @Autowired
    private CloudProviderParameterResourceAssembler parameterResourceAssembler;
    
    public CloudProviderSchemaResource toResource(BaseQueryOptions queryOptions) {
        Map<String, Object> requestParams = queryOptions.getNonPaginationParams();
        // An absent parameter gives null. A value that is not a String makes the cast throw
        // ClassCastException.
        String cloudType = (String)requestParams.get("type");
        String cloudProvider = (String)requestParams.get("provider");
        
        // Parameters are loaded before any branch, even when type or provider is null.
        List<CloudProviderParameter> domainList = cloudProviderSchema.loadParameters(cloudType, cloudProvider);
        List<CloudProviderParameterResource> resourceList = parameterResourceAssembler.toResources(domainList);
        
        CloudProviderSchemaResource schemaResources = new CloudProviderSchemaResource();
        CloudProviderSchemaResourceLinks links = new CloudProviderSchemaResourceLinks();
        
        schemaResources.setParameters(resourceList);
        schemaResources.setType(cloudType);
        schemaResources.setProvider(cloudProvider);

        // Both values given: the parameter list is the answer, so only a self link is added.
        if (cloudType != null && cloudProvider != null) {
            links.buildLinks(queryOptions);
            
        } else if (cloudType != null) {
            List<String> cloudProviderList = cloudProviderSchema.getSupportCloudProviders(cloudType);
            links.buildLinks(queryOptions, cloudType, cloudProviderList);
            
        } else if (cloudType == null) {
            // No type, even if a provider was given: parameters are dropped, so the response
            // carries only one link per supported cloud type.
            schemaResources.setParameters(null);
            List<String> cloudTypeList = cloudProviderSchema.getSupportCloudTypes();
            links.buildLinks(queryOptions,cloudTypeList);
        }
        
        schemaResources.setLinks(links);

        return schemaResources;
    }
}
