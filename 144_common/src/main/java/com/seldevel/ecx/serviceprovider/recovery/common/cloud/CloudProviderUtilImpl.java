/*
 * Builds storage partner details for a cloud provider read from the local REST API.
 * getCloudProviderInfo opens a session for the user and loads the provider, then its access key.
 * The key's secret comes from IdentityKeyMisc, not from the REST response. It then works out the
 * endpoint, the bucket and the optional certificate text, and wraps them in a
 * StorageCloudPartnerInfo inside a CloudProviderInfo. The session is deleted in a finally block
 * whether or not any step throws.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.cloud;

import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.Region;
import com.seldevel.ecx.cloud.Service;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.CloudProviderUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderUtilImpl implements CloudProviderUtil {
	
	@Autowired
	private AuthService	authService;
	@Autowired
	private CloudProviderFactory cloudProviderFactory;
	@Autowired
	private IdentityKeyMisc identityKeyMisc;
	
	public static String	API_CLOUD	= "/api/cloud/";
	@Override
	public CloudProviderInfo getCloudProviderInfo(UserContext userContext, String providerId, String partnerId, String partnerType) {
		// Find the cloud provider
		SessionIdentifier sessionId = null;
		try {
			sessionId = Util.createSession(authService, userContext);

		    String cloudProviderHref = Util.newUrl("http://localhost:8082/", API_CLOUD + providerId);
			CloudProvider cloudProvider = Util.getRestObject(sessionId, cloudProviderHref, CloudProvider.class);
			
			// Extract key details from the cloud provider
			IdentityKey key = Util.getRestObject(sessionId, cloudProvider.getAccessKeyHref(), IdentityKey.class);
			key.setSecret(identityKeyMisc.getSecret(key.getId()));
			
			String endpoint = getEndpoint(cloudProvider, key);
			// Partner type "archive" selects the archive bucket; any other value, including null,
			// selects the normal bucket.
			String bucket = "archive".equals(partnerType)?cloudProvider.getArchiveBucket() : cloudProvider.getBucket();
			String cert = getCertificate(sessionId, cloudProvider.getCertificateHref());
			
			// Create the partner info
			List<String> tags_list = null;
			
			StorageCloudPartnerInfo partnerInfo = new StorageCloudPartnerInfo(partnerType, partnerId,
					cloudProvider.getProvider(), endpoint, key.getAccess(), key.getSecret(), bucket, cert, tags_list);
			
			return new CloudProviderInfo(providerId, cloudProvider.getName(), partnerInfo);
		} finally {
			Util.deleteSession(authService, sessionId);
		}
	}
	
	/**
	 * Endpoint precedence: a set region wins and is resolved through the cloud provider factory.
	 * Next, an explicit endpoint is used as is. Only then is one built from hostname, port and
	 * ssl.
	 */
	private String getEndpoint(CloudProvider cloudProvider, IdentityKey key) {
		if (cloudProvider.getRegion() != null){
			return getEndPointFromRegion(cloudProvider, key);
		} else if (cloudProvider.getEndpoint() != null){
			return cloudProvider.getEndpoint();
		} else {
			return getEndPointFromProperties(cloudProvider);
		}
	}
	
	private String getEndPointFromRegion(CloudProvider cloudProvider, IdentityKey key){
		try{
			Map<String, String> xOpts = new HashMap<String, String>();
			// The provider name is upper-cased before the factory lookup, and the service within
			// the region is chosen by the type inside properties.
			String provider = cloudProvider.getProvider().toUpperCase();
			com.seldevel.ecx.cloud.CloudProvider cloud = cloudProviderFactory.getCloudProvider(provider, key.getAccess(), key.getSecret(), xOpts);
			Region region = cloud.getRegion(cloudProvider.getRegion());
			Service service = region.getService(cloudProvider.getType());
			String endpoint = service.getEndPoint();
			// One trailing "/" is cut off the endpoint, and any failure in this lookup is rethrown
			// as XSBException with the cause attached.
			if (endpoint != null && endpoint.endsWith("/")){
				endpoint = endpoint.substring(0, endpoint.length()-1);
			}
			return endpoint;
		} catch(Exception e){
			throw new XSBException("Failed to load endpoint for region", e);
		}
	}
	
	private String getEndPointFromProperties(CloudProvider cloudProvider){
		String hostname = cloudProvider.getHostname();
		Integer port = cloudProvider.getPort();
		Boolean ssl = !Boolean.FALSE.equals(cloudProvider.isSsl());
		StringBuilder sb = new StringBuilder();
		if(ssl != null &&  ssl){
			sb.append("https://");
		} else {
			sb.append("http://");
		}
		if(hostname != null){
			sb.append(hostname);
		}
		if(port != null){
			sb.append(":");
			sb.append(port);
		}
		return sb.toString();
	}

	/**
	 * Makes two REST calls: the first reads the certificate resource for its download link, the
	 * second fetches the raw bytes, which are turned into text. A null or empty href returns null
	 * without any call.
	 */
	public String getCertificate(SessionIdentifier sessionId, String href) {
		if (href == null || href.isEmpty()) {
			return null;
		}
		Certificate certificate = Util.getRestObject(sessionId, href, Certificate.class);
		// Download the contents of the certificate as text
		byte[] certData = Util.getRestObject(sessionId, certificate.getDownloadHref(), byte[].class);
		String certificateText = Util.convertByte2String(certData);
		return certificateText;
	}
}
