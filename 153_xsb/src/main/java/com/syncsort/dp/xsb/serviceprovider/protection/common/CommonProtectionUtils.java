package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.GetObjectLockConfigurationRequest;
import com.amazonaws.services.s3.model.GetObjectLockConfigurationResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo;

/**
 * What the protection jobs share for copies: the copy sub-policy's target and retention, the cloud
 * provider, its access key and certificate (read over the server's own REST API), the bucket and
 * endpoint of an offload, the backup storage servers and their replica partners, and the copy job
 * handed to the copy handlers.
 */
@Component
public class CommonProtectionUtils {

	private static final Logger logger = LoggerFactory.getLogger(CommonProtectionUtils.class);

	public static final String PARTNER_TYPE_CLOUD = "cloud";
	public static final String PARTNER_TYPE_ARCHIVE = "archive";

	@Autowired
	private AuthService authService;

	@Autowired
	private IdentityKeyMisc identityKeyMisc;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	@Autowired
	private CatalogManager catalogManager;

	/** The catalog the protection jobs keep their copies in. */
	private static final String RECOVERY_CATALOG = "recovery";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final RestTemplate restTemplate = new RestTemplate();

	/** A certificate record of /api/security/certificate: its download link. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Certificate {
		private Map<String, Map<String, String>> links;

		public Map<String, Map<String, String>> getLinks() {
			return links;
		}

		public void setLinks(Map<String, Map<String, String>> links) {
			this.links = links;
		}
	}

	// ---------------------------------------------------------------- the copy sub-policy

	/**
	 * The copy sub-policy's target (href, resourceType, id), its source sub-policy and retention
	 * ("numsnapshots" wins over "age"); a sub-policy whose retention is no map is rejected.
	 */
	@SuppressWarnings("unchecked")
	public static CopySpec getReplicationSpec(ProtectionJobHelper policyHelper, String replicationSubPolicy) {
		CopySpec copySpec = new CopySpec();
		Map<String, Object> target = policyHelper.getDestinationTarget(replicationSubPolicy);
		if (target != null) {
			copySpec.setDestinationUrl((String) target.get("href"));
			copySpec.setDestinationResourceType((String) target.get("resourceType"));
			copySpec.setDestinationResourceId((String) target.get("id"));
		}
		copySpec.setSource(policyHelper.getSubPolicySource(replicationSubPolicy));

		Map<String, Object> destinationOptions = policyHelper.getDestinationOptions(replicationSubPolicy);
		copySpec.setDestinationOptions(destinationOptions);
		Object retention = destinationOptions == null ? null : destinationOptions.get("retention");
		if (!(retention instanceof Map<?, ?>)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}
		Map<String, Object> retentionOptions = (Map<String, Object>) retention;
		Object numSnapshots = retentionOptions.get("numsnapshots");
		Object age = retentionOptions.get("age");
		if (numSnapshots instanceof Number) {
			copySpec.setRetentionInfo(new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS,
					((Number) numSnapshots).intValue()));
		} else if (age instanceof Number) {
			copySpec.setRetentionInfo(new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ((Number) age).intValue()));
		}
		return copySpec;
	}

	/** The copy job of an offload: the volumes, both retentions, and the sub-policies involved. */
	public StorageReplicationJobInfo createCopyJob(ProtectionJobHelper policyHelper, String backupSubPolicyName,
			String replicationSubPolicyName, String backupSubPolicyType, String copySubPolicyName, String copySubPolicyId,
			CopySpec copySpec, List<VolumeReplicationInfo> volumes) {
		StorageReplicationJobInfo jobInfo = new StorageReplicationJobInfo();
		jobInfo.setVolumeReplicationInfo(volumes == null ? new ArrayList<VolumeReplicationInfo>() : volumes);
		jobInfo.setBackupSubPolicyName(backupSubPolicyName);
		jobInfo.setBackupSubPolicyType(backupSubPolicyType);
		jobInfo.setSubPolicyName(copySubPolicyName);
		jobInfo.setSubPolicyId(copySubPolicyId);
		jobInfo.setReplicationSource(copySpec.getSource());

		String retentionSubPolicy = "REPLICATION".equalsIgnoreCase(copySpec.getSource()) && replicationSubPolicyName != null
				&& !replicationSubPolicyName.isEmpty() ? replicationSubPolicyName : backupSubPolicyName;
		jobInfo.setSourceRetention(retention(policyHelper, retentionSubPolicy));
		RetentionInfo destination = copySpec.getRetentionInfo();
		if (destination == null) {
			jobInfo.setDestinationRetention(jobInfo.getSourceRetention());
		} else if (destination.getRetentionType() == RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS) {
			jobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(0, destination.getRetentionCount()));
		} else {
			jobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(destination.getRetentionCount(), 0));
		}
		Map<String, Object> target = policyHelper.getDestinationTarget(copySubPolicyName);
		if (target != null && target.get("wormProtected") instanceof Boolean) {
			jobInfo.setWormProtected((Boolean) target.get("wormProtected"));
		}
		return jobInfo;
	}

	private static StorageReplicationJobInfo.Retention retention(ProtectionJobHelper policyHelper, String subPolicyName) {
		if (subPolicyName == null) {
			return new StorageReplicationJobInfo.Retention(0, 0);
		}
		return new StorageReplicationJobInfo.Retention(policyHelper.getRetentionAgeOption(subPolicyName),
				policyHelper.getRetentionInstanceOption(subPolicyName));
	}

	/** The partner type of the session's offload: "archive" for an archive sub-policy, else "cloud". */
	public String getSLAPartnerType(SWFPolicyInfo swfPolicyInfo) {
		return swfPolicyInfo != null && swfPolicyInfo.isSppArchiveOffloadBackup() ? PARTNER_TYPE_ARCHIVE : PARTNER_TYPE_CLOUD;
	}

	// ---------------------------------------------------------------- the cloud provider

	private <T> T get(String href, UserContext userContext, Class<T> type) {
		SessionIdentifier session = userContext == null ? authService.loginAsNativeAdminUser()
				: authService.loginAsUser(userContext);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(session.getID());
			return restTemplate.exchange(HttpUtil.replaceHttpsWithHttp(href), HttpMethod.GET, request, type).getBody();
		} finally {
			authService.deleteSession(session);
		}
	}

	/** The cloud provider at the href (a sub-policy's destination). */
	public CloudProvider getCloudProvider(String href, UserContext userContext) {
		if (href == null) {
			throw new XSBException("The copy sub-policy names no cloud provider");
		}
		return get(href, userContext, CloudProvider.class);
	}

	/** The access key at the href, with its secret from the identity store. */
	public IdentityKey getIdentityKey(String href, UserContext userContext) {
		IdentityKey key = get(href, userContext, IdentityKey.class);
		if (key != null && key.getId() != null) {
			key.setSecret(identityKeyMisc.getSecret(key.getId()));
		}
		return key;
	}

	/** The text of the certificate at the href, null when there is none. */
	public String getCertificate(String href, UserContext userContext) {
		if (href == null || href.isEmpty()) {
			return null;
		}
		Certificate certificate = get(href, userContext, Certificate.class);
		Map<String, String> download = certificate == null || certificate.getLinks() == null ? null
				: certificate.getLinks().get("download");
		if (download == null || download.get("href") == null) {
			return null;
		}
		byte[] data = get(download.get("href"), userContext, byte[].class);
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The provider's bucket for the partner type (archive or regular). */
	public String getBucketName(CloudProvider provider, String partnerType) {
		CloudProvider.Properties properties = provider.getProperties();
		if (properties == null) {
			return null;
		}
		return PARTNER_TYPE_ARCHIVE.equalsIgnoreCase(partnerType) ? properties.getArchiveBucket() : properties.getBucket();
	}

	/** Reads the provider again (its buckets may have been set since) and gives its bucket for the partner type. */
	public String checkUpdateBucket(String partnerType, CopySpec copySpec, CloudProvider provider, IdentityKey key,
			UserContext userContext) {
		CloudProvider current = getCloudProvider(copySpec.getDestinationUrl(), userContext);
		if (current != null && current.getProperties() != null) {
			provider.setProperties(current.getProperties());
		}
		return getBucketName(provider, partnerType);
	}

	/** The endpoint of the provider: its endpoint, else its region's, else https://host[:port]. */
	public String getEndPoint(CopySpec copySpec, CloudProvider provider, IdentityKey key) {
		CloudProvider.Properties properties = provider.getProperties();
		if (properties == null) {
			return null;
		}
		String endpoint;
		if (properties.getEndpoint() != null && !properties.getEndpoint().isEmpty()) {
			endpoint = properties.getEndpoint();
		} else if (properties.getRegion() != null && !properties.getRegion().isEmpty()) {
			endpoint = "https://s3." + properties.getRegion() + ".amazonaws.com";
		} else {
			boolean ssl = properties.getSsl() == null || properties.getSsl();
			endpoint = (ssl ? "https://" : "http://") + (properties.getHostname() == null ? "" : properties.getHostname())
					+ (properties.getPort() == null ? "" : ":" + properties.getPort());
		}
		return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}

	private AmazonS3 s3(CloudProvider provider, IdentityKey key, String endPoint) {
		String region = provider.getProperties() == null || provider.getProperties().getRegion() == null ? "us-east-1"
				: provider.getProperties().getRegion();
		return AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(key.getAccess(), key.getSecret())))
				.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endPoint, region))
				.withPathStyleAccessEnabled(true).build();
	}

	/**
	 * Whether the offload bucket has lifecycle rules (which would remove offloaded objects behind
	 * the backup's back); they are reported in the job log.
	 */
	public boolean hasLifecycleConfigurationRules(CloudProvider provider, IdentityKey key, String endPoint) {
		String bucket = getBucketName(provider, PARTNER_TYPE_CLOUD);
		if (bucket == null || key == null || endPoint == null) {
			return false;
		}
		AmazonS3 client = null;
		try {
			client = s3(provider, key, endPoint);
			BucketLifecycleConfiguration configuration = client.getBucketLifecycleConfiguration(bucket);
			boolean rules = configuration != null && configuration.getRules() != null && !configuration.getRules().isEmpty();
			if (rules) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "Offload_Bucket_Has_Lifecycle_Rules", bucket);
			}
			return rules;
		} catch (RuntimeException e) {
			logger.warn("Unable to read the lifecycle configuration of bucket " + bucket + ": " + e.getMessage());
			return false;
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
	}

	/**
	 * Records on the task whether the offload bucket keeps its objects locked (WORM), so the copy
	 * handler knows the offloaded snapshots cannot be removed before their retention.
	 */
	public void checkUpdateProtection(String partnerType, CopySpec copySpec, CloudProvider provider, IdentityKey key,
			UserContext userContext, TaskContext taskContext) {
		String bucket = getBucketName(provider, partnerType);
		String endPoint = getEndPoint(copySpec, provider, key);
		if (bucket == null || key == null || endPoint == null) {
			return;
		}
		AmazonS3 client = null;
		try {
			client = s3(provider, key, endPoint);
			GetObjectLockConfigurationResult result = client
					.getObjectLockConfiguration(new GetObjectLockConfigurationRequest().withBucketName(bucket));
			boolean locked = result != null && result.getObjectLockConfiguration() != null
					&& "Enabled".equalsIgnoreCase(result.getObjectLockConfiguration().getObjectLockEnabled());
			taskContext.setProperty("OFFLOAD_BUCKET_WORM_PROTECTED", locked);
		} catch (RuntimeException e) {
			logger.info("No object lock configuration for bucket " + bucket + ": " + e.getMessage());
			taskContext.setProperty("OFFLOAD_BUCKET_WORM_PROTECTED", false);
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
	}

	/** The newest cloud partner record of the job for the partner type, null when there is none. */
	public StorageCatalogPartner getLastestStorageCatalogPartner(ProtectionCatalogProviderContext catalogProvider,
			String jobId, String partnerType) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "partnerType", "=", partnerType);
		List<StorageCatalogPartner> partners = catalogProvider.query(new StorageCatalogPartner(),
				ApiFilterUtils.getFilterString(filterSpecs), "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]", 0, 1,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return partners == null || partners.isEmpty() ? null : partners.get(0);
	}

	// ---------------------------------------------------------------- custom properties

	/**
	 * A switch of the protection jobs' custom properties: the JSON file
	 * repository/usr/com.syncsort.dp.xsb.serviceprovider.protection.common.customProperties.json,
	 * else customProperties.json on the class path. A missing file or key is false.
	 */
	public Boolean getBooleanCustomProperties(String name) {
		File file = new File("repository/usr/" + getClass().getPackage().getName() + ".customProperties.json");
		try {
			JsonNode properties = null;
			if (file.exists()) {
				properties = MAPPER.readTree(file);
			} else {
				URL resource = getClass().getClassLoader().getResource("customProperties.json");
				if (resource != null) {
					properties = MAPPER.readTree(resource);
				}
			}
			JsonNode value = properties == null ? null : properties.get(name);
			return value != null && value.asBoolean(false);
		} catch (IOException e) {
			logger.error("Error reading the custom properties: {}", e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- backup storage servers

	/** The registered storage servers of the given types, loaded into the job's storage cache. */
	public List<StorageServer> getAllStorageServersForTypes(List<String> storageTypes, TaskContext taskContext) {
		return jobStorageServerLoader.getAllStorageServerOfType(taskContext, storageTypes);
	}

	/** Each server's replica partners, by the server's storage id (servers that fail to answer are left out). */
	public Map<String, StorageReplicaPartner[]> getServerPartnersMap(List<StorageServer> servers) {
		Map<String, StorageReplicaPartner[]> result = new HashMap<String, StorageReplicaPartner[]>();
		if (servers == null) {
			return result;
		}
		for (StorageServer server : servers) {
			try {
				StorageReplicaPartner[] partners = server.getReplicaPartners(null);
				if (partners != null) {
					result.put(server.getStorageId(), partners);
				}
			} catch (StorageException e) {
				logger.error("Unable to get partners for server " + server.getName() + ": " + e.getMessage());
			}
		}
		return result;
	}

	/** The server's replica partners from the map getServerPartnersMap made (by storage id), null when unknown. */
	public StorageReplicaPartner[] listReplicaPartners(Map<String, StorageReplicaPartner[]> serverPartnersMap,
			StorageServer server) {
		return serverPartnersMap == null || server == null ? null : serverPartnersMap.get(server.getStorageId());
	}

	/** The server's storage pools, read once per server (by storage id) into the map. */
	public StoragePool[] getStoragePools(Map<String, StoragePool[]> poolMap, StorageServer server)
			throws StorageConnectionException, StoragePoolGetException {
		StoragePool[] pools = poolMap.get(server.getStorageId());
		if (pools == null) {
			pools = server.getStoragePools();
			poolMap.put(server.getStorageId(), pools);
		}
		return pools;
	}

	/** Whether a storage with the id is among the registered ones and belongs to the site. */
	public boolean isStorageRegisteredForSite(TaskContext taskContext, String storageId, String siteId,
			List<Storage> storages) {
		if (storages != null && storageId != null) {
			for (Storage storage : storages) {
				if (storageId.equals(storage.getStorageId()) && (siteId == null || siteId.equals(storage.getSiteId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The names as one comma separated text for the job log. */
	public String messageFormat(Collection<String> names) {
		return names == null ? "" : String.join(", ", names);
	}

	private static StorageServer serverOf(List<StorageServer> servers, String storageId) {
		if (servers != null && storageId != null) {
			for (StorageServer server : servers) {
				if (storageId.equals(server.getStorageId())) {
					return server;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps a cataloged replication only while it can still be used: on a rebase it is dropped; its
	 * target server must be known; for a cloud copy the source server itself qualifies; otherwise
	 * the target must be a replica partner of the source (reported once per target in
	 * isPartnerMsgMap). A target whose interfaces cannot be read throws StorageConnectionException.
	 */
	public StorageCatalogReplication validateReplicationData(TaskContext taskContext,
			StorageCatalogReplication replicationVolume, String copyType, CopySpec copySpec, boolean rebase,
			List<Storage> storages, List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap,
			Map<String, String> isPartnerMsgMap) throws StorageConnectionException {
		if (replicationVolume == null || rebase) {
			return null;
		}
		StorageServer source = serverOf(servers, replicationVolume.getStorageId());
		StorageServer target = serverOf(servers, replicationVolume.getTargetStorageId());
		if (source == null || target == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Target_Storage_Server_Inaccessible",
					replicationVolume.getTargetStorageId());
			return null;
		}
		if (PARTNER_TYPE_CLOUD.equals(copyType) && source.getName().equals(target.getName())) {
			return replicationVolume;
		}
		StorageReplicaPartner[] partners = serverPartnersMap == null ? null : serverPartnersMap.get(source.getStorageId());
		if (partners == null) {
			return null;
		}
		StorageNetInterface[] interfaces;
		try {
			interfaces = target.getNetInterfaces();
		} catch (StorageConnectionException e) {
			throw e;
		} catch (StorageException e) {
			return null;
		}
		for (StorageReplicaPartner partner : partners) {
			for (StorageNetInterface netInterface : interfaces) {
				if (partner.getAddress() != null && partner.getAddress().equalsIgnoreCase(netInterface.getIpAddress())) {
					return replicationVolume;
				}
			}
		}
		if (isPartnerMsgMap != null && !isPartnerMsgMap.containsKey(target.getName())) {
			isPartnerMsgMap.put(target.getName(), source.getName());
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "Server_Not_Partner", target.getName(), source.getName());
		}
		return null;
	}

	/** The snapshots the source volume has that the target server lacks, as catalog records. */
	public List<StorageCatalogSnapshot> getSnapshotDiffToReplicate(StorageServer sourceServer, StorageServer targetServer,
			StorageVolume volume) {
		List<StorageCatalogSnapshot> result = new ArrayList<StorageCatalogSnapshot>();
		if (volume == null) {
			return result;
		}
		for (StorageSnapshot snapshot : volume.getSnapshotsToReplicate(targetServer, null)) {
			StorageCatalogSnapshot catalogSnapshot = new StorageCatalogSnapshot();
			catalogSnapshot.setName(snapshot.getName());
			catalogSnapshot.setStorageSnapshotId(snapshot.getId());
			catalogSnapshot.setStorageVolumeId(volume.getId());
			catalogSnapshot.setStorageVolumeName(volume.getName());
			catalogSnapshot.setSnapshotVersionId(snapshot.getVersionId());
			catalogSnapshot.setStorageId(snapshot.getStorageId());
			catalogSnapshot.setStorageServerId(snapshot.getStorageServerId());
			catalogSnapshot.setStorageType(snapshot.getStorageType());
			catalogSnapshot.setCreationTime(snapshot.getCreationTime());
			result.add(catalogSnapshot);
		}
		return result;
	}

	// ---------------------------------------------------------------- the high-level objects (HLO)

	/**
	 * Marks the current objects of the type in the HLO catalog (the inventory, e.g. "hypervisor")
	 * protected when the recovery catalog holds a protected copy of them (same primary key), and
	 * unprotected otherwise.
	 */
	public void updateProtectedHLOObjects(Class<?> type, String catalogName) {
		Set<String> keys = new HashSet<String>();
		for (ObjectNode copy : recoveryCopies(type)) {
			if (copy.path("isProtected").asBoolean(false)) {
				keys.add(copy.path("primaryKey").asText());
			}
		}
		mark(catalogManager.getCatalogProvider(catalogName), type, FilterCriteria.CollectionCriteria.BASEONLY, "isProtected", keys);
	}

	/**
	 * Marks the current objects of the type in the HLO catalog failed when the newest copy of them
	 * (highest session) in the recovery catalog is a failed one, and not failed otherwise.
	 */
	public void updateFailedHLOObjects(Class<?> type, String catalogName) {
		Map<String, ObjectNode> newest = new HashMap<String, ObjectNode>();
		for (ObjectNode copy : recoveryCopies(type)) {
			String pk = copy.path("primaryKey").asText();
			ObjectNode held = newest.get(pk);
			if (held == null || copy.path("sessionId").asLong(0) >= held.path("sessionId").asLong(0)) {
				newest.put(pk, copy);
			}
		}
		Set<String> keys = new HashSet<String>();
		for (Map.Entry<String, ObjectNode> e : newest.entrySet()) {
			if (e.getValue().path("isFailed").asBoolean(false)) {
				keys.add(e.getKey());
			}
		}
		mark(catalogManager.getCatalogProvider(catalogName), type, FilterCriteria.CollectionCriteria.BASEONLY, "isFailed", keys);
	}

	/**
	 * Marks the copies of the type in the recovery catalog whose object is no longer in the HLO
	 * catalog (deleted from the inventory) as out of the HLO (inHLO false), the others as in it.
	 */
	public void updateDeletedRecoveryObjects(Class<?> type, String catalogName) {
		Set<String> keys = new HashSet<String>();
		for (ObjectNode object : catalogManager.getCatalogProvider(catalogName).rows(type.getSimpleName(), new FilterCriteria())) {
			keys.add(object.path("primaryKey").asText());
		}
		mark(catalogManager.getCatalogProvider(RECOVERY_CATALOG), type, null, "inHLO", keys);
	}

	/** Every copy (current and older versions) of the type in the recovery catalog. */
	private List<ObjectNode> recoveryCopies(Class<?> type) {
		FilterCriteria all = new FilterCriteria();
		all.setCollectionCriteria(null);
		return catalogManager.getCatalogProvider(RECOVERY_CATALOG).rows(type.getSimpleName(), all);
	}

	/** Sets the flag true on the objects of the type whose primary key is among the keys, false on the others; unchanged ones are not written. */
	private static void mark(CatalogOperations catalog, Class<?> type, FilterCriteria.CollectionCriteria collection, String flag,
			Set<String> keys) {
		for (boolean value : new boolean[] { true, false }) {
			FilterCriteria filter = new FilterCriteria();
			filter.setCollectionCriteria(collection);
			filter.add("pk", value ? FilterCriteria.FilterOp.IN : FilterCriteria.FilterOp.NOT_IN, keys.toArray());
			filter.add(flag, FilterCriteria.FilterOp.NOT_EQUAL, value);
			Map<String, Object> newValues = new HashMap<String, Object>();
			newValues.put(flag, value);
			int n = catalog.update(type.getSimpleName(), filter, newValues);
			logger.info("Set " + flag + "=" + value + " on " + n + " " + type.getSimpleName() + " object(s) of catalog "
					+ catalog.getCatalogName());
		}
	}

	// ---------------------------------------------------------------- the VM protection job (134)

	/** The switch of the custom properties, read as a number; the default when it is missing. */
	private int getIntCustomProperty(String name, int defaultValue) {
		File file = new File("repository/usr/" + getClass().getPackage().getName() + ".customProperties.json");
		try {
			JsonNode properties = null;
			if (file.exists()) {
				properties = MAPPER.readTree(file);
			} else {
				URL resource = getClass().getClassLoader().getResource("customProperties.json");
				if (resource != null) {
					properties = MAPPER.readTree(resource);
				}
			}
			JsonNode value = properties == null ? null : properties.get(name);
			return value != null && value.canConvertToInt() ? value.asInt() : defaultValue;
		} catch (IOException e) {
			logger.error("Error reading the custom properties: {}", e.getMessage());
			return defaultValue;
		}
	}

	/** Replication of VMs applies the policy's exclusions ("applyExclusion" custom property). */
	public boolean isApplyExclusionEnabled() {
		return getBooleanCustomProperties("applyExclusion");
	}

	/** Replication of VMs keeps to the SLA's current selections ("applySLASelections"). */
	public boolean isApplySLaSelectionsEnabled() {
		return getBooleanCustomProperties("applySLASelections");
	}

	/** Replication skips VMs whose newest snapshot the catalog shows as copied ("catalogBasedReplicationResolveFilter"). */
	public boolean isCatalogBasedReplicationResolveFilterEnabled() {
		return getBooleanCustomProperties("catalogBasedReplicationResolveFilter");
	}

	/** The file catalog runs on a fixed number of threads ("fileCatalogThreadControl"). */
	public boolean isFileCatalogThreadControlEnabled() {
		return getBooleanCustomProperties("fileCatalogThreadControl");
	}

	/** The number of file catalog threads ("fileCatalogThreadCount", at least 1; 1 when unset). */
	public int getFileCatalogThreadCount() {
		return Math.max(1, getIntCustomProperty("fileCatalogThreadCount", 1));
	}

	/** Logs the message (of the key with the arguments) with the error, and into the job log when asked. */
	public void printErrorDetails(Enum<?> key, java.util.Locale locale, String source, String detail, Exception e,
			boolean jobLog, Object... args) {
		String message = LogUtil.getMessage(locale, key, args);
		logger.error(message + (source == null ? "" : " [" + source + "]") + (detail == null ? "" : " " + detail)
				+ (e == null ? "" : ": " + e.getMessage()), e);
		if (jobLog) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, locale, key, args);
		}
	}

	// ---------------------------------------------------------------- job session statistics

	/** Counts one resource's outcome into the task's running statistics and reports them. */
	public void setJobStatsForTheProtectionPolicy(com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater statusUpdater,
			JobStatsParam param) {
		if (statusUpdater == null || param == null) {
			return;
		}
		synchronized (statusUpdater) {
			com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics stats = statistics(statusUpdater,
					param.getResourceType());
			if (param.isSuccess()) {
				stats.setSuccess(stats.getSuccess() + 1);
			}
			if (param.isFailed()) {
				stats.setFailed(stats.getFailed() + 1);
			}
			if (param.isSkipped()) {
				stats.setSkipped(stats.getSkipped() + 1);
			}
			if (param.getNames() != null) {
				List<String> names = stats.getNames() == null ? new ArrayList<String>() : new ArrayList<String>(stats.getNames());
				names.add(param.getNames());
				stats.setNames(names);
			}
			statusUpdater.sendStatusUpdate();
		}
	}

	/**
	 * Sets the total number of resources of the run; resources that failed because they no longer
	 * exist count into the total and the failures.
	 */
	public void setTotalResourceJobStatForTheProtectionPolicy(
			com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater statusUpdater, JobStatsParam param,
			int failedNotExist) {
		if (statusUpdater == null || param == null) {
			return;
		}
		synchronized (statusUpdater) {
			com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics stats = statistics(statusUpdater,
					param.getResourceType());
			stats.setTotal(param.getTotal() + failedNotExist);
			stats.setFailed(stats.getFailed() + failedNotExist);
			statusUpdater.sendStatusUpdate();
		}
	}

	public JobSessionStatsUpdater getJobSessionStatsUpdater(com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater statusUpdater) {
		JobSessionStatsUpdater updater = new JobSessionStatsUpdater(this);
		updater.init(statusUpdater);
		return updater;
	}

	/** The statistics entry of the resource type in the task's "statistics" list, made when missing. */
	@SuppressWarnings("unchecked")
	private static com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics statistics(
			com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater statusUpdater,
			com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics.ResourceType type) {
		Map<String, Object> properties = statusUpdater.getExecutionResult().getProperties();
		Object list = properties == null ? null : properties.get("statistics");
		if (!(list instanceof List)) {
			list = new ArrayList<com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics>();
			statusUpdater.setStatus("statistics", list);
		}
		for (Object o : (List<Object>) list) {
			com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics stats =
					(com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics) o;
			if (stats.getResourceType() == type) {
				return stats;
			}
		}
		com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics stats =
				new com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics();
		stats.setResourceType(type);
		((List<Object>) list).add(stats);
		return stats;
	}

	// ---------------------------------------------------------------- the inventory (HLO) objects

	/** Marks the objects (by primary key) of the inventory catalog protected and not failed. */
	public void upateHLOProtection(Collection<String> pks, Class<? extends com.syncsort.dp.xsb.persistence.dto.DTOBase> type,
			com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider catalogProvider) {
		Map<String, Object> newValues = new HashMap<String, Object>();
		newValues.put("isProtected", true);
		newValues.put("isFailed", false);
		updateHLO(pks, type, catalogProvider, newValues);
	}

	/** Marks the objects (by primary key) of the inventory catalog failed. */
	public void upateFailedHLOProtection(Collection<String> pks, Class<? extends com.syncsort.dp.xsb.persistence.dto.DTOBase> type,
			com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider catalogProvider) {
		Map<String, Object> newValues = new HashMap<String, Object>();
		newValues.put("isFailed", true);
		updateHLO(pks, type, catalogProvider, newValues);
	}

	private static void updateHLO(Collection<String> pks, Class<? extends com.syncsort.dp.xsb.persistence.dto.DTOBase> type,
			com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider catalogProvider, Map<String, Object> newValues) {
		if (pks == null || pks.isEmpty() || catalogProvider == null) {
			return;
		}
		try {
			catalogProvider.update(type.getDeclaredConstructor().newInstance(),
					ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", new ArrayList<String>(pks))),
					newValues, FilterCriteria.CollectionCriteria.BASEONLY.name());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
	}

	// ---------------------------------------------------------------- copies (replication and offload) of VMs

	/** The server's network interfaces, read once per server (by storage id) into the map. */
	public StorageNetInterface[] getServerNetworks(Map<String, StorageNetInterface[]> networkMap, StorageServer server)
			throws StorageException {
		StorageNetInterface[] interfaces = networkMap.get(server.getStorageId());
		if (interfaces == null) {
			interfaces = server.getNetInterfaces();
			networkMap.put(server.getStorageId(), interfaces);
		}
		return interfaces;
	}

	/** As validateReplicationData, reading each target's interfaces once into serverNetworkMap. */
	public StorageCatalogReplication validateReplicationData(TaskContext taskContext,
			StorageCatalogReplication replicationVolume, String copyType, CopySpec copySpec, boolean rebase,
			List<Storage> storages, List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap,
			Map<String, StorageNetInterface[]> serverNetworkMap, Map<String, String> isPartnerMsgMap)
			throws StorageConnectionException {
		if (replicationVolume != null && !rebase && serverNetworkMap != null) {
			StorageServer target = serverOf(servers, replicationVolume.getTargetStorageId());
			if (target != null && !serverNetworkMap.containsKey(target.getStorageId())) {
				try {
					getServerNetworks(serverNetworkMap, target);
				} catch (StorageConnectionException e) {
					throw e;
				} catch (StorageException e) {
					logger.info("Unable to read the interfaces of " + target.getName() + ": " + e.getMessage());
				}
			}
		}
		return validateReplicationData(taskContext, replicationVolume, copyType, copySpec, rebase, storages, servers,
				serverPartnersMap, isPartnerMsgMap);
	}

	/** The copy of one backup volume to an offload target (cloud or archive) for the copy job. */
	public VolumeReplicationInfo createVolumeReplicationInfo(String partnerType, StorageServer storageServer,
			com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo storageVolumeInfo,
			OffloadProviderInfo providerInfo, boolean base, Set<StorageCatalogSnapshot> snapshotsToOffload,
			String partnerId) {
		StorageVolume volume = storageVolumeInfo.getStorageVolume();
		VolumeReplicationInfo info = new VolumeReplicationInfo();
		info.setSrcStorageServerId(volume.getStorageServerId());
		info.setSrcStorageId(volume.getStorageId());
		info.setDstStorageServerId(storageServer.getId());
		info.setDstStorageId(storageServer.getStorageId());
		info.setVolumeId(volume.getId());
		info.setVolumeName(volume.getName());
		info.setStorageType(storageServer.getStorageType());
		info.setReplicationSource(partnerType);
		info.setBase(base);
		info.setBackupStorageId(storageVolumeInfo.getBackupStorageId());
		info.setBackupStorageVolumeId(storageVolumeInfo.getBackupStorageVolumeId());
		info.setPartnerId(partnerId);
		if (providerInfo != null) {
			info.setProviderId(providerInfo.getProviderId());
			info.setProviderURL(providerInfo.getUrl());
			info.setProviderName(providerInfo.getProvider());
			info.setProviderType(providerInfo.getType());
			info.setProviderLogicalName(providerInfo.getLogicalName());
			info.setProviderBucket(providerInfo.getBucket());
			info.setProviderEndPoint(providerInfo.getEndPoint());
		}
		info.setCatalogSnapshotToOffload(snapshotsToOffload == null ? new ArrayList<StorageCatalogSnapshot>()
				: new ArrayList<StorageCatalogSnapshot>(snapshotsToOffload));
		return info;
	}

	/**
	 * As above for a copy relationship that goes on (no provider, no snapshot list): the copy of the
	 * backup volume to the partner storage server, with the cloud provider and sub-policy when given.
	 */
	public VolumeReplicationInfo createVolumeReplicationInfo(String partnerType, StorageServer storageServer,
			com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo storageVolumeInfo,
			String providerId, boolean base, String subPolicyName, String partnerId) {
		VolumeReplicationInfo info = createVolumeReplicationInfo(partnerType, storageServer, storageVolumeInfo,
				(OffloadProviderInfo) null, base, (Set<StorageCatalogSnapshot>) null, partnerId);
		info.setProviderId(providerId);
		info.setSubPolicyName(subPolicyName);
		return info;
	}

	/**
	 * Removes the copy relationship of the volume (every record with its primary key) from the
	 * recovery catalog, so that the next copy of the volume starts a new base.
	 */
	public void removeStorageVolumeRelationship(TaskContext taskContext, StorageCatalogReplication replicationVolume) {
		FilterCriteria filter = new FilterCriteria();
		filter.setCollectionCriteria(null);
		filter.add("pk", FilterCriteria.FilterOp.EQUAL, replicationVolume.getPrimaryKey());
		int n = catalogManager.getCatalogProvider(RECOVERY_CATALOG).delete(StorageCatalogReplication.class.getSimpleName(), filter);
		logger.info("Removed " + n + " copy relationship record(s) of " + replicationVolume.getName() + " for job "
				+ taskContext.getJobsessionContext().getJobId());
	}

	private static final String SESSION_DESC = "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]";

	/** The newest cataloged copy relation of the job from the source volume of the type (cloud, archive, vsnap). */
	public StorageCatalogReplication getLastestStorageCatalogReplication(ProtectionCatalogProviderContext catalogProvider,
			String jobId, String storageId, String storageServerId, String volumeId, String partnerType) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filter, "sourceStorageId", "=", storageId);
		ApiFilterUtils.addFilterSpec(filter, "sourceStoragerServerId", "=", storageServerId);
		ApiFilterUtils.addFilterSpec(filter, "sourceObjectId", "=", volumeId);
		ApiFilterUtils.addFilterSpec(filter, "replicationType", "=", partnerType);
		List<StorageCatalogReplication> found = catalogProvider.query(new StorageCatalogReplication(),
				ApiFilterUtils.getFilterString(filter), SESSION_DESC, 0, 1, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The session after which objects are looked at for a copy of the type: the session of the
	 * job's newest copy relation of that type; 0 (everything) when all is to be copied or there is
	 * none yet.
	 */
	public Long getReplicationFilterSessionId(String jobId, String partnerType, ProtectionCatalogProviderContext catalogProvider,
			boolean includeVersions, boolean replicateAll) {
		if (replicateAll) {
			return 0L;
		}
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filter, "replicationType", "=", partnerType);
		List<StorageCatalogReplication> found = catalogProvider.query(new StorageCatalogReplication(),
				ApiFilterUtils.getFilterString(filter), SESSION_DESC, 0, 1, (includeVersions
						? FilterCriteria.CollectionCriteria.BASEANDVERSION : FilterCriteria.CollectionCriteria.BASEONLY).name());
		return found == null || found.isEmpty() || found.get(0).getSessionId() == null ? 0L : found.get(0).getSessionId();
	}

	private static List<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO> hypervisorVolumes(
			ProtectionCatalogProviderContext catalogProvider, List<ApiFilterUtils.FilterSpec> filter, int count) {
		List<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO> found = catalogProvider.query(
				new com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO(),
				ApiFilterUtils.getFilterString(filter), SESSION_DESC, 0, count, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return found == null ? new ArrayList<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO>() : found;
	}

	/** The copies of the datastore (by primary key) the job cataloged after the session, newest first. */
	public List<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO> getHypervisorVolumesAfterLastSession(
			String pk, Long lastSessionId, TaskContext taskContext, ProtectionCatalogProviderContext catalogProvider) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		ApiFilterUtils.addFilterSpec(filter, "jobId", "=", taskContext.getJobsessionContext().getJobId());
		if (lastSessionId != null && lastSessionId > 0) {
			ApiFilterUtils.addFilterSpec(filter, "sessionId", ">", lastSessionId);
		}
		return hypervisorVolumes(catalogProvider, filter, Integer.MAX_VALUE);
	}

	/** Every datastore copy the job cataloged, newest session first. */
	public List<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO> getHypervisorVolumesLatestFirst(
			TaskContext taskContext, ProtectionCatalogProviderContext catalogProvider) {
		return hypervisorVolumes(catalogProvider,
				ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId()), Integer.MAX_VALUE);
	}

	/** The newest copy of the datastore (by primary key) the job cataloged, null when there is none. */
	public com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO getHypervisorVolumeFromRecoveryCatalog(
			String pk, TaskContext taskContext, ProtectionCatalogProviderContext catalogProvider) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		ApiFilterUtils.addFilterSpec(filter, "jobId", "=", taskContext.getJobsessionContext().getJobId());
		List<com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO> found = hypervisorVolumes(
				catalogProvider, filter, 1);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Removes the copy of the datastore of the volume's session from the recovery catalog. */
	public void removeHypervisorVolumeCatalog(com.syncsort.dp.xsb.persistence.dto.DTOBase dto,
			com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO volume,
			ProtectionCatalogProviderContext catalogProvider) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("pk", "=", volume.getPrimaryKey());
		ApiFilterUtils.addFilterSpec(filter, "sessionId", "=", volume.getSessionId());
		catalogProvider.delete(dto, ApiFilterUtils.getFilterString(filter), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/** Whether the snapshot (by id on the array) was copied already (by a sub-policy of the type, when one is given). */
	private static boolean isSnapshotCopied(ProtectionCatalogProviderContext catalogProvider, String snapshotId,
			String subPolicyType) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("replicatedSnapshot.srcSnapshotId", "=", snapshotId);
		ApiFilterUtils.addFilterSpec(filter, "replicatedSnapshot.replicated", "=", true);
		if (subPolicyType != null) {
			ApiFilterUtils.addFilterSpec(filter, "protectionInfo.subPolicyType", "=", subPolicyType);
		}
		Long count = catalogProvider.getTotalRecords(new StorageSnapshotReplication(), ApiFilterUtils.getFilterString(filter),
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return count != null && count > 0;
	}

	/** The cataloged snapshots of the source volume that were not copied yet, oldest first. */
	public List<StorageCatalogSnapshot> getSnapshotDiffToReplicateFromCatalog(StorageServer sourceServer,
			StorageServer targetServer, StorageVolume volume, TaskContext taskContext,
			ProtectionCatalogProviderContext catalogProvider) {
		List<StorageCatalogSnapshot> result = new ArrayList<StorageCatalogSnapshot>();
		if (volume == null) {
			return result;
		}
		for (StorageCatalogSnapshot snapshot : catalogProvider.getStorageCatalogSnapshots(volume.getStorageId(), volume.getId())) {
			if (!isSnapshotCopied(catalogProvider, snapshot.getStorageSnapshotId(), null)) {
				result.add(snapshot);
			}
		}
		return result;
	}

	/**
	 * The snapshots of the VM's volumes on the copy source (the backup storage volumes of the job's
	 * sub-policy of that source type), oldest first; the copy handler (136) skips those already copied to its destination.
	 */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForVmFromSource(
			com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO vm, String jobId,
			String destinationStorageId, String policyName, String source, ProtectionCatalogProviderContext catalogProvider) {
		return getStorageCatalogSnapshotToOffloadFromSource(vm.getRecoveryPoint(), jobId, policyName, source, catalogProvider);
	}

	/**
	 * The snapshots of the database's volumes on the copy source (those of its last recovery point,
	 * of the job's sub-policy of that source type), oldest first; the copy handler (136) skips those already copied to its destination.
	 */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadForDBFromSource(
			com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo db, String jobId,
			String destinationStorageId, String policyName, String source, ProtectionCatalogProviderContext catalogProvider) {
		return getStorageCatalogSnapshotToOffloadFromSource(
				db.getProtectionInfo() == null ? null : db.getProtectionInfo().getRecoveryPoint(), jobId, policyName, source,
				catalogProvider);
	}

	private List<StorageCatalogSnapshot> getStorageCatalogSnapshotToOffloadFromSource(String recoveryPoint, String jobId,
			String policyName, String source, ProtectionCatalogProviderContext catalogProvider) {
		List<ApiFilterUtils.FilterSpec> filter = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filter, "recoveryPoint", "=", recoveryPoint);
		if (policyName != null) {
			ApiFilterUtils.addFilterSpec(filter, "protectionInfo.policyName", "=", policyName);
		}
		if (source != null && !"BACKUP".equalsIgnoreCase(source)) {
			ApiFilterUtils.addFilterSpec(filter, "protectionInfo.subPolicyType", "=", source);
		}
		List<StorageCatalogSnapshot> found = catalogProvider.query(new StorageCatalogSnapshot(),
				ApiFilterUtils.getFilterString(filter), "[{\"property\":\"sessionId\",\"direction\":\"ASC\"}]", 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return found != null ? found : new ArrayList<StorageCatalogSnapshot>();
	}

	/**
	 * Whether the newest snapshots of the VM (from its last backup) were copied already, so the VM
	 * has nothing to replicate; such a VM is recorded under each of its volumes in the map.
	 */
	public boolean checkLatestSnapshotReplicatedForVm(
			com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO vm, String jobId,
			String targetStorageId, String destSiteId, String cloudProviderId, String policyName, String source,
			String subPolicyType, ProtectionCatalogProviderContext catalogProvider,
			Map<String, com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap) {
		List<StorageCatalogSnapshot> pending = getStorageCatalogSnapshotToOffloadForVmFromSource(vm, jobId, targetStorageId,
				policyName, source, catalogProvider);
		for (StorageCatalogSnapshot snapshot : pending) {
			if (!isSnapshotCopied(catalogProvider, snapshot.getStorageSnapshotId(), subPolicyType)) {
				return false;
			}
		}
		if (volumeToVmNothingToReplicateMap != null && vm.getVolumes() != null) {
			for (com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO.VolumeSummary volume : vm.getVolumes()) {
				volumeToVmNothingToReplicateMap.put(volume.getKey(), vm);
			}
		}
		return true;
	}

	/**
	 * Trust on first use of a guest the file catalog logs in to: its SSH host key (or, for
	 * Windows, its WinRM certificate fingerprint) is read through the server's own
	 * /api/appserver?action=getserverkey and kept in the VM's association options (key,
	 * keyFingerprint, type), where the file catalog reads it.
	 */
	public void fetchAndSaveTOFUInCatalog(String metadataPath, String osType,
			com.seldevel.ecx.resource.association.AssociationObjectWrapper wrapper, String vmUrl, String hostAddress,
			int port) {
		SessionIdentifier session = authService.loginAsNativeAdminUser();
		try {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("hostAddress", hostAddress);
			body.put("osType", osType);
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders((Object) body, session.getID());
			JsonNode key = restTemplate.exchange(HttpUtil.LOCAL_API_ROOT + "/api/appserver/?action=getserverkey",
					HttpMethod.POST, request, JsonNode.class).getBody();
			if (key == null || wrapper == null) {
				return;
			}
			Map<String, Object> options = wrapper.getOptions() == null ? new HashMap<String, Object>()
					: new HashMap<String, Object>(wrapper.getOptions());
			options.put("key", key.path("key").isMissingNode() ? null : key.path("key").asText(null));
			options.put("keyFingerprint", key.path("fingerprint").asText(null));
			options.put("type", key.path("type").asText(null));
			wrapper.setOptions(options);
			logger.info("Trusted the host key of " + hostAddress + " (" + metadataPath + ", " + vmUrl + ", port " + port + ")");
		} finally {
			authService.deleteSession(session);
		}
	}
}
