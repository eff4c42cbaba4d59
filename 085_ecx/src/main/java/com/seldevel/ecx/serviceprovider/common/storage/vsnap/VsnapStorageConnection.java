package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.restclient.exception.ConnectionRestException;
import com.seldevel.ecx.restclient.exception.RestException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemUsage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.HostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.IncorrectUsernameOrPasswordException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGenericException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageInternalException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.util.URLConnectionFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.LogSafeUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.SPPRestClient;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VnsapStorageServiceDownException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapInValidParamException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudDeleteSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPool;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSshUser;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStorageResp;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSystemInfo;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.util.UrlEncoder;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Holds the host, credentials, descriptor and loaded certificates for one vsnap. Instances come
 * from the protected constructor, which contacts the host at once.
 */
public class VsnapStorageConnection  {

	/**
	 * Performs the HTTP exchanges: callRestAPIinternal hands it user, pass, timeouts in
	 * milliseconds and the certificate array, while the TOFU probe methods call it directly with
	 * null certificates.
	 */
	private VsnapStorageRestClient storageRestClient;
	private static final String SLASH = "/";
	private static final String QUESTION_MARK = "?";
	private static final String AMP = "&";private String host;
	private String baseUrl;
	private String dataUrl;
	private String user;
	private String pass;
	private HttpHeaders headers;
	private HttpEntity<byte[]> entity;
	/**
	 * Keys of the properties map returned in StorageMetadata by getMetadata.
	 */
	private static final String KEY_MACHINE_SERIAL_NUMBER = "MachineSerialNumber";
	private static final String KEY_MACHINE_MODEL = "MachineModel";
	private static final String KEY_SYSTEM_VERSION_NUMBER = "SystemVersionNumber";
	private static final String KEY_SSH_USER = "SSHUser";
	/**
	 * Keys of the map returned by getAdsInfo.
	 */
	private static final String KEY_ADS_DOMAIN = "ads_domain";
	private static final String KEY_ADS_SERVER = "ads_server";
	private static final String KEY_ADS_WORKGROUP = "ads_workgroup";
	private static final String KEY_FQDN = "fqdn";
	/**
	 * System info read once in the constructor. getStorageSystemInfo, getMetadata and
	 * getProperties read it, while getAdsInfo fetches fresh data from the server instead.
	 */
	private final VsnapStorageSystemInfo systemInfo;
	
	/**
	 * Progress of a TOFU run for one storage id. NotStart marks a fresh sync object, Done is set
	 * once results are stored or nothing was needed, and Failed is set after the first error,
	 * which later waiters rethrow.
	 */
	private enum TofuStatus {
		NotStart,
		Done,
		Failed
	}

	/**
	 * Shared monitor and result holder for threads running TOFU on the same storage id.
	 * performTofu reads and writes its fields only while holding its monitor, so a thread that
	 * waited can reuse the outcome of the run before it.
	 */
	private static class TofuSyncObj {
		private TofuStatus concurrentTofuStatus = TofuStatus.NotStart;
		private String errMsg = null;
		/**
		 * Record which exception type ended a failed run, so waiting threads rethrow the same
		 * kind: ConnectionRestException or RestException. With both flags false they get an
		 * XSBException.
		 */
		private boolean isConnectErr = false;
		private boolean isRestErr = false;
		/**
		 * Results of a successful run. They are copied into each waiting thread's descriptor when
		 * that thread finds the status Done.
		 */
		private ObjWithHref sshUser;
		private StorageSshKeys sshKeys;
		private ObjWithHref certificate;

		public TofuSyncObj() {
		}

		public TofuStatus getConcurrentTofuStatus() {
			return this.concurrentTofuStatus;
		}

		public void setConcurrentTofuStatus(TofuStatus status) {
			this.concurrentTofuStatus = status;
		}

		public String getErrMsg() {
			return this.errMsg;
		}

		public void setErrMsg(String msg) {
			this.errMsg = msg;
		}

		public boolean getIsConnectErr() {
			return this.isConnectErr;
		}

		public void setIsConnectErr(boolean isConnectErr) {
			this.isConnectErr = isConnectErr;
		}

		public boolean getIsRestErr() {
			return this.isRestErr;
		}

		public void setIsRestErr(boolean isRestErr) {
			this.isRestErr = isRestErr;
		}

		public ObjWithHref getSshUser() {
			return this.sshUser;
		}
		
		public void setSshUser(ObjWithHref sshUser) {
			this.sshUser = sshUser;
		}

		public StorageSshKeys getSshKeys() {
			return this.sshKeys;
		}

		public void setSshKeys(StorageSshKeys sshKeys) {
			this.sshKeys = sshKeys;
		}

		public ObjWithHref getCertificate() {
			return this.certificate;
		}
		
		public void setCertificate(ObjWithHref certificate) {
			this.certificate = certificate;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageConnection.class);
	/**
	 * Single Jackson mapper used both to convert JsonNode replies to response types and to render
	 * request bodies for logging.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * vsnap system UUID.
	 */
	private String systemUUID;
	
	/**
	 * Length of the system id plus one for the dot after it. getVsnapId starts its search for the
	 * next dot at this offset. Recomputed by every getSystemInfoFromServer call.
	 */
	private int uuidLen;

	/**
	 * vsnap certificates
	 */
	private java.security.cert.Certificate[] certificates = null;
	/**
	 * Guards reads and writes of certificates: callRestAPIinternal fills the array lazily and
	 * getStorageFileDownloader takes a snapshot of it.
	 */
	private Object certLock = new Object();

	/**
	 * vsnap storage descriptor, used to update certificate and ssh user.
	 */
	private StorageDescriptor descriptor;

	/**
	 * TOFU on or off
	 */
	private ThreadLocal<Boolean> tofuEnabled = new ThreadLocal<Boolean>() {
		// A thread that never called setTofu or the constructor sees FALSE, so TOFU runs only in
		// threads that enabled it; the flag belongs to the thread, not to the connection.
		@Override protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * TOFU synchronize objects
	 */
	private static Map<String,TofuSyncObj> tofuLocks = new HashMap<>();

	/**
	 * Connects to a vsnap storage and loads its system info.
	 */
	protected VsnapStorageConnection(String host, String api_token, String user, String pass, String apiVersion, VsnapStorageRestClient storageRestClient, StorageDescriptor descriptor, Boolean enableTofu) {
		// descriptor and the TOFU flag must be set before getSystemInfoFromServer, because that
		// call goes through callRestAPIinternal, which reads the descriptor and may run
		// performTofu in this thread. Any failure there propagates, so no object is created for an
		// unreachable host.
		this.user = user;
		this.pass = pass;
		this.host = host;
		this.storageRestClient = storageRestClient;
		this.baseUrl = "https://" + host + "/api/";
		this.dataUrl = "https://" + host + "/data/";
		this.descriptor = descriptor;

		// enable or disable TOFU, default is disabled
		tofuEnabled.set(enableTofu);

		VsnapSystemInfo vSystem = getSystemInfoFromServer();
		systemInfo = new VsnapStorageSystemInfo(vSystem);
		// systemUUID ends as the wrapper's host id, while uuidLen still comes from the system id
		// read in getSystemInfoFromServer; getVsnapId uses both values.
		systemUUID = systemInfo.getHostId();
	}

	/**
	 * Builds an HTTP Basic header from username:password, encoded as US-ASCII and then Base64; u
	 * and p give "Basic dTpw". getStorageFileDownloader uses it, whereas REST calls pass user and
	 * pass to the rest client instead.
	 */
	String getBasicAuthorization(String username, String password) {
		String auth = username + ":" + password;
		byte[] encodedAuth = Base64.encodeBase64(
				auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);
		return authHeader;
	}
	
	public VsnapStorageSystemInfo getVsnapStorageSystemInfo() {
		return systemInfo;
	}
	
	/**
	 * Copies the cached system info into the generic StorageSystemInfo without another REST call.
	 * The fqdn fills both array name and name, and the usage object carries only the hostname.
	 */
	public StorageSystemInfo getStorageSystemInfo() {
		VsnapStorageSystemInfo vSnapSysInfo = getVsnapStorageSystemInfo();
		
		StorageSystemInfo sysInfo = new StorageSystemInfo();
		StorageSystemUsage systemUsage = new StorageSystemUsage();
		systemUsage.setHostname(vSnapSysInfo.getHostname());
		sysInfo.setArray_name(vSnapSysInfo.getFqdn());
		sysInfo.setVersion(vSnapSysInfo.getVsnap_version());
		sysInfo.setSystemId(vSnapSysInfo.getHostId());
		sysInfo.setName(vSnapSysInfo.getFqdn());
		sysInfo.setSystemUsage(systemUsage);
		sysInfo.setInitalizedStatus(vSnapSysInfo.getInit_status());
		return sysInfo;
	}
	
	/**
	 * Reads the system info from the server again rather than from systemInfo, so the ADS values
	 * reflect changes after construction. As a side effect the call also resets systemUUID and
	 * uuidLen. Fields the server leaves out end up as null map values.
	 */
	public Map<String, String> getAdsInfo() {
		VsnapSystemInfo sysInfo = getSystemInfoFromServer();
		Map<String, String> adsInfo = new HashMap<>();
		
		adsInfo.put(KEY_ADS_DOMAIN, sysInfo.getAds_domain());
		adsInfo.put(KEY_ADS_SERVER, sysInfo.getAds_server());
		adsInfo.put(KEY_ADS_WORKGROUP, sysInfo.getAds_workgroup());
		adsInfo.put(KEY_FQDN, sysInfo.getFqdn());
	
		return adsInfo;
	}
	
	/**
	 * Besides the cached fields, the properties include an SSH identity user created or updated
	 * through SPPRestClient. This method therefore calls both the vsnap and SPP, and it fails with
	 * XSBException if either call fails.
	 */
	public StorageMetadata getMetadata() {
		StorageMetadata metadata = new StorageMetadata();
		metadata.setHostId(systemInfo.getHostId());
		metadata.setProperties(getProperties());
		return metadata;
	}
	
	private Map<String,Object> getProperties() {
		Map<String,Object> properties = new HashMap<>();
		properties.put(KEY_MACHINE_SERIAL_NUMBER, systemInfo.getVsnap_version());
		properties.put(KEY_MACHINE_MODEL, systemInfo.getNfs_version());
		properties.put(KEY_SYSTEM_VERSION_NUMBER, systemInfo.getVsnap_version());
		//prepared for storage ssh identity user
		try {
			String hostname = host;
			// Drops a trailing port so the SSH identity is named after the host only: h:8443
			// becomes h. A host without a colon, or one whose only colon sits at index 0, is used
			// unchanged.
			int colon = host.lastIndexOf(':');
			if (colon > 0) {
				hostname = host.substring(0, colon);
			}
			ObjWithHref sshUser = createIdentityUserForSSH(hostname);
			if (sshUser != null) {
				properties.put(KEY_SSH_USER, sshUser);
			}

			return properties;

		} catch (Exception e) {
			// Any failure while fetching the tunnel user or registering the identity is rethrown
			// as an unchecked XSBException that keeps the original message and cause.
			throw new XSBException(e.getMessage(), e);
		}
	}
	
	/**
	 * GETs /api/system with the rest client's own system connect and read timeouts, given in
	 * seconds, and with no retries. The reply must carry a system id, because uuidLen is derived
	 * from it right away.
	 */
	public VsnapSystemInfo getSystemInfoFromServer() {
		String url = baseUrl + "system";
		VsnapSystemInfo vsystem = callRestAPI(url, HttpMethod.GET, null, null, VsnapSystemInfo.class, false, false,
				storageRestClient.getApiSystemConnectTimeoutSecs().intValue(),
				storageRestClient.getApiSystemReadTimeoutSecs().intValue(), 0, 0);
		//set systemUUID
		systemUUID = vsystem.getSystem_Id();
		uuidLen = systemUUID.length() + 1;		// one char for the dot. E.g. 222DF3FZHFH(.1234)
		return vsystem;
	}

	/**
	 * Shorter form of the URI variant: no extra headers, and zero for both timeouts, retries and
	 * retry wait.
	 */
	public <T> T callRestAPI(URI uri, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType,
			boolean isSecureData, boolean showLog) {
		return callRestAPI(uri, method, requestEntity, null, responseType, isSecureData, showLog, 0, 0, 0, 0);
	}

	/**
	 * Full URI variant; callRestAPIinternal sends it through callRestWithURI because url is passed
	 * as null.
	 */
	public <T> T callRestAPI(URI uri, HttpMethod method, HttpEntity<?> requestEntity, Map<String, String> extraHeaders,
			Class<T> responseType, boolean isSecureData, boolean showLog, int connectTimeout, int readTimeout,
			int retries, int retryWait) {
		return callRestAPIinternal(null, uri, method, requestEntity, extraHeaders, responseType, isSecureData, showLog,
				connectTimeout, readTimeout, retries, retryWait);
	}

	/**
	 * Shorter form of the String variant, with the same zero defaults as the URI form.
	 */
	public <T> T callRestAPI(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType,
			boolean isSecureData, boolean showLog) {
		return callRestAPI(url, method, requestEntity, null, responseType, isSecureData, showLog, 0, 0, 0, 0);
	}

	/**
	 * Full String variant; callRestAPIinternal sends it through callRestWithHref because url is
	 * non-null.
	 */
	public <T> T callRestAPI(String url, HttpMethod method, HttpEntity<?> requestEntity, Map<String, String> extraHeaders,
			Class<T> responseType, boolean isSecureData, boolean showLog, int connectTimeout, int readTimeout,
			int retries, int retryWait) {
		return callRestAPIinternal(url, null, method, requestEntity, extraHeaders, responseType, isSecureData, showLog,
				connectTimeout, readTimeout, retries, retryWait);
	}

	/**
	 * Order of steps: log the body if allowed, make sure certificates are present (loading them or
	 * running TOFU), send the request, translate any exception, reject a null or non-2xx status,
	 * then convert the JSON body to responseType. url takes precedence over uri when both are
	 * given.
	 */
	private <T> T callRestAPIinternal(String url, URI uri, HttpMethod method, HttpEntity<?> requestEntity, Map<String, String> extraHeaders,
			Class<T> responseType, boolean isSecureData, boolean showLog, int connectTimeout, int readTimeout,
			int retries, int retryWait) {
		Object reqBody = null;

		// Only the body of requestEntity is forwarded; its headers are not passed on, and extra
		// headers travel separately in extraHeaders.
		if (requestEntity != null && requestEntity.getBody() != null) {
			reqBody = requestEntity.getBody();
			logRequestBody(reqBody, isSecureData, showLog);
		}
		ResponseEntity<JsonNode> res = null;
		T result = null;

		HttpStatus status;
		JsonNode jresult;
		try {
			logger.debug("callRestAPIinternal(@" + 
				Integer.toHexString(System.identityHashCode(this)) + "): check certificates");
			boolean needTofu = false;

			// The first check runs under certLock so that only one thread loads certificates from
			// the href. TOFU itself starts outside the lock, so a long network exchange does not
			// hold certLock.
			synchronized (certLock) {
				if (certificates == null) {
					logger.debug("callRestAPIinternal(@" + 
						Integer.toHexString(System.identityHashCode(this)) + "): certificates is null");
					if (descriptor.getCertificateHref() != null) {
						logger.debug("callRestAPIinternal(@" + 
							Integer.toHexString(System.identityHashCode(this)) + "): load certificates");
						SPPRestClient sppClient = new SPPRestClient();
						certificates = sppClient.getCertificates(descriptor.getCertificateHref());
					} else {
						// No certificates and no href means the storage has not been trusted yet;
						// TOFU is deferred until the lock is released.
						needTofu = true;
					}
				}
			}

			if (needTofu) {
				logger.debug("callRestAPIinternal(@" + 
					Integer.toHexString(System.identityHashCode(this)) + "): TOFU!!!");
				// performTofu can return without doing anything, for example when TOFU is off in
				// this thread, the marker file exists or the descriptor has no id. In that case
				// the href stays null and the request fails below.
				performTofu();
				synchronized (certLock) {
					logger.debug("callRestAPIinternal(@" + 
						Integer.toHexString(System.identityHashCode(this)) + "): check certificates again");
					// Checked again because another thread may have loaded the certificates
					// meanwhile, and a successful TOFU sets the descriptor's certificate href.
					if (certificates == null && descriptor.getCertificateHref() != null) {
						logger.debug("callRestAPIinternal(@" + 
							Integer.toHexString(System.identityHashCode(this)) + "): load certificates again");
						SPPRestClient sppClient = new SPPRestClient();
						certificates = sppClient.getCertificates(descriptor.getCertificateHref());
					}
				}
			}

			// Reaching this point without certificates throws a RestException with no cause. The
			// catch below turns it into a StorageGenericException with BAD_REQUEST and the
			// STORAGE_SSH_CERT_INVALID message.
			if (certificates == null) {
				logger.debug("callRestAPIinternal(@" + 
					Integer.toHexString(System.identityHashCode(this)) + "): certificates is null.");
				String msg = LogUtil.getMessage(null, "STORAGE_SSH_CERT_INVALID", new Object[]{descriptor.getHostAddress()});
				throw new RestException(msg);
			}

			logger.debug("callRestAPIinternal(@" + 
				Integer.toHexString(System.identityHashCode(this)) + "): certificates @" +
				Integer.toHexString(System.identityHashCode(certificates)));

			// Timeouts arrive in seconds and are converted to milliseconds here, so 30 becomes
			// 30000.
			if (url != null) {
				res = storageRestClient.callRestWithHref(url, method, reqBody, extraHeaders, JsonNode.class, user,
					pass, connectTimeout * 1000, readTimeout * 1000, retries, retryWait, certificates);
			} else {
				res = storageRestClient.callRestWithURI(uri, method, reqBody, extraHeaders, JsonNode.class, user,
					pass, connectTimeout * 1000, readTimeout * 1000, retries, retryWait, certificates);
			}
			status = res.getStatusCode();
			jresult = res.getBody();
		} catch (Exception e) {
			// ConnectionRestException is mapped first; it is also what a TOFU run that could not
			// connect ends with, so such a run surfaces as HostNotFoundException.
			if (e instanceof ConnectionRestException) {
				String detailMessage = e.getLocalizedMessage();
				// connection failures are reported as host not found
				throw HostNotFoundException.withHost(host, detailMessage);
			} else if (e instanceof RestException) {
				// For other RestExceptions the code inspects the cause of the cause, the low-level
				// network error.
				if ((e.getCause() != null) && (e.getCause().getCause() != null)) {
					Throwable ex = e.getCause().getCause();

					// UnknownHostException and NoRouteToHostException become
					// HostNotFoundException. Connect or socket timeouts, including an SSLException
					// caused by a socket timeout, become StorageConnectionTimeoutException. A
					// handshake failure becomes StorageConnectionException, and anything else
					// becomes a generic BAD_REQUEST.
					if (ex instanceof UnknownHostException || ex instanceof NoRouteToHostException) {
						String detailMessage = e.getLocalizedMessage();
						throw HostNotFoundException.withHost(host, detailMessage);
					} else if (ex instanceof ConnectTimeoutException
							|| ex instanceof SocketTimeoutException) {
						String detailMessage = e.getLocalizedMessage();
						throw new StorageConnectionTimeoutException(detailMessage);
					} else if (ex instanceof SSLException && (ex.getCause() != null) && 
							(ex.getCause() instanceof SocketTimeoutException)) {
						String detailMessage = e.getLocalizedMessage();
						throw new StorageConnectionTimeoutException(detailMessage);
					} else if (ex instanceof SSLHandshakeException) {
						throw new StorageConnectionException(ex.getMessage(), ex);
					} else {
						// For unmatched nested causes the message of the direct cause is reported;
						// when that message is null, its class simple name is used instead, e.g.
						// IllegalStateException.
						String message = e.getCause().getMessage();

						if (message == null) {
							message = e.getCause().getClass().getSimpleName();
						}

						logger.info("REST call got RestException: " + message, ex);
						throw new StorageGenericException(HttpStatus.BAD_REQUEST, message);
					}
				}
			}

			// Everything not matched above ends here, including RestExceptions with fewer than two
			// nested causes and errors from the certificate steps. The direct cause's message is
			// preferred over the exception's own, then class names are used, and the result is
			// BAD_REQUEST.
			String message = null;

			if (e.getCause() != null) {
				message = e.getCause().getMessage();
			} else {
				message = e.getMessage();
			}

			if (message == null) {
				if (e.getCause() != null) {
					message = e.getCause().getClass().getSimpleName();
				} else {
					message = e.getClass().getSimpleName();
				}
			}

			logger.info("REST call got Exception: " + message, e);
			throw new StorageGenericException(HttpStatus.BAD_REQUEST, message);
		}

		// A response without a status becomes INTERNAL_SERVER_ERROR, with the reply body included
		// in the message.
		if (status == null) {
			String msg = String.format("Failed REST call %s, Status=NULL, Reason: %s", url != null ? url : uri, jresult);
			throw new StorageGenericException(HttpStatus.INTERNAL_SERVER_ERROR, msg);
		}

		// handleUnsuccessfulStatusCodeAndThrowException throws on every path, so the conversion
		// below runs only for 2xx replies.
		if (status.series() != HttpStatus.Series.SUCCESSFUL) {
			String msg = String.format("Failed REST call %s, Status: %s, Reason: %s", url != null ? url : uri, status, jresult);
			logger.info(msg);
			handleUnsuccessfulStatusCodeAndThrowException(status, jresult, msg);
		}

		try {
			// A null responseType, as used by the delete methods, or an empty body yields null.
			// Otherwise Jackson maps the tree, and a mapping error becomes an XSBException.
			if ((responseType != null) && (jresult != null)) {
				result = mapper.treeToValue(jresult, responseType);
			}

			return result;
		} catch (Exception e) {
			throw new XSBException(e.getMessage(), e);
		}
	}

	/**
	 * Logs the body only when it is not marked secure and showLog is set, rendering it through
	 * LogSafeUtil first. A failure to render the body is logged as a warning and never stops the
	 * request.
	 */
	private void logRequestBody(Object reqBody, boolean isSecureData, boolean showLog) {
		try {
			if ((reqBody != null) && (!isSecureData) && (showLog)) {
				String logSafeBody = new LogSafeUtil(mapper).getSafeString(reqBody);
				logger.info("param: " + logSafeBody);
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CONVERT_PARAM_STRING.toString(), new Object[0]);
		}
	}

	/**
	 * Fixed statuses map to dedicated exceptions: 404 to VsnapObjectNotFoundException, 401 to
	 * IncorrectUsernameOrPasswordException, and 403 and 502 to their own types. Other codes above
	 * 500, e.g. 503, become StorageInternalException. A 500 and the remaining 4xx codes fall
	 * through to a StorageGenericException that keeps the original status.
	 */
	private void handleUnsuccessfulStatusCodeAndThrowException(HttpStatus statusCode, JsonNode jresult, String msg) {
		switch (statusCode) {
		case NOT_FOUND:
			logger.info("Vsnap object not found exception");
			throw new VsnapObjectNotFoundException("Object not found on Vsnap : " + host, null);
		case UNAUTHORIZED:
			IncorrectUsernameOrPasswordException incorrectUsernameOrPasswordException = new IncorrectUsernameOrPasswordException(
					"Incorrect username or password causing unauthorized access");
			throw incorrectUsernameOrPasswordException;
		case FORBIDDEN:
			StorageGenericException storageGenericException = new StorageGenericException(HttpStatus.FORBIDDEN,
					"Forbidden access or Invalid Password");
			throw storageGenericException;
		case BAD_GATEWAY:
			VnsapStorageServiceDownException vsnapDownException = new VnsapStorageServiceDownException(
					HttpStatus.BAD_GATEWAY,
					"Bad Gaetway : error status 502. Vsnap Storage service down , Please make sure Storage service is running.");
			throw vsnapDownException;
		default:
			if (statusCode.value() > 500) {
				StorageInternalException storageInternalException = new StorageInternalException("Storage " + host
						+ " is in Invalid state, status code:" + statusCode.value());

				throw storageInternalException;

			}

			// In the generic case the vsnap error object, if present, replaces msg with its
			// message and type. {"error":{"message":"x","type":"SignatureDoesNotMatch"}} gives
			// message: "x", type: "SignatureDoesNotMatch" followed by a credentials hint. The
			// quotes appear because the JsonNode values are formatted directly.
			if (jresult != null) {

				try {
					JsonNode errorMsg = jresult.get("error");
					logger.info("reason: " + jresult);
					if (errorMsg != null) {
						JsonNode messageResponse = errorMsg.get("message");
						JsonNode errorType = errorMsg.get("type");
						logger.info(String.format("reason: %s, message: %s, type: %s", errorMsg, messageResponse,
								errorType));
						msg = String.format("message: %s, type: %s", messageResponse, errorType);
						if (errorType != null && errorType.textValue() != null) {
							if (errorType.textValue().contains("SnapshotDeleteError")) {
							}
							if (errorType.textValue().contains("SignatureDoesNotMatch")) {
								msg += ". Please make sure correct credentials are provided.";
							}
						}

					}
				} catch (Exception e2) {
					// A malformed error body is only logged; the msg built so far is kept.
					logger.info("Vsnap exception occur ::: " + e2);
				}
			}

			throw new StorageGenericException(statusCode, msg);
		}
	}

	/**
	 * Lists the objects of one type: GET baseUrl+objType[/extArgs][?params] and read the array
	 * under the plural key, so objType volume reads the volumes field. Every failure, including
	 * object-not-found, is rethrown as StorageException with the original message. A reply without
	 * the plural key fails while iterating and is reported the same way.
	 */
	public <T> List<T> getObjectList(String objType, Map<String, Object> params, Class<T> responseType,
			boolean showLog, String... extArgs) {
		String url = baseUrl + objType;
		String objectLists = objType + "s";

		if ((extArgs != null) && (extArgs.length > 0)) {
			// extArgs are appended as path segments: {"a","b"} adds /a/b.
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		if ((params != null) && (!params.isEmpty())) {
			// Here query values are added unencoded through UriComponentsBuilder, unlike getObject
			// and getObjectOnObject.
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		try {
			JsonNode jres = callRestAPI(url, HttpMethod.GET, entity, JsonNode.class, false, showLog);
			return getList(jres.get(objectLists), objType, responseType);
		} catch (Exception e) {
			throw new StorageException(e.getMessage());
		}
	}

	/**
	 * Fetches one child object under a parent: base volume id 7 with returnObjType snapshot and id
	 * 9 gives /api/volume/7/snapshot/9. Both ids go through getVsnapId first, and a null
	 * returnObjId adds no segment. A null or empty baseObjectId throws VsnapInValidParamException
	 * before any request is made.
	 */
	public <T> T getObjectOnObject(String baseObjectType, String baseObjectId, String returnObjType,
			String returnObjId, Map<String, Object> params, Class<T> responseType, boolean showLog, String... extArgs) {
		URI uri = null;
		UriComponentsBuilder ucb = null;

		if ((baseObjectId != null) && (!baseObjectId.isEmpty())) {
			String baseObjectVsnapId = getVsnapId(baseObjectId);
			String returnObjectVsnapId = getVsnapId(returnObjId);

			String url = baseUrl + baseObjectType + SLASH + baseObjectVsnapId + SLASH + returnObjType;

			if (returnObjectVsnapId != null) {
				url += SLASH + returnObjectVsnapId;
			}

			if ((extArgs != null) && (extArgs.length > 0)) {
				url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
			}

			ucb = UriComponentsBuilder.fromHttpUrl(url);

			if ((params != null) && (!params.isEmpty())) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String value = null;

					// String values are percent-encoded here with spaces as %20 rather than +: "a
					// b" becomes a%20b and "a+b" becomes a%2Bb. Other values are added as they
					// are, and build(true) then treats the URI as already encoded. UTF-8 is always
					// supported, so the raw fallback is not expected to run.
					if ((entry.getValue() != null) && ((entry.getValue() instanceof String))) {
						try {
							value = URLEncoder.encode((String) entry.getValue(), StandardCharsets.UTF_8.toString())
										   .replace("+", "%20");
							ucb.queryParam(entry.getKey(), value);
						} catch (UnsupportedEncodingException e) {
							value = (String) entry.getValue();
							ucb.queryParam(entry.getKey(), entry.getValue());
						}
					} else {
						value = String.valueOf(entry.getValue());
						ucb.queryParam(entry.getKey(), entry.getValue());
					}
				}
			}

			uri = ucb.build(true).encode().toUri();
			try {
				T res = callRestAPI(uri, HttpMethod.GET, entity, responseType, false, showLog);
				getObjectPartnerType(res);
				// A DTOProviderBase result gets as its primary key the id from getVsnapObjectId,
				// which is null for types that method does not list.
				String objectId = getVsnapObjectId(res);
				if (res instanceof DTOProviderBase) {
					((DTOProviderBase) res).setPrimaryKey(objectId);
				}
				
				return res;
			} catch(VsnapObjectNotFoundException e) {
				throw e;
			} catch (Exception e) {
				logger.info("vsnap storage object get exception : " + e); 
				throw new StorageException(e.getMessage());
			}
		} else {
			throw new VsnapInValidParamException("Object id could not be null or empty");
		}
	}

	/**
	 * Lists the children of a parent, reading the array under returnObjType plus s. baseObjectId
	 * goes into the path as given, without getVsnapId. A null id is only logged, which gives a
	 * path such as /api/volume/snapshot.
	 */
	public <T> List<T> getObjectListOnObject(String baseObjectType, String baseObjectId, String returnObjType,
			Map<String, Object> params, Class<T> responseType, boolean showLog, String... extArgs) {
		String url = baseUrl + baseObjectType;

		if (baseObjectId != null) {
			url += SLASH + baseObjectId;
		} else {
			logger.info("base obj id for " + returnObjType + " is null " );
		}

		url += SLASH + returnObjType;

		String returnObjTypeLists = returnObjType + "s";

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		if ((params != null) && (!params.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		try {
			JsonNode jres = callRestAPI(url, HttpMethod.GET, entity, JsonNode.class, false, showLog);
			return getList(jres.get(returnObjTypeLists), returnObjType, responseType);
		} catch(VsnapObjectNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new StorageException(e.getMessage());
		}
	}

	/**
	 * Converts each element of the node. An element that Jackson fails to map is logged and
	 * skipped, so the list can be shorter than the array, and an empty array gives an empty list.
	 * DTOProviderBase results get their primary key from getVsnapObjectId.
	 */
	private <T> List<T> getList(JsonNode node, String type, Class<T> responseType) {
		List<T> list = new ArrayList<>();

		for (JsonNode item : node) {
			try {
				T obj = mapper.treeToValue(item, responseType);
				String objId = getVsnapObjectId(obj);
				if (obj instanceof DTOProviderBase) {
					item.path("name").textValue();
					if (obj instanceof DTOProviderBase) {
						((DTOProviderBase) obj).setPrimaryKey(objId);
					}
				}

				list.add(obj);
			} catch (IOException e) {
				logger.warn("Failed to map " + type + " item to " + responseType.getSimpleName() + ": " + e.getMessage(), e);
			}
		}

		return list;
	}

	/**
	 * Fetches one object by type and id; the id is reduced by getVsnapId and left out when null.
	 * Extra segments and encoded query params are handled as in getObjectOnObject. Exceptions are
	 * not wrapped, so callers see the typed storage exceptions from callRestAPIinternal.
	 */
	public <T> T getObject(String objType, String objId, Map<String, Object> params, Class<T> responseType,
			boolean showLog, String... extArgs) {
		URI uri = null;
		UriComponentsBuilder ucb = null;

		String url = baseUrl + objType;
		String id = getVsnapId(objId);
		if (id != null) {
			url += SLASH + id;
			ucb = UriComponentsBuilder.fromHttpUrl(url);
		}

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		} 

		ucb = UriComponentsBuilder.fromHttpUrl(url);

		if ((params != null) && (!params.isEmpty())) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String value = null;
				if ((entry.getValue() != null) && ((entry.getValue() instanceof String))) {
					try {
						value = URLEncoder.encode((String) entry.getValue(), StandardCharsets.UTF_8.toString())
									   .replace("+", "%20");
						ucb.queryParam(entry.getKey(), value);
					} catch (UnsupportedEncodingException e) {
						value = (String) entry.getValue();
						ucb.queryParam(entry.getKey(), entry.getValue());
					}
				} else {
					value = String.valueOf(entry.getValue());
					ucb.queryParam(entry.getKey(), entry.getValue());
				}
			}
		}

		uri = ucb.build(true).encode().toUri();
		T res = callRestAPI(uri, HttpMethod.GET, entity, responseType, false, true);
		getObjectPartnerType(res);
		String targetObjId = getVsnapObjectId(res);
        if (res instanceof DTOProviderBase) {
            ((DTOProviderBase) res).setPrimaryKey(targetObjId);
        }
		
		return res;

	}

	/**
	 * POSTs createParams to baseUrl+objType[/extArgs] and expects the reply itself to be a JSON
	 * array; getList maps each element.
	 */
	public <T1, T2> List<T1> createObjects(String objType, T2 createParams, Class<T1> responseType, boolean showLog,
			String... extArgs) {
		String url = baseUrl + objType;

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		HttpEntity<T2> reqEntity = new HttpEntity<T2>(createParams, headers);
		JsonNode res = callRestAPI(url, HttpMethod.POST, reqEntity, JsonNode.class, false, showLog);

		return getList(res, objType, responseType);
	}

	/**
	 * POSTs to baseUrl+objType[/extArgs][?query] and maps the reply to responseType, whose primary
	 * key is then set from its vsnap id. A null createParams sends the string {} as the body
	 * instead of no body.
	 */
	public <T1, T2> T1 createObject(String objType, T2 createParams, Class<T1> responseType,
			Map<String, Object> queryParams, boolean isSecureData, boolean showLog, String... extArgs) {
		String url = baseUrl + objType;

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		HttpEntity<?> reqEntity;
		if (createParams == null) {
			reqEntity = new HttpEntity<>("{}", headers);
		} else {
			reqEntity = new HttpEntity<T2>(createParams, headers);
		}
		T1 res = callRestAPI(url, HttpMethod.POST, reqEntity, responseType, false, showLog);
		
		String objId = getVsnapObjectId(res);
       
        if (res instanceof DTOProviderBase) {
            ((DTOProviderBase) res).setPrimaryKey(objId);
        }

		return res;
	}

	public <T1, T2> T1 createTargetObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
			String targetObjId, T2 createParams, Class<T1> responseType, Map<String, Object> queryParams,
			boolean showLog, String... extArgs) {

		// Delegates with targetObjType2 set to null.
		return createTargetObjectOnBaseObject(baseObjType, baseObjId, targetObjType, targetObjId, null, createParams, responseType, queryParams, showLog, extArgs);
	}


	/**
	 * POSTs to a path built, in order, from whichever parts are non-null:
	 * baseObjType/baseObjId/targetObjType/targetObjId/targetObjType2/extArgs. volume, 7, snapshot,
	 * null, null gives /api/volume/7/snapshot. The ids here are used as given, without getVsnapId.
	 */
	public <T1, T2> T1 createTargetObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
			String targetObjId, String targetObjType2, T2 createParams, Class<T1> responseType, Map<String, Object> queryParams,
			boolean showLog, String... extArgs) {
		String url = baseUrl + baseObjType;
		if (baseObjId != null) {
			url += SLASH + baseObjId;
		}

		if (targetObjType != null) {
			url += SLASH + targetObjType;
		}

		if (targetObjId != null) {
			url += SLASH + targetObjId;
		}

		if (targetObjType2 != null) {
			url += SLASH + targetObjType2;
		}

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		HttpEntity<?> reqEntity;
		if (createParams == null) {
			reqEntity = new HttpEntity<>("{}", headers);
		} else {
			reqEntity = new HttpEntity<T2>(createParams, headers);
		}
		T1 res = callRestAPI(url, HttpMethod.POST, reqEntity, responseType, false, showLog);

	   String objId = getVsnapObjectId(res);
	
    
        if (res instanceof DTOProviderBase) {
            ((DTOProviderBase) res).setPrimaryKey(objId);
        }

		return res;
	}

	/**
	 * Returns the partner type recorded on volumes, snapshots, replica relationships, replica
	 * sessions and both cloud session types. System info, pools, shares and replica partners give
	 * the fixed value vsnap, and anything else, null included, gives null.
	 */
	public String getObjectPartnerType(Object obj) {

		if (obj instanceof VsnapVolume) {
			return( ((VsnapVolume) obj).getPartner_type() );
		}

		if (obj instanceof VsnapSystemInfo) {
			return ("vsnap");
		}

		if (obj instanceof VsnapSnapshot) {
			return( ((VsnapSnapshot) obj).getPartner_type() );
		}

		if (obj instanceof VsnapPool) {
			return ("vsnap");
		}

		if (obj instanceof VsnapShare) {
			return ("vsnap");
		}

		if (obj instanceof VsnapReplicaPartner) {
			return ("vsnap");
		}

		if (obj instanceof VsnapReplicaRelationship) {
			return (((VsnapReplicaRelationship) obj).getPartner_type());
		}

		if (obj instanceof VsnapReplicaSession) {
			return (((VsnapReplicaSession) obj).getPartner_type());
		}

		if (obj instanceof VsnapCloudSession) {
			return (((VsnapCloudSession) obj).getPartner_type());
		}

		if (obj instanceof VsnapCloudDeleteSession) {
			return (((VsnapCloudDeleteSession) obj).getPartner_type());
		}

		return null;
	}

	/**
	 * A replica partner's partner id is its own id. Types without a partner field, such as pools,
	 * shares and system info, give null.
	 */
	public String getObjectPartnerId(Object obj) {
		if (obj instanceof VsnapVolume) {
			return  ((VsnapVolume) obj).getPartner_id();
		}

		if (obj instanceof VsnapSnapshot) {
			return((VsnapSnapshot) obj).getPartner_id();
		}

		if (obj instanceof VsnapReplicaPartner) {
			return ((VsnapReplicaPartner) obj).getId();
		}

		if (obj instanceof VsnapReplicaRelationship) {
			return ((VsnapReplicaRelationship) obj).getPartner_id();
		}

		if (obj instanceof VsnapReplicaSession) {
			return ((VsnapReplicaSession) obj).getPartner_id();
		}

		if (obj instanceof VsnapCloudSession) {
			return ((VsnapCloudSession) obj).getPartner_id();
		}

		if (obj instanceof VsnapCloudDeleteSession) {
			return ((VsnapCloudDeleteSession) obj).getPartner_id();
		}

		return null;
	}

	/**
	 * Extracts the native id field of each known vsnap type. Null and unlisted types,
	 * VsnapCloudDeleteSession among them, give null, and callers then store that null as the DTO
	 * primary key.
	 */
	public String getVsnapObjectId(Object obj) {
		if (obj instanceof VsnapVolume) {
			return ((VsnapVolume) obj).getVolume_id();
		}

		if (obj instanceof VsnapSystemInfo) {
			return ((VsnapSystemInfo) obj).getSystem_Id();
		}

		if (obj instanceof VsnapSnapshot) {
			return ((VsnapSnapshot) obj).getSnapshot_Id();
		}

		if (obj instanceof VsnapPool) {
			return ((VsnapPool) obj).getStoragePool_id();
		}

		if (obj instanceof VsnapShare) {
			return ((VsnapShare) obj).getShare_id();
		}

		if (obj instanceof VsnapReplicaPartner) {
			return ((VsnapReplicaPartner) obj).getId();
		}

		if (obj instanceof VsnapReplicaRelationship) {
			return ((VsnapReplicaRelationship) obj).getReplicaRelationship_id();
		}

		if (obj instanceof VsnapReplicaSession) {
			return ((VsnapReplicaSession) obj).getReplicaSession_id();
		}

		if (obj instanceof VsnapCloudSession) {
			return ((VsnapCloudSession) obj).getSession_id();
		}

		return null;
	}

	/**
	 * Reduces a composite id to the vsnap id. If it starts with systemUUID, everything after the
	 * first dot at or beyond uuidLen is kept: with systemUUID ABC (uuidLen 4), ABC.7.42 gives 42,
	 * while ABC.7 has no such dot, so idx becomes 0 and the whole id is returned. Otherwise an id
	 * with exactly three dot-separated parts gives the third (X.Y.Z gives Z), and any other id,
	 * null included, is returned unchanged.
	 */
	public String getVsnapId(String id) {
		String[] idWords = null;
		if (id != null) {
			idWords = id.split("\\.");
		}
		if (id != null && id.startsWith(systemUUID)) {
			int idx = id.indexOf('.', uuidLen);
			idx++;
			String vnxId = id.substring(idx);
			return vnxId;
		} else if ((id != null) && (idWords.length == 3)) {
			return idWords[2];
		}

        return id;
    }

	/**
	 * PUTs modifyParams to baseUrl+objType/vsnapId[?query]. The primary key of the result is set
	 * to objId exactly as passed in, not to an id read from the reply as the create and nested
	 * methods do.
	 */
	public <T1, T2> T1 modifyObject(String objType, String objId, T2 modifyParams, Class<T1> responseType,
			Map<String, Object> queryParams, boolean showLog) {
		String url = baseUrl + objType;

		if (objId != null) {
			String id = getVsnapId(objId);
			url += SLASH + id;
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}

			url = ucb.build().toString();
		}

		HttpEntity<T2> reqEntity = new HttpEntity<T2>(modifyParams, headers);
		T1 res = callRestAPI(url, HttpMethod.PUT, reqEntity, responseType, false, showLog);

		if ((res != null) && (res instanceof DTOProviderBase)) {
			((DTOProviderBase) res).setPrimaryKey(objId);
		}
    
		return res;
	}

	public <T1, T2> T1 modifyObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
			T2 modifyParams, boolean showLog, Class<T1> responseType){
    // Short form with no target id and no query params; its parameter order puts showLog before
    // responseType, unlike the longer overloads.
    return modifyObjectOnBaseObject(baseObjType, baseObjId, targetObjType, null, modifyParams, responseType, null, showLog); 
	}

	public <T1, T2> T1 modifyObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
			String targetObjectId, T2 modifyParams, Class<T1> responseType, Map<String, Object> queryParams,
			boolean showLog) {
		// Delegates with targetObjType2 set to null.
		return modifyObjectOnBaseObject(baseObjType, baseObjId, targetObjType, targetObjectId, null, modifyParams, responseType, queryParams, showLog);
	}

	public <T1, T2> T1 modifyObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
			String targetObjectId, String targetObjType2, T2 modifyParams, Class<T1> responseType, Map<String, Object> queryParams,
			boolean showLog) {
		// PUTs to a nested path: both ids go through getVsnapId, the type parts are used as given,
		// and the full URL is logged at info level before the call.
		String url = baseUrl + baseObjType;

		if (baseObjId != null) {
			String id = getVsnapId(baseObjId);
			url += SLASH + id;
		}

		if (targetObjType != null) {
			url += SLASH + targetObjType;
		}

		if (targetObjectId != null) {
			String id = getVsnapId(targetObjectId);
			url += SLASH + id;
		}

		if (targetObjType2 != null) {
			url += SLASH + targetObjType2;
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		logger.info("Update url :::" + url);
		HttpEntity<T2> reqEntity = new HttpEntity<T2>(modifyParams, headers);
		T1 res = callRestAPI(url, HttpMethod.PUT, reqEntity, responseType, false, showLog);

		String objId = getVsnapObjectId(res);
		getObjectPartnerType(res);
		if (res instanceof DTOProviderBase) {
			((DTOProviderBase) res).setPrimaryKey(objId);
		}

		return res;
	}

	/**
	 * DELETE on baseUrl+objType/vsnapId/extArgs[?query]; with null deleteParams the entity field
	 * is sent instead. No reply is mapped because responseType is null, so the caller sees only
	 * failures.
	 */
	public <T> void deleteObject(String objType, String objId, T deleteParams, Map<String, Object> queryParams,
			boolean showLog, String... extArgs) {
		String url = baseUrl + objType;

		if (objId != null) {
			String id = getVsnapId(objId);
			url += SLASH + id;
		}

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		HttpEntity<?> reqEntity;
		if (deleteParams != null) {
			reqEntity = new HttpEntity<T>(deleteParams, headers);
		} else {
			reqEntity = entity;
		}

		callRestAPI(url, HttpMethod.DELETE, reqEntity, null, false, showLog);
	}


	/**
	 * Like deleteObject, but with an optional child type and id, and extArgs become a query
	 * string: {"force=true","wait=1"} gives ?force=true&wait=1. queryParams are then merged in by
	 * UriComponentsBuilder, which parses the existing query first.
	 */
	public <T> void deleteObjectWithQueryString(String objType, String objId, String targetObjType, String targetObjectId,
			T deleteParams, Map<String, Object> queryParams, boolean showLog, String... extArgs) {
		String url = baseUrl + objType;

		if (objId != null) {
			String id = getVsnapId(objId);
			url += SLASH + id;
		}

		if (targetObjType != null) {
			url += SLASH + targetObjType;
		}

		if (targetObjectId != null) {
			String id = getVsnapId(targetObjectId);
			url += SLASH + id;
		}

		if ((extArgs != null) && (extArgs.length > 0)) {
			url += QUESTION_MARK + StringUtils.arrayToDelimitedString(extArgs, AMP);
		}

		if ((queryParams != null) && (!queryParams.isEmpty())) {
			UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
			for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
				ucb.queryParam(entry.getKey(), entry.getValue());
			}
			url = ucb.build().toString();
		}

		HttpEntity<?> reqEntity;
		if (deleteParams != null) {
			reqEntity = new HttpEntity<T>(deleteParams, headers);
		} else {
			reqEntity = entity;
		}

		callRestAPI(url, HttpMethod.DELETE, reqEntity, null, false, showLog);
	}
 
    /**
     * DELETE on a nested path that also maps the reply to responseType and sets the primary key
     * the way the create methods do; a null responseType returns null.
     */
    public <T1, T2> T1 deleteObjectOnBaseObject(String baseObjType, String baseObjId, String targetObjType,
                                                String targetObjectId, T2 deleteParams, Class<T1> responseType, Map<String, Object> queryParams,
                                                boolean showLog, String... extArgs) {
        String url = baseUrl + baseObjType;

        if (baseObjId != null) {
            String id = getVsnapId(baseObjId);
            url += SLASH + id;
        }
        if (targetObjType != null) {
            url += SLASH + targetObjType;
        }
        if (targetObjectId != null) {
            String id = getVsnapId(targetObjectId);
            url += SLASH + id;
        }

        if ((extArgs != null) && (extArgs.length > 0)) {
            url += SLASH + StringUtils.arrayToDelimitedString(extArgs, SLASH);
        }

        if ((queryParams != null) && (!queryParams.isEmpty())) {
            UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(url);
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                ucb.queryParam(entry.getKey(), entry.getValue());
            }
            url = ucb.build().toString();
        }

        HttpEntity<?> reqEntity;
        if (deleteParams != null) {
            reqEntity = new HttpEntity<T2>(deleteParams, headers);
        } else {
            reqEntity = entity;
        }

        T1 res = callRestAPI(url, HttpMethod.DELETE, reqEntity, responseType, false, showLog);
        String objId = getVsnapObjectId(res);
        getObjectPartnerType(res);

        if (res instanceof DTOProviderBase) {
            ((DTOProviderBase) res).setPrimaryKey(objId);
        }

        return res;
    }
	
	/**
	 * Return the credentials given to the constructor.
	 */
	public String getUserName() {
		return user;
	}
	
	public String getPassCode() {
		return pass;
	}
	
	public StorageFileDownloader getStorageFileDownloader(String baseObjType)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		URL url = new URL(baseUrl + baseObjType);
		return getStorageFileDownloader(url);
	}

	public StorageFileDownloader getStorageDataFileDownloader(String volumeId, String snapshotId, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		URL url = new URL(dataUrl + "volume/" + volumeId + "/snapshot/" + snapshotId + "/path?path=" +UrlEncoder.encode(path));
		return getStorageFileDownloader(url);
	}

	/**
	 * The connection is configured here and handed to URLConnectionFileDownloader. For HTTPS, a
	 * server is accepted when its leaf certificate equals one of the certificates loaded for REST
	 * calls, which are read once under certLock; if none have been loaded yet, only the platform
	 * checks apply. Basic credentials are set for HTTP and HTTPS alike.
	 */
	private StorageFileDownloader getStorageFileDownloader(URL url) 
			throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		URLConnection connection =  url.openConnection();
			
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			final Certificate[] registered;
			synchronized (certLock) {
				registered = certificates;
			}
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HostnameVerifier hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					try {
						// A peer whose first certificate is registered passes regardless of
						// hostname; otherwise the platform's default verifier decides. A peer that
						// cannot be verified is rejected.
						Certificate[] peer = session.getPeerCertificates();
						if (peer != null && peer.length > 0 && isRegisteredCertificate(peer[0], registered)) {
							return true;
						}
					} catch (SSLPeerUnverifiedException e) {
						return false;
					}
					return defaultVerifier.verify(hostname, session);
				}
			};
			httpsConnection.setHostnameVerifier(hostnameVerifier);
			
			SSLContextBuilder builder = new SSLContextBuilder();
			SSLContext sc = builder.loadTrustMaterial(null,new TrustStrategy() {
				public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					// Only the first element of the chain, the server's own certificate, is
					// compared with the registered ones.
					return chain != null && chain.length > 0 && isRegisteredCertificate(chain[0], registered);
				}			 
			}).build();
			
			// Accept the registered vsnap certificate (e.g. self signed) or any certificate the platform trusts
			httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
		}
	
		connection.setRequestProperty("Authorization", getBasicAuthorization(this.user, pass));
		return new URLConnectionFileDownloader(connection);
		
	}

	/**
	 * Linear equality check against the registered array. A null certificate or a null array never
	 * matches.
	 */
	private static boolean isRegisteredCertificate(Certificate cert, Certificate[] registered) {
		if (cert == null || registered == null) {
			return false;
		}
		for (Certificate known : registered) {
			if (cert.equals(known)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the tunnel user from /api/tunneluser. A missing name fails with a plain Exception,
	 * while a missing pwd just leaves it null.
	 */
	private VsnapSshUser getSSHUser() throws Exception {

		String url = baseUrl + "tunneluser";
		JsonNode resp = callRestAPI(url, HttpMethod.GET, entity, JsonNode.class, false, false);
		
		VsnapSshUser sshUser = new VsnapSshUser();
		JsonNode nameNode = resp.get("name");
		JsonNode pwdNode = resp.get("pwd");
		if (nameNode != null)
			sshUser.setName(nameNode.asText());
		if (pwdNode != null)
			sshUser.setPwd(pwdNode.asText());

		if (sshUser.getName() == null) {
			throw new Exception("SSH user is empty.");
		}

		return sshUser;
	}

	/**
	 * Registers or updates an SPP identity named SSH_ plus the hostname, e.g. SSH_h, with the
	 * vsnap tunnel user's name and password. A failure in either step comes back as an Exception
	 * with the cause attached, and a null reply from SPP is also an error, so a non-null value is
	 * always returned.
	 */
	private ObjWithHref createIdentityUserForSSH(String hostname) throws Exception {
		//get vsnap ssh user
		VsnapSshUser vsnapSSHUser = null;
		try {
			vsnapSSHUser =  getSSHUser();
		}
		catch (Exception e) {
			logger.debug("Failed to get SSH user from vSnap: " + e.toString());
			throw new Exception("Failed to get SSH user from vSnap: " + e.getMessage(), e);
		}

		//create/update identity user for ssh
		SPPRestClient sppRestClient = new SPPRestClient();
		ObjWithHref sshUser = sppRestClient.addIdentityUser("SSH_" + hostname, vsnapSSHUser.getName(), vsnapSSHUser.getPwd());
		if (sshUser == null) {
			throw new Exception("Create or update SSH identity user failed.");
		}

		return sshUser;
	}

	/**
	 * Returns the sync object for a storage id from the static tofuLocks map, creating one in
	 * NotStart state if absent. The map is a plain HashMap shared by all connections, so every
	 * access to it is synchronized on the map.
	 */
	private TofuSyncObj getTofuLock(String storageId) {
		synchronized (tofuLocks) {
			TofuSyncObj syncObj = tofuLocks.get(storageId);
			if (syncObj == null) {
				syncObj = new TofuSyncObj();
				syncObj.setConcurrentTofuStatus(TofuStatus.NotStart);
				tofuLocks.put(storageId, syncObj);
			}
	
			return syncObj;
		}
	}

	/**
	 * Removes the entry only while it still maps to this sync object, so a newer object for the
	 * same id is left in place. Threads already waiting on the removed object keep using it, and
	 * later callers get a fresh one.
	 */
	private void removeTofuLock(String storageId, TofuSyncObj syncObj) {
		synchronized (tofuLocks) {
			tofuLocks.remove(storageId, syncObj);
		}
	}

	/**
	 * Sets the TOFU flag for the calling thread only.
	 */
	public void setTofu(Boolean enabled) {
		tofuEnabled.set(enabled);
	}

	/**
	 * Trust On First Use.
	 */

	public void performTofu() {
		// In order, it returns early if TOFU is off for this thread, if the marker file exists, if
		// the descriptor has no id, or if the descriptor already has a certificate, an SSH user
		// and keys. Otherwise threads for the same storage id serialize on one TofuSyncObj. The
		// first of them downloads the certificate, uploads it to SPP, updates the storage there
		// and copies the reloaded certificate, SSH user and keys into the descriptor.
		if (!tofuEnabled.get()) {
			logger.info("performTofu(): TOFU disabled.");
			return;
		}

		// While a file exists at /data/disable-trust-on-first-use, TOFU is skipped; the file is
		// checked again on each call.
		File fileTFSkipTofu = new File("/data/disable-trust-on-first-use");
		boolean tfSkipTofu = fileTFSkipTofu.exists();
		if (tfSkipTofu) {
			logger.info("performTofu(): " + fileTFSkipTofu.getPath() + " exists.");
			return;
		}

		// no TOFU for a descriptor without id
		if (descriptor.getId() ==  null || descriptor.getId().isEmpty()) {
			return;
		}

		SPPRestClient sppRest = new SPPRestClient();

		//if cert body, ssh user and ssh key are not null, we assume TOFU is done previously
		if (descriptor.getCertificateHref() != null
				&& descriptor.hasSshUser()
				&& descriptor.getSshKeys() != null
				&& descriptor.getSshKeys().getKeys() != null
				&& descriptor.getSshKeys().getKeys().size() != 0) {

			return;
		}

		// If there are two or more threads call restAPI() - which will lead to multiple calls
		// to performTofu() - concurrently, then only one TOFU operation will be started and done,
		// all the others will be blocked until the one TOFU operation that is currently active
		// is done. After this, they will leave this method and will proceed with the rest job of
		// callRestAPI().
		TofuSyncObj tofuLock = getTofuLock(descriptor.getId());
		try {
			ObjWithHref uploadedCertLink = null;
			synchronized (tofuLock) {
				try {

					// A failure recorded by an earlier thread is rethrown without a retry. The
					// descriptor is marked offline and the exception kind follows the stored
					// flags; a ConnectionRestException, for example, ends up as
					// HostNotFoundException in callRestAPIinternal.
					if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Failed) {
						logger.info("Concurrent TOFU failed. Skip TOFU for now.");
						descriptor.markOffline();
						//Maps TofuError to RestException err
						if (tofuLock.getIsConnectErr()) {
							throw new ConnectionRestException(tofuLock.getErrMsg() != null ? 
								tofuLock.getErrMsg() : "Failed to connect");
						}
						if (tofuLock.getIsRestErr()) {
							throw new RestException(tofuLock.getErrMsg() != null ? 
								tofuLock.getErrMsg() : "TOFU failed.");
						}
						throw new XSBException(tofuLock.getErrMsg() != null ? 
							tofuLock.getErrMsg() : "TOFU failed.");
					} 

					// On Done only non-empty results are copied, so a run that ended with nothing
					// to do leaves this descriptor unchanged.
					if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Done) {
						logger.info("Concurrent TOFU done.");
						if(tofuLock.getCertificate() != null
							&& tofuLock.getCertificate().getHref() != null
							&& !tofuLock.getCertificate().getHref().isEmpty()) {
							descriptor.setCertificate(tofuLock.getCertificate());
						}
						if(tofuLock.getSshUser() != null
							&& tofuLock.getSshUser().getHref() != null
							&& !tofuLock.getSshUser().getHref().isEmpty()) {

							descriptor.setSshUser(tofuLock.getSshUser());
						}
						if (tofuLock.getSshKeys() != null
							&& tofuLock.getSshKeys().getKeys() != null
							&& tofuLock.getSshKeys().getKeys().size() > 0) {

							descriptor.setSshKeys(tofuLock.getSshKeys());
						}
						// Since it's done already, just return.
						return;
					} 

					logger.info("There isn't any concurrent TOFU done, run TOFU.");

					// check storage again, since the storage maybe updated by a TOFU operation in previous thread
					VsnapStorageResp storageReloaded = null;
					try {
						// Storage is reloaded from SPP first because an earlier sync object or
						// another process may have finished TOFU already. A failure to load is
						// only logged, and TOFU runs anyway.
						storageReloaded = sppRest.getStorage(descriptor.getId());
					} catch(Exception ex) {
						logger.info("TOFU: load storage failed. Error: " + ex.getMessage());
						//re-run TOFU below.
					}
					if (storageReloaded != null) {
						// The run is skipped only when both the certificate and SSH are reported
						// valid; the values found are then shared through the sync object as Done.
						if (storageReloaded.isCertificateValid() && storageReloaded.isSshValid()) {
							logger.info("TOFU already done in previous thread.");
							descriptor.setCertificate(storageReloaded.getCertificate());
							descriptor.setSshUser(storageReloaded.getSshUser());
							descriptor.setSshKeys(new StorageSshKeys(storageReloaded.getSshKeys()));

							tofuLock.setCertificate(storageReloaded.getCertificate());
							tofuLock.setSshUser(storageReloaded.getSshUser());
							tofuLock.setSshKeys(new StorageSshKeys(storageReloaded.getSshKeys()));
							tofuLock.setConcurrentTofuStatus(TofuStatus.Done);
							return;
						}
					}

					logger.info("Run TOFU");
					
					long startTime = System.currentTimeMillis();

					boolean skipSshKeys = false;
					// A false result from checkVsnap10_1_11 aborts the run with a RestException,
					// recorded as a REST failure. A false result from checkVsnap10_1_12 only sets
					// skipSshKeys, which is passed to UpdateStorageForTofu and relaxes the
					// nothing-to-do test below.
					if (!checkVsnap10_1_11()) {
						String msg = "TOFU: vsnap is older then 10.1.11, skip tofu.";
						logger.info(msg);
						throw new RestException(msg);
					}
					if (!checkVsnap10_1_12()) {
						logger.info("TOFU: vsnap is older then 10.1.12, skip updating ssh keys.");
						skipSshKeys = true;
					}

					// download certificate
					if (descriptor.getCertificateHref() ==  null) {
						// Only a descriptor without a certificate href gets a new certificate. The
						// served chain is fetched as PEM and uploaded under
						// hostAddress_randomUUID, and the random part keeps names distinct across
						// runs.
						String certBody = getVsnapCertificate("https://"+host);
						if (certBody == null || certBody.isEmpty()) {
							String msg = "Download certificate for " + host + " failed.";
							logger.info(msg);
							throw new RestException(msg);
						}
						String certName = descriptor.getHostAddress() + "_" + UUID.randomUUID().toString();
						uploadedCertLink = sppRest.UploadCertificate(certName, certBody);
					}

					// There is nothing to do when no certificate was uploaded, an SSH user exists,
					// and SSH keys either exist or are skipped. The status becomes Done without
					// any change to the descriptor.
					if (uploadedCertLink == null
						&& descriptor.getSshUserHref() != null
						&& (skipSshKeys || (descriptor.getSshKeys() != null
								&& descriptor.getSshKeys().getKeys() != null
								&& descriptor.getSshKeys().getKeys().size() != 0)) ) {

						// nothing to do
						logger.info("TOFU: nothing to do.");
						tofuLock.setConcurrentTofuStatus(TofuStatus.Done);
						long timeUsage = System.currentTimeMillis() - startTime;
						logger.info("TOFU time usage: " + timeUsage + " ms.");
						return;
					}

					// update storage object
					String oldSSHKey = null;
					String oldSSHKeyType = null;
					String oldSSHFingerprint = null; 
					// The previous SSH key, key type and fingerprint from the descriptor
					// properties, when present, are passed to UpdateStorageForTofu together with
					// the new certificate link.
					Map<String,Object> prop = descriptor.getProperties();
					if (prop != null) {
						oldSSHKey = (String) prop.get("SSHKey");
						oldSSHKeyType = (String) prop.get("SSHKeyType"); 
						oldSSHFingerprint = (String) prop.get("SSHFingerprint");
					}

					try {
						sppRest.UpdateStorageForTofu(descriptor.getId(), descriptor.getSiteId(), uploadedCertLink, 
							oldSSHKey, oldSSHKeyType, oldSSHFingerprint, skipSshKeys);
						//protect against uploadedCertLink get deleted if something wrong later.
						uploadedCertLink = null;
					} catch (Exception ex) {
						logger.info("UpdateStorageForTOFU() failed. Error: " + ex.getMessage());
						throw new RestException("TOFU - update storage failed. Error: " + ex.getMessage());
					}
					logger.info("TOFU succeeded, reload storage.");

					try {
						// The second reload picks up what SPP stored. Unlike the first reload, a
						// failure here, or a certificate reported as invalid, fails the run.
						storageReloaded = sppRest.getStorage(descriptor.getId());
					} catch(Exception ex) {
						logger.info("Reload storage failed. Error: " + ex.getMessage());
						throw new RestException("TOFU - reload storage failed. Error: " + ex.getMessage());
					}

					if (!storageReloaded.isCertificateValid()) {
						logger.info("Reload storage failed. The certificate of the storage is not valid.");
						throw new RestException("TOFU - reload storage failed. The certificate of the storage is not valid.");
					}

					logger.info("Storage reloaded, update descriptor.");
					descriptor.setCertificate(storageReloaded.getCertificate());
					descriptor.setSshUser(storageReloaded.getSshUser());
					descriptor.setSshKeys(new StorageSshKeys(storageReloaded.getSshKeys()));

					tofuLock.setCertificate(storageReloaded.getCertificate());
					tofuLock.setSshUser(storageReloaded.getSshUser());
					tofuLock.setSshKeys(new StorageSshKeys(storageReloaded.getSshKeys()));
					tofuLock.setConcurrentTofuStatus(TofuStatus.Done);

					long timeUsage = System.currentTimeMillis() - startTime;
					logger.info("TOFU time usage: " + timeUsage + " ms.");

				} catch (Exception e) {
					// Only the first failure is recorded on the sync object, so rethrowing a
					// stored error does not overwrite it. The uploaded certificate is deleted only
					// if it was not yet attached to the storage, because uploadedCertLink is
					// cleared after a successful update; the exception is then rethrown unchanged.
					if (tofuLock.getConcurrentTofuStatus() != TofuStatus.Failed) {
						tofuLock.setConcurrentTofuStatus(TofuStatus.Failed);
						if (e instanceof ConnectionRestException) {
							tofuLock.setIsConnectErr(true);
						} else if (e instanceof RestException) {
							tofuLock.setIsRestErr(true);
						}
						tofuLock.setErrMsg(e.getMessage());
					}
					logger.info("TOFU failed. Exception: " + e.getMessage());
					descriptor.markOffline();

					// clean up the uploaded resources if possible
					if (uploadedCertLink != null && uploadedCertLink.getHref() != null) {
						sppRest.DeleteCertifficate(uploadedCertLink.getHref());
					}
					throw e;
				}
			}
		}catch(Exception ex) {
			throw ex;
		} finally {
			// The sync object is dropped after every run, whether it succeeded, failed or returned
			// early inside the synchronized block. Only threads that fetched the object before its
			// removal share its result.
			removeTofuLock(descriptor.getId(), tofuLock);
		}
	}

	/**
	 * Connects once to the vsnap root URL and returns every certificate the server presented. Each
	 * DER encoding is Base64-encoded on a single line between BEGIN and END CERTIFICATE markers,
	 * and the blocks are concatenated, so two certificates give two blocks. A connect failure
	 * becomes ConnectionRestException and anything else RestException, which performTofu records
	 * as a connect or REST failure.
	 */
	private static String getVsnapCertificate(String vsnapURI) {
		String crtBegin = "-----BEGIN CERTIFICATE-----\n";
		String crtEnd="\n-----END CERTIFICATE-----\n";
		String wholeCrt = "";

		logger.debug("vSnap Url: " + vsnapURI);
		try{
			URL url = new URL(vsnapURI);

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] {
					new X509TrustManager() {
						private X509Certificate[] accepted;
						@Override
						public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {                       }
						@Override
						public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
							accepted = chain;
						}
						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return accepted;
						}
					} }, null);

			HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setSSLSocketFactory(sc.getSocketFactory());
			connection.setHostnameVerifier(new HostnameVerifier(){
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}});

			// Requesting the response code forces the TLS handshake, after which
			// getServerCertificates can return the chain.
			connection.getResponseCode();

			Certificate[] certificates = connection.getServerCertificates();

			for (Certificate cert : certificates) {
				String certBase64 = java.util.Base64.getEncoder().encodeToString(cert.getEncoded());
				wholeCrt += crtBegin + certBase64 + crtEnd;
			}

			connection.disconnect();

			return wholeCrt;

		} catch (ConnectException connE) {
			logger.info("getVsnapCertificate(): got ConnectException: " + connE.getMessage());
			throw new ConnectionRestException(connE.getMessage() != null ? 
				connE.getMessage() : "Failed to connect", connE);
		} catch (Exception e) {
			logger.debug("getVsnapCertificate(): exception Caught: " + e.getMessage());
			throw new RestException(e.getMessage() != null ? 
				e.getMessage() : "Failed to download vsnap certificate", e);
		}
	}

	/**
	 * Get vSnap ssh keys
	 */
	public StorageSshKeys getSshKeys(StorageSshKey userInputSSHKey) {
		// GETs /api/ssh and orders the keys: the key equal to userInputSSHKey first, then
		// ssh-ed25519 keys (type compared ignoring case), then the rest. For [ssh-rsa,
		// ssh-ed25519, ecdsa] with the ecdsa key as user input, the order becomes ecdsa,
		// ssh-ed25519, ssh-rsa. List.sort is stable, so keys of equal rank keep the server's
		// order, and any failure becomes XSBException.
		String url = baseUrl + "ssh";
		try {
			StorageSshKeys resp = callRestAPI(url, HttpMethod.GET, entity, StorageSshKeys.class, false, false);
			if (resp.getKeys() != null) {
				resp.getKeys().sort(new Comparator<StorageSshKey>() {
					@Override
					public int compare(StorageSshKey key1, StorageSshKey key2) {
						int p1 = 0;
						int p2 = 0;
						if (userInputSSHKey != null && key1.equals(userInputSSHKey)) {
							p1 = 2;
						} else if (key1.getKeyType().equalsIgnoreCase("ssh-ed25519")) {
							p1 = 1;
						}
						if (userInputSSHKey != null && key2.equals(userInputSSHKey)) {
							p2 = 2;
						} else if (key2.getKeyType().equalsIgnoreCase("ssh-ed25519")) {
							p2 = 1;
						}

						if (p1 > p2) {
							return -1;
						}
						if (p1 < p2) {
							return 1;
						}
						return 0;					
					}
				});
				// Only the key types are logged, e.g. [ssh-ed25519][ssh-rsa].
				String keys = "";
				for(StorageSshKey key: resp.getKeys()) {
					keys += ("[" + key.getKeyType() + "]");
				}
				logger.info("getSshKeys(): got vsnap ssh keys " + keys);
			}
			return resp;
		} catch (Exception e) {
			throw new XSBException("Get vSnap SSH keys failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Probes GET /api/tunneluser directly through the rest client, bypassing callRestAPIinternal
	 * and its certificate handling, with null certificates and zero timeouts. A 2xx reply counts
	 * as true; any other status or any exception is logged and counts as false.
	 */
	private boolean checkVsnap10_1_11() {
		try {
			String url = "https://" + host + "/api/tunneluser";
			ResponseEntity<VsnapSshUser> resp = storageRestClient.callRestWithHref(url, HttpMethod.GET, null, null,
					VsnapSshUser.class, user, pass, 0, 0, 0, 0, null);
			if (resp.getStatusCode().is2xxSuccessful()) {
				return true;
			}
			logger.info("checkVsnap10_1_11(): The vsnap version may lower then 10.1.11. Detail: "
				+ resp.getStatusCode().toString());
			return false;	
		} catch (Exception e) {
			logger.info("checkVsnap10_1_11(): The vsnap version may lower then 10.1.11. Detail: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Same probe against /api/ssh; performTofu reads a false result as a reason to skip updating
	 * the SSH keys.
	 */
	private boolean checkVsnap10_1_12() {
		try {
			String url = "https://" + host + "/api/ssh";
			ResponseEntity<StorageSshKeys> resp = storageRestClient.callRestWithHref(url, HttpMethod.GET, null, null,
					StorageSshKeys.class, user, pass, 0, 0, 0, 0, null);
			if (resp.getStatusCode().is2xxSuccessful()) {
				return true;
			}
			logger.info("checkVsnap10_1_12(): The vsnap version may lower then 10.1.12. Detail: "
				+ resp.getStatusCode().toString());
			return false;	
		} catch (Exception e) {
			logger.info("checkVsnap10_1_12(): The vsnap version may lower then 10.1.12. Detail: " + e.getMessage());
			return false;
		}
	}
}
