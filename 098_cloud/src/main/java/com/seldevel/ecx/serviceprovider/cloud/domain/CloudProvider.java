/*
 * Wraps a persisted cloud provider record together with its already resolved endpoint, typed
 * properties and access key. Identity fields come from the record and bucket names from the typed
 * properties. The logical-delete flag and the certificate entry are read straight from the
 * record's raw property map rather than from the typed properties.
 */
package com.seldevel.ecx.serviceprovider.cloud.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;

import java.util.Objects;
import java.util.Optional;

public class CloudProvider {
    private static final String PROPERTIES_CERTIFICATE_KEY = "certificate";
    private final CloudProviderDTO dto;
    private final String endpoint;
    private final Properties properties;
    private final AccessKey accessKey;

    public CloudProvider(CloudProviderDTO dto, String endpoint, Properties properties, AccessKey accessKey) {
        // Every collaborator is required, so a half-built provider fails here with a
        // NullPointerException instead of later in a getter.
        this.dto = Objects.requireNonNull(dto);
        this.properties = Objects.requireNonNull(properties);
        this.endpoint = Objects.requireNonNull(endpoint);
        this.accessKey = Objects.requireNonNull(accessKey);
    }

    public long getId() {
        return dto.getId();
    }

    public String getName() {
        return dto.getName();
    }

    public String getUuid() {
        return dto.getUUID();
    }

    public String getProviderType() {
        return dto.getProvider();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBackupBucket() {
        return properties.getBackupBucket();
    }

    public String getBucket() {
        return properties.getBucket();
    }

    public String getArchiveBucket() {
        return properties.getArchiveBucket();
    }

    public Properties getProperties() {
        return properties;
    }

    public AccessKey getAccessKey() {
        return accessKey;
    }

    public boolean isLogicallyDeleted() {
        return dto.isLogicalDelete();
    }

    public boolean isNotLogicallyDeleted() {
        return !isLogicallyDeleted();
    }

    public boolean hasCertificate() {
        // Only the presence of the key is checked here; getCertificateId still has to parse its
        // value.
        return dto.getProperties() != null && dto.getProperties().containsKey(PROPERTIES_CERTIFICATE_KEY);
    }

    public Optional<Long> getCertificateId() {
        if (hasCertificate()) {
            ObjectMapper mapper = new ObjectMapper();
            Object certificate = dto.getProperties().get(PROPERTIES_CERTIFICATE_KEY);
            // The certificate value is turned into a JSON tree so that findValue can locate the
            // href at any depth.
            JsonNode jsonCertificate = mapper.valueToTree(certificate);
            String href = jsonCertificate.findValue("href").asText();
            // Takes the text after the last slash, so an href ending in certificates/42 yields 42;
            // a non-numeric tail makes Long.valueOf throw and the result is empty.
            String idString = href.substring(href.lastIndexOf('/') + 1).trim();
            try {
                long id = Long.valueOf(idString);
                return Optional.of(id);
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }
}
