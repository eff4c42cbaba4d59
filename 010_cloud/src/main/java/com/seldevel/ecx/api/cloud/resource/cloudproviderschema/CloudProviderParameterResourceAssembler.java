/*
 * Turns cloud provider parameter domain objects into API resources. Every field is copied across
 * unchanged except the prompt text, which the injected Translator looks up by its key. Because the
 * translator is field-injected, toResource works only on an instance wired by Spring.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderschema;

import com.seldevel.ecx.api.cloud.domain.CloudProviderParameter;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderParameterResourceAssembler {

    @Autowired
    private Translator translator;
    
    public CloudProviderParameterResource toResource(CloudProviderParameter domain) {
        CloudProviderParameterResource resource = new CloudProviderParameterResource();

        resource.setAllowMultipleValues(domain.getAllowMultipleValues());
        resource.setDefaultValue(domain.getDefaultValue());
        resource.setName(domain.getName());
        // The domain holds only a key for the prompt, so the text the client sees is whatever the
        // translator returns for that key.
        resource.setPromptText(translator.translateByKey(domain.getPromptTextKey()));
        resource.setRequired(domain.getRequired());
        resource.setType(domain.getType());
        resource.setValues(domain.getValues());

        return resource;
    }
    
    public List<CloudProviderParameterResource> toResources(List<CloudProviderParameter> domainList) {
        // Converts element by element in order, so the result has the same size and order as
        // domainList.
        return domainList.stream().map(this::toResource).collect(Collectors.toList());
    }

}
