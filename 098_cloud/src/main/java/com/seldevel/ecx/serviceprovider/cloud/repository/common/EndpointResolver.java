/*
 * Derives a cloud provider's endpoint string from its properties, trying three sources in a fixed
 * order. It first looks up a named region in the factory's region list, then uses an explicit
 * endpoint property, and finally builds a URL from hostname, port and SSL flag. A null result from
 * any source ends in EndpointNotFoundException, while failures during the region lookup surface as
 * XSBException.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository.common;

import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.CloudType;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Service;
import com.seldevel.ecx.serviceprovider.cloud.domain.AccessKey;
import com.seldevel.ecx.serviceprovider.cloud.domain.Properties;
import com.seldevel.ecx.serviceprovider.cloud.domain.error.EndpointNotFoundException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndpointResolver {

    private final CloudProviderFactory factory;

    @Autowired
    public EndpointResolver(CloudProviderFactory factory) {
        this.factory = Objects.requireNonNull(factory);
    }

    public String resolve(String providerType, Properties properties, AccessKey key) {
        String endpoint = null;
        // A region wins even when an endpoint property is also set; only this path needs the
        // access key, because the factory lists regions using its credentials.
        if (properties.getRegion() != null) {
            endpoint = getEndPointFromRegion(providerType, properties, key);
        } else if (properties.getEndpoint() != null) {
            endpoint = properties.getEndpoint();
        } else {
            endpoint = getEndPointFromProperties(properties);
        }
        if (endpoint == null) {
            throw new EndpointNotFoundException();
        }
        return endpoint;
    }

    private String getEndPointFromProperties(Properties properties) {
        String endpoint = null;
        String hostname = properties.getHostname();
        Integer port = properties.getPort();
        Boolean ssl = properties.isSsl();

        StringBuilder strBuilder = new StringBuilder();
        // A missing SSL flag is treated like true, so only an explicit false selects the http
        // scheme.
        if (ssl != null && ssl) {
            strBuilder.append("https://");
        } else if (ssl != null && !ssl) {
            strBuilder.append("http://");
        } else {
            strBuilder.append("https://");
        }

        // Both hostname and port are required. Hostname h, port 9000 and ssl false give the http
        // scheme followed by h:9000; otherwise null is returned.
        if (hostname != null && port != null) {
            strBuilder.append(hostname);
            strBuilder.append(":");
            strBuilder.append(port);
            endpoint = strBuilder.toString();
        }

        return endpoint;
    }

    private String getEndPointFromRegion(String providerType, Properties properties, AccessKey key) {
        try {
            List<Region> regions = factory
                    .getCloudProvider(providerType.toUpperCase(), key.getKey(), key.getSecret(), new HashMap<>())
                    .getRegionList(CloudType.AWS);

            for (Region region : regions) {
                // Region names match ignoring case, and the first match's S3 service endpoint is
                // used with a single trailing slash removed.
                if (region.getSystemName().equalsIgnoreCase(properties.getRegion())) {
                    Service service = region.getService("S3");
                    String endpoint = service.getEndPoint();
                    if (endpoint != null && endpoint.endsWith("/")) {
                        endpoint = endpoint.substring(0, endpoint.length() - 1);
                    }
                    return endpoint;
                }
            }
        } catch (Exception e) {
            // Only the message of the underlying exception is carried over.
            throw new XSBException("Unable to get region information. Error: " + e.getMessage());
        }
        // When no region matches, null is returned, and resolve turns that into
        // EndpointNotFoundException.
        return null;
    }
}
