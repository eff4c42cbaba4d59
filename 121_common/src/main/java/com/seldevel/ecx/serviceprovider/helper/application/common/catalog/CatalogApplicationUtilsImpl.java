/*
 * Fetches catalog records such as vSphere lists, source selections, VMs, app servers, credentials
 * and vSphere nodes from REST URLs. Each fetch logs in as the calling user through AuthService and
 * deletes that session in a finally block. getAppServerVm chains several of these fetches: it
 * reads the app server, builds the vSphere URL on the same protocol, host and port, loads the node
 * with credentials from VsphereMisc, and opens a vCenter session. It then resolves the server's
 * host to IP addresses, requires exactly one matching VM, and fetches that VM's catalog record.
 * Static helpers read the application type and source nodes from a job's policy snapshot spec. The
 * bean has prototype scope, so each injection gets its own instance and its own
 * vmwareCommunicationTimeout.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CatalogApplicationUtilsImpl implements CatalogApplicationUtils {
	private static final Logger logger = LoggerFactory.getLogger(CatalogApplicationUtilsImpl.class);
	
	/**
	 * Sent to vCenter as the COMMUNICATION_TIMEOUT session option. It starts at 0 unless the
	 * setter is called. connectVcenter raises any value below 300 to 300 and writes that back to
	 * this field.
	 */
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
	private MessageUtils messageUtils;

	
	@Override
	public VSpheres getVSpheres(String uriString, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			// The string is passed through HttpUtil.replaceHttpsWithHttp before parsing, and that
			// result is what gets requested.
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);		
			ResponseEntity<VSpheres> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					VSpheres.class);
			VSpheres vSpheres = response.getBody();
			return vSpheres;
		} finally {
			authService.deleteSession(sessionId);
		}		
	}

	@Override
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

	@Override
	public VSphereVms getVSphereVms(String uriString, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			ResponseEntity<VSphereVms> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
					VSphereVms.class);
			VSphereVms vSphereVms = response.getBody();
			return vSphereVms;
		} finally {
			authService.deleteSession(sessionId);
		}		
	}
	
	@Override
	public VSphereVms.VSphereVm getVSphereVm(String uriString, UserContext userId){
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		
		try {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
		URI uri = getUriFromUriString(uriString);
		ResponseEntity<VSphereVms.VSphereVm> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
				VSphereVms.VSphereVm.class);
		VSphereVms.VSphereVm vSphereVm = response.getBody();
		return vSphereVm;
		} finally {
			authService.deleteSession(sessionId);
		}
	}


	@Override
	public AppServer getAppServer(String uriString, UserContext userId){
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
	
	@Override
	public AppServers getAppServers(String uriString, UserContext userId) {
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

	@Override
	public VSphereVms.VSphereVm getAppServerVm(String uriString, UserContext userContext){
		// Holds two sessions: the catalog user session and a vCenter session. Both are released in
		// finally.
		SessionIdentifier sessionId = authService.loginAsUser(userContext);
		
		// Stays null until connectVcenter succeeds, so the finally block only destroys a vCenter
		// session that was actually created.
		VsphereSession vsphereSession = null;
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);		
			ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
			AppServer appServer = response.getBody();
	
			String vSphereUrl = getVsphereUrl(uriString, appServer.getVsphereId());
			
			// Opens and deletes its own user session and fills the node's username and password.
			VsphereNode vsphereNode = getVsphereNode(vSphereUrl, userContext);
			
			vsphereSession = connectVcenter(vsphereNode);
			
			VsphereProvCtx vsphereContext = new VsphereProvCtx(vsphereSession);
			
			// Resolution failure yields an empty set rather than an exception, so the emptiness
			// check is what turns it into an error.
			Set<String> appServerIps = getIpAddressesForHost(appServer.getHostAddress());
			if (appServerIps == null || appServerIps.size() == 0) {
				throw new XSBException("Failed to resolve app server host address for " + appServer.getName());
			}
			
			// Every resolved address is passed, so a host with both IPv4 and IPv6 entries can
			// match its VM through either one.
			List<VsphereVM> vsphereVms = vsphereClient.getVMsFromIpAddresses(vsphereContext, 
					appServerIps.toArray(new String[appServerIps.size()]));
			
			if (vsphereVms == null || vsphereVms.size() == 0) {
				throw new XSBException("Failed to find any vms for the application server " + appServer.getName() + " on vCenter " + 
						vsphereNode.getName() + ". Please make sure the vm has VMware tools installed and running.");
			}
			
			// An ambiguous match is rejected, and the names go into the message joined by commas,
			// for example "vmA, vmB".
			if (vsphereVms.size() > 1) {
				StringBuilder vmNames = new StringBuilder();
				for (VsphereVM vsphereVm : vsphereVms) {
					if (vmNames.length() > 0) {
						vmNames.append(", ");
					}
					vmNames.append(vsphereVm.getName());
				}
				
				throw new XSBException("Found multiple vms with the same specified address:" + vmNames.toString());
			}
			
			VsphereVM vsphereVm = vsphereVms.get(0);
			
			String vmUrl = getVmUrlFromVsphereUrl(vSphereUrl, vsphereVm.getConfig().getUuid());
			
			VSphereVms.VSphereVm vm = getVSphereVm(vmUrl, userContext);
			// Attaches the already-fetched app server so the caller gets both records in one
			// object.
			vm.setAppServer(appServer);
			return vm;
		} finally {
			authService.deleteSession(sessionId);
			if (vsphereSession != null) {
				vsphereClient.DestroySession(vsphereSession);
			}
		}		
	}
	
	/**
	 * Only the protocol, host and port are kept, and the path and query are dropped. When the
	 * source URL has no explicit port, getPort returns -1 and the new URL is written without one.
	 * Malformed input becomes an unchecked URLCreationFailedException.
	 */
	public static String getVsphereUrl(String anyEcxUrl, String vsphereId){
		String vSphereEndPoint = "/api/vsphere/" + vsphereId;
		try {
			URL url1 = new URL(anyEcxUrl);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), vSphereEndPoint);
			return url2.toString();
		} catch (MalformedURLException e) {
			throw new URLCreationFailedException("URL creation exception", e);
		}
	}

	private String  getVmUrlFromVsphereUrl(String vshrereUrl, String vmUuid) {
		return vshrereUrl + "/vm/" +vmUuid;
	}
	
	@Override
	public VsphereSession connectVcenter(VsphereNode vSphereNode) {			
		VsphereSessionReq sessionReq = new VsphereSessionReq();
		sessionReq.setHost(vSphereNode.getHostAddress());
		sessionReq.setUser(vSphereNode.getUsername());
		sessionReq.setPassword(vSphereNode.getPassword());
		sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
		sessionReq.setLogicalHost(vSphereNode.getName());
		sessionReq.setSSL(vSphereNode.getSslConnection());
		sessionReq.setHostIdInCatalog(vSphereNode.getId());
		
		// For example, a timeout of 120 produces the warning text with arguments 120 and 300, and
		// 300 is used. Because the field is overwritten, later calls on this instance skip the
		// warning.
		if (vmwareCommunicationTimeout < 300) {
			String message = getMessage(LogMessages.WARN_LOW_CONNECTION_TIMEOUT, Integer.toString(vmwareCommunicationTimeout),
					Integer.toString(300));
			logger.info(message);
			vmwareCommunicationTimeout = 300;
		}
		
		Map<String, String> options = new HashMap<String, String>();
		options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(vmwareCommunicationTimeout));
		sessionReq.setOptions(options);
		
		VsphereSession sess = vsphereClient.CreateSession(sessionReq);
		return sess;
	}

	@Override
	public Credentials getVmCredentials(String uriString, UserContext userId){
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
	
	@Override
	public VsphereNode getVsphereNode(String uriString, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);
		
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);		
			ResponseEntity<VsphereNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VsphereNode.class);
			VsphereNode vsphereNode = response.getBody();
			// The username and password come from VsphereMisc by node id, not from the REST
			// response.
			Credential cred = vsphereMisc.getCredential(vsphereNode.getId());
			vsphereNode.setUsername(cred.getUsername());
			vsphereNode.setPassword(cred.getPassword());
			return vsphereNode;
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	@Override
	public Map<String, String> getSystemIdentityUserAndPass(VsphereNode.AppCredentials appCredentials, UserContext userId) {
		String SYSTEM="system";
		Map<String, String> userAndPass = new HashMap<String, String>();
		if ((appCredentials == null) || (appCredentials.getUser() == null) || (appCredentials.getUser().size() == 0)){
			return userAndPass;
		}
		String uriString = null;
		for (VsphereNode.User u:appCredentials.getUser()){
			if ((u.getCredentialType()!=null) && (u.getCredentialType().equals(SYSTEM)) &&
				(u.getHref()!=null)){
				uriString = HttpUtil.replaceHttpsWithHttp(u.getHref());
				break;
			}
		}
		if (uriString == null){
			return userAndPass;
		}		
		SessionIdentifier sessionId = authService.loginAsUser(userId);		
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
			URI uri = getUriFromUriString(uriString);
			// The body is read as a raw map. GUESTUSER takes its username, CREDENTIAL_TYPE takes
			// its type, and GUESTPASSWD is the password that IdentityUserMisc decrypts using the
			// body's id.
			ResponseEntity<Map> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, Map.class);
			userAndPass.put("GUESTUSER", (String) response.getBody().get("username"));
			userAndPass.put("GUESTPASSWD", identityUserMisc.getDecryptedPassword(
					(String) response.getBody().get("id")));
			userAndPass.put("CREDENTIAL_TYPE", (String) response.getBody().get("type"));
		} finally {
			authService.deleteSession(sessionId);
		}
		return userAndPass;
	}
	
	
	@Override
	public Set<String> getIpAddressesForHost(String host) {
		Set<String> ipAddresses = new HashSet<String>();
		try {
			InetAddress[] ips = InetAddress.getAllByName(host);
			if (ips == null || ips.length == 0) {
				// Sends an empty result down the same warning path as a lookup failure.
				throw new UnknownHostException();
			}
			
			for(InetAddress ip : ips) {
				ipAddresses.add(ip.getHostAddress());
			}	
		} catch (UnknownHostException e) {
			String message = getMessage(LogMessages.ERROR_GET_IP_ADDRESS, host);
			logger.warn(message);			
		}
		
		return ipAddresses; 
	}
	
	/**
	 * Converts the checked URISyntaxException into the unchecked URLCreationFailedException, so
	 * callers need no throws clause.
	 */
	private URI getUriFromUriString(String uriString){
		URI uri = null;
		try {
			uri = new URI(uriString);
			return uri;
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}				
	}

	protected  String getMessage(LogMessages msg, String... args) {
		try {
			// The String varargs are copied into an Object array to match the message source's
			// argument parameter.
			Object[] objarray = Arrays.copyOf(args, args.length, Object[].class);
			return getMessageUtils().getMessageSource().getMessage(XSBEnv.getLogLocale(), msg, objarray);
		} catch (NoSuchMessageException e) {
			// A missing message key still yields text such as "NoSuchMessage: Enum=X Args=[a, b]",
			// which is logged and returned, so callers always get a string.
			String errormsg = String.format("NoSuchMessage: Enum=%s Args=%s", msg.toString(), Arrays.toString(args));
			logger.warn(errormsg);
			return errormsg;
		}
	}

	
	/**
	 * Reads the applicationtype entry from the policy snapshot spec. Returns an empty string when
	 * the entry is absent or is not a String.
	 */
	public static String getApplicationType(JobsessionContext jobSessionContext) {
		String applicationType = "";
		
		EndeavourPolicyDTO policyDTO  = jobSessionContext.getPolicySnapshot();
		Map<String, Object> policySpec = policyDTO.getSpec();
		Object objType = policySpec.get("applicationtype");
        if (objType instanceof String) {
          applicationType = (String) objType;
        }
		
		return applicationType;
	}

	public static String getApplicationType(TaskContext taskContext) {
		// Delegates through the task's job session context.
		return getApplicationType(taskContext.getJobsessionContext());
	}

	public int getVmwareCommunicationTimeout() {
		return vmwareCommunicationTimeout;
	}

	/**
	 * Any value is stored here. The 300 floor is applied only later, inside connectVcenter.
	 */
	public void setVmwareCommunicationTimeout(int vmwareCommunicationTimeout) {
		this.vmwareCommunicationTimeout = vmwareCommunicationTimeout;
	}

	
	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public VsphereClient getVsphereClient() {
		return vsphereClient;
	}

	public void setVsphereClient(VsphereClient vsphereClient) {
		this.vsphereClient = vsphereClient;
	}

	public VsphereMisc getVsphereMisc() {
		return vsphereMisc;
	}

	public void setVsphereMisc(VsphereMisc vsphereMisc) {
		this.vsphereMisc = vsphereMisc;
	}

	public IdentityUserMisc getIdentityUserMisc() {
		return identityUserMisc;
	}

	public void setIdentityUserMisc(IdentityUserMisc identityUserMisc) {
		this.identityUserMisc = identityUserMisc;
	}

	public MessageUtils getMessageUtils() {
		return messageUtils;
	}

	public void setMessageUtils(MessageUtils messageUtils) {
		this.messageUtils = messageUtils;
	}
	
    public static int getNumberOfNodes(TaskContext taskContext) {
		// Returns 0 when the spec has no source entry.
		return getNodes(taskContext).size();
	}

	public static String getNodeName(TaskContext taskContext, int index) {
		List<Map<String, Object>> nodes = getNodes(taskContext);
		// An index past the end returns the placeholder text. A negative index still reaches get
		// and throws IndexOutOfBoundsException.
		if (index >= nodes.size()) {
			return "_UKNOWN_NODE_NAME_";
		}		
		// The name entry is cast to String, so a non-string value throws ClassCastException.
		return (String)nodes.get(index).get("name");
	}

	private static List<Map<String, Object>> getNodes(TaskContext taskContext) {
		// The entry is cast to a List of maps before any check. A missing entry is null, which
		// fails the instanceof test below and yields an immutable empty list.
		List<Map<String, Object>> srcNodes = (List<Map<String, Object>>)taskContext.getJobsessionContext().getPolicySnapshot().getSpec().get("source");
		if (srcNodes instanceof List) {
			return srcNodes;
		}
		else {
			return Collections.emptyList();			
		}		
	}
}
