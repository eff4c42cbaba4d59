/*
 * Reads cloud provider data from the local platform REST API and wraps each provider in a
 * CloudProvider that calls back into this service. Every request goes through executeRequest,
 * which logs in as the native admin, sends the session ID in the headers and then deletes the
 * session; the href overloads first rewrite https links to http. A key comes from its resource
 * over HTTP, with the secret looked up separately by key ID. Certificates take two requests, and
 * endpoints come from the region, an explicit endpoint, or host and port.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.CloudType;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Service;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * A default implementation of the {@link CloudProviderService}
 *
 */
public class CloudProviderServiceImpl implements CloudProviderService {

    private static final Logger logger = LoggerFactory.getLogger(CloudProviderServiceImpl.class);

    private final AuthService authenticator;
    private final IdentityKeyMisc keyExtractor;
    private final CloudProviderFactory providerFactory;

    @Autowired
    public CloudProviderServiceImpl(AuthService authenticator, IdentityKeyMisc keyExtractor,
            CloudProviderFactory providerFactory) {
        this.authenticator = authenticator;
        this.keyExtractor = keyExtractor;
        this.providerFactory = providerFactory;
    }

    @Override
    public List<CloudProvider> getRegisteredProviders() {
        // Any failure, including a missing body or clouds list, is logged and yields an empty
        // list, so callers never get null.
        try {
            return executeRequest("http://localhost:8082/api/cloud", HttpMethod.GET,
                    CloudProvidersResource.class).getBody()
                .getClouds().stream()
                    .map(resource -> new CloudProvider(resource, this))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            logger.warn("Could not retrieve cloud providers (using empty provider list instead): " + e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    private <T> ResponseEntity<T> executeRequest(String href, HttpMethod method, Class<T> responseType) {
        // A new admin session per request, obtained before the try, so only a session that exists
        // is deleted.
        SessionIdentifier sessionId = authenticator.loginAsNativeAdminUser();
        HttpEntity<Map<?, ?>> request;
        try {
            request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            CustomRestTemplate template = new CustomRestTemplate();
            return template.exchange(href, method, request, responseType);
        } finally {
            // Runs even when the exchange throws, so no admin session is left open.
            authenticator.deleteSession(sessionId);
        }
    }

    @Override
    public CloudProviderKey getKeyForProvider(CloudProviderResource provider) {
        ResponseEntity<CloudProviderKey> response = executeRequest(provider.getAccesskey(), HttpMethod.GET,
                CloudProviderKey.class);
        CloudProviderKey key = response.getBody();
        // The secret is not taken from the response but looked up by the key's ID and set on the
        // returned object.
        key.setSecret(keyExtractor.getSecret(key.getId()));
        return key;
    }

    private <T> ResponseEntity<T> executeRequest(ObjWithHref hrefObj, HttpMethod method, Class<T> responseType) {
        String href = HttpUtil.replaceHttpsWithHttp(hrefObj.getHref());
        return executeRequest(href, method, responseType);
    }

    @Override
    public String getCertificateForProvider(CloudProviderResource provider) {
        // No certificate link means no request at all and an empty string.
        if (provider.getProperties().getCertificate() != null) {
            ObjWithHref certificateHrefObj = provider.getProperties().getCertificate();
            ResponseEntity<CloudProviderCertificate> response = executeRequest(certificateHrefObj, HttpMethod.GET,
                CloudProviderCertificate.class);
            CloudProviderCertificate certificateResponse = response.getBody();
            // The certificate resource holds only an edit link; the body comes from a second
            // request to it.
            return extractCertificateBody(certificateResponse.getLinks().getEdit());
        }
        return "";
    }

    private String extractCertificateBody(CloudProviderCertificate.Link editLink) {
        ResponseEntity<byte[]> response = executeRequest(editLink, HttpMethod.GET, byte[].class);
        try {
            // Any decoding failure, a null body included, gives an empty string instead of an
            // exception.
            return convertByte2String(response.getBody());
        } catch (Exception e) {
            // Todo: Need a way to handle exception better
            return "";
        }
    }

    private <T> ResponseEntity<T> executeRequest(CloudProviderCertificate.Link link, HttpMethod method,
            Class<T> responseType) {
        String href = HttpUtil.replaceHttpsWithHttp(link.getHref());
        return executeRequest(href, method, responseType);
    }

    private static String convertByte2String(byte[] stream) {
        try {
            InputStream is = null;
            is = new ByteArrayInputStream(stream);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            // Decodes as UTF-8 line by line and ends every line, the last included, with the
            // platform separator, so bytes A CRLF B become A, separator, B, separator; empty input
            // gives an empty string.
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }
            String contents = sb.toString();
            return contents;
        } catch (IOException e) {
            throw new XSBException("IO Exception " + e.getMessage());
        }
    }

    @Override
    public String getEndpointForProvider(CloudProviderResource provider, CloudProviderKey key) {
        String endPoint = "";
        // A region wins over an explicit endpoint, which wins over one built from hostname, port
        // and ssl.
        if (provider.getProperties().getRegion() != null) {
            endPoint = getEndPointFromRegion(provider, key);
        } else if (provider.getProperties().getEndpoint() != null) {
            endPoint = provider.getProperties().getEndpoint();
        } else {
            endPoint = getEndPointFromProperties(provider.getProperties());
        }
        return endPoint;
    }

    private String getEndPointFromProperties(CloudProviderResource.Properties properties) {
        String endPoint = null;
        if (properties == null)
            return endPoint;
        String hostname = properties.getHostname();
        Integer port = properties.getPort();
        Boolean ssl = properties.isSsl();
        StringBuilder strBuilder = new StringBuilder();
        // ssl true or unset gives https; only an explicit false gives http.
        if (ssl != null && ssl) {
            strBuilder.append("https://");
        } else if ((ssl != null && !ssl)) {
            strBuilder.append("http://");
        } else {
            strBuilder.append("https://");
        }
        if (hostname != null && port != null) {
            strBuilder.append(hostname);
            strBuilder.append(":");
            strBuilder.append(port);
            endPoint = strBuilder.toString();
        }
        return endPoint;
    }

    private String getEndPointFromRegion(CloudProviderResource provider, CloudProviderKey key) {
        try {
            Map<String, String> xOpts = new HashMap<>();
            // TODO make it more broad for other providers
            com.seldevel.ecx.cloud.CloudProvider cloudProvider = providerFactory
                    .getCloudProvider(provider.getProvider().toUpperCase(), key.getAccess(), key.getSecret(), xOpts);
            // The region list is always requested for the AWS cloud type, whatever the provider
            // name.
            List<Region> regions = cloudProvider.getRegionList(CloudType.AWS);
            for (Region region : regions) {
                if (region.getSystemName().equalsIgnoreCase(provider.getProperties().getRegion())) {
                    Service service = region.getService("S3");
                    String endPoint = service.getEndPoint();
                    // Drops one trailing slash, so an endpoint ending in host/ ends in host.
                    if (endPoint != null && endPoint.endsWith("/"))
                        endPoint = endPoint.substring(0, endPoint.length() - 1);
                    return endPoint;
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup is rethrown as XSBException carrying only the cause's
            // message.
            throw new XSBException("Unable to get region information. Error: " + e.getMessage());
        }
        // No region matching the configured name gives null.
        return null;
    }

    @Override
    public List<String> getCatalogBackupBucketsForProvider(CloudProviderResource provider) {
        // Lists the provider's buckets by ID and keeps only names accepted by CloudBucketFilters,
        // in response order; failures here are not caught.
        return executeRequest("http://localhost:8082/api/cloud/"
                + provider.getProviderId() + "/bucket", HttpMethod.GET,
                CloudBucketsResource.class).getBody()
                .getBuckets().stream()
                .map(CloudBucketResource::getName)
                .filter(CloudBucketFilters::isCatalogBackupBucket)
                .collect(Collectors.toList());
    }
}
