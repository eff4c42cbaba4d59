/*
 * Wraps one decoded provider resource and registers it as a partner on a storage server. Each time
 * partner info is built, the service is asked for the key, certificate and endpoint. A cloud
 * partnership is tried first and an archive partnership second, each only when that kind is
 * enabled and its bucket is set; otherwise a warning is logged. A storage failure while adding a
 * partner is logged and adds no ID, so the other kind is still tried. The isPartneredWith checks
 * match an existing partner by host address plus offload or archive bucket.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.StorageProviderException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * High level representation of a cloud provider.
 *
 */
public class CloudProvider {

    /**
     * Partner type strings passed to the storage server; the same strings fill the warning in
     * skipPartnershipAddition.
     */
    private static final String CLOUD_PARTNER_TYPE = "cloud";
    private static final String ARCHIVE_PARTNER_TYPE = "archive";

    private static final Logger logger = LoggerFactory.getLogger(CloudProvider.class);

    private final CloudProviderResource resource;
    /**
     * Asked for the key, certificate, endpoint and bucket list whenever partner info is built, so
     * each build may issue several requests.
     */
    private final CloudProviderService service;

    public CloudProvider(CloudProviderResource resource, CloudProviderService service) {
        this.resource = resource;
        this.service = service;
    }

    public List<String> findPartnerIdsForServer(StorageServer server) {
        // Delegates to addAsProviderToServer, so calling this registers partnerships on the server
        // rather than only looking them up.
        return addAsProviderToServer(server);
    }

    public String getProviderDetails() {
        String providerId = resource.getProviderId();
        String providerName = resource.getProvider();
        String host = resource.getHost();
        // Joins ID, name and host with hyphens, e.g. ID 3, name sp and host h1 give 3-sp-h1; a
        // null part shows as the text null.
        return providerId + "-" + providerName + "-" + host;
    }

    /**
     * Adds this provider as a provider to the given storage server (i.e. partner with it).
     * @param server The storage server
     * @return A list of the partner IDs (if success) or an empty list (otherwise)
     */
    public List<String> addAsProviderToServer(StorageServer server) {
        // A fresh list per call; it stays empty when neither kind is enabled or every add fails.
        List<String> partnerIds = new ArrayList<>();
        logger.info("Adding cloud and archive partnerships");
        // Cloud runs before archive, so cloud IDs come first in the returned list.
        addCloudPartnerships(server, partnerIds);
        addArchivePartnerships(server, partnerIds);
        return partnerIds;
    }

    private void addCloudPartnerships(StorageServer server, List<String> partnerIds) {
        // Enabled with a bucket adds a partner, enabled without one only logs a warning, and
        // disabled does nothing.
        if (isCloudOffloadEnabled()) {
            if (hasCloudOffloadBucket()) {
                partnerIds.addAll(addAsCloudOffloadProviderToServer(server));
            } else {
                skipPartnershipAddition(server, CLOUD_PARTNER_TYPE);
            }
        }
    }

    /**
     * Adds a storage server to the list of partners for offloading the provider's cloud.
     * @param server The storage server
     * @return A list containing the partnership ID (if success) or
     * an empty list (if exceptional condition occurs during partnership add)
     */
    private List<String> addAsCloudOffloadProviderToServer(StorageServer server) {
        try {
            if (hasCloudOffloadBucket()) {
                // With an offload bucket, one partner is added for that bucket, giving a
                // one-element list.
                String addedPartnerId = server.addCloudPartner(toStorageCloudPartnerInfo());
                logger.info("[Partner ID] Added cloud partner and got a partner ID of " + addedPartnerId);
                return Arrays.asList(addedPartnerId);
            } else {
                return addCloudPartnerForProviderWithNoBucket(server);
            }
        } catch (StorageException e) {
            // A StorageException is logged and turned into an empty list, so the archive step
            // still runs.
            logPartnernshipCreationFailed(server, e);
            return new ArrayList<>();
        }
    }

    private void logPartnernshipCreationFailed(StorageServer server, StorageException e) {
        logger.warn("Could not add partnership between storage server " + server.getName()
                + " and cloud provider " + resource.getName() +
                "...skipping partnership creation (and attempting to create other partnerships if available).", e);
    }

    /**
     * Converts this instance to a new {@link StorageCloudPartnerInfo} instance.
     * @return the new {@link StorageCloudPartnerInfo} pojo
     */
    public StorageCloudPartnerInfo toStorageCloudPartnerInfo() {
        return toStorageCloudPartnerInfoWithBucket(getOffloadBucket());
    }

    public StorageCloudPartnerInfo toStorageCloud() {
        // Same as toStorageCloudPartnerInfo but with the backup bucket in place of the offload
        // bucket.
        return toStorageCloudPartnerInfoWithBucket(getBackupBucket());
    }

    /**
     * Adds every backup bucket as a cloud offload provider to the given storage server.
     * @param server The storage server
     * @return a list of partner IDs representing the details of the buckets (one per bucket added)
     * An empty list is returned if no bucket was added
     */
    private List<String> addCloudPartnerForProviderWithNoBucket(StorageServer server) throws StorageException {
        // Adds one cloud partner per catalog backup bucket name from the service, in list order,
        // and collects one ID per bucket.
        return service.getCatalogBackupBucketsForProvider(resource).stream()
                .map(bucket -> addCloudPartner(server, toStorageCloudPartnerInfoWithBucket(bucket)))
                .peek(addedPartnerId -> logger.info("[Partner ID] Added cloud partner and got a partner ID of "
                            + addedPartnerId))
                .collect(Collectors.toList());
    }

    private StorageCloudPartnerInfo toStorageCloudPartnerInfoWithBucket(String bucket) {
        return toStoragePartnerInfoWithBucketAndType(bucket, CLOUD_PARTNER_TYPE);
    }

    /**
     * Wraps the checked StorageException in StorageProviderException so this call can be used
     * inside the stream lambda.
     */
    private String addCloudPartner(StorageServer server, StorageCloudPartnerInfo info) {
        try {
            return server.addCloudPartner(info);
        } catch (StorageException e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    private void skipPartnershipAddition(StorageServer server, String bucketType) {
        // bucketType is the partner type string, so the message reads e.g. configured as archive
        // provider but no archive bucket was provided.
        logger.warn("Cloud provider " + resource.getName() + " configured as " + bucketType
                + " provider but no " + bucketType + " bucket was provided"
                + "...skipping addition of partnership between provider and server " + server.getStorageServerId()
                + ". Be sure that the cloud provider is configured correctly (i.e. ensure the provider does not have "
                + bucketType + " enabled but no " + bucketType + " is set).");
    }

    private void addArchivePartnerships(StorageServer server, List<String> partnerIds) {
        // Mirrors the cloud step with the archive flag and archive bucket.
        if (isArchiveEnabled()) {
            if (hasArchiveBucket()) {
                partnerIds.addAll(addAsArchiveProviderToServer(server));
            } else {
                skipPartnershipAddition(server, ARCHIVE_PARTNER_TYPE);
            }
        }
    }

    private List<String> addAsArchiveProviderToServer(StorageServer server) {
        try {
            // Archive partners use the archive bucket and archive type and go through
            // addArchivePartner instead of addCloudPartner.
            String addedPartnerId = server.addArchivePartner(toStorageArchivePartnerInfo());
            logger.info("[Partner ID] Added archive partner and got a partner ID of " + addedPartnerId);
            return Arrays.asList(addedPartnerId);
        } catch (StorageException e) {
            logPartnernshipCreationFailed(server, e);
            return new ArrayList<>();
        }
    }

    private StorageCloudPartnerInfo toStorageArchivePartnerInfo() {
        return toStoragePartnerInfoWithBucketAndType(getArchiveBucket(), ARCHIVE_PARTNER_TYPE);
    }

    private StorageCloudPartnerInfo toStoragePartnerInfoWithBucketAndType(String bucket, String partnerType) {
        String providerId = resource.getProviderId();
        String providerName = resource.getProvider();
        String host = resource.getHost();
        // A missing port becomes 0.
        int port = resource.getPort() == null ? 0 : resource.getPort();
        CloudProviderKey key = service.getKeyForProvider(resource);
        String certificate = service.getCertificateForProvider(resource);
        // The key is fetched first because the endpoint lookup takes it, since a region query
        // needs its access and secret.
        String endpoint = service.getEndpointForProvider(resource, key);
        List<String> tags_list = new ArrayList<String>();
        // Every partner gets exactly this one tag.
        tags_list.add("spp_catalog_backup");
        return new StorageCloudPartnerInfo(partnerType, providerId, providerName, host, port,
                key.getAccess(), key.getSecret(), false, bucket, certificate, endpoint, false, tags_list);
    }

    public boolean isCloudOffloadEnabled() {
        return resource.isOffloadEnabled();
    }

    public boolean isArchiveEnabled() {
        return resource.isArchiveEnabled();
    }

    public boolean hasCloudOffloadBucket() {
        return resource.hasBucket();
    }

    public String getOffloadBucket() {
        return resource.getBucket();
    }

    public boolean hasArchiveBucket() {
        return resource.hasArchiveBucket();
    }

    public String getArchiveBucket() {
        return resource.getArchiveBucket();
    }

    public String getBackupBucket() {
        return resource.getBackupBucket();
    }

    public String getAddress() {
        return resource.getHost();
    }

    public boolean isPartneredWith(StorageReplicaPartner partner) {
        // A null partner gives false before any address or bucket is read.
        return partner != null
                && getAddress().equals(partner.getAddress())
                && resource.getBucket().equals(partner.getBucket());
    }

    public boolean isArchivePartneredWith(StorageReplicaPartner partner) {
        // Same check as isPartneredWith but against the archive bucket.
        return partner != null
            && getAddress().equals(partner.getAddress())
            && resource.getArchiveBucket().equals(partner.getBucket());
    }
}
