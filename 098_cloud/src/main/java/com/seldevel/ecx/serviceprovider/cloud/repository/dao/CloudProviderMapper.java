/*
 * Builds a CloudProvider from a persisted record in three steps. It converts the record's raw
 * property map, resolves the access key, and then resolves the endpoint from the other two.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository.dao;

import com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;
import com.seldevel.ecx.serviceprovider.cloud.domain.Properties;
import com.seldevel.ecx.serviceprovider.cloud.repository.common.AccessKeyResolver;
import com.seldevel.ecx.serviceprovider.cloud.repository.common.EndpointResolver;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CloudProviderMapper {

    private final EndpointResolver endpointResolver;
    private final AccessKeyResolver accessKeyResolver;

    @Autowired
    public CloudProviderMapper(EndpointResolver endpointResolver, AccessKeyResolver accessKeyResolver) {
        this.endpointResolver = Objects.requireNonNull(endpointResolver);
        this.accessKeyResolver = Objects.requireNonNull(accessKeyResolver);
    }

    public CloudProvider map(CloudProviderDTO dto) {
        // A new converter is created per call; it holds no fields.
        PropertiesMapper propertiesMapper = new PropertiesMapper();
        Properties properties = propertiesMapper.map(dto.getProperties());
        // The key must be resolved before the endpoint, since region lookups use its credentials.
        // An exception from either resolver propagates, and no provider is created.
        AccessKey accessKey = accessKeyResolver.resolve(dto);
        String endpoint = endpointResolver.resolve(dto.getProvider(), properties, accessKey);
        return new CloudProvider(dto, endpoint, properties, accessKey);
    }

}
