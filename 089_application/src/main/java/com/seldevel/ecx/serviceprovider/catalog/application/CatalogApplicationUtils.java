/*
 * Fetches catalog resources such as vSpheres, VMs, application servers, credentials and vSphere
 * nodes over REST for a given user. Each fetch logs in as that user, sends the session id in the
 * request headers, issues a GET and deletes the session in a finally block. getAppServerVm chains
 * several of these calls with a live vCenter session to find the single VM behind an application
 * server's host address. Static helpers read the application type from a job's policy snapshot.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@SuppressWarnings("unused")
@Component
@Scope("prototype")
public class CatalogApplicationUtils {

	private static final Logger logger = LoggerFactory.getLogger(CatalogApplicationUtils.class);

	/**
	 * Read from configuration; connectVcenter raises any value below 300 to 300 and writes it back
	 * here, so the warning is logged at most once per instance.
	 */
	@Autowired
	@Value("${protection.vmware.communication.timeout.seconds}")
	private int vmwareCommunicationTimeout;

	@Autowired
	private AuthService authService;

	@Autowired
	private VsphereClient vsphereClient;

	@Autowired
	private VsphereMisc vsphereMisc;
	
	@Autowired
	private IdentityUserMisc identityUserMisc;
	
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * The login session lives only for this call: it is deleted in finally whether the exchange
	 * returns or throws, and the URI passes through HttpUtil.replaceHttpsWithHttp before parsing.
	 */
	public VSpheres getVSpheres(String uriString,UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<VSpheres> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VSpheres.class);
			VSpheres vSpheres = response.getBody();
			return vSpheres;
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Same login, GET and delete-session pattern as getVSpheres, binding the body to
	 * SourceSelection.
	 */
	public SourceSelection getSelectedSource(String uriString, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<SourceSelection> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					SourceSelection.class);
			SourceSelection sourceSelection = response.getBody();
			return sourceSelection;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Same pattern as getVSpheres, binding the body to VSphereVms.
	 */
	public VSphereVms getVSphereVms(String uriString,UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<VSphereVms> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VSphereVms.class);
			VSphereVms vSphereVms = response.getBody();
			return vSphereVms;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Fetches a single VM record; getAppServerVm calls this with a URL built by
	 * getVmUrlFromVsphereUrl.
	 */
	public VSphereVms.VSphereVm getVSphereVm(String uriString,UserContext userContext){
		SessionIdentifier sessionId = authService.loginAsUser(userContext);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<VSphereVms.VSphereVm> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VSphereVms.VSphereVm.class);
			VSphereVms.VSphereVm vSphereVm = response.getBody();
			return vSphereVm;
		}finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Same pattern as getVSpheres, binding the body to a single AppServer.
	 */
	public AppServer getAppServer(String uriString,UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
			AppServer appServer = response.getBody();
			return appServer;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Same pattern as getVSpheres, binding the body to AppServers.
	 */
	public AppServers getAppServers(String uriString,UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<AppServers> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServers.class);
			AppServers appServers = response.getBody();
			return appServers;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Resolves an application server to its VM in these steps: fetch the app server, fetch its
	 * vSphere node with credentials, open a vCenter session, and resolve the server's host to IPs.
	 * It then asks vCenter for VMs with those IPs, requires exactly one match and fetches that
	 * VM's catalog record by UUID. Any step that finds nothing or too much throws XSBException.
	 */
	public VSphereVms.VSphereVm getAppServerVm(String uriString,UserContext userContext){
		SessionIdentifier sessionId = authService.loginAsUser(userContext);
		// Declared outside the try so the finally block can see whether a vCenter session was
		// opened.
		VsphereSession vsphereSession = null;
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
			AppServer appServer = response.getBody();
			// The vSphere URL reuses the protocol, host and port of the app server URL, so both
			// requests go to the same endpoint.
			String vSphereUrl = getVsphereUrl(uriString,appServer.getVsphereId());
			// getVsphereNode opens and deletes its own login session, separate from sessionId
			// here.
			VsphereNode vsphereNode = getVsphereNode(vSphereUrl,userContext);
			vsphereSession = connectVcenter(vsphereNode);
			VsphereProvCtx vsphereContext = new VsphereProvCtx(vsphereSession);
			// getIpAddressesForHost swallows resolution failures and returns an empty set, so the
			// empty check below is where a failed lookup becomes an error.
			Set<String> appServerIps = getIpAddressesForHost(appServer.getHostAddress());
			if (appServerIps == null || appServerIps.size() == 0) {
				throw new XSBException(
						"Failed to resolve app server host address for " + appServer.getName());
			}
			
			
			
			List<VsphereVM> vsphereVms = vsphereClient.getVMsFromIpAddresses(vsphereContext, appServerIps.toArray(new String[appServerIps.size()]));

			if (vsphereVms == null || vsphereVms.size() == 0) {
				throw new XSBException("Failed to find any vms for the specified application server " + appServer.getName()	+
						" on vCenter " + vsphereNode.getName() + ". Please make sure the vm has VMware tools installed and running.");
			}

			// More than one match is ambiguous; names are joined with ", " for the message, e.g.
			// VMs "a" and "b" give "a, b".
			if (vsphereVms.size() > 1) {
				StringBuilder vmNames = new StringBuilder();
				for (VsphereVM vsphereVm : vsphereVms) {
					if (vmNames.length() > 0)
						vmNames.append(", ");
					vmNames.append(vsphereVm.getName());
				}
				throw new XSBException(
						"Found multiple vms with the same specified address:" + vmNames.toString());
			}
			VsphereVM vsphereVm = vsphereVms.get(0);
			String vmUrl = getVmUrlFromVsphereUrl(vSphereUrl,vsphereVm.getConfig().getUuid());
			VSphereVms.VSphereVm vm = getVSphereVm(vmUrl,userContext);
			// Attaches the fetched app server so the caller receives both in one object.
			vm.setAppServer(appServer);
			return vm;
		} finally {
			// The catalog session is always deleted; the vCenter session is destroyed only if
			// connectVcenter got far enough to return one.
			authService.deleteSession(sessionId);
			if (vsphereSession != null) {
				vsphereClient.DestroySession(vsphereSession);
			}
		}
	}

	public static String getVsphereUrl(String anyEcxUrl, String vsphereId) {
		String vSphereEndPoint = "/api/vsphere/" + vsphereId;
		try {
			URL url1 = new URL(anyEcxUrl);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), vSphereEndPoint);
			return url2.toString();
		} catch (MalformedURLException e) {
			throw new URLCreationFailedException("URL creation exception", e);
		}
	}

	private String getVmUrlFromVsphereUrl(String vshrereUrl, String vmUuid) {
		return vshrereUrl + "/vm" + "/" + vmUuid;
	}

	/**
	 * Builds a vCenter session request from the node's address, credentials, port (as a string),
	 * name, SSL flag and catalog id. The node needs username and password set, which
	 * getVsphereNode supplies.
	 */
	public VsphereSession connectVcenter(VsphereNode vSphereNode) {
		VsphereSessionReq sessionReq = new VsphereSessionReq();
		sessionReq.setHost(vSphereNode.getHostAddress());
		sessionReq.setUser(vSphereNode.getUsername());
		sessionReq.setPassword(vSphereNode.getPassword());
		sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
		sessionReq.setLogicalHost(vSphereNode.getName());
		sessionReq.setSSL(vSphereNode.getSslConnection());
		sessionReq.setHostIdInCatalog(vSphereNode.getId());
		// Enforce a minimum communication timeout of 300 seconds
		if (vmwareCommunicationTimeout < 300) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_LOW_CONNECTION_TIMEOUT,
					new Object[]{vmwareCommunicationTimeout, 300});
			LogUtil.jobLogWarn(logger, message);
			vmwareCommunicationTimeout = 300;
		}
		// The timeout goes to the session as a string option keyed by the enum constant's name.
		Map<String, String> options = new HashMap<String, String>();
		options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(),
				String.valueOf(vmwareCommunicationTimeout));
		sessionReq.setOptions(options);
		VsphereSession sess = vsphereClient.CreateSession(sessionReq);
		return sess;
	}

	public Credentials getVmCredentials(String uriString,UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<Credentials> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, Credentials.class);
			Credentials credentials = response.getBody();
			return credentials;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Fills the node's username and password from vsphereMisc, keyed by the node id, after the
	 * GET, so the result can be passed straight to connectVcenter.
	 */
	public VsphereNode getVsphereNode(String uriString,UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<VsphereNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VsphereNode.class);
			VsphereNode vsphereNode = response.getBody();
			Credential cred = vsphereMisc.getCredential(vsphereNode.getId());
			vsphereNode.setUsername(cred.getUsername());
			vsphereNode.setPassword(cred.getPassword());
			return vsphereNode;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Returns an empty map when there are no credentials or no user of type "system" with an href.
	 * In that case it never logs in. Otherwise it fills GUESTUSER, GUESTPASSWD and CREDENTIAL_TYPE
	 * from the identity record the href points to.
	 */
	public Map<String, String> getSystemIdentityUserAndPass(VsphereNode.AppCredentials appCredentials,UserContext userId) {
		final String SYSTEM = "system";

		Map<String, String> userAndPass = new HashMap();
		if (appCredentials == null || appCredentials.getUser() == null || appCredentials.getUser().size() == 0) {
			return userAndPass;
		}

		String uriString = null;
		// The first user whose type equals "system" and whose href is non-null wins; later matches
		// are ignored.
		for (VsphereNode.User u : appCredentials.getUser()) {
			if (u.getCredentialType() == null || !(u.getCredentialType().equals(SYSTEM)) ||
					u.getHref() == null) {
				continue;
			}
			uriString = HttpUtil.replaceHttpsWithHttp(u.getHref());
			break;
		}

		if (uriString == null) {
			return userAndPass;
		}

		SessionIdentifier sessionId = authService.loginAsUser(userId);
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			URI uri = getUriFromUriString(uriString);
			
			// The body is a raw Map, so each field is cast to String; the password is not read
			// from the body but decrypted by identityUserMisc using the record's id.
			ResponseEntity<Map> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, Map.class);
			userAndPass.put("GUESTUSER", (String)response.getBody().get("username"));
			userAndPass.put("GUESTPASSWD",
					identityUserMisc.getDecryptedPassword((String)response.getBody().get("id")));
			userAndPass.put("CREDENTIAL_TYPE", (String)response.getBody().get("type"));
		}finally {
			authService.deleteSession(sessionId);
		}
	
		
		return userAndPass;
	}

	/**
	 * Returns every address the host resolves to as text, deduplicated by the set. A failed lookup
	 * is logged as a warning and yields an empty set instead of an exception.
	 */
	public Set<String> getIpAddressesForHost(String host) {
		Set<String> ipAddresses = new HashSet<String>();
		try {
			InetAddress[] ips = InetAddress.getAllByName(host);
			// Sends an empty result down the same logging path as a failed lookup.
			if (ips == null || ips.length == 0) {
				throw new UnknownHostException();
			}
			for (InetAddress ip : ips) {
				ipAddresses.add(ip.getHostAddress());
			}
		} catch (UnknownHostException e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_GET_IP_ADDRESS,
					new Object[]{host});
			logger.warn(message);
		}
		return ipAddresses;
	}

	/**
	 * Turns a URISyntaxException into URLCreationFailedException, so callers handle one exception
	 * type for bad URLs.
	 */
	private URI getUriFromUriString(String uriString) {
		URI uri = null;
		try {
			uri = new URI(uriString);
			return uri;
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}
	}

	/**
	 * Reads "applicationtype" from the policy snapshot's spec; returns "" when the key is missing
	 * or its value is not a String.
	 */
	public static String getApplicationType(JobsessionContext jobSessionContext) {
		String applicationType ="";
		EndeavourPolicyDTO policyDTO = jobSessionContext.getPolicySnapshot();
		Map<String,Object> policySpec = policyDTO.getSpec();
		Object objType = policySpec.get("applicationtype");
		if(objType instanceof String) {
			applicationType = (String) objType;
		}
		return applicationType;
	}
	
	/**
	 * Delegates through the task's job session context.
	 */
	public static String getApplicationType(TaskContext taskContext) {
		return getApplicationType(taskContext.getJobsessionContext());
	}

}
