/*
 * Fetches resources from the product's own REST API on behalf of a user, and resolves application
 * servers to their vSphere virtual machines; static helpers read policy settings, build URLs and
 * filter volumes. Each fetch opens a login session for the given user context, sends an
 * authenticated GET to an href rewritten from https to http, and deletes the session in a finally
 * block. The vSphere lookups chain these fetches. An app server or vCenter href gives a vCenter
 * node with credentials filled in, and connectVcenter opens a vSphere session from it. The client
 * then finds VMs by IP address, and the UUID of the single match is appended to the hypervisor
 * URL. Login and vSphere sessions are both released in finally blocks, and the only instance state
 * that changes is the communication timeout.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.sql.Credentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderVolumeGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection point its own instance, so the timeout that connectVcenter
 * may raise is held per instance rather than shared.
 */
@Component
@Scope(value="prototype")
public class ApplicationProtectionUtils {

    /**
     * Static so that static helpers such as getIpAddressesForHost can log through it too.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApplicationProtectionUtils.class);
	
    @Autowired
    private AuthService authService;
    
    @Autowired
    private VsphereMisc vsphereMisc;

    @Autowired
    private IdentityUserMisc identityUserMisc;
    
    @Autowired
    private VsphereClient vsphereClient;
    
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Timeout in seconds, read from the protection.vmware.communication.timeout.seconds property.
	 * connectVcenter overwrites it with 300 when it is lower, and the raised value stays for later
	 * calls on this instance.
	 */
	@Autowired
    @Value("${protection.vmware.communication.timeout.seconds}")
	private int vmwareCommunicationTimeout;
	
    /**
     * Fetches one database by its href. The login session exists for this call alone and is
     * removed in the finally block whether the GET succeeds or throws; the fetch methods below
     * follow the same sequence.
     */
    public ApplicationDatabases.ApplicationDatabase getApplicationDatabse(String hRef, UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		// Rewritten to plain http before parsing. A malformed result surfaces as
    		// URLCreationFailedException from getUriFromUriString before any request is sent, and
    		// the finally block still deletes the session.
    		hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<ApplicationDatabases.ApplicationDatabase> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, ApplicationDatabases.ApplicationDatabase.class);
            final ApplicationDatabases.ApplicationDatabase applicationDatabase = response.getBody();
            return applicationDatabase;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }

    /**
     * Same login, GET and delete sequence as getApplicationDatabse, typed to an
     * ApplicationInstance.
     */
    public ApplicationInstance getApplicationInstance(String hRef, UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<ApplicationInstance> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, ApplicationInstance.class);
            final ApplicationInstance applicationInstance = response.getBody();
            return applicationInstance;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }
    
    /**
     * Same sequence, returning the Volume body directly.
     */
    public Volumes.Volume getVolumeInfo(String hRef, UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<Volumes.Volume> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, Volumes.Volume.class);
            return response.getBody();
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }

    /**
     * Same sequence, typed to a DatabaseGroup.
     */
    public DatabaseGroup getDatabaseGroup(String hRef, UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<DatabaseGroup> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, DatabaseGroup.class);
            final DatabaseGroup databaseGroup = response.getBody();
            return databaseGroup;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }

    /**
     * Same sequence for an AppServer record; getAppServerVmUrl performs its own equivalent GET
     * rather than calling this.
     */
    public AppServer getAppServer(String uriString,UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString=HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		final ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, AppServer.class);
    		final AppServer appServer = response.getBody();
    		return appServer;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }
    
	/**
	 * Same sequence, returning the AppServers wrapper as a whole, whereas getApplicationDatabses
	 * and getVolumes unwrap their lists.
	 */
	public AppServers getAppServers(String uriString, UserContext userId) {
    	SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString=HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		final ResponseEntity<AppServers> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, AppServers.class);
    		final AppServers appServers = response.getBody();
    		return appServers;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
	}
    
    
    /**
     * Reads the ApplicationDatabases wrapper and returns only its list.
     */
    public List<ApplicationDatabases.ApplicationDatabase> getApplicationDatabses(String hRef, UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<ApplicationDatabases> databasesResponse = new CustomRestTemplate()
                    .exchange(uri,
                    HttpMethod.GET, request, ApplicationDatabases.class);
            final ApplicationDatabases databases = databasesResponse.getBody();
            // getBody() is dereferenced directly, so an empty response body ends in
            // NullPointerException; the session is still deleted by the finally block.
            return databases.getDatabases();
        } finally{
        	authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Same as getApplicationDatabses, unwrapping the Volumes wrapper to its list.
     */
    public List<Volumes.Volume> getVolumes(String hRef,UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<Volumes> volumesResponse = new CustomRestTemplate()
                    .exchange(uri,
                    HttpMethod.GET, request, Volumes.class);
            final Volumes volumes = volumesResponse.getBody();
            return volumes.getVolumes();
        } finally{
        	authService.deleteSession(sessionId);
        }
    }

    /**
     * Maps each disk id to its UUID, and uses the id itself when the disk reports no UUID.
     */
    public Map<String,String> getDiskMap(String hRef,UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<DisksInfos> disksResponse = new CustomRestTemplate()
                                .exchange(uri, HttpMethod.GET, request, DisksInfos.class);
            final DisksInfos disksInfos = disksResponse.getBody();
            final Map<String,String> diskMap=new HashMap<>();
            for (DisksInfos.Disk info :disksInfos.getDisks()) {
				String uuid=info.getUuid();
				String id=info.getId();
				// Example: disks {id "d1", uuid "u1"} and {id "d2", uuid null} give {"d1"→"u1",
				// "d2"→"d2"}. A later disk with an id already seen replaces the earlier entry.
				if (uuid==null)
					uuid=id;
				diskMap.put(id, uuid);
			}
            return diskMap;
        } finally{
        	authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Same sequence, typed to a DatabaseUser.
     */
    public DatabaseUser getDatabseUser(String hRef, UserContext userContext){
        SessionIdentifier sessionId=authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef=HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = getUriFromUriString(hRef);
            final ResponseEntity<DatabaseUser> databasesResponse = new CustomRestTemplate()
                    .exchange(uri,
                    HttpMethod.GET, request, DatabaseUser.class);
            final DatabaseUser databaseUser = databasesResponse.getBody();
            return databaseUser;
        } finally{
        	authService.deleteSession(sessionId);
        }
    }
    
	/**
	 * Unlike the URI-based fetches, the rewritten string is passed straight to exchange. It is
	 * never parsed by getUriFromUriString, so a bad string does not produce
	 * URLCreationFailedException here.
	 */
	public IBMProviderMdiskGroup getIBMProviderMdiskGroupFromController(String url,UserContext userId) {
    	SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		url=HttpUtil.replaceHttpsWithHttp(url);
    		ResponseEntity<IBMProviderMdiskGroup> response = new CustomRestTemplate().exchange(
    				url, HttpMethod.GET,request,IBMProviderMdiskGroup.class);
    		IBMProviderMdiskGroup mdiskGrp = response.getBody();
    		return mdiskGrp;
    	}finally{
    		authService.deleteSession(sessionId);
    	}
	}
	
	/**
	 * The volume groups the sub-policy names as destinations, their names by the IBM id of the
	 * storage holding them. A group whose resource cannot be read is left out with a warning.
	 */
	public Map<String, Set<String>> getDestVolumeGroupSet(ProtectionJobHelper protectionJobHelper, String subPolicyName, UserContext userId) {
		Map<String, Set<String>> selectedVolumeGroupSet = new HashMap<String, Set<String>>();
		List<Object> destinationResources = protectionJobHelper.getDestinationResources(subPolicyName);
		if (destinationResources == null) {
			return selectedVolumeGroupSet;
		}
		for (Object destRes : destinationResources) {
			// The cast happens before the try. A resource that is not a map ends the whole method
			// with ClassCastException, whereas failures while reading a group are only logged.
			Map<?, ?> vgRes = (Map<?, ?>) destRes;
			try {
				IBMProviderVolumeGroup vg = getIBMProviderVolumeGroupFromController((String) vgRes.get("href"), userId);
				// Groups are keyed by IBM id. Example: groups "g1" and "g2" on storage "S1" and
				// "g3" on "S2" give {"S1"→{"g1","g2"}, "S2"→{"g3"}}; a name listed twice for the
				// same storage is kept once.
				Set<String> vgNameSet = selectedVolumeGroupSet.get(vg.getIbmId());
				if (vgNameSet == null) {
					vgNameSet = new HashSet<String>();
					selectedVolumeGroupSet.put(vg.getIbmId(), vgNameSet);
				}
				vgNameSet.add(vg.getName());
			} catch (Exception e) {
				logger.warn("Failed to get volume group " + vgRes.get("href") + ": " + e.getLocalizedMessage());
			}
		}
		return selectedVolumeGroupSet;
	}

	/**
	 * Same direct-string GET as getIBMProviderMdiskGroupFromController; getDestVolumeGroupSet
	 * calls it once per destination.
	 */
	public IBMProviderVolumeGroup getIBMProviderVolumeGroupFromController(String url,UserContext userId){
		SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		url=HttpUtil.replaceHttpsWithHttp(url);
    		ResponseEntity<IBMProviderVolumeGroup> response = new CustomRestTemplate().exchange(
    				url, HttpMethod.GET,request,IBMProviderVolumeGroup.class);
    		IBMProviderVolumeGroup volGrp = response.getBody();
    		return volGrp;
    	}finally{
    		authService.deleteSession(sessionId);
    	}
	}
	
    /**
     * Wraps the checked URISyntaxException in URLCreationFailedException so callers need no throws
     * clause. A null string fails instead with NullPointerException from the URI constructor.
     */
    private URI getUriFromUriString(String uriString){
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }

    /**
     * Reads "applicationtype" from the spec of the job session's policy snapshot. A missing key or
     * a non-string value gives an empty string, never null.
     */
    public static  String getApplicationType(TaskContext taskContext){
    	String applicationType="";
    	
    	EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
    	Map<String,Object> policySpec=policyDTO.getSpec();
    	Object objType=policySpec.get("applicationtype");
    	if (objType instanceof String)
    		applicationType=(String) objType;
    	return applicationType;
    }
    
    /**
     * Same lookup for the "view" key, with the same empty-string default.
     */
    public static  String getApplicationPolicyView(TaskContext taskContext){
    	String applicationView="";
    	EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
    	Map<String,Object> policySpec=policyDTO.getSpec();
    	Object objView=policySpec.get("view");
    	if (objView instanceof String)
    		applicationView=(String) objView;
    	return applicationView;
    }

	/**
	 * Adds every snapshotted volume from volumesToProtect into snapshottedVolsMap under the same
	 * key, creating a set for a key on first use. It returns that same map object, not a copy.
	 */
	public static <T> Map< T, Set<DatabaseInfo.VolumeInfo>> getProtectedVolumes(
			Map< T,Set<DatabaseInfo.VolumeInfo>> volumesToProtect, Map< T, Set<DatabaseInfo.VolumeInfo>> snapshottedVolsMap) {
		// With nothing to protect, the accumulator comes back untouched, even when it is null.
		// Otherwise snapshottedVolsMap must be non-null, because it is written to.
		if (volumesToProtect==null)
			return snapshottedVolsMap;
		
		for (Map.Entry<T, Set<DatabaseInfo.VolumeInfo>> volEntry : volumesToProtect.entrySet()){
			Set<DatabaseInfo.VolumeInfo> volumes=volEntry.getValue();
			// Example: {A→{v1 snapshotted, v2 not}, B→{v3 not}} adds only v1 under A. B gets no
			// entry, because a set is created only when a snapshotted volume is found.
			for (DatabaseInfo.VolumeInfo volume : volumes){
				if (volume.isSnapshotted()){
					T node=volEntry.getKey();
					Set<DatabaseInfo.VolumeInfo> vols=snapshottedVolsMap.get(node);
					if (vols==null){
						vols=new HashSet<>();
						snapshottedVolsMap.put(node, vols);
					}
					vols.add(volume);
				}
			}
		}
		
		return snapshottedVolsMap;
	}
	
    /**
     * Same sequence, typed to a Credentials record.
     */
    public Credentials getVmCredentials(String uriString,UserContext userId){
    	SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString=HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		final ResponseEntity<Credentials> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, Credentials.class);
    		final Credentials credentials = response.getBody();
    		return credentials;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }
    
    /**
     * After fetching the node, fills in username and password from the credential stored for the
     * node's id; connectVcenter reads both from the node.
     */
    public VsphereNode getVsphereNode(String uriString,UserContext userId){
    	SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString=HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		final ResponseEntity<VsphereNode> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, VsphereNode.class);
    		final VsphereNode vsphereNode = response.getBody();
    		Credential cred= vsphereMisc.getCredential(vsphereNode.getId());
    		vsphereNode.setUsername(cred.getUsername());
    		vsphereNode.setPassword(cred.getPassword());
    		return vsphereNode;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }

    /**
     * Same as getVsphereNode, but deserializes into the VSphereNode type from the common vmware
     * package.
     */
    public VSphereNode getVSphereNode(String uriString,UserContext userId){
        SessionIdentifier sessionId=authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString=HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            final ResponseEntity<VSphereNode> response = new CustomRestTemplate().exchange(uri,
                    HttpMethod.GET, request, VSphereNode.class);
            final VSphereNode vsphereNode = response.getBody();
            Credential cred= vsphereMisc.getCredential(vsphereNode.getId());
            vsphereNode.setUsername(cred.getUsername());
            vsphereNode.setPassword(cred.getPassword());
            return vsphereNode;
        }finally {
            authService.deleteSession(sessionId);
        }
    }

    /*
     * Looks up the first domain credential of the application credentials and
     * returns its user name and decrypted password from the identity user.
     */
	public Map<String,String> getIdentityUserAndPass(VsphereNode.AppCredentials appCredentials, UserContext userId){
		
		
	    // Compared with each user's credential type; the match is case-sensitive.
	    String DOMAIN = "domain";

		Map<String,String> userAndPass = new HashMap<>();
		
		// An empty map rather than null signals to the caller that no guest credentials were
		// looked up.
		if (appCredentials == null || appCredentials.isUseVsphereCredentials()
				|| appCredentials.getUser() == null ||appCredentials.getUser().size() == 0){
			
			// No credentials are specified -> use vsphere default credentials
			
			return userAndPass;
		}
		String uriString = null;
		
		// Users without a credential type or without an href are skipped. Only the first matching
		// domain user is used, even if several are listed.
		for (VsphereNode.User u: appCredentials.getUser()){
			
			if (u.getCredentialType() == null)
				continue;				
			
			// identity credentials
			if (u.getCredentialType().equals(DOMAIN) && u.getHref() != null){
				uriString = HttpUtil.replaceHttpsWithHttp(u.getHref());
				break;
			}
		}
		

		// When no domain user has an href, no login session is opened at all.
		if (uriString == null)
			return userAndPass;

    	SessionIdentifier sessionId=authService.loginAsUser(userId);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		URI uri = getUriFromUriString(uriString);
    		// The raw Map body must hold "username" and "id". The id is not returned; it is passed
    		// to identityUserMisc to obtain the decrypted password.
    		final ResponseEntity<Map> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, Map.class);
    		userAndPass.put("GUESTUSER", (String) response.getBody().get("username"));
    		userAndPass.put("GUESTPASSWD", identityUserMisc.getDecryptedPassword((String) response.getBody().get("id")));
            // The result keys are GUESTUSER, GUESTPASSWD and CREDENTIAL_TYPE; the last is "domain"
            // on this path.
            userAndPass.put("CREDENTIAL_TYPE", "domain");
    		return userAndPass;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    	
    }
    
    /**
     * Same sequence, typed to a single VSphereVm.
     */
    public VSphereVms.VSphereVm getVSphereVm(String uriString,UserContext userContext){
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	try {
    		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
    		uriString=HttpUtil.replaceHttpsWithHttp(uriString);
    		URI uri = getUriFromUriString(uriString);
    		final ResponseEntity<VSphereVms.VSphereVm> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, VSphereVms.VSphereVm.class);
    		final VSphereVms.VSphereVm vSphereVm = response.getBody();
    		return vSphereVm;
    	}finally {
    		authService.deleteSession(sessionId);
    	}
    }
    
	/**
	 * Finds the one VM with these addresses on the vCenter at vsphereUrl, then reads that VM's
	 * record from vsphereUrl + "/vm/" + its UUID. Failing to find exactly one VM propagates as
	 * XSBException.
	 */
	public VSphereVms.VSphereVm getVmFromAddresses(String vsphereUrl, Set<String> ipAddresses,
			UserContext userContext) {
		VsphereVM vsphereVm=getVsphereVmFromAddresses(vsphereUrl, ipAddresses, userContext);
		String vmUrl=getVmUrlFromVsphereUrl(vsphereUrl,vsphereVm.getConfig().getUuid());
		VSphereVms.VSphereVm vm=getVSphereVm(vmUrl, userContext);
		return vm;
	}

	public VsphereVM getVsphereVmFromAddresses(String vsphereUrl, Set<String> ipAddresses,
			UserContext userContext) {
    	// Two kinds of session are opened: a login session here and a vSphere session below. The
    	// finally block releases both, the vSphere one only if it was created.
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	VsphereSession vsphereSession=null;
    	try {
    		VsphereNode vsphereNode=getVsphereNode(vsphereUrl, userContext);
    		vsphereSession = connectVcenter(vsphereNode);
    		VsphereProvCtx vsphereContext =	new VsphereProvCtx(vsphereSession);
    		List<VsphereVM> vsphereVms = vsphereClient.getVMsFromIpAddresses(vsphereContext,
    				ipAddresses.toArray(new String[ipAddresses.size()]));
    		// Exactly one VM must match. None throws with a hint about VMware tools; more than one
    		// throws listing the names found.
    		if (vsphereVms == null || vsphereVms.size() == 0) {
    			throw new XSBException("Failed to find any vms for the specified ip addresses:" +ipAddresses + 
    					" on vCenter " + vsphereNode.getName()+ ". Please make sure the vm has VMware tools " +
    					"installed and running.");
    		}
    		
    		if (vsphereVms.size() > 1){
    			// Names are joined with ", ", for example "vmA, vmB".
    			StringBuilder vmNames = new StringBuilder();
    			for (VsphereVM vsphereVm: vsphereVms){
    				if (vmNames.length() > 0)
    					vmNames.append(", ");
    				vmNames.append(vsphereVm.getName());
    			}
    			throw new XSBException("Found multiple vms with the same specified address:" + 
    					vmNames.toString());
    		}
    		
    		VsphereVM vsphereVm= vsphereVms.get(0);
    		return vsphereVm;
    	}finally {
    		authService.deleteSession(sessionId);
    		if (vsphereSession != null)
    			vsphereClient.DestroySession(vsphereSession);
    	}
		
	}
    
    public static String getVmUrlFromVsphereUrl(String vshrereUrl, String vmUuid) {
    	return vshrereUrl + "/" + "vm" + "/" + vmUuid;
	}

	/**
	 * Builds the session request from the node's address, credentials, port, name, SSL flag and
	 * catalog id. The node must already carry username and password, as set by getVsphereNode.
	 */
	public VsphereSession connectVcenter(VsphereNode vSphereNode){
        VsphereSessionReq sessionReq=new VsphereSessionReq();
        sessionReq.setHost(vSphereNode.getHostAddress());
        sessionReq.setUser(vSphereNode.getUsername());
        sessionReq.setPassword(vSphereNode.getPassword());
        sessionReq.setPort(Integer.toString(vSphereNode.getPortNumber()));
        sessionReq.setLogicalHost(vSphereNode.getName());
        sessionReq.setSSL(vSphereNode.getSslConnection());
        sessionReq.setHostIdInCatalog(vSphereNode.getId());
        // Example: a configured 60 logs the warning with 60 and 300 and stores 300 in the field,
        // so later calls on this instance skip the warning.
        if (vmwareCommunicationTimeout < 300) {
        	// limit the low threshold to 5 mins
        	String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.WARN_LOW_CONNECTION_TIMEOUT,
        			new Object[]{Integer.valueOf(vmwareCommunicationTimeout), Integer.valueOf(300)});
    		LogUtil.jobLogWarn(logger, message);
    		vmwareCommunicationTimeout = 300;
        }
        Map<String,String> options=new HashMap<>();
        // The option value is the timeout in seconds as a decimal string, such as "300".
        options.put(VsphereSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(vmwareCommunicationTimeout));
        sessionReq.setOptions(options);
        VsphereSession sess= vsphereClient.CreateSession(sessionReq);
		return sess;
	}
	 
    public static String getVsphereUrl(String anyEcxUrl, String vsphereId){
    	// a vCenter (the server's vsphereId) is registered as a hypervisor
    	String vSphereEndPoint="/api/hypervisor/" + vsphereId;
    	try {
			URL url1=new URL(anyEcxUrl);
			URL url2=new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), vSphereEndPoint);
			return url2.toString();
		} catch (MalformedURLException e) {
			throw new URLCreationFailedException("URL creation exception", e);
		}
    }


    public static String getAppServerHRefFromId(String id) {

        String appServerHRef="http://localhost:8082/api/appserver/"  + id;
        return appServerHRef;
    }
	

    /**
     * Resolves an application server href to the REST URL of the VM it runs on. It fetches the
     * server, derives the hypervisor URL from its vsphereId, loads the vCenter node with
     * credentials and opens a vSphere session. It then resolves the server's host address to IPs
     * and requires exactly one VM with those addresses.
     */
    public String getAppServerVmUrl(String appServerUrl, UserContext userContext) {
    	SessionIdentifier sessionId=authService.loginAsUser(userContext);
    	VsphereSession vsphereSession = null;
    	try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            appServerUrl=HttpUtil.replaceHttpsWithHttp(appServerUrl);
            URI uri = getUriFromUriString(appServerUrl);

    		final ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri,
    				HttpMethod.GET, request, AppServer.class);
    		final AppServer appServer = response.getBody();
    		
    		// The hypervisor URL reuses the protocol, host and port of the app server URL, which
    		// is already rewritten to http.
    		String vSphereUrl = getVsphereUrl(appServerUrl,appServer.getVsphereId());
    		VsphereNode vsphereNode=getVsphereNode(vSphereUrl, userContext);
    		
    		// connect to vCenter and look up the vm by the app server ip addresses
    		vsphereSession = this.connectVcenter(vsphereNode);
    		VsphereProvCtx vsphereContext =	new VsphereProvCtx(vsphereSession);
    		// An unresolvable host yields an empty set rather than an exception; this line turns
    		// that into an XSBException.
    		Set<String> appServerIps = getIpAddressesForHost(appServer.getHostAddress());
    		if (appServerIps == null || appServerIps.size() == 0)
    			throw new XSBException("Failed to resolve app server host address for "+ appServer.getName());
    		
    		List<VsphereVM> vsphereVms = vsphereClient.getVMsFromIpAddresses(vsphereContext,
    				appServerIps.toArray(new String[appServerIps.size()]));
    		if (vsphereVms == null || vsphereVms.size() == 0) {
    			throw new XSBException("Failed to find any vms for the application server " +
    					appServer.getName()+ " on vCenter " + vsphereNode.getName() + 
    					". Please make sure the vm has VMware tools " +
    					"installed and running.");
    		}
    		
    		if (vsphereVms.size() > 1){
    			StringBuilder vmNames = new StringBuilder();
    			for (VsphereVM vsphereVm: vsphereVms){
    				if (vmNames.length() > 0)
    					vmNames.append(", ");
    				vmNames.append(vsphereVm.getName());
    			}
    			throw new XSBException("Found multiple vms with the same specified address " + 
    					vmNames.toString() + " for application server " + appServer.getName());
    		}
    		
    		VsphereVM vsphereVm= vsphereVms.get(0);

    		// Built from the hypervisor URL; for hypervisor 7 and UUID abc it ends in
    		// /api/hypervisor/7/vm/abc.
    		String vmUrl=getVmUrlFromVsphereUrl(vSphereUrl,vsphereVm.getConfig().getUuid());
    		
    		return vmUrl;
    		
    	}finally {
    		// Runs on success and on every throw above. The vSphere session exists only if
    		// connectVcenter returned.
    		authService.deleteSession(sessionId);
    		if (vsphereSession != null)
    			vsphereClient.DestroySession(vsphereSession);
    	}
    }
    
    
    public static String getVSphereRegistrationUri(String vsphereObjecthRef){
    	Pattern pattern=Pattern.compile("/api/hypervisor/[0-9]+");
    	Matcher matcher=pattern.matcher(vsphereObjecthRef);
    	// find() takes the first occurrence anywhere in the string, and [0-9]+ consumes all the
    	// digits, so "/api/hypervisor/123" yields 123, not 12.
    	if(matcher.find()){
    		try {
    			URL url1=new URL(vsphereObjecthRef);
    			URL url2=new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), matcher.group());
    			return url2.toString();
    		} catch (MalformedURLException e) {
    			throw new URLCreationFailedException("URL creation exception", e);
    		}
    	}else {
    		throw new URLCreationFailedException("Not a vsphere url");
    	}
    }
    
    /**
     * Resolves every address the name has, as text. An unknown host is logged and an empty set
     * returned, so callers must check for emptiness.
     */
    public static Set<String> getIpAddressesForHost(String host){
    	
    	Set<String> ipAddresses = new HashSet<String>();
    	try {
    		InetAddress[] ips = InetAddress.getAllByName(host);
    		// The explicit throw sends an empty lookup result through the same catch as an unknown
    		// host.
    		if (ips == null || ips.length == 0)
    			throw new UnknownHostException();
    		
    		for (InetAddress ip : ips){
    			ipAddresses.add(ip.getHostAddress());
    		}
    	}catch(UnknownHostException e) {
    		logger.warn("Failed to get ip addresses for:" + host);
    	}
    	
    	return ipAddresses;
    }

	/**
	 * True when the job session holds any non-null value under this key; its contents are not
	 * inspected.
	 */
	public static boolean vmProtectionInvolved(TaskContext taskContext) {
		Object vmsToProtect = taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if (vmsToProtect == null)
			return false;
		
		return true;
	}
	
	/**
	 * Relative path with no leading slash; session id 42 gives
	 * "api/endeavour/jobsession/42?action=customaction".
	 */
	public static String getCustomActionUrl(TaskContext taskContext) {
		String customActionUrl = "api/endeavour/jobsession/"+
				taskContext.getJobsessionContext().getSessionId()+ "?action=customaction";
		return customActionUrl;
	}
	
	/**
	 * Case-insensitive, so "PHYSICAL" and "Physical" both count. A null or any other server type
	 * is treated as not physical.
	 */
	public static boolean isAppServerPhysical(AppServer appServer) {
		String serverType = appServer.getServerType(); 
		if (serverType == null)
			return false;
		if (serverType.equalsIgnoreCase("physical"))
			return true;
		
		return false;
	}
	
	/**
	 * True only for a non-physical server whose databases all have disks, none of them from
	 * VMware. A physical server, no databases, a database without disks, or any disk whose vendor
	 * is VMware in any case gives false.
	 */
	public boolean isVirtualWithAllpRdms(AppServer appServer, Set<DatabaseInfo> databases){
		if (isAppServerPhysical(appServer))
			return false;

		if (databases == null || databases.size() == 0)
			return false;
			
		for (DatabaseInfo database : databases){
			Set<DatabaseInfo.DBDiskInfo> db_disks = database.getDisks();
			if (db_disks == null || db_disks.size() == 0)
				return false;
			
			for (DatabaseInfo.DBDiskInfo dbDisk : db_disks) {
				String vendor = dbDisk.getVendor();
				if (vendor.equalsIgnoreCase("VMware"))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the snapshot labels of catalog snapshots made by the current job for this
	 * sub-policy on the given storage server.
	 */
	public Set<String> getCatalogedSnapshotLabels(TaskContext taskContext, String subPolicyName, StorageServer node) {
		Set<String> labels = new HashSet<String>();
		
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext)
				taskContext.getJobsessionContext()
				.getProperty("catalogProvider");
		// Three filters are combined into one filter string: jobId equal to the current job,
		// protectionInfo.subPolicyName equal to the sub-policy name, and storageId equal to the
		// node's id.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", taskContext.getJobsessionContext().getJobId());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", 
				"=",subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", 
				"=", node.getId());
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
   		// One query from offset 0 with a page size of 8192, base records only; snapshots beyond
   		// that count are not read.
   		List<StorageCatalogSnapshot> snapshots = catalogProviderContext.query(
                   new StorageCatalogSnapshot(),
                   filterString,
                   null,
                   0,
                   8192,
                   FilterCriteria.CollectionCriteria.BASEONLY.name());
   		
   		for (StorageCatalogSnapshot snap : snapshots){
   			// Snapshots without labels are skipped, and labels repeated across snapshots collapse
   			// in the set.
   			if (snap.getProtectionInfo().getSnapLabels() != null)
   				labels.addAll(snap.getProtectionInfo().getSnapLabels());
   		}
		return labels;
	}
}
