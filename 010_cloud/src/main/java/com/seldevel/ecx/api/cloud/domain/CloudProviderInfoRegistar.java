/*
 * Registers, reads, updates and deregisters cloud provider records, which are kept in
 * CloudProviderInfoStore and guarded by Authorize permission checks. A request is turned into a
 * CloudProviderInfo and checked for duplicates. Its connection is then tested through a
 * CloudProvider and Storage built by the factory resolved in init. After that come
 * provider-specific steps: spp- bucket creation or reuse, WORM protection lookup, or, for
 * compute/aws, parallel registration of per-region hypervisors and storages through local REST
 * endpoints under a native admin session. Methods share a lazily built RestTemplate and a cached
 * hostname. init must run before any method that builds a provider.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.seldevel.ecx.api.hypervisor.resource.HypervisorResource;
import com.seldevel.ecx.api.cloud.exception.CloudProviderAuthenticationException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderConnectionException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderCreateBucketException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderExistsException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderGetBucketException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderInvalidEndpointException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderServiceConnectionException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderTimeoutException;
import com.seldevel.ecx.api.cloud.rbac.Authorize;
import com.seldevel.ecx.api.cloud.rbac.Permission;
import com.seldevel.ecx.cloud.CloudProvider;
import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.ConfigurationStatus;
import com.seldevel.ecx.cloud.types.ContainerProtectionConfiguration;
import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorUnregisterException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaControls;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaParameter;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.commons.utility.UniqueTimeUtil;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Spring-managed registrar. Every collaborator is field-injected, and providerFactory is filled
 * only after construction, by init.
 */
public class CloudProviderInfoRegistar {

	/**
	 * Key under which the archive bucket's protection configuration, converted to a Map, is
	 * written into the provider properties.
	 */
	private static final String ARCHIVE_PROTECTION_CONFIGURATION = "archiveProtectionConfiguration";

	/**
	 * Key under which the offload bucket's protection configuration, converted to a Map, is
	 * written into the provider properties.
	 */
	private static final String PROTECTION_CONFIGURATION = "protectionConfiguration";

	/**
	 * Keys read from the free-form provider properties map. accessKey is used together with the
	 * literal "secretKey" key only when no access key link is given.
	 */
	private static final String PROPERTY_BUCKET = "bucket";
	private static final String PROPERTY_REGION = "region";
	private static final String PROPERTY_ENDPOINT = "endpoint";
	private static final String PROPERTY_ACCESS_KEY = "accessKey";
	private static final String PROPERTY_HOST_NAME = "hostname";
	private static final String PROPERTY_PORT = "port";
	private static final String PROPERTY_SSL = "ssl";
	private static final String PROPERTY_ARCHIVE_BUCKET = "archiveBucket";
	private static final String PROPERTY_EC2SERVICE_ENABLED  = "ec2ServiceEnabled";
	private static final String PROPERTY_ENABLEDEEPARCHIVE = "enableDeepArchive";
	private static final String PROPERTY_BACKUP_BUCKET = "backupBucket";

	/**
	 * Resolves an access key href into a Credential (user and password) for provider connections
	 * and duplicate checks.
	 */
	@Autowired
	IdentityKeyRestClient identityKeyRestClient;

	@Autowired
	CloudProviderInfoStore cloudProviderInfoStore;

	/**
	 * Pool of factory implementations. init picks the one registered as "IMPL".
	 */
	@Autowired
	ServiceInstances<CloudProviderFactory> cloudProviderFactoryProviderInstances;

	@Autowired
	Authorize authorize;

	@Autowired
	private SiteDAO siteDAO;

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private AuthService authService;

	@Autowired
	private CloudProviderSchema cloudProviderSchema;

	@Autowired
	private RestClientFactory restClientFactory;


	@Autowired
	private EndeavourJobDAO endeavourJobDAO;

	@Autowired
	private Translator translator;

	/**
	 * Null until init runs. getCloudProvider dereferences it, so no provider can be built before
	 * then.
	 */
	private CloudProviderFactory providerFactory;

	private static final Logger logger = LoggerFactory.getLogger(CloudProviderInfoRegistar.class);

	@PostConstruct
	void init() {
		// Resolves the factory once, after injection, so that every later call shares the same
		// instance.
		providerFactory =  cloudProviderFactoryProviderInstances.getSvcInstance("IMPL");
	}

	private String getEndPoint(Map<String,Object> properties){

		String endPoint = null;
		if (properties == null){
			return endPoint;
		}
		final String hostname = (String) properties.get(PROPERTY_HOST_NAME);
		Integer port = (Integer) properties.get(PROPERTY_PORT);
		Boolean ssl = (Boolean) properties.get(PROPERTY_SSL);
		if (ssl == null) {
			ssl = true;
		}

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(ssl ?  "https://": "http://");

		if (hostname != null) {
			strBuilder.append(hostname);
			if ((port != null) && (port.intValue() > 0)) {
				strBuilder.append(":");
				strBuilder.append(port);
			}
			endPoint = strBuilder.toString();
		}
		return endPoint;
	}

	/**
	 * Creates a connected CloudProvider for the given type. It resolves the credential, maps
	 * object-storage style types to the factory type "MINIO", and passes skipCredentials and
	 * endpoint options. Factory failures are translated: a direct SocketTimeoutException cause
	 * becomes CloudProviderTimeoutException, and anything else becomes CloudProviderException
	 * carrying the cause's class name.
	 */
	private CloudProvider getCloudProvider(String providerType, String accessKeyLink, Map<String, Object> properties) {

		Credential credential = getCredential(accessKeyLink, properties);

		CloudProvider cp = null;
		String providerTypeInCloud = providerType;


		/**
		 *  On Cloud Provider Side enum constant like "On Premise" , "Off Premise" or "Cloud object storage"
		 *  not recognizable so MINIO is used here as provider type to make connection.
		 */  
		if(providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_ON_PREMISE) || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_OFF_PREMISE)
				|| providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAGE) || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED) ) {
			providerTypeInCloud = "MINIO";
		}

		// Extra options handed to the factory: "skipCredentials" always, and "endpoint" when one
		// can be found.
		HashMap<String, String> xOpts  = new HashMap<String, String>();

		// A credential without a user, for example one returned by the identity client without a
		// user name, is flagged so the factory connects without credentials.
		if(credential.getUser() == null) {
			xOpts.put("skipCredentials", "true");
		} else { 
			xOpts.put("skipCredentials", "false");
		}
		if( (properties != null) && (properties.get(PROPERTY_ENDPOINT) != null) ) {
			String endpointUrl = (String) properties.get(PROPERTY_ENDPOINT);
			xOpts.put("endpoint", endpointUrl);
		}

		// The endpoint built from hostname/port/ssl is written second, so it replaces an explicit
		// endpoint property when both are present.
		String endpointUrl = getEndPoint(properties);
		if (endpointUrl != null)
			xOpts.put("endpoint", endpointUrl);
		// Re-reads the chosen endpoint so that the protocol check below covers both sources.
		endpointUrl = xOpts.get("endpoint");

		if (endpointUrl != null && !endpointUrl.toLowerCase().startsWith("http") && endpointUrl.contains("://"))
			throw new CloudProviderInvalidEndpointException("Protocol must be http or https");

		try {
			cp = providerFactory.getCloudProvider(providerTypeInCloud, credential.getUser(), credential.getPassword(), xOpts);
		} catch (Exception ex) {
			// Only the immediate cause is inspected. A timeout wrapped deeper is reported as a
			// generic CloudProviderException.
			if (ex.getCause() instanceof SocketTimeoutException) {
				throw new CloudProviderTimeoutException();
			}
			XSBException e = new CloudProviderException();
			e.setParams(new Object[]{extractCause(ex)});
			throw e;
		}
		return cp;
	}

	/**
	 * Gives the class name of the direct cause, or an empty string when there is none. It is used
	 * as the message parameter of CloudProviderException.
	 */
	private static String extractCause(Throwable ex) {
		if (ex.getCause() != null)
			return ex.getCause().getClass().getName();
		else
			return "";
	}

	/**
	 * An access key link takes priority and is resolved remotely. Without a link, properties must
	 * be non-null and hold both accessKey and secretKey, otherwise InvalidParameterException names
	 * the missing one.
	 */
	private Credential getCredential( String accessKeyLink, Map<String, Object> properties ) {
		Credential credential = null;
		if(accessKeyLink != null) {	
			credential = identityKeyRestClient.getCredential(accessKeyLink);
		} else {			
			String user = (String) properties.get(PROPERTY_ACCESS_KEY);
			if(user == null) {
				throw new InvalidParameterException("Missing accessKey");
			}
			String pass = (String) properties.get("secretKey");
			if(pass == null) {
				throw new InvalidParameterException("Missing secretKey");
			}
			credential = new Credential();
			credential.setUser(user);
			credential.setPassword(pass);
		}
		return credential;
	}

	/**
	 * Returns only the stored providers the caller may READ, in store order. The result is an
	 * empty array when none qualify.
	 */
	public CloudProviderInfo[] getCloudProviderInfos() {
		List<CloudProviderInfo> cloudProviderInfos = new ArrayList<>();
		for (CloudProviderInfo cloudProviderInfo : cloudProviderInfoStore.listAll()) {
			if (!authorize.hasPermission(Permission.READ, cloudProviderInfo.getType(), cloudProviderInfo.getId()))
				continue;
			cloudProviderInfos.add(cloudProviderInfo);
		}
		return cloudProviderInfos.toArray(new CloudProviderInfo[0]);
	}

	/**
	 * Reads first so that the permission check can use the stored type and id. The assert call
	 * decides whether the record is returned.
	 */
	public CloudProviderInfo getCloudProviderInfo(String cloudProviderId) {
		CloudProviderInfo cloudProviderInfo = cloudProviderInfoStore.read(cloudProviderId);
		authorize.assertCloudProvider(Permission.READ, cloudProviderInfo.getType(), cloudProviderInfo.getId());
		return cloudProviderInfo;
	}

	/**
	 * Shared client for calls to local REST endpoints. getRestTemplate creates it on first use
	 * under the object's lock.
	 */
	private RestTemplate restTemplate;
	/**
	 * Cached local hostname used in new bucket names. It stays null until getHostname first runs.
	 */
	private String hostname = null;

	private synchronized RestTemplate getRestTemplate() {
		if( restTemplate == null ) {
			restTemplate = new RestTemplate();
		}
		return restTemplate;
	}

	/**
	 * Bit flags recording which spp buckets this registrar created, combined with OR. Offload only
	 * is 1, archive only is 2, and both is 3. cleanupSpBuckets deletes only the flagged buckets.
	 */
	private int OFFLOAD_BUCKET = 1;
	private int ARCHIVE_BUCKET = 2;

	/**
	 * 
	 * @param createParams
	 * @return the CloudProviderInfo.
	 */

	public CloudProviderInfo createCloudProviderInfo(CloudProviderInfoCreateParams createParams) {
		// Bit set returned by createSpBuckets. It tells the ownership-failure rollback which
		// buckets to delete. It stays 0 for non-SP providers or when existing buckets were reused.
		int bucketsCreated = 0;
		logger.info("EC2: Cloud Registration started");

		// Name, access key with href, and provider are mandatory. The href is needed because
		// verifyDuplication and registerAwsProviders resolve the credential only through the link.
		if ((createParams.getName() == null) || (createParams.getAccesskey() == null) ||
				(createParams.getAccesskey().getHref() == null) || (createParams.getProvider() == null)) {
			throw new XSBInvalidParameterException("");
		}

		// before we continue to create cloud provider credential we need to check permission first
		authorize.assertCloudProvider(Permission.REGISTER, createParams.getType());

		// Copies the request fields and derives the offload/archive/backup/deep-archive and ec2
		// flags from the supplied properties.
		CloudProviderInfo cloudProviderInfo = getProviderInfo(createParams);

		// For compute/aws the supplied properties are replaced by a fixed endpoint and type.
		// getCloudStorage later maps that endpoint to "us-east-1".
		if (cloudProviderInfo.getType().equalsIgnoreCase("compute") && cloudProviderInfo.getProvider().equalsIgnoreCase("aws") ) {
			Map<String,Object> props = new HashMap<String,Object>();
			props.put("endpoint", "s3.amazonaws.com");
			props.put("type","s3");
			cloudProviderInfo.setProperties(props);
		}
		
		// Runs before the connection test and any bucket creation, so a duplicate name or bucket
		// fails without contacting remote storage.
		verifyDuplication(cloudProviderInfo);
		
		logger.info("THREAD - cloud validation start");
		// The returned Storage is reused below for bucket creation and protection lookups. For
		// ec2-enabled providers no container listing is done here.
		Storage storage = verifyConnection(cloudProviderInfo);
		logger.info("THREAD - cloud validation end");
		
		// For the SP provider, offload is always on and archive follows what the storage reports.
		// Buckets are created or reused before the record is stored.
		if (createParams.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) {
			cloudProviderInfo.setArchiveEnabled(storage.isSupportSPArchive());
			cloudProviderInfo.setOffloadEnabled(true);
			bucketsCreated = createSpBuckets(cloudProviderInfo, storage);
		}
		
		// For generic object storage, each configured bucket's protection settings are copied into
		// the properties. A bucket is marked WORM when its status is not DISABLED (a null status
		// counts as DISABLED) and its default retention is above zero. Lookup failures are logged
		// and the flag stays unset.
		if(createParams.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAGE)) {
			
			Map<String,Object> props = cloudProviderInfo.getProperties();
			String bucketName = (String) props.get(PROPERTY_BUCKET);
			if (bucketName != null) {
				ContainerProtectionConfiguration pc = null;
				ConfigurationStatus status = null;
				try {
					pc = storage.getContainerProtection(bucketName);
					status = pc.getStatus();
					if (status == null)
						status = ConfigurationStatus.DISABLED;
					props.put(PROTECTION_CONFIGURATION, ObjectMappingUtil.convert(pc, Map.class));
				} catch (Exception e) {
					logger.info("Unable to get bucket protection configuration information " + e);
				}
				// pc is non-null only when the lookup returned a configuration. For example,
				// status ENABLED with a retention of 30 sets WormProtected, while a retention of 0
				// does not.
				if (pc != null && !status.equals(ConfigurationStatus.DISABLED) && pc.getDefaultRetention() > 0)
					cloudProviderInfo.setWormProtected(true);
			}
			String archiveBucketName = (String) props.get(PROPERTY_ARCHIVE_BUCKET);

			if (archiveBucketName != null) {
				ContainerProtectionConfiguration pc = null;
				ConfigurationStatus status = null;
				try {
					pc = storage.getContainerProtection(archiveBucketName);
					status = pc.getStatus();
					if (status == null)
						status = ConfigurationStatus.DISABLED;
					props.put(ARCHIVE_PROTECTION_CONFIGURATION, ObjectMappingUtil.convert(pc, Map.class));
				} catch (Exception e) {
					logger.info("Unable to get archive bucket protection configuration information " + e);
				}
				// Same rule as for the offload bucket, applied to the archive bucket's
				// configuration.
				if (pc != null && !status.equals(ConfigurationStatus.DISABLED) && pc.getDefaultRetention() > 0)
					cloudProviderInfo.setArchiveWormProtected(true);
			}
		}

		// registerAwsProviders writes the hypervisor ids, storage ids and group id into
		// cloudProviderInfo, so it must finish before the record is created below.
		if (cloudProviderInfo.getType().equalsIgnoreCase("compute") && cloudProviderInfo.getProvider().equalsIgnoreCase("aws")) {
			/**
			 * Two separate threads hit the same endpoints, so we log in once as native admin
			 * and log out in the finally block at the end.
			 */
			SessionIdentifier adminSessionId = null;
			try {
				adminSessionId = authService.loginAsNativeAdminUser();

				registerAwsProviders(adminSessionId, cloudProviderInfo, createParams);
			} catch (Exception e) {
				throw e;
			} finally {
				closeSession(adminSessionId);
			}
		}
		// The record is persisted only after every validation and remote registration above has
		// succeeded, and it receives its id here.
		CloudProviderInfo added = cloudProviderInfoStore.create(cloudProviderInfo);

		// If ownership cannot be granted, spp buckets created in this call are deleted and the new
		// record is removed before the XSBException is thrown.
		try {
			authorize.giveOwnershipPermissions(added);
		} catch (Exception e) {
			if (createParams.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) {
				cleanupSpBuckets(cloudProviderInfo, storage, bucketsCreated);
			}
			cloudProviderInfoStore.delete(added.getId());
			throw new XSBException("There has been some problem in giving ownership permissions",e);
		}

		logger.info("EC2: Cloud Registration ended");
		
		// The first inventory runs under its own admin session, which the finally block closes
		// even when inventory throws.
		logger.info("EC2: running inventory for new cloud provider");
		SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
		try {
			inventory(added.getId(), adminSessionId.getID());
		}finally {
			closeSession(adminSessionId);
		}
		return added;
	}

	/**
	 * Ends an admin session. A null identifier is ignored and deletion errors are swallowed, so
	 * cleanup in finally blocks never replaces the original exception.
	 */
	public void closeSession(SessionIdentifier sessionIdentifier) {
		if(sessionIdentifier != null ) {
			try {
				authService.deleteSession(sessionIdentifier);
			} catch(Exception ign) {

			}
		}
	}

	/**
	 *  This method makes REST calls to the plugins to create hypervisor & storage registrations for the cloud provider. 
	 */

	public void registerAwsProviders(SessionIdentifier adminSessionId, CloudProviderInfo cloudProviderInfo, CloudProviderInfoCreateParams createParams) {
	    // Checks the EC2 credentials against at least one region and creates or reuses a site
	    // named after the provider. It then registers storages and hypervisors for all schema
	    // regions in two parallel tasks, and waits up to 600 seconds for them. Each task must
	    // return at least one id per region, otherwise XSBException is thrown. On success the ids
	    // and the hypervisor group key are copied onto cloudProviderInfo.
	    cloudProviderInfo.setEc2ServiceEnabled(true); 
		ObjectMapper mapper = new ObjectMapper();

		List<String> regionNames = getRegionNames(createParams.getProvider());

		// Passing null properties means the credential must come from the access key link, which
		// createCloudProviderInfo has already required.
		if (!validateAwsEc2Credentials(getCredential(createParams.getAccesskey().getHref(), null), regionNames)) {
			throw new CloudProviderAuthenticationException();
		}

		String siteId = createEc2Site(cloudProviderInfo);

		// Two threads, so the storage and hypervisor registrations run at the same time.
		ExecutorService executor = Executors.newFixedThreadPool(2);
		
		AddHypervisors addHypervisors = new AddHypervisors(mapper,regionNames, cloudProviderInfo, createParams, HostUtils.getAWSEC2Host(), adminSessionId);
		AddStorages addStorages = new AddStorages(mapper,regionNames, cloudProviderInfo, createParams, HostUtils.getAWSEBSHost(), adminSessionId, siteId);
	
	    executor.execute(addStorages);
		executor.execute(addHypervisors);
		// shutdown lets both submitted tasks finish. If interrupted or past 600 seconds, the code
		// goes on with whatever ids the tasks have set so far, which may still be null.
		executor.shutdown();
		try {
			 executor.awaitTermination(600L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		
		List<Integer> hypervisorIds = addHypervisors.getHypervisorIds();
		List<Integer> storageIds = addStorages.getStorageIds();
		String groupId = addHypervisors.getGroupKey();
		
		// For example, with 3 regions a hypervisor list of size 2, or a null storage list left by
		// a failed task, triggers the failure.
		if (hypervisorIds == null || hypervisorIds.size() < regionNames.size() ||
				storageIds == null || storageIds.size() < regionNames.size()) {
			throw new XSBException("Failed to register providers for all regions");
		}

		logger.info("THREAD - cloud hypervisorIds " + hypervisorIds);
		cloudProviderInfo.setHypervisorIds(hypervisorIds);
		cloudProviderInfo.setStorageIds(storageIds);
		cloudProviderInfo.setHypervisorGroupId(groupId);
	}

	/**
	 * Tries the regions in order and returns true on the first 2xx response. It returns false when
	 * no region answers 2xx, including an empty region list. Any exception during the calls is
	 * logged and turned into CloudProviderServiceConnectionException.
	 */
	private boolean validateAwsEc2Credentials(Credential credentials, List<String> regionNames) {

		try {
			String key = credentials.getUser();
			String secretKey = credentials.getPassword();

			for (String regionName : regionNames) {
				HttpStatus statusCode = makeMicroServiceValidationCall(key,secretKey, regionName);
				if (statusCode.is2xxSuccessful()) {
					return true;
				}
			}
			logger.warn("validateAwsEc2Credentials failed, no valid regions found for user");
			return false;
		} catch (Exception e) {
			logger.error("validateMicroserviceConnection failed: ", e);
		}
		throw new CloudProviderServiceConnectionException();
	} 

	/**
	 * POSTs access key, secret key and region to the EC2 service's /api/common/provider over SSL
	 * on its configured host and port. Connect and read timeouts are 5000 ms each, and the HTTP
	 * status is returned.
	 */
	private HttpStatus makeMicroServiceValidationCall(String key, String secretKey, String regionName) {
		String awsEc2Host = HostUtils.getAWSEC2Host();
		int awsEc2Port = HostUtils.getAWSEC2Port();

		RestClient hypervisorClient = restClientFactory.createRestClient(awsEc2Host).ignoreCert(true)
				.connectionTimeout(5 * 1000).readTimeout(5 * 1000).ssl(true).port(awsEc2Port).create();

		Call hypervisorCall = hypervisorClient.call("/api/common/provider");
		Map<String, String> requestBody = new HashMap<>();
		requestBody.put("access_key", key);
		requestBody.put("secret_key", secretKey);
		requestBody.put("region", regionName);

		ResponseEntity<String> hypervisorResult = hypervisorCall.requestBody(requestBody).execute(HttpMethod.POST,
				String.class);

		return hypervisorResult.getStatusCode();

	}

	/**
	 * This method returns the region names of the given cloud provider.
	 */
	private List<String> getRegionNames(String provider){
		// Maps the schema's regions for the provider to their system names, keeping schema order.
		List<CloudProviderSchema.CloudRegion> regions = cloudProviderSchema.getRegionList(provider);
		List<String> regionNames = new ArrayList<>(regions.size());
		for (int i = 0;i<regions.size();i++) {
			regionNames.add(regions.get(i).getSystemName());
		}
		return regionNames;
	}

	/**
	 * Reads the general preference pref.general.sppserverip from the local API. The body must be
	 * JSON shaped like {"value":{"value":...}}, and the inner value is returned. A parse failure
	 * becomes XSBException.
	 */
	public String getHostIpForPlugins(SessionIdentifier adminSessionId,ObjectMapper mapper) {

		HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders(adminSessionId.getID());
		RestTemplate restTemplate = getRestTemplate();

		String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/endeavour/preference/pref.general.sppserverip";

		ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, entity, String.class);

		String hostIP  = null;
		try {
			Map<String, Map<String,String>>resp = mapper.readValue(responseEntity.getBody(), Map.class);
			hostIP = resp.get("value").get("value");
		} catch (IOException e) {
			throw new XSBException("Failed to load IP address for plugins",e);
		}
		return hostIP;
	}
	
	/**
	 * Class to add hypervisors in parallel.
	 *
	 */
	private class AddHypervisors implements Runnable{

		/**
		 * Inputs captured on the calling thread and used unchanged in run.
		 */
		private final ObjectMapper mapper;
		private final List<String> regions;
		private final CloudProviderInfo cloudProviderInfo;
		private final CloudProviderInfoCreateParams createParams;
		private final String hostIP;
		private final SessionIdentifier adminSessionId;
		/**
		 * Stays null until run succeeds. registerAwsProviders treats null as a failed
		 * registration.
		 */
		private List<Integer> hypervisorIds = null;
		/**
		 * The caller's MDC logging context, copied at construction and installed in run so the
		 * pool thread's log lines carry the same context.
		 */
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();
		/**
		 * UUID shared by every hypervisor of this account. It is stored as the hypervisor group id
		 * and reused later when new regions are added.
		 */
		private String groupKey = null;
		
		/**
		 * Constructor.
		 * @param mapper
		 * @param regions
		 * @param cloudProviderInfo
		 * @param createParams
		 * @param hostIP
		 * @param adminSessionId
		 */
		public AddHypervisors(ObjectMapper mapper,
				List<String> regions, CloudProviderInfo cloudProviderInfo,
				CloudProviderInfoCreateParams createParams, String hostIP,
				SessionIdentifier adminSessionId) {
			super();
			this.mapper = mapper;
			this.regions = regions;
			this.cloudProviderInfo = cloudProviderInfo;
			this.createParams = createParams;
			this.hostIP = hostIP;
			this.adminSessionId = adminSessionId;
		}

		public List<Integer> getHypervisorIds() {
			return hypervisorIds;
		}

		public void setHypervisorIds(List<Integer> hypervisorIds) {
			this.hypervisorIds = hypervisorIds;
		}
		
		public String getGroupKey() {
			return groupKey;
		}

		public void setGroupKey(String groupKey) {
			this.groupKey = groupKey;
		}
		
		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			try {
				// One key for all regions in this request, so the hypervisors registered together
				// form one group.
				String groupKey = UUID.randomUUID().toString();
				hypervisorIds = addHypervisor(mapper, regions, cloudProviderInfo.getAccesskey(), groupKey, createParams.getName(), hostIP, adminSessionId.getID());
				setHypervisorIds(hypervisorIds);
				setGroupKey(groupKey);
			} catch(Exception e) {
				logger.info("Exception adding hypervisors", e);
			}
		}
	}


	/**
	 * Class to add storages in parallel.
	 *
	 */
	private class AddStorages implements Runnable{

		/**
		 * Same inputs as AddHypervisors plus the site id that every registered storage is attached
		 * to.
		 */
		private final ObjectMapper mapper;
		private final List<String> regions;
		private final CloudProviderInfo cloudProviderInfo;
		private final CloudProviderInfoCreateParams createParams;
		private final String hostIP;
		private final SessionIdentifier adminSessionId;
		private final String siteId;

		/**
		 * Null until run succeeds. A failed task leaves it null, which the caller treats as
		 * failure.
		 */
		private List<Integer> storageIds = null;
		/**
		 * The calling thread's MDC context, captured at construction and applied in run.
		 */
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		/**
		 * Constructor.
		 * @param mapper
		 * @param regions
		 * @param cloudProviderInfo
		 * @param createParams
		 * @param hostIP
		 * @param adminSessionId
		 * @param siteId
		 */
		public AddStorages(ObjectMapper mapper,
				List<String> regions, CloudProviderInfo cloudProviderInfo,
				CloudProviderInfoCreateParams createParams, String hostIP,
				SessionIdentifier adminSessionId, String siteId) {
			super();
			this.mapper = mapper;
			this.regions = regions;
			this.cloudProviderInfo = cloudProviderInfo;
			this.createParams = createParams;
			this.hostIP = hostIP;
			this.adminSessionId = adminSessionId;
			this.siteId = siteId;
		}

		public List<Integer> getStorageIds() {
			return storageIds;
		}

		public void setStorageIds(List<Integer> storageIds) {
			this.storageIds = storageIds;
		}

		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			try {
				storageIds = addStorage(mapper, regions, cloudProviderInfo.getAccesskey(), createParams.getName(), hostIP, adminSessionId.getID(), siteId);
				setStorageIds(storageIds);
			} catch (Exception e) {
				logger.info("Exception adding storages", e);
			}
		}
	}

	/**
	 * This method calls the hypervisor service to create hypervisor registrations for the cloud provider.
	 * @param mapper
	 * @param region
	 * @param user
	 * @param groupKey
	 * @param cloudName
	 * @param hostIP
	 * @param sessionId
	 * @return the ids of the registered hypervisors
	 */
	private List<Integer> addHypervisor(ObjectMapper mapper, List<String> region, ObjWithHref user, String groupKey,String cloudName,String hostIP, String sessionId) {
		// Sends one request covering all regions to the local /api/hypervisor/multi endpoint. The
		// request uses type awsec2, port 11001, no SSL, the shared group key as unique id, and the
		// account name, and it asks for a catalog job. The response body is taken as the list of
		// new hypervisor ids. A serialization failure is logged and an empty list is returned,
		// while REST errors propagate to the caller.
		logger.info("EC2: Hpv registration for all regions started.");
		HypervisorCreateParams hvbody = new HypervisorCreateParams();
		hvbody.setPortNumber(11001);
		hvbody.setUser(user);
		hvbody.setSslConnection(false);
		hvbody.setType("awsec2");
		hvbody.setHostAddress(hostIP);
		hvbody.setAddToCatJob(true);
		hvbody.setOpProperties(null);
		hvbody.setAdditionalInfo(null);
		hvbody.setRegionList(region);
		hvbody.setAccountName(cloudName);
		hvbody.setUniqueId(groupKey);

		// Returned unchanged when serialization fails. The size check in registerAwsProviders then
		// reports the failure.
		List<Integer> hvids = new ArrayList<Integer>();

		try{
			String body = mapper.writeValueAsString(hvbody);
			HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders(body, sessionId);

			RestTemplate restTemplate = getRestTemplate();
			String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/hypervisor/multi";
			ResponseEntity<ArrayList> responseEntity = restTemplate.exchange(url, HttpMethod.POST, entity,
					ArrayList.class);

			hvids = responseEntity.getBody();

		}catch(JsonProcessingException e){			
			logger.info("JSON parse error adding hypervisor providers", e);
		}
		logger.info("EC2: Hpv registration for all regions ended.");
		return hvids;
	}

	/**
	 * This method calls the storage service to create storage registrations for the cloud provider.
	 * @param mapper
	 * @param region
	 * @param user
	 * @param cloudName
	 * @param hostIP
	 * @param sessionId
	 * @param siteId
	 * @return the ids of the registered storages
	 */
	private List<Integer> addStorage(ObjectMapper mapper, List<String> region, ObjWithHref user, String cloudName, String hostIP, String sessionId, String siteId) {
		// Sends one request covering all regions to the local /api/storage/multi?action=register
		// endpoint. The request uses type awsebs, name "default", port 11000, no SSL, the given
		// site, and no catalog job. It returns the ids from the response body. A serialization
		// failure is logged and an empty list is returned.
		logger.info("EC2: stg registration for all regions started.");
		StorageSaveRequest storageBody = new StorageSaveRequest();
		storageBody.setType("awsebs");
		storageBody.setUser(user);
		storageBody.setName("default");
		storageBody.setPortNumber(11000);
		storageBody.setSslConnection(false);
		storageBody.setHostAddress(hostIP);
		storageBody.setSiteId(siteId);
		storageBody.setAddToCatJob(false);
		storageBody.setRegionList(region);

		List<Integer> stgIds = new ArrayList<>();

		try{
			String sbody = mapper.writeValueAsString(storageBody);
			HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders(sbody, sessionId);

			RestTemplate restTemplate = getRestTemplate();
			String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/storage/multi?action=register";
			ResponseEntity<ArrayList> responseEntity = restTemplate.exchange(url, HttpMethod.POST, entity,
					ArrayList.class);

			stgIds = responseEntity.getBody();

		}catch(JsonProcessingException e ){
			logger.info("JSON parse error adding storage providers", e);
		}
		logger.info("EC2: Stg registration for all regions ended.");
		return stgIds;
	}

	/**
	 * Creates or reuses the offload and archive buckets according to the enabled flags and returns
	 * the bit set of buckets actually created. If a later bucket fails, the ones already created
	 * in this call are deleted before the exception is rethrown. For example, an offload bucket
	 * that is created (flag 1) followed by a failing archive step leads to cleanup with 1, which
	 * removes only the offload bucket.
	 */
	private int createSpBuckets(CloudProviderInfo cloudProviderInfo, Storage storage) {

		int bucketsCreated = 0;

		try {
			boolean bucketCreated = false;

			if (cloudProviderInfo.isOffloadEnabled()) {
				bucketCreated = createOffloadBucket( cloudProviderInfo, storage);
				if (bucketCreated)
					bucketsCreated |= OFFLOAD_BUCKET;
			}
			if (cloudProviderInfo.isArchiveEnabled()) {
				bucketCreated = createArchiveBucket(cloudProviderInfo, storage);
				if (bucketCreated)
					bucketsCreated |= ARCHIVE_BUCKET;
			}
		} catch (CloudProviderCreateBucketException e) {
			cleanupSpBuckets(cloudProviderInfo, storage, bucketsCreated);
			throw e;
		}
		return bucketsCreated;
	}

	/**
	 * Deletes only the buckets whose bit is set and removes their property keys. Reused existing
	 * buckets are never flagged, so they are left alone.
	 */
	private void cleanupSpBuckets(CloudProviderInfo cloudProviderInfo, Storage storage, int createdBuckets) {
		String bucketName = "";
		if ((createdBuckets & OFFLOAD_BUCKET) == OFFLOAD_BUCKET) {
			bucketName = (String)cloudProviderInfo.getProperties().get(PROPERTY_BUCKET);
			if (bucketName != null) {
				deleteBucket(storage, bucketName);
				cloudProviderInfo.getProperties().remove(PROPERTY_BUCKET);
			}
		}
		if ((createdBuckets & ARCHIVE_BUCKET) == ARCHIVE_BUCKET) {
			bucketName = (String)cloudProviderInfo.getProperties().get(PROPERTY_ARCHIVE_BUCKET);
			if (bucketName != null) {
				deleteBucket(storage, bucketName);
				cloudProviderInfo.getProperties().remove(PROPERTY_ARCHIVE_BUCKET);
			}
		}
	}

	/**
	 * Best-effort deletion: a failure is logged and not rethrown, so cleanup continues with the
	 * next bucket.
	 */
	private void deleteBucket(Storage storage, String bucketName) {
		try {
			storage.deleteContainer(bucketName);
		} catch (Exception e) {
			logger.info("Failed to delete bucket " + bucketName + ": " + e.toString());
		}
	}

	/**
	 * Looks for existing containers whose names start with "spp-" and that hold an spp.json
	 * object. If any exist, the oldest by creation date is reused and false is returned. Otherwise
	 * a freshly named container is created and true is returned. Either way the chosen name goes
	 * into the bucket property, and any failure becomes CloudProviderCreateBucketException.
	 */
	private boolean createOffloadBucket(CloudProviderInfo cloudProviderInfo, Storage storage) {

		boolean bucketCreated = false;

		// Generated up front so the error message can name it even when an existing bucket is
		// reused or the listing fails.
		String bucketName = getNewBucketName();

		List<CloudContainer> sppContainers = new ArrayList<CloudContainer>();
		try {
			List<CloudContainer> containers = storage.getContainerList(false);
			String sppContainerName = "spp-";

			for (CloudContainer container : containers) {
				if (container.getName().startsWith(sppContainerName)) {
					if (storage.dataObjectExists(container.getContainerId(), "spp.json")) {
						sppContainers.add(container);
					}
				}
			}

			if (sppContainers.isEmpty()) {
				storage.createContainer(bucketName, null);

				cloudProviderInfo.getProperties().put(PROPERTY_BUCKET, bucketName);
				bucketCreated = true;
			} else {
				// Ascending creation date puts the oldest matching container at index 0. Each
				// container in the list must have a non-null creation date for the comparison.
				Collections.sort(sppContainers, new Comparator<CloudContainer>() {
					@Override
					public int compare(CloudContainer container1, CloudContainer container2) {
						return container1.getCreationDate().compareTo(container2.getCreationDate());
					}
				});
				cloudProviderInfo.getProperties().put(PROPERTY_BUCKET, sppContainers.get(0).getName());
			}
		} catch (Exception e) {
			logger.error("Failed to create offload bucket " + bucketName + ": " + e.toString());
			throw new CloudProviderCreateBucketException("offload", bucketName, e);
		}

		return bucketCreated;
	}

	/**
	 * Same reuse-or-create logic as the offload bucket. Here a container qualifies only if it
	 * holds the marker object spp_archive_metadata/spp.json, and the chosen name goes into
	 * archiveBucket.
	 */
	private boolean createArchiveBucket(CloudProviderInfo cloudProviderInfo, Storage storage) {

		boolean bucketCreated = false;

		String bucketName = getNewBucketName();

		List<CloudContainer> sppContainers = new ArrayList<CloudContainer>();
		try {
			List<CloudContainer> containers = storage.getContainerList(false);
			String sppContainerName = "spp-";

			for (CloudContainer container : containers) {
				if (container.getName().startsWith(sppContainerName)) {
					if (storage.dataObjectExists(container.getContainerId(), "spp_archive_metadata/spp.json")) {
						sppContainers.add(container);
					}
				}
			}

			if (sppContainers.isEmpty()) {
				storage.createContainer(bucketName, null);

				cloudProviderInfo.getProperties().put(PROPERTY_ARCHIVE_BUCKET, bucketName);
				bucketCreated = true;
			} else {
				Collections.sort(sppContainers, new Comparator<CloudContainer>() {
					@Override
					public int compare(CloudContainer container1, CloudContainer container2) {
						return container1.getCreationDate().compareTo(container2.getCreationDate());
					}
				});
				cloudProviderInfo.getProperties().put(PROPERTY_ARCHIVE_BUCKET, sppContainers.get(0).getName());
			}
		} catch (Exception e) {
			logger.error("Failed to create archive bucket " + bucketName + ": " + e.toString());
			throw new CloudProviderCreateBucketException("archive", bucketName, e);
		}

		return bucketCreated;
	}

	/**
	 * Builds "spp-" + local hostname + "-" + a value from UniqueTimeUtil. The "spp-" prefix is
	 * what the reuse scan in the create methods matches on.
	 */
	private String getNewBucketName() {
		return "spp-" + getHostname() + "-" + UniqueTimeUtil.getUniqueTime();
	}

	/**
	 * The first successful lookup is cached. A failed lookup stores a non-null fallback instead,
	 * which is then kept for all later calls.
	 */
	private String getHostname() {

		try {
			if (hostname == null)
				hostname = HostUtils.getHostname();
		} catch (Exception e) {
			hostname = "";
		}

		return hostname;
	}

	/**
	 * Builds an unsaved record from request fields and derives its feature flags. It is used both
	 * for registration and for listing containers of a provider that is not yet registered.
	 */
	private CloudProviderInfo getProviderInfo(CloudProviderInfoCreateParams createParams) {
		CloudProviderInfo cloudProviderInfo = new CloudProviderInfo();
		cloudProviderInfo.setName(createParams.getName());
		cloudProviderInfo.setComment(createParams.getComment());
		cloudProviderInfo.setAccesskey(createParams.getAccesskey());
		cloudProviderInfo.setProvider(createParams.getProvider());
		cloudProviderInfo.setType(createParams.getType());
		cloudProviderInfo.setProperties(createParams.getProperties());
		
		setCloudOffloadAndArchive(cloudProviderInfo);
		setCloudEC2Service(cloudProviderInfo);
		
		return cloudProviderInfo;
	}

	/**
	 * Updates a stored provider after an UPDATE permission check. The steps run in order: push a
	 * new access key to EC2 hypervisors, merge changed fields and properties, recompute the flags,
	 * re-test the connection, then refresh the SP archive support and object-storage WORM flags.
	 * The record is written only after all of these succeed, and the stored copy is returned.
	 */
	public CloudProviderInfo update(String cloudProviderId, CloudProviderInfoModifyParams modifyParams) {
		CloudProviderInfo cloudProviderInfoTmp = cloudProviderInfoStore.read(cloudProviderId);
		authorize.assertCloudProvider(Permission.UPDATE, cloudProviderInfoTmp.getType(), cloudProviderInfoTmp.getId());


		/*
		 *  Hypervisors are registered for multiple regions under the same account, so all of them are updated 
		 *  together when the accessKey is updated.
		 */

		if (cloudProviderInfoTmp.getEc2ServiceEnabled() != null && cloudProviderInfoTmp.getEc2ServiceEnabled() && modifyParams.getAccesskey() != null) {
			// Admin session for the hypervisor PUTs. The finally block deletes it even when a
			// request fails.
			SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
			try {

				RestTemplate restTemplate = getRestTemplate();
				ObjectMapper mapper = new ObjectMapper();

				// A single body object is reused for every hypervisor id. Each PUT carries type
				// awsec2, the new access key and the requested name as account name, which may be
				// null.
				HypervisorUpdateParams hvUpdateBody = new HypervisorUpdateParams();
				cloudProviderInfoTmp.getHypervisorIds().forEach(hvId -> {

					hvUpdateBody.setType("awsec2");
					hvUpdateBody.setUser(modifyParams.getAccesskey());
					hvUpdateBody.setAccountName(modifyParams.getName());
					try {
						logger.info("!!!!!!!!!PUT REQUEST BODY!!!!!! "+hvUpdateBody);
						String body = mapper.writeValueAsString(hvUpdateBody);						
						HttpEntity<?> hventity = HttpUtil.getHttpRequestWithHeaders(body, adminSessionId.getID());

						String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/hypervisor/";
						restTemplate.exchange(url + hvId, HttpMethod.PUT, hventity, String.class);
					} catch (JsonProcessingException e1) {
						e1.printStackTrace();
					}
				});
			}finally {
				authService.deleteSession(adminSessionId);
			}
		}

		if (modifyParams.getComment() != null) {
			cloudProviderInfoTmp.setComment(modifyParams.getComment());
		}
		if (modifyParams.getName() != null) {
			cloudProviderInfoTmp.setName(modifyParams.getName());
		}
		// Null request fields leave the stored values unchanged.
		if (modifyParams.getAccesskey() != null) {
			cloudProviderInfoTmp.setAccesskey(modifyParams.getAccesskey());
		}

		// Request properties are merged into the stored map key by key. Keys not in the request
		// keep their values, and a key sent with a null value is stored as null.
		Map<String, Object> properties = cloudProviderInfoTmp.getProperties();
		if (modifyParams.getProperties() != null) {
			for (Map.Entry<String, Object> entry : modifyParams.getProperties().entrySet()) {
				properties.put(entry.getKey(), entry.getValue());
			}
		}
		cloudProviderInfoTmp.setProperties(properties);

		// Flags are recomputed from the merged properties. For example, adding an archiveBucket
		// key turns archiveEnabled on, and removing bucket turns offloadEnabled off.
		setCloudOffloadAndArchive(cloudProviderInfoTmp);
		setCloudEC2Service(cloudProviderInfoTmp);
		// The merged settings are tested before anything is stored, so a failing connection leaves
		// the stored record unchanged.
		Storage storage = verifyConnection(cloudProviderInfoTmp);
		if (cloudProviderInfoTmp.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) {
			cloudProviderInfoTmp.setArchiveEnabled(storage.isSupportSPArchive());
		}

		if(cloudProviderInfoTmp.getProvider().equals(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAGE)){

			String bucketName = (String) properties.get(PROPERTY_BUCKET);
			String archiveBucketName = (String) properties.get(PROPERTY_ARCHIVE_BUCKET);

			if (bucketName != null) {
				try {
					ContainerProtectionConfiguration pc = storage.getContainerProtection(bucketName);       			
					properties.put(PROTECTION_CONFIGURATION, ObjectMappingUtil.convert(pc, Map.class));
					// Unlike registration, a null status skips the WORM flag here. The flags are
					// only ever set to true in this method, never cleared.
					if (pc != null && pc.getStatus() != null && !pc.getStatus().equals(ConfigurationStatus.DISABLED) && pc.getDefaultRetention() > 0)
						cloudProviderInfoTmp.setWormProtected(true);
				} catch (Exception e) {
					logger.info("Unable to get container bucket protection info " + e);
				}
			}

			if (archiveBucketName != null) {
				try {
					ContainerProtectionConfiguration pc = storage.getContainerProtection(archiveBucketName);
					properties.put(ARCHIVE_PROTECTION_CONFIGURATION, ObjectMappingUtil.convert(pc, Map.class));
					if (pc != null && pc.getStatus() != null && !pc.getStatus().equals(ConfigurationStatus.DISABLED) && pc.getDefaultRetention() > 0)
						cloudProviderInfoTmp.setArchiveWormProtected(true);
				} catch (Exception e) {
					logger.info("Unable to get container archive bucket protection info " + e);
				}
			}
		}
		
		// The store is re-read so that the caller receives the persisted form.
		cloudProviderInfoStore.update(cloudProviderInfoTmp);
		return cloudProviderInfoStore.read(cloudProviderId);
	}

	/**
	 * Copies ec2ServiceEnabled from the properties, which sets it to null when the key is absent.
	 * compute/aws then forces it to true. The type and provider comparisons here are
	 * case-sensitive.
	 */
	private void setCloudEC2Service(CloudProviderInfo cloudProviderInfo) {
		Map<String, Object> properties = cloudProviderInfo.getProperties();
		if (cloudProviderInfo.getProperties() != null) {
			Boolean ec2ServiceEnabled = (Boolean) properties.get(PROPERTY_EC2SERVICE_ENABLED);
			cloudProviderInfo.setEc2ServiceEnabled(ec2ServiceEnabled);
		}
		if(cloudProviderInfo.getType() != null && cloudProviderInfo.getProvider() != null) {
			if(cloudProviderInfo.getType().equals("compute") && cloudProviderInfo.getProvider().equals("aws")) {
				/**
				 * if Type is compute & provider is AWS, then there must be ec2Services.
				 */
				cloudProviderInfo.setEc2ServiceEnabled(true);
			}
		}
	}

	/**
	 * Sets archive, offload and backup flags by whether each bucket property is present.
	 * deepArchive is copied only when the key exists, and its value must be a Boolean. With null
	 * properties every flag is left as it was.
	 */
	private void setCloudOffloadAndArchive(CloudProviderInfo cloudProviderInfo) {

		Map<String, Object> properties = cloudProviderInfo.getProperties();
		String cloudProvider = cloudProviderInfo.getProvider();

		if (cloudProviderInfo.getProperties() != null) {
			String archiveBucketName = (String) properties.get(PROPERTY_ARCHIVE_BUCKET);

			if(archiveBucketName != null) {
				cloudProviderInfo.setArchiveEnabled(true);
			}
			else {
				cloudProviderInfo.setArchiveEnabled(false);
			}

			String bucketName = (String) properties.get(PROPERTY_BUCKET);
			if(bucketName != null) {
				cloudProviderInfo.setOffloadEnabled(true);
			}
			else {
				cloudProviderInfo.setOffloadEnabled(false);
			}

			String backupBucketName = (String) properties.get(PROPERTY_BACKUP_BUCKET);
			if (backupBucketName != null) {
				cloudProviderInfo.setBackupEnabled(true);
			} else {
				cloudProviderInfo.setBackupEnabled(false);
			}

			Object deepArchive = properties.get(PROPERTY_ENABLEDEEPARCHIVE);
			if (deepArchive != null) {
				cloudProviderInfo.setDeepArchiveEnabled((Boolean)deepArchive);
			}				
		}
		
		if (cloudProvider != null && cloudProvider.equals(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) {
		}
	}

	/**
	 * Deregisters after a DEREGISTER permission check. Incoming USES association edges block
	 * removal with an exception that lists the users. When the ec2 flag is set at all, a running
	 * hypervisor catalog job blocks removal. When the flag is true, linked hypervisors and
	 * storages are deleted by a background task that is not waited on. Then the record and its
	 * association vertex are removed.
	 */
	public void delete(String cloudProviderInfoId) {
		CloudProviderInfo cloudProviderInfoTmp = cloudProviderInfoStore.read(cloudProviderInfoId);
		authorize.assertCloudProvider(Permission.DEREGISTER, cloudProviderInfoTmp.getType(), cloudProviderInfoId);
		List<Edge> edges = assocLib.getIncomingEdges("cloud", cloudProviderInfoTmp.getId(), "USES");
		if (!edges.isEmpty())
			throw cloudProviderInUseException(edges);

		if(cloudProviderInfoTmp.getEc2ServiceEnabled() != null) {
			if(isHypervisorInventoryRunning(endeavourJobDAO)) {
				throw new HypervisorUnregisterException("Cannot unregister hypervisor while inventory is running.");
			}
			if (cloudProviderInfoTmp.getEc2ServiceEnabled()) {
				// The single-thread pool runs the deletion in the background. shutdown still lets
				// the submitted task complete, so this method returns without waiting.
				ExecutorService executor = Executors.newFixedThreadPool(1);
				
				DeleteAssociatedHypervisorsAndStorages deleteTask  = new DeleteAssociatedHypervisorsAndStorages(cloudProviderInfoTmp);
				
				executor.execute(deleteTask);
				executor.shutdown();
			}
		}
		
		
		cloudProviderInfoStore.delete(cloudProviderInfoId);
		try {
			// Vertex removal failures are logged only, because the record has already been deleted
			// from the store.
			assocLib.deleteVertex("cloud", cloudProviderInfoId);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for Cloud provider (" + cloudProviderInfoTmp.getName() + "), reason: " , e);
		}
	}

	/**
	 * Converts each blocking edge into a usage entry so the exception can name every dependent
	 * object through the translator.
	 */
	private CloudProviderCannotBeDeregisteredInUseException cloudProviderInUseException(List<Edge> edges) {
		List<CloudProviderCannotBeDeregisteredInUseException.Usage> usages = edges.stream().map(CloudProviderInfoRegistar::toUsage).collect(Collectors.toList());
		return new CloudProviderCannotBeDeregisteredInUseException().withUses(usages, translator);
	}

	/**
	 * Uses the edge's origin vertex for the type and name. Without one, the usage is reported as
	 * UNKNOWN with the name "unknown".
	 */
	private static CloudProviderCannotBeDeregisteredInUseException.Usage toUsage(Edge edge ) {
		Vertex origin = edge.getOutVertex();
		if( origin != null )  {
			AssocLib.VertexType type = AssocLib.VertexType.from(origin.getType());
			return new CloudProviderCannotBeDeregisteredInUseException.Usage(type, origin.getName());
		}
		return new CloudProviderCannotBeDeregisteredInUseException.Usage(AssocLib.VertexType.UNKNOWN, "unknown");
	}

	/**
	 * Background task that deletes the provider's registered hypervisors and storages through the
	 * local REST API, using its own admin session.
	 */
	private class DeleteAssociatedHypervisorsAndStorages implements Runnable{

		/**
		 * The deleting thread's MDC context, captured at construction so the worker logs with the
		 * same context.
		 */
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();
		private CloudProviderInfo cloudProviderInfoTmp;

		/**
		 * Constructor.
		 * @param cloudProviderInfoTmp
		 */
		public DeleteAssociatedHypervisorsAndStorages(CloudProviderInfo cloudProviderInfoTmp) {
			this.cloudProviderInfoTmp = cloudProviderInfoTmp;
		}
		
		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			// A fresh admin session that belongs to this task. The finally block deletes it once
			// every DELETE has been attempted.
			SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();

			try {
				HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders(adminSessionId.getID());
				// Replaces the outer class's shared restTemplate field with a new instance, and
				// the lambdas below use that field.
				restTemplate = new RestTemplate();

				// Each id is deleted independently, so one failed DELETE is logged and does not
				// stop the rest. Storages are handled after hypervisors.
				if (cloudProviderInfoTmp.getHypervisorIds() != null) {

					cloudProviderInfoTmp.getHypervisorIds().forEach(hvId -> {
						try {
							String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/hypervisor/" + hvId;
							restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
						} catch (Exception e) {
							// Exceptions for individual hypervisors won't be thrown.
							logger.info("Hypervisor does not exist in DB id: "+hvId+e);
						}
					});
				}

				if (cloudProviderInfoTmp.getStorageIds() != null) {

					cloudProviderInfoTmp.getStorageIds().forEach(stgId -> {
						try {
							String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/storage/" + stgId;
							restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
						} catch (Exception e) {
							// Exceptions for individual storages won't be thrown.
							logger.info("Storage does not exist in DB id: "+stgId+e);
						}
					});
				}
			}finally {	authService.deleteSession(adminSessionId);	}
			
		}
	}
	/**
	 * Goes through getCloudProviderInfo, so a READ permission check applies before any connection
	 * is made.
	 */
	private Storage getCloudStorage(String cloudProviderId) {
		CloudProviderInfo cloudProviderInfo = getCloudProviderInfo(cloudProviderId);
		return getCloudStorage(cloudProviderInfo);
	}

	/**
	 * Builds a Storage for a provider record. The provider type is upper-cased and the credential
	 * is resolved from the access key link, or from the properties when there is no link. The
	 * storage endpoint comes from hostname (built URL) first, then region, then endpoint. One of
	 * these properties must be present, because the result is used without a null check. A missing
	 * provider raises CloudProviderAuthenticationException.
	 */
	public Storage getCloudStorage(CloudProviderInfo cloudProviderInfo) {
		ObjWithHref accesskey = cloudProviderInfo.getAccesskey();
		String keyHref = (accesskey == null) ? null : accesskey.getHref();
		CloudProvider cloudProvider = getCloudProvider(cloudProviderInfo.getProvider().toUpperCase(), keyHref, cloudProviderInfo.getProperties());

		if (cloudProvider == null) {
			throw new CloudProviderAuthenticationException();
		}

		Map<String, Object> props = cloudProviderInfo.getProperties();
		String endPoint =null;
		if ( props != null && props.get(PROPERTY_HOST_NAME) != null){
			endPoint = getEndPoint(props);
		} else if (props != null && (String)props.get(PROPERTY_REGION) != null){
			endPoint = (String)props.get(PROPERTY_REGION);
		} else if (props != null && (String)props.get(PROPERTY_ENDPOINT) != null){
			endPoint = (String)props.get(PROPERTY_ENDPOINT);
		}
		
		// The fixed endpoint that registration writes for compute/aws is translated to the region
		// name "us-east-1".
		if(endPoint.equalsIgnoreCase("s3.amazonaws.com")) {
			endPoint = "us-east-1";
		}
		Storage cloudStorage = cloudProvider.getCloudStorage(endPoint);
		
		return cloudStorage;
	}

	/**
	 * Lists the containers of an unsaved provider described by request parameters. No permission
	 * or duplicate check is done. Any failure, including bad credentials, becomes
	 * CloudProviderGetBucketException carrying the localized message.
	 */
	public List<CloudContainer> getCloudContainer(CloudProviderInfoCreateParams params) {
		List<CloudContainer> containers = new ArrayList<CloudContainer>();
		try {

			CloudProviderInfo cloudProviderInfo = getProviderInfo(params);
			Storage cloudStorage = getCloudStorage(cloudProviderInfo);
			containers = cloudStorage.getContainerList(false);

		} catch (Exception e) {
			logger.info("Failed to get cloud container. ", e);
			String msg = e.getLocalizedMessage();
			XSBException e1 = new CloudProviderGetBucketException(msg);
			throw e1;

		}
		return containers;
	}

	/**
	 * Lists the containers of a stored provider after a READ check. Failures are rethrown as
	 * CloudProviderGetBucketException with the cause as parameter and the original message.
	 */
	public List<CloudContainer> getCloudContainer(String cloudProviderId)  {
		List<CloudContainer> containers = new ArrayList<CloudContainer>();
		try {
			Storage cloudStorage = getCloudStorage(cloudProviderId);
			containers = cloudStorage.getContainerList(false);
		} catch (Exception e) {
			logger.info("Failed to get cloud container, cloudProviderId " + cloudProviderId, e);
			String msg = e.getMessage();
			Throwable cause = e.getCause();
			XSBException e1 = new CloudProviderGetBucketException();
			e1.setParams(new Object[]{ cause});
			e1.setLocalizedMessage(msg);
			throw e1;
		}
		return containers;
	}

	/**
	 * Fetches one container by id from a stored provider and translates errors the same way as the
	 * container listing.
	 */
	public CloudContainer getCloudContainer(String cloudProviderId, String containerId)  {
		CloudContainer container = null;
		try {
			Storage cloudStorage = getCloudStorage(cloudProviderId);
			container = cloudStorage.getContainer(containerId);
		} catch (Exception e) {
			logger.info("Failed to get cloud container, cloudProviderId " + cloudProviderId + "containerId " + containerId, e);
			String msg = e.getMessage();
			Throwable cause = e.getCause();
			XSBException e1 = new CloudProviderGetBucketException();
			e1.setParams(new Object[]{ cause});
			e1.setLocalizedMessage(msg);
			throw e1;
		}
		return container;
	}
	
	/**
	 * Property keys that name buckets, in the order getPropertiesBuckets reports them.
	 */
	private static final String PROPERTIES_BUCKETS[] = new String[]{"bucket", "archiveBucket", "backupBucket"};
	
	/**
	 * Collects the non-null bucket names in key order. For example, {bucket:"a", backupBucket:"c"}
	 * gives ["a","c"]. The result is empty when the record or its properties are null.
	 */
	public static List<String> getPropertiesBuckets(CloudProviderInfo cpi) {
		if (cpi == null || cpi.getProperties() == null) {
			return Collections.<String>emptyList();
		}
		
		List<String> buckets = new ArrayList<String>();
		for (String propBucket: PROPERTIES_BUCKETS) {
			String bucket = (String) cpi.getProperties().get(propBucket);
			if (bucket != null) {
				buckets.add(bucket);
			}
		}
		return buckets;		
	}
	
	/**
	 * True when any element of one list equals any element of the other, ignoring case. For
	 * example, ["A","b"] against ["B"] is true. It is false when either list is null or empty, and
	 * a null element inside l1 would fail.
	 */
	public static boolean equalsAnyIgnoreCase(List<String> l1, List<String> l2) {
		if (l1 == null || l2 == null) return false;
		
		for (String s1: l1)
			for (String s2: l2)
				if (s1.equalsIgnoreCase(s2)) {
					return true;
				}
		
		return false;
	}

	/**
	 * Rejects a provider whose name is already used by any other stored record, whatever its type.
	 * For records of the same provider type with properties, it also rejects a match on endpoint
	 * plus a shared bucket (Azure also needs the same user), or, for AWS, a match on region plus a
	 * shared bucket. Name and bucket comparisons differ: names are case-sensitive, buckets are
	 * not.
	 */
	private void verifyDuplication(CloudProviderInfo target) {


		// Enforced only when Java assertions are enabled. Otherwise a missing field fails later
		// with a NullPointerException.
		assert(target != null && target.getName()!=null && target.getAccesskey()!= null
				&& target.getAccesskey().getHref()!=null && target.getProvider()!=null);

		String id = target.getId();

		String targetCloudProviderType = target.getProvider();
		String targetEndpoint;
		// An explicit endpoint property wins here, while getCloudProvider prefers the
		// hostname-built URL. Both records are compared with this same rule.
		if (target.getProperties()!=null && target.getProperties().get(PROPERTY_ENDPOINT)!=null){
			targetEndpoint = (String)target.getProperties().get(PROPERTY_ENDPOINT);
		} else {
			targetEndpoint = getEndPoint(target.getProperties());
		}
		String targetRegion = null;
		if (target.getProperties()!=null && target.getProperties().get(PROPERTY_REGION) != null) {
			targetRegion = (String)target.getProperties().get(PROPERTY_REGION);
		}
		
		List<String> targetBuckets = getPropertiesBuckets(target);

		// Resolved once through the access key link, then compared against each Azure candidate.
		Credential targetCredential = getCredential(target.getAccesskey().getHref(), target.getProperties());

		logger.info("target id: " + target.getId());
		logger.info("target name: " + target.getName());
		logger.info("target type: " + target.getType());
		logger.info("target provider: " + target.getProvider());

		List<CloudProviderInfo> cloudProviders = cloudProviderInfoStore.listAll();

		for (CloudProviderInfo cloudProviderInfo: cloudProviders) {

			logger.info("check cloudProviderInfo id: " + cloudProviderInfo.getId());
			logger.info("check cloudProviderInfo name: " + cloudProviderInfo.getName());
			logger.info("check cloudProviderInfo type: " + cloudProviderInfo.getType());
			logger.info("check cloudProviderInfo provider: " + cloudProviderInfo.getProvider());

			// Records without an id are skipped for the name check. During registration the target
			// has no id, so every stored record is compared.
			if (cloudProviderInfo.getId() != null && !cloudProviderInfo.getId().equals(target.getId())) {
				if (target.getName().equals(cloudProviderInfo.getName())) {
					throw new CloudProviderExistsException("Cloud provider with the name " + target.getName() + " already exists!");
				}
			}

			// On registration id is null, so no record is skipped. When a target with an id is
			// checked, its own stored copy is ignored.
			if (id != null && cloudProviderInfo.getId().equals(id))
				continue;

			if (!targetCloudProviderType.equalsIgnoreCase(cloudProviderInfo.getProvider()))
				continue;

			if (cloudProviderInfo.getProperties()==null) { 
				continue;
			}

			final String  cloudProviderInfoEndpoint;
			if (cloudProviderInfo.getProperties()!=null && cloudProviderInfo.getProperties().get(PROPERTY_ENDPOINT)!=null){
				cloudProviderInfoEndpoint = (String)cloudProviderInfo.getProperties().get(PROPERTY_ENDPOINT);
			} else {
				cloudProviderInfoEndpoint = getEndPoint(cloudProviderInfo.getProperties());
			}


			// A target without endpoint or hostname skips this block, and only the AWS region rule
			// below can still match.
			if (targetEndpoint != null && targetEndpoint.equalsIgnoreCase(cloudProviderInfoEndpoint)) {

				if (targetCloudProviderType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_AZURE)) {
					Credential credential = getCredential(cloudProviderInfo.getAccesskey().getHref(), cloudProviderInfo.getProperties());
					List<String> buckets = getPropertiesBuckets(cloudProviderInfo);
					// For example, two Azure records with the same endpoint and user "acct"
					// (ignoring case) and a shared bucket "data" count as duplicates. A different
					// user lets them coexist.
					if (targetCredential != null && targetCredential.getUser().equalsIgnoreCase(credential.getUser()) && equalsAnyIgnoreCase(buckets, targetBuckets)) {
						throw new CloudProviderExistsException();
					}
				} else {
					List<String> buckets = getPropertiesBuckets(cloudProviderInfo);
					if (equalsAnyIgnoreCase(buckets, targetBuckets)) {
						throw new CloudProviderExistsException();
					}
				}
			} 

			if (targetCloudProviderType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_AMAZON_WEB_SERVICES))  {

				// For example, a target with region "us-west-2" and bucket "logs" is a duplicate
				// of a stored AWS record with the same region and bucket "LOGS".
				if ((targetRegion != null) && (targetRegion.equalsIgnoreCase((String)cloudProviderInfo.getProperties().get(PROPERTY_REGION)))) {
					
					List<String> buckets = getPropertiesBuckets(cloudProviderInfo);
					if (equalsAnyIgnoreCase(buckets, targetBuckets)) {
						throw new CloudProviderExistsException();
					}
				}
			}
		}

		return;
	}

	/**
	 * Requires an access key object, then builds the Storage, which already contacts the provider
	 * through the factory. For non-ec2 providers it also lists containers as a connectivity test,
	 * and failures become CloudProviderConnectionException with the cause and message. ec2-enabled
	 * providers skip the listing, and registerAwsProviders validates their credentials instead.
	 */
	private Storage verifyConnection(CloudProviderInfo cloudProviderInfo) {

		if(cloudProviderInfo == null || cloudProviderInfo.getAccesskey() == null) {
			throw new CloudProviderAuthenticationException();
		}

		Storage cloudStorage = getCloudStorage(cloudProviderInfo);
		Boolean ec2Enabled = cloudProviderInfo.getEc2ServiceEnabled();
		if(ec2Enabled == null || !ec2Enabled) {
			try {
				cloudStorage.getContainerList(true);
			} catch (Exception e) {
				logger.info("Unable to get list of containers " + e);
				String msg = e.getMessage();
				Throwable cause = e.getCause();
				XSBException e1 = new CloudProviderConnectionException();
				e1.setParams(new Object[]{ cause});
				e1.setLocalizedMessage(msg);
				throw e1;
			}
		}
		return cloudStorage;
	}

	/**
	 * Jackson-serialized body for the local /api/hypervisor/multi call built by addHypervisor.
	 * Fields that are never set serialize as null, or 0 for the port.
	 */
	@JsonIgnoreProperties
	static class HypervisorCreateParams {

		/**
		 * The pattern requires at least one non-whitespace character, so a blank name is invalid
		 * under bean validation.
		 */
		@Size(max=128)  
		@Pattern(regexp="^(?=\\s*\\S).*$")
		private String name;
		@Size(max=256)  
		private String hostAddress;
		@Size(max=256)
		private String comment;
		private ObjWithHref user;
		private Boolean sslConnection;
		private int portNumber=0;
		private String type;
		private Boolean addToCatJob = true;
		/**
		 * Single-region field. addHypervisor sends all regions through regionList instead.
		 */
		private String regionName;

		private String uniqueId;
		private Map<String, String> additionalInfo;
		private String accountName;
		
		@JsonIgnore
		private String propertiesJson;

		private String opProperties; //Json String


		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		/**
		 * Defaults to an empty list. addHypervisor replaces it with the full region list.
		 */
		private List<String> regionList = new ArrayList<String>();

		public List<String> getRegionList() {
			return regionList;
		}

		public void setRegionList(List<String> regionList) {
			this.regionList = regionList;
		}
		public String getOpProperties() {
			return opProperties;
		}

		public void setOpProperties(String opProperties) {
			this.opProperties = opProperties;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			// Trims the value, so a null name throws a NullPointerException.
			this.name = name.trim();
		}

		public String getRegionName() {
			return regionName;
		}

		public void setRegionName(String regionName) {
			this.regionName = regionName;
		}

		public String getHostAddress() {
			return hostAddress;
		}

		public void setHostAddress(String hostAddress) {
			// Trims the value, so a null address throws a NullPointerException. addHypervisor
			// passes the EC2 service host.
			this.hostAddress = hostAddress.trim();
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public ObjWithHref getUser() {
			return user;
		}

		public void setUser(ObjWithHref user) {
			this.user = user;
		}

		public Boolean getSslConnection() {
			return sslConnection;
		}

		public void setSslConnection(Boolean sslConnection) {
			this.sslConnection = sslConnection;
		}
		
		public int getPortNumber() {
			return portNumber;
		}

		public void setPortNumber(int portNumber) {
			this.portNumber = portNumber;
		}
		
		public Boolean getAddToCatJob() {
			return addToCatJob;
		}

		public void setAddToCatJob(Boolean addToCatJob) {
			// A null argument is ignored, so the default of true is kept.
			if ( addToCatJob == null )
				return;
			this.addToCatJob = addToCatJob;           
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public Map<String, String> getAdditionalInfo() {
			return additionalInfo;
		}

		public void setAdditionalInfo(Map<String, String> additionalInfo) {
			this.additionalInfo = additionalInfo;
		}
	}

	/**
	 * Jackson-serialized body for the local /api/storage/multi?action=register call. The schema
	 * annotations describe the form fields, prompts and order for that storage type.
	 */
	@JsonIgnoreProperties
	static class StorageSaveRequest {
		private String regionName;
		@Size(min=1, max=128)  
		@Pattern(regexp="^(?=\\s*\\S).*$")
		@ECSchemaParameter(required = true, promptText = "Name", helpText = "Enter name of the storage system.", type = "string")
		@ECSchemaControls(value = "", required = true, order = 1)
		private String name;
		@Size(max=256)
		@ECSchemaParameter(required = true, promptText = "Address", helpText = "Enter storage resolvable network address.", type = "string")
		@ECSchemaControls(label = "Address", value = "", required = true, order = 2)
		private String hostAddress;
		@ECSchemaParameter(required = true, promptText = "Use SSL", helpText = "Use SSL connection.", type = "boolean")
		@ECSchemaControls(controlType = "checkbox", label = "Use SSL", value = "true", required = true, order = 3)
		private Boolean sslConnection;
		@ECSchemaParameter(required = true, promptText = "Port Number", helpText = "Enter port number.", type = "number")
		@ECSchemaControls(label = "Port Number", value = "443", required = true, order = 4)
		private int portNumber=0;
		@ECSchemaParameter(required = true, promptText = "Index storage", helpText = "Run Inventory Job After Registration", type = "boolean")
		@ECSchemaControls(controlType = "checkbox", label = "Run Inventory Job After Registration", value = "false", required = false, order = 6)
		private Boolean addToCatJob = false;
		@Size(min=1, max=128)
		@ECSchemaParameter(required = true, promptText = "Site ID", helpText = "Enter site.", type = "string")
		@ECSchemaControls(controlType = "dropdown", key = "siteId", label = "Site ID", value = "1000", required = false, order = 7)
		private String siteId;
		@ECSchemaParameter(required = true, promptText = "User Identity", helpText = "", type = "object")
		@ECSchemaControls(ignored = true)
		private ObjWithHref user;
		@ECSchemaParameter(required = true, promptText = "Storage Type", helpText = "", type = "list")
		@ECSchemaControls(controlType = "dropdown", label = "Storage Type", value = "", required = true, order = 9)
		private String type;

		@ECSchemaParameter(required = true, promptText = "Max Streams", helpText = "Enter max streams", type = "number")
		@ECSchemaControls(label = "Max Streams", value = "", required = true, order = 10)
		private Integer maxStreams;

		private String uniqueId;
		private String hostId;
		private List<String> regionList = new ArrayList<String>();

		public List<String> getRegionList() {
			return regionList;
		}
		
		public void setRegionList(List<String> regionList) {
			this.regionList = regionList;
		}

		public String getRegionName() {
			return regionName;
		}

		public void setRegionName(String regionName) {
			this.regionName = regionName;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			// The setter is null-tolerant and trims non-null names, for example "  default "
			// becomes "default".
			this.name = null != name ? name.trim() : null;
		}

		public String getHostAddress() {
			return hostAddress;
		}

		public void setHostAddress(String hostAddress) {
			this.hostAddress = null != hostAddress ? hostAddress.trim() : null;
		}

		public ObjWithHref getUser() {
			return user;
		}

		public void setUser(ObjWithHref user) {
			this.user = user;
		}

		/**
		 * True only for a user whose href is present and non-empty.
		 */
		public boolean hasUser() {
			return (user != null && user.getHref() != null && !user.getHref().isEmpty());
		}

		public Boolean getSslConnection() {
			return sslConnection;
		}

		public void setSslConnection(Boolean sslConnection) {
			this.sslConnection = sslConnection;
		}

		public int getPortNumber() {
			return portNumber;
		}

		public void setPortNumber(int portNumber) {
			this.portNumber = portNumber;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		public Boolean getAddToCatJob() {
			return addToCatJob;
		}

		public void setAddToCatJob(Boolean addToCatJob) {
			this.addToCatJob = addToCatJob;
		}

		public String getType() {
			return type;
		}

		public void setType(String storageType) {
			this.type = storageType;
		}

		public boolean hasType() {
			return this.type != null;
		}

		/**
		 * True only when a site id is set and non-empty.
		 */
		public boolean hasSiteId() {
			return getSiteId() != null && !getSiteId().isEmpty();
		}

		public Integer getMaxStreams() {
			return maxStreams;
		}

		public void setMaxStreams(Integer maxStreams) {
			this.maxStreams = maxStreams;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public String getHostId() {
			return hostId;
		}

		public void setHostId(String hostId) {
			this.hostId = hostId;
		}
	}


	/**
	 * Body of the per-hypervisor PUT in update. update sets type, user and accountName, so name is
	 * sent as null.
	 */
	static class HypervisorUpdateParams {

		private String name;
		private ObjWithHref user;
		private String type;
		private String accountName;


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ObjWithHref getUser() {
			return user;
		}

		public void setUser(ObjWithHref user) {
			this.user = user;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

	}
	
	static class StorageUpdateRequest {
		private String type;
		private String name;
		private String siteId;
		private ObjWithHref user;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		public ObjWithHref getUser() {
			return user;
		}

		public void setUser(ObjWithHref user) {
			this.user = user;
		}
	}

	/**
	 *  This class is required for the inventory of all hypervisors found for a given cloud-provider account.
	 *
	 */
	public static class MultiInventoryParam {
		/**
		 * Hypervisor ids as strings, the form sent to the multi-inventory endpoint.
		 */
		private List<String> ids; 
		public List<String> getIds() {
			return ids;
		}
		public void setIds(List<String> ids) {
			this.ids = ids;
		}		
	}

	/**
	 * Reads the record without a permission check. If it has hypervisor ids, their string forms
	 * are posted to the local /api/hypervisor/multi?action=inventory endpoint under the given
	 * session. For example, ids [12, 15] become {"ids":["12","15"]}. A serialization failure is
	 * logged, while HTTP errors propagate.
	 */
	public void inventory(String cloudProviderId, String sessionId) {

		CloudProviderInfo cloudProviderInfo = cloudProviderInfoStore.read(cloudProviderId);

		ObjectMapper mapper = new ObjectMapper();

		if(cloudProviderInfo.getHypervisorIds() != null && !cloudProviderInfo.getHypervisorIds().isEmpty()) {

			try {

				MultiInventoryParam param = new MultiInventoryParam();
				List<String> ids = new ArrayList<String>();
				cloudProviderInfo.getHypervisorIds().stream().forEach(id -> ids.add(id.toString()));
				param.setIds(ids);

				String body = mapper.writeValueAsString(param);
				HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders(body, sessionId);
				RestTemplate restTemplate = getRestTemplate();

				String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/hypervisor/multi?action=inventory";
				ResponseEntity<Void> responseEntity = restTemplate.exchange(url, HttpMethod.POST, entity,
						Void.class);
				// The status is read but not checked. An error response surfaces only through
				// RestTemplate's own exception.
				responseEntity.getStatusCode();
			} catch (JsonProcessingException e) {
				logger.info("cloud provider inventory", e);
			}
		}
		if(cloudProviderInfo.getStorageIds() != null && !cloudProviderInfo.getStorageIds().isEmpty()) {
		}
	}

	/**
	 * Finds schema regions for "aws" that have no hypervisor yet for this account and registers
	 * them. A region counts as covered when a hypervisor's accountName equals the provider name
	 * and its displayName equals the region name. For example, with regions [a, b, c] and
	 * hypervisors for a and b, only c is registered. Every exception is logged and swallowed.
	 */
	public void checkForAndRegisterNewRegions(String cloudProviderInfoId,String sessionId) {
		try {
			CloudProviderInfo cloudProviderInfo = cloudProviderInfoStore.read(cloudProviderInfoId);

			String url = "http://" + HostUtils.getLocalHostAddress() + HostUtils.getLocalHostPort() + "/api/hypervisor";
			RestTemplate restTemplate = getRestTemplate();
			HttpEntity<?> entity = HttpUtil.getHttpRequestWithHeaders("{}", sessionId);

			ResponseEntity<HypervisorsResource> response = restTemplate.exchange(url, HttpMethod.GET, entity, HypervisorsResource.class);

			List<String> regionNames = getRegionNames("aws");

			for (HypervisorResource hv : response.getBody().getElements()){
				if (hv.getAccountName() != null &&
						hv.getAccountName().equals(cloudProviderInfo.getName()) &&
						regionNames.contains(hv.getDisplayName())){
					// Removes the first matching entry, so a region is dropped once however many
					// hypervisors show it.
					regionNames.remove(hv.getDisplayName());
				}				
			}

			if(regionNames.size()>0){
				registerNewRegions(cloudProviderInfo,regionNames,sessionId);
			}

		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Registers hypervisors and storages for the given regions only. It reuses the stored group id
	 * so the new hypervisors join the existing group, and it reuses the site named after the
	 * provider. The stored hypervisor and storage id lists must be non-null, since they are
	 * appended after the new ids. The record is then updated and re-read.
	 */
	private CloudProviderInfo registerNewRegions(CloudProviderInfo cloudProviderInfo, List<String> regionNames,String sessionId) {

		logger.info("Adding new region(s): "+regionNames.toString());
		ObjectMapper mapper = new ObjectMapper();

		String siteId  = createEc2Site(cloudProviderInfo);

		// The loopback address is used as host here, unlike the service hosts used at
		// registration.
		List<Integer> hvIds= addHypervisor(mapper,regionNames,cloudProviderInfo.getAccesskey(),cloudProviderInfo.getHypervisorGroupId(),cloudProviderInfo.getName(),HostUtils.getLoopbackAddress(), sessionId);
		List<Integer> stgIds = addStorage(mapper,regionNames, cloudProviderInfo.getAccesskey(),cloudProviderInfo.getName(), HostUtils.getLoopbackAddress(), sessionId, siteId);		

		hvIds.addAll(cloudProviderInfo.getHypervisorIds());
		stgIds.addAll(cloudProviderInfo.getStorageIds());

		cloudProviderInfo.setHypervisorIds(hvIds);
		cloudProviderInfo.setStorageIds(stgIds);

		cloudProviderInfoStore.update(cloudProviderInfo);

		return cloudProviderInfoStore.read(cloudProviderInfo.getId());
	}

	/**
	 * Creates a site named after the provider, with an empty throttle list, load balance ratio 50,
	 * storage type awsebs, and not the default site. If a site with that name already exists, its
	 * id is reused, so repeated registrations share one site. The id is returned as a string for
	 * the storage request.
	 */
	private String createEc2Site(CloudProviderInfo cloudProviderInfo){
		/**
		 * Creating new site. This will create an entry in DB.
		 */
		SiteDTO dto = new SiteDTO();
		dto.setName(cloudProviderInfo.getName());
		dto.setThrottles(new ArrayList<>());
		dto.setLoadBalanceRatio(50);
		dto.setStorageType("awsebs");
		dto.setDefaultSite(Boolean.FALSE);
		Long siteId = null;
		try {
			siteId = siteDAO.create(dto);
		} catch (XSBRecordAlreadyExistException e) {
			siteId = siteDAO.readByName(dto.getName()).getId();
		}
		return String.valueOf(siteId);
	}
	/**
	 * True as soon as any job of the hypervisor catalog service has status exactly "ACTIVE". It is
	 * false for an empty job list. delete uses it to refuse deregistration while inventory runs.
	 */
	public  static boolean isHypervisorInventoryRunning(EndeavourJobDAO endeavourJobDAO) {
		java.util.List<com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO> jobs = endeavourJobDAO.getJobsByServiceId("serviceprovider.catalog.hypervisor");

		for(EndeavourJobDTO job : jobs) {
			if (job.getStatus().equals("ACTIVE")) {
				return  true;
			}
		}
		return false;
	}
}
