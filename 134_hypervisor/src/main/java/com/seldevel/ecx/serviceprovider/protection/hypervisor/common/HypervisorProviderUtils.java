/*
 * Provides the helpers behind hypervisor protection jobs. They read resources from the local REST
 * API under short-lived login sessions, open hypervisor clients and look up guest credentials.
 * They also run pre- and post-snapshot scripts both locally and inside guest VMs, and turn profile
 * associations and policy selections into VM wrappers that carry resolved options. Each REST read
 * logs in as the caller's user, sends one GET and deletes the session in a finally block. The
 * association methods build a list of AssociatedProfile entries and feed it to a fresh
 * HypervisorResourceResolver, then wrap each resolved VM with its options and any disk exclusions
 * under the ExcludedVMDKs key.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.AssociatedProfileFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionPermissionException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.Credentials;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorMgmtServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorVms;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.SourceSelection;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.StorageControllers;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.Storages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ResponseMessage;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ScriptUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class HypervisorProviderUtils {
    private static final Logger logger = LoggerFactory.getLogger(HypervisorProviderUtils.class);

    /**
     * Marker key put in the remote-executor option map when the guest OS name contains WIN;
     * runSnapScript reads it to choose the Windows executor type and removes it before the map is
     * handed to createSession.
     */
    private static final String IS_GUEST_WIN = "GUEST_IS_WIN";
    
    /**
     * Static lookup from a metadata path element to the DTO class it denotes, filled once by the
     * static block below and afterwards only read through getPathElementToDTOMapping.
     */
    private static final Map<String, Class<? extends HypervisorObjectDTO>> pathElementToDTOMapping = new HashMap<>();
    static {
        pathElementToDTOMapping.put("TAGCATEGORY", HypervisorTagCategoryDTO.class);
        pathElementToDTOMapping.put("TAG", HypervisorTagDTO.class);
        pathElementToDTOMapping.put("CLUST", HypervisorClusterDTO.class);
        pathElementToDTOMapping.put("HOST", HypervisorHostDTO.class);
        pathElementToDTOMapping.put("VM", HypervisorVirtualMachineDTO.class);
        pathElementToDTOMapping.put("VOL", HypervisorVolumeDTO.class);
        pathElementToDTOMapping.put("DC", HypervisorVirtualDatacenterDTO.class);
        pathElementToDTOMapping.put("FLDR", HypervisorFolderDTO.class);
        pathElementToDTOMapping.put("VMGRP", HypervisorVirtualMachineGroupDTO.class);
    }
    
    @Autowired
    private AuthService authService;

    @Autowired
    private CommonProtectionUtils commonProtecionUtils;
    
    /**
     * Starts from the configured property value; init may overwrite it with the stored preference
     * read under the related key.
     */
    @Autowired
    @Value("${protection.vmware.communication.timeout.seconds}")
    private int vmwareCommunicationTimeout;
    
    @Autowired
    private IdentityUserMisc identityUserMisc;
    
    @Autowired
    private IdentityKeyMisc identityKeyMisc;
    
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    
    @Autowired
    private HypervisorFactory hypervisorFactory;
    
    @Autowired
    private HypervisorRegistar registar;
    
    @Autowired
    private BlobDAO blobDAO;
    
    @Autowired
    private SiteDAO siteDAO;
    
    @Autowired
    private CatalogFactory catalogFactory;
    
    @Autowired
    private RelatedObjectsCache relatedObjectsCache;

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociationUtil;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Row limit for every catalog query in this class: queries start at offset 0 and return at
     * most 65536 rows.
     */
    private static final int DATA_SIZE = 65536;

    /**
     * Only affects the timeout if set before init runs; a later call does not re-read the
     * preference.
     */
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }
    
    /**
     * Runs once per instance after injection; a missing (null) preference or any failure while
     * reading it, including a value that fails the Integer cast, leaves the property-injected
     * timeout in place.
     */
    @PostConstruct
    private void init() {
        try {
            Integer valueInt = (Integer) (preferenceServiceFactory.getService()).getValue("pref.protection.vmware.communication.timeout.seconds");
            if (valueInt != null) {
                vmwareCommunicationTimeout = valueInt;
            }
        } catch (Exception e) {
        	// no need - using Default value
        }
    }

    /**
     * Exact, case-sensitive lookup: "VM" yields HypervisorVirtualMachineDTO, while "vm" or any
     * unmapped element yields null.
     */
    public Class<? extends HypervisorObjectDTO> getPathElementToDTOMapping(String pathElement) {
        return pathElementToDTOMapping.get(pathElement);
    }

    /**
     * Reads the storage controller list from the local REST API. Like the other fetchers below, it
     * logs in as the given user, sends one GET carrying that session's headers and returns the
     * deserialized body, which may be null when the response has none.
     */
    public StorageControllers getNetappControllers(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            // The URI string is passed through HttpUtil.replaceHttpsWithHttp before parsing; a
            // string that is not a valid URI makes getUriFromUriString throw
            // URLCreationFailedException.
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<StorageControllers> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, StorageControllers.class);
            StorageControllers netappControllers = response.getBody();
            return netappControllers;
        }finally {
            // The session is deleted in finally, so it is released whether the GET succeeds or
            // throws.
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Same login, GET and session cleanup sequence as getNetappControllers, deserializing the body
     * as a VM list.
     */
    public HypervisorVms getHypervisorVms(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<HypervisorVms> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, HypervisorVms.class);
            HypervisorVms vSphereVms = response.getBody();
            return vSphereVms;
        }finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Fetches a single VM record; getRemoteExecutorCredentials takes the guest OS name, guest host
     * name and both UUIDs from it.
     */
    public HypervisorVms.VM getHypervisorVm(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<HypervisorVms.VM> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, HypervisorVms.VM.class);
            HypervisorVms.VM vSphereVm = response.getBody();
            return vSphereVm;
        }finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Same fetch sequence, returning the body as Credentials.
     */
    public Credentials getVmCredentials(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<Credentials> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, Credentials.class);
            Credentials credentials = response.getBody();
            return credentials;
        }finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Same fetch sequence, returning the body as a SourceSelection.
     */
    public SourceSelection getSelectedSource(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<SourceSelection> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, SourceSelection.class);
            SourceSelection sourceSelection = response.getBody();
            return sourceSelection;
        }finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Case-insensitive match of key against the VM's excluded disk list; an empty list gives
     * false.
     */
    public boolean isVirtualDiskExcluded(HypervisorVmInfo vmInfo, String key) {
    	for(String excludedVMDK: vmInfo.getExcludedVMDKs()) {
        	if(excludedVMDK.equalsIgnoreCase(key)){
        		return true;
        	}
        }
    	return false;
    }

    /**
     * Collects the backing UUIDs of disks flagged as excluded from backup, in the VM's disk order;
     * the job-log line per disk is written only when islog is true, so callers can query without
     * logging.
     */
    public List<String> getExcludedVirtualDisks(HypervisorVmInfo vmInfo, boolean islog) {
    	List<String> virtualDisks = new ArrayList<String>();
        for (HypervisorVmInfo.HypervisorVirtualDiskInfo vDiskInfo : vmInfo.getVirtualDisks()) {
            if (vDiskInfo.isExcludedFromBackup()) {
            	if(islog) {
            		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.EXCLUDING_BACKUP.toString(), vDiskInfo.getVirtualDisk().getName(), vmInfo.getName());
            	}
                // The list holds backing UUIDs, while the log line above names the disk by its
                // display name.
                virtualDisks.add(vDiskInfo.getVirtualDisk().getBackingUuid());
            }
        }
        return virtualDisks;
    }
    
    /**
     * True once at least one disk is not excluded from backup; a VM with no disks, or with every
     * disk excluded, gives false. The loop keeps going after a match, but the result cannot turn
     * back to false.
     */
    public boolean hasDisks(HypervisorVmInfo vmInfo) {
    	boolean hasDisks = false;
        for (HypervisorVmInfo.HypervisorVirtualDiskInfo vDiskInfo : vmInfo.getVirtualDisks()) {
            if (!vDiskInfo.isExcludedFromBackup()) {
                hasDisks = true;
            }
        }
        return hasDisks;
    }

    /**
     * Same fetch sequence, returning the management server record; getRemoteExecutorCredentials
     * builds the guest executor's SDK URL from it.
     */
    public  HypervisorMgmtServer getHypervisorNode(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<HypervisorMgmtServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, HypervisorMgmtServer.class);
            HypervisorMgmtServer vsphereNode = response.getBody();
            return vsphereNode;
        }finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Same fetch sequence, returning the body as Storages.
     */
    public Storages getStorages(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<Storages> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, Storages.class);
            Storages storages = response.getBody();
            return storages;
        }finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * A null id returns null without a DAO call; a non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    public SiteDTO getSite(String siteId) {
        if (siteId == null) {
            return null;
        }
        return siteDAO.read(Long.parseLong(siteId));
    }
    
    /**
     * Shortcut for the non-cached connection mode.
     */
    public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo) {
        return getHypervisorClient(hypervisorInfo, false);
    }
    
    /**
     * Looks up the registered hypervisor by server id, then opens a client with the factory for
     * its type and the connection info the registrar returns for the chosen cache mode.
     */
    public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo, boolean isCachedMode) {
        HypervisorCommon hypervisor = registar.read(hypervisorInfo.getServerId());
        
        logger.info(String.format("Getting hypervisor client for %s (%s)", hypervisorInfo.getServerId(), hypervisor.getType()));
        
        HypervisorClient client;
        
        try {
            // Failures become XSBException with a message naming the hypervisor. Auth failures,
            // permission failures and other connection failures each get their own message; any
            // other exception is first logged with full details and then reported as unable to get
            // the hypervisor.
            client = new HypervisorClient(hypervisorFactory.getFactoryType(hypervisor.getType()), hypervisor,
                    registar.getConenctionInfo(hypervisor, isCachedMode));
        } catch (HypervisorConnectionAuthException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.HYPERVISOR_CONNECTION_AUTH_FAIL, new Object[] { hypervisor.getName() }));
        } catch (HypervisorConnectionPermissionException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.HYPERVISOR_CONNECTION_PERMISSION_DENNY, new Object[] { hypervisor.getName() }));
        } catch (HypervisorConnectionException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.HYPERVISOR_CONNECTION_FAIL, new Object[] { hypervisor.getName() }));
        } catch (Exception e) {
            logger.info("reason " + e);
            commonProtecionUtils.printErrorDetails(LogMessages.UNABLE_GET_HYPERVISOR, null, hypervisor.getName(), null, e, true, hypervisor.getName());
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_GET_HYPERVISOR, new Object[] { hypervisor.getName() }));            
        }
        
        return client;
    }

    /**
     * 
     * @param userHref
     *            "user/1523"
     */
    public Credential getCred(String userHref) {
        // Takes the text after the last slash as the user id: "user/1523" gives "1523". With no
        // slash, lastIndexOf returns -1, so the index is 0 and the whole string is used.
        int index = userHref.lastIndexOf('/') + 1;
        String userId = userHref.substring(index);
        return identityUserMisc.getCredential(userId);
    }

    /**
     * The user form is tested first, so an href containing both "/user/" and "/key/" is treated as
     * a user; an href matching neither, or null, gives null.
     */
    public Credential getUserKeyCred(String href) {
        if (isUserHref(href)) {
            return getCred(href);
        } else if (isKeyHref(href)) {
            return getKeyCred(href);
        }
        return null;
    }

    /**
     * Builds a key credential from the id after the last slash, filling only username and private
     * key; no password is set.
     */
    public Credential getKeyCred(String href) {
        int index = href.lastIndexOf('/') + 1;
        String keyId = href.substring(index);
        Credential cred = new Credential();
        cred.setUsername(identityKeyMisc.getUsername(keyId));
        cred.setPrivateKey(identityKeyMisc.getPrivateKey(keyId));
        return cred;
    }

    /**
     * Requires the segment with slashes on both sides, so an href such as "user/1523" without a
     * leading slash is not recognised here, even though getCred accepts it.
     */
    public boolean isUserHref(String href) {
        if (href == null) {
            return false;
        }
        if (href.contains("/user/")) {
            return true;
        }
        return false;
    }

    public boolean isKeyHref(String href) {
        if (href == null) {
            return false;
        }
        if (href.contains("/key/")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves every address of the host to its textual form. An unresolvable host is logged as an
     * error and yields an empty list, so callers always get a list.
     */
    public List<String> getIpAddressesForHost(String host) {
        List<String> ipAddresses = new ArrayList<>();
        try {
            InetAddress[] ips = InetAddress.getAllByName(host);
            // Treats an empty result like an unknown host, so both cases share the catch path
            // below.
            if (ips == null || ips.length == 0)
                throw new UnknownHostException();
            for (InetAddress ip : ips) {
                ipAddresses.add(ip.getHostAddress());
            }
        } catch (UnknownHostException e) {
            String message = LogUtil.getMessage(null, LogMessages.ERROR_GET_IP_ADDRESS, new Object[]{host});
            logger.error(message);
        }
        return ipAddresses;
    }

    public static String getStorageNameFromVendorName(String vendorName) {
        Map<String, String> vendorToStorageMap = new HashMap<String, String>();
        String storageName = vendorToStorageMap.get(vendorName);
        storageName = storageName == null ? vendorName : storageName;
        return storageName;
    }
    
    /**
     * Run Snapshot Pre/Post script
     * @param vm
     * @param isPreSnap
     */
    public void runSnapScript(HypervisorVmInfo vm, boolean isPreSnap, JobsessionContext jc) {
        
        // The run-as user's session id is passed to the local command, and the session is deleted
        // in the outer finally after both phases.
        UserContext userContext = jc.getRunAsUserContext();
        String sessionId = authService.loginAsUser(userContext).getID();
        try {
            // Phase one is an optional local command chosen by isPreSnap. A non-zero exit only
            // marks the job so its post script is skipped; the guest script phase below still
            // runs.
            String cmd = isPreSnap ? vm.getPreSnap() : vm.getPostSnap();
            if (cmd != null && !cmd.trim().isEmpty()) {
                cmd = cmd.concat(" " + vm.getName()); // append the VM Name as an argument
                if (ScriptUtils.runCmd(cmd, sessionId).exitValue() != 0) {
                    // skip the job postscript
                    jc.setProperty("SKIP_JOB_POSTSCRIPT", true);
                }
            }
            // Phase two: without a guest script href the method ends here, after the local
            // command.
            String scriptHref = isPreSnap ? vm.getPreGuestSnapScriptHref() : vm.getPostGuestSnapScriptHref();
            if (scriptHref == null || scriptHref.trim().isEmpty()) {
                return;
            }

            // The returned metadata supplies "name" (the file name used in the temp dir and on the
            // guest) and "storeId" (the numeric id of the stored script content).
            Map<String, String> smd = getScriptMetaData(scriptHref, userContext);

            // setup xOpts
            Map<String, String> xOpts = getRemoteExecutorCredentials(vm, userContext, isPreSnap);
            // A user plus either a password or a private key is required.
            // getRemoteExecutorCredentials leaves the user out for 32-bit Windows guests and for
            // missing identity hrefs, so those cases end here with a warning instead of failing
            // the job.
            if (xOpts.get("GUEST_USER") == null || (xOpts.get("GUEST_PASSWORD") == null && xOpts.get("GUEST_PRV_KEY") == null)) {
                // Skip as required field not exists
                logger.warn(LogUtil.getMessage(null, LogMessages.EXECUTION_GUEST_SCRIPT_PERFORMED_SINCE_CREDENTIAL, vm.getName()));
                return;
            }           
            xOpts.put("GUEST_USERTYPE", "SCRIPT");            

            // get script and deliver to the guest
            RemoteExecutor re = null;
            Path script = null;
            try {
                // The script is copied into its own fresh temp directory; the finally below
                // deletes both the file and that directory.
                script = this.copyScriptToTmpDir(smd.get("name"),smd.get("storeId"));
                String scriptName = script.getFileName().toString();
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RUNNING_VM.toString(), scriptName, vm.getName());
                // The marker is removed before createSession, so only connection settings reach
                // the executor; guests without the marker get the SSH executor.
                if (xOpts.containsKey(IS_GUEST_WIN)) {
                    re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);
                    xOpts.remove(IS_GUEST_WIN);
                } else {
                    re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
                }
                // The session must exist before the file is delivered and executed; it is removed
                // in the finally block.
                re.createSession(xOpts);
                re.deliverFile(script.getParent().toString(), scriptName);

                // execute with args: vm.getName ( + args)
                String args = vm.getName() + " " + StringUtils.join((isPreSnap ? vm.getPreGuestSnapArgs() : vm.getPostGuestSnapArgs()).iterator(), " ");
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SCRIPT_ARGUMENTS.toString(), args);
                // The arguments are the VM name followed by the configured guest arguments joined
                // with spaces. VM "db01" with ["-q","full"] gives "db01 -q full", and an empty
                // list gives "db01 " with a trailing space. A non-zero return code fails the run
                // with XSBException.
                long rc = re.execOutputToJobLog(scriptName, args);
                if (rc != 0) {
                    throw new XSBException(LogUtil.getMessage(null, LogMessages.GUEST_SCRIPT, rc));
                }
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GUEST_SCRIPT_SUCESSFULLY.toString());
            } finally {
                // Cleanup errors are caught and logged, so they never replace an exception already
                // thrown from the try block.
                try {
                    if (script != null) {
                        Files.deleteIfExists(script);
                        // The parent directory is deleted after the file because deleteIfExists
                        // fails on a non-empty directory.
                        Files.deleteIfExists(script.getParent());
                    }
                    if (re != null) {
                        re.removeSession();
                    }
                } catch (Exception e) {
                    // log and move on, this is cleanup
                    final String eMsg = "Guest script cleanup failed. e=" + e;
                    logger.warn(eMsg);
                    logger.info(eMsg, e);
                }
            }
        } finally {
            // Deleted last, after guest cleanup, so the session outlives every step above.
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Returns the path of the written script inside a new temp directory prefixed "ecx"; on
     * success the caller owns deleting both the file and its parent directory.
     */
    private Path copyScriptToTmpDir(String scriptName, String scriptId) {
        Path tmpFname = null;
        try {
            tmpFname = Files.createTempDirectory("ecx");
        } catch (IOException e) {
            throw new XSBException(
                    LogUtil.getMessage(null, LogMessages.FAILED_CREATE_TEMP, e), e);
        }
        // The script name is resolved inside the temp directory and becomes the file name
        // delivered to the guest.
        tmpFname = tmpFname.resolve(scriptName);
        try (OutputStream os = Files.newOutputStream(tmpFname)) {
            // scriptId must parse as a long. A parse failure, like any read or write error, is
            // handled by the catch below as a failed copy.
            BlobDTO blobDto = this.blobDAO.read(Long
                    .parseLong(scriptId));
            try (InputStream is = blobDAO.getInputStream(blobDto)) {
                IOUtils.copy(is, os);
            }
        } catch (Exception e) {
            // On any failure the partially written file and its directory are removed before
            // rethrowing, so a failed copy leaves nothing behind; a cleanup error is only logged.
            try {
                Files.deleteIfExists(tmpFname);
                Files.deleteIfExists(tmpFname.getParent());
            } catch (IOException ce) {
                logger.warn("Guest script temp cleanup failed. e=" + ce);
            }
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_GUEST, e), e);
        }
        return tmpFname;
    }
    
    /**
     * Same fetch sequence as the other GET helpers, returning the raw JSON object as an unchecked
     * map of strings.
     */
    private Map<String,String> getScriptMetaData(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<Map> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET,
                    request, Map.class);
            return response.getBody();        
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    /**
     * Builds the option map for the remote executor: guest host, VM UUIDs, SDK URL and credential
     * type, plus a guest user with a password or private key when an identity href is set.
     */
    private Map<String, String> getRemoteExecutorCredentials(HypervisorVmInfo vm, UserContext userContext, boolean isPreSnap ) {
        // collect the settings the remote executor needs to reach the guest VM
        Map<String, String> rec = new HashMap<>();
        HypervisorVms.VM vmGuest = getHypervisorVm(vm.getUrl(), userContext);
        
        // OS type windows - only 64 bit is supported; for a 32 bit VM no
        // credentials are returned so the caller can inform the user
        if (vmGuest.getGuestFullName().toUpperCase().contains("WIN")) {
            // The marker is set even for 32-bit Windows, where the map returned next holds only
            // this key and no GUEST_USER.
            rec.put(IS_GUEST_WIN, "true");
            if (!vmGuest.getGuestFullName().toUpperCase().contains("64-BIT")) {
                logger.warn(LogUtil.getMessage(null, LogMessages.VM_UNSUPPORTED_WINDOWS_OS_TYPE, vmGuest.getName()));
                return rec;
            }
        }
        // Defaults to the VM name when the guest reports no host name, with a warning.
        String hostNameFQ = vm.getName();
        if ( vmGuest.getGuestInfo() != null && vmGuest.getGuestInfo().getHostName() != null) {
            hostNameFQ = vmGuest.getGuestInfo().getHostName();
        } else {
            logger.warn(LogUtil.getMessage(null, LogMessages.FULL_QUALIFIED_DNS_DOMAIN_HOST_DEFAULTING, hostNameFQ));
        }
        rec.put("GUEST_HOST", hostNameFQ);
        rec.put("uuid", vmGuest.getUuid());
        rec.put("instanceUuid", vmGuest.getInstanceUuid());
        // A second REST fetch, under its own login session, reads the management server the VM is
        // registered with.
        HypervisorMgmtServer vsphereNode = getHypervisorNode(vm.getRegistrationUrl(), userContext);
        String scheme = vsphereNode.getSslConnection() ? "https" : "http";
        // Converting the port to a binary string and parsing it back in base 2 keeps its value:
        // 443 becomes "110111011" and returns as 443.
        String port = String.valueOf(Integer.parseInt(Integer.toBinaryString(vsphereNode.getPortNumber()), 2));
        String url = new StringBuilder().append(scheme).append("://").append(vsphereNode.getHostAddress()).append(":").append(port).append("/").append("sdk")
                .toString();
        rec.put("vCenterURL", url);
        rec.put("CREDENTIAL_TYPE", "SYSTEM");        
        
        // The identity id is the text after the last slash of the pre or post href. An href that
        // is null, blank or slash-free leaves the credentials out, and runSnapScript then skips
        // the guest script.
        String identityHref = isPreSnap ? vm.getPreGuestSnapIdentityHref() : vm.getPostGuestSnapIdentityHref();
        if (identityHref != null && !identityHref.trim().isEmpty() && identityHref.contains("/")) {
            String id = identityHref.substring(identityHref.lastIndexOf('/') + 1);
            String username = isPreSnap ? vm.getPreGuestSnapIdentityUsername() : vm.getPostGuestSnapIdentityUsername();
            // A configured username selects key authentication, pairing that username with the
            // private key from the key store; without one, username and password come from the
            // user identity with that id.
            if (username == null) {
                Credential c = identityUserMisc.getCredential(id);
                rec.put("GUEST_USER", c.getUsername());
                rec.put("GUEST_PASSWORD", c.getPassword());
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.USING_KEY_CREDENTIAL.toString());
                rec.put("GUEST_USER", username);
                rec.put("GUEST_PRV_KEY", identityKeyMisc.getPrivateKey(id));
            }
        } else {
            return rec;
            // it's ok if these aren't here
        }
        return rec;
    }

    /**
     * Wraps URISyntaxException in URLCreationFailedException, so callers get an unchecked failure
     * with the cause attached.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }
    
    /**
     * Queries the hypervisor catalog for VMs whose volumes.key equals the given volume key,
     * returning at most DATA_SIZE rows.
     */
    public Collection<HypervisorVirtualMachineDTO> getVMsfromVolume(String volumePk) {

        // Catalog instance
        DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("hypervisor",
                null).connect(null);

        // Query based on volume PK
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("volumes.key",
                "=", volumePk));
        List<HypervisorVirtualMachineDTO> volumeDTOs = catalogprovider
                .query(new HypervisorVirtualMachineDTO(), jsonFilterData, null, 0, DATA_SIZE, null);
        return volumeDTOs;
    }


    /**
     * Converts the hypervisor objects into AssociationObjectWrappers and adds
     * the disks in errorDisks as VMDK exclusions of their VMs.
     * 
     * @param hypervisorObjects
     * @param errorDisks
     * @return Collection of AssociationObjectWrapper
     */
    public Set<AssociationObjectWrapper> convertObjectsToWrapper(Collection<? extends HypervisorObjectDTO> hypervisorObjects, List<HypervisorVirtualDiskDTO> errorDisks) {
        // A HashSet, so wrappers equal under AssociationObjectWrapper.equals are kept once.
        Set<AssociationObjectWrapper> wrappers = new HashSet<>();
        Map<String, List<String>> vmDiskExclusionMap = new HashMap<>();
        
        // A null object collection gives an empty set; a null errorDisks list means no exclusions
        // are added.
        if (hypervisorObjects != null) {
            // Build exclusion map from errorDisks
            if (errorDisks != null) {
                for (HypervisorVirtualDiskDTO diskDTO : errorDisks) {
                    String diskPath = diskDTO.getMetadataPath();
                    // The VM path is the disk path without its last segment, so "/a/b/disk" maps
                    // to "/a/b". Every disk path must contain a slash, since a lastIndexOf of -1
                    // would make substring throw.
                    String vmPath = diskPath.substring(0, diskPath.lastIndexOf("/"));
                    String diskPk = ResourceAssociationUtil.getResourcePk(diskPath);
                    // Disks sharing a VM path accumulate in one list, so two error disks under
                    // "/a/b" give that VM a two-entry exclusion list.
                    List<String> excludedDisks = vmDiskExclusionMap.containsKey(vmPath) ? vmDiskExclusionMap.get(vmPath) : new ArrayList<>();
                    excludedDisks.add(diskPk);
                    vmDiskExclusionMap.put(vmPath, excludedDisks);
                }
            }
    
            for (HypervisorObjectDTO dto : hypervisorObjects) {        
                AssociationObjectWrapper wrapper = convertObjectToWrapper(dto);        
                wrappers.add(wrapper);
                // The exclusion list is matched by the wrapped object's own metadata path, so only
                // objects whose path equals a disk's parent path receive ExcludedVMDKs.
                addVmdkExclusions(wrapper, vmDiskExclusionMap);
            }
        }
        
        return wrappers;
    }
    
    /**
     * Collects each distinct hypervisor node id from the profile's stored associations and returns
     * one management server href per node; duplicates collapse in the sets.
     */
    public Collection<String> getManagementServerSourcesToCatalog(Long profileId, String subType) {

        //Get associated profiles
        List<AssociatedProfile> profileDTOs = hypervisorAssociationUtil.getAssociatedResourcesForProfile(profileId, subType);

        //Get the hypervisor ID for each associated profile
        Set<String> hypervisorIds = profileDTOs
                .stream()
                .map(p -> ResourceAssociationUtil.extractProviderNodeId(p.getMetadataPath()))
                .collect(Collectors.toSet());

        return hypervisorIds.stream()
                .map(p -> generateHypervisorMSHref(p))
                .collect(Collectors.toSet());
    }

    /**
     * Unlike the method above, the node ids come from the objects the policy selections resolve
     * to, and failed associations are not removed.
     */
    public Collection<String> getSelectedManagementServerSourcesToCatalog(Long profileId, String subType,
            List<PolicyUtils.PolicySelection> policySelections) {

        List<AssociatedProfile> profileDTOs = policySelections.stream()
                .map(p -> createProfileDTO(p, profileId, subType))
                .collect(Collectors.toList());

        Set<AssociationObjectWrapper> associatedObjects = getHypervisorObjectsFromAssociation(profileDTOs, profileId, false);

        //Get the hypervisor ID for each associated profile
        Set<String> hypervisorIds = associatedObjects
                .stream()
                .map(p -> p.getDtoObject().getProviderNodeId())
                .collect(Collectors.toSet());

        return hypervisorIds.stream()
                .map(p -> generateHypervisorMSHref(p))
                .collect(Collectors.toSet());
    }

    /**
     * Takes node ids straight from the given VM DTOs, so no catalog or association lookup is made.
     */
    public Collection<String> getManagementServerForFailedVmObjects(
            List<HypervisorVirtualMachineDTO> vmsForJob) {
        //Get the hypervisor ID for each selection
        Set<String> hypervisorIds = vmsForJob
                .stream()
                .map(p -> p.getProviderNodeId())
                .collect(Collectors.toSet());

        return hypervisorIds.stream()
                .map(p -> generateHypervisorMSHref(p))
                .collect(Collectors.toSet());
    }

    /**
     * Passes remove=true, so associations that fail to resolve are deleted from the store as a
     * side effect of this read.
     */
    public Set<AssociationObjectWrapper> getHypervisorObjectsForAssociatedProfile(Long profileId, String subType) {

        //Get associated profiles
        List<AssociatedProfile> profileDTOs = hypervisorAssociationUtil.getAssociatedResourcesForProfile(profileId, subType);

        //Get objects for selections
        Set<AssociationObjectWrapper> hypervisorObjSet = getHypervisorObjectsFromAssociation(profileDTOs, profileId, true);

        return hypervisorObjSet;
    }

    /**
     * Merges policy selections with the profile's stored associations so that exclusions recorded
     * under a selected object still apply. A selection with a stored match is replaced by the
     * stored record, stored entries under a selected path are added, and unmatched selections go
     * through resolveInvalidSelections.
     */
    public Set<AssociationObjectWrapper> getSelectedVmObjectsWithExclusions(Long profileId, String subType,
            List<PolicyUtils.PolicySelection> policySelections) {

        //Convert policy selections to profileDTOs
        List<AssociatedProfile> selected = policySelections.stream()
                .map(p -> createProfileDTO(p, profileId, subType))
                .collect(Collectors.toList());

        List<AssociatedProfile> all = hypervisorAssociationUtil.getAssociatedResourcesForProfile(profileId, subType);
        // Invalid here means a selection whose path is not the same as any stored association's
        // path.
        List<AssociatedProfile> invalidSelected = new ArrayList<>();

        //Filter invalid selections
        selected.stream()
                .filter(selectedRes -> all.stream()
                        .noneMatch(allRes -> ResourceAssociationUtil.isSamePath(allRes.getMetadataPath(), selectedRes.getMetadataPath())))
                .forEach(filteredRes -> invalidSelected.add(filteredRes));
        
        // Stored associations that isPossibleParentPath links to an unmatched selection replace
        // it; a selection with no such link is kept as built.
        List<AssociatedProfile> resolvedSelected = resolveInvalidSelections(all, invalidSelected);

        // Valid selections use the stored association rather than the temporary one, so its
        // excluded profile ids carry into resolution.
        List<AssociatedProfile> validSelected = new ArrayList<>();
        List<String> selectedPaths = new ArrayList<>();
        
        //Add valid selections to list
        all.stream()
        .filter(allRes -> selected.stream()
                .anyMatch(selectedRes -> ResourceAssociationUtil.isSamePath(allRes.getMetadataPath(), selectedRes.getMetadataPath())))
        .forEach(filteredRes -> validSelected.add(filteredRes));
        
        validSelected.stream().forEach(filteredRes -> selectedPaths.add(filteredRes.getMetadataPath()));

        // Starts from the valid selections, then adds every stored association for which
        // isParentPath holds with a selected path as the parent, such as exclusions beneath a
        // selected object.
        List<AssociatedProfile> selectedWithExclusions = new ArrayList<>(validSelected);

        //Add exclusions for selected objects
        all.stream()
        .filter(allRes -> selectedPaths.stream()
                .anyMatch(selectedPath -> ResourceAssociationUtil.isParentPath(selectedPath, allRes.getMetadataPath())))
        .forEach(assoc -> selectedWithExclusions.add(assoc));
        
        // Resolved invalid selections are appended last; the combined list is resolved without
        // deleting failed associations.
        selectedWithExclusions.addAll(resolvedSelected);

        //Get objects for selections
        Set<AssociationObjectWrapper> hypervisorObjSet = getHypervisorObjectsFromAssociation(selectedWithExclusions, profileId, false);
        return hypervisorObjSet;
    }
    
    /**
     * Attempt to resolve invalid policy selections against their available associations.<br/>
     * Each invalid selection is compared against every association that may be its parent;
     * selections for which no such association is found are added to the result list as they are.
     * 
     * @param all
     * @param invalidSelected
     * @return List of profile objects
     */
    private List<AssociatedProfile> resolveInvalidSelections(List<AssociatedProfile> all,
            List<AssociatedProfile> invalidSelected){
        // Example: for an unmatched selection X, a stored A that passes isPossibleParentPath(X's
        // path, A's path) and a stored B that fails it, the result holds A; if neither passes, it
        // holds X itself.
        List<AssociatedProfile> resolvedSelected = new ArrayList<>();
        
        for (AssociatedProfile invalidSelectedRes : invalidSelected) {
            List<AssociatedProfile> resolvedResList = new ArrayList<>();
            for (AssociatedProfile allRes : all) {                
                if (ResourceAssociationUtil.isPossibleParentPath(invalidSelectedRes.getMetadataPath(), allRes.getMetadataPath())) {
                    resolvedResList.add(allRes);
                }
            }
            
            if (resolvedResList.isEmpty()) {
                resolvedSelected.add(invalidSelectedRes);
            } else {
                resolvedSelected.addAll(resolvedResList);
            }
        }
        
        return resolvedSelected;
    }
    
    /**
     * Resolves only the temporary VM profiles built from the selections, ignoring stored
     * exclusions, and never deletes associations.
     */
    public Set<AssociationObjectWrapper> getSelectedVmObjects(Long profileId, String subType, List<PolicyUtils.PolicySelection> policySelections) {

        //Convert policy selections to profileDTOs
        List<AssociatedProfile> profileDTOs = policySelections.stream()
                .map(p -> createProfileDTO(p, profileId, subType))
                .collect(Collectors.toList());

        //Get objects for selections
        Set<AssociationObjectWrapper> hypervisorObjSet = getHypervisorObjectsFromAssociation(profileDTOs, profileId, false);

        return hypervisorObjSet;
    }

    /**
     * Rebuilds wrappers for a known list of job VMs, applying only the stored associations that
     * sit directly under one of those VMs.
     */
    public Set<AssociationObjectWrapper> getResolvedVmObjects(Long profileId, String subType,
            List<HypervisorVirtualMachineDTO> vmsForJob) {

        //Get list of metadata paths for resolved vms
        Set<String> vmPaths = vmsForJob.stream().map(p -> p.getMetadataPath()).collect(Collectors.toSet());

        //Initialize output set
        Set<AssociationObjectWrapper> hypervisorObjSet = new TreeSet<>();

        // The resolver is seeded with the job VMs, so only the disk step runs below, not the full
        // sequence used in getHypervisorObjectsFromAssociation.
        HypervisorResourceResolver resourceResolver = 
                new HypervisorResourceResolver(this, catalogFactory, profileId, vmsForJob);

        //Get the associated resources for the profile
        List<AssociatedProfile> profileDTOs = hypervisorAssociationUtil.getAssociatedResourcesForProfile(profileId, subType);

        //Filter the associated resources using the list of vm objects
        for (AssociatedProfile profileDTO : profileDTOs) {
            boolean exclusion = false;

            // Only associations whose parent path is one of the job VM paths pass, so a VM's own
            // association, or one under an unrelated VM, is skipped.
            String vmPath = ResourceAssociationUtil.getParentPath(profileDTO.getMetadataPath());            
            if (!vmPaths.contains(vmPath)) {
                continue;
            }            
            // An association whose excluded-profile list contains this profile is passed on as an
            // exclusion.
            if (profileDTO.getExcludedProfileIds().contains(profileId)) {
                exclusion = true;
            }
            resourceResolver.addMetadataPath(profileDTO, exclusion);            
        }

        resourceResolver.resolveVirtualDisks();

        Map<String,List<String>> vmDiskExclusionMap = resourceResolver.getVmDiskExclusionMapping();

        // The TreeSet orders wrappers by their natural ordering, and each VM's exclusion list is
        // looked up by its metadata path.
        for (HypervisorVirtualMachineDTO vmDTO : resourceResolver.getResolvedVirtualMachines()) {
            AssociationObjectWrapper wrapper = convertObjectToWrapper(vmDTO);
            List<String> excludedVms = vmDiskExclusionMap.get(vmDTO.getMetadataPath());
            if (excludedVms != null) {
                wrapper.getOptions().put("ExcludedVMDKs", excludedVms);
            }
            hypervisorObjSet.add(wrapper);
        }

        return hypervisorObjSet;
    }

    /**
     * An empty key collection returns an immutable empty list without opening the catalog;
     * otherwise the disks whose parentPk is in the collection are queried, capped at DATA_SIZE
     * rows.
     */
    public Collection<HypervisorVirtualDiskDTO> getVMDisks(Collection<String> vmPks) {
        if (vmPks.isEmpty()) {
            return Collections.emptyList();
        }
        // Catalog instance
        DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("hypervisor",
                null).connect(null);

        // Query disks based on VM primaryKeyList
        String jsonFilterData = ApiFilterUtils.getFilterString(
                ApiFilterUtils.getFilterSpec("parentPk", "IN", vmPks));
        List<HypervisorVirtualDiskDTO> diskDTOs = catalogprovider
                .query(new HypervisorVirtualDiskDTO(), jsonFilterData, null, 0, DATA_SIZE, null);
        return diskDTOs;
    }

    /**
     * True only when the VM has at least one disk and every disk is in INDEPENDENT mode. Mixed
     * modes, or a VM absent from the mapping (no disks), give false: two INDEPENDENT disks give
     * true, while one INDEPENDENT and one other disk give false.
     */
    boolean isHotAddProxy(HypervisorVirtualMachineDTO vmDTO,
            Map<String, List<HypervisorVirtualDiskDTO>> vmToDiskMapping) {
        boolean isHotAddProxy = false;
        boolean containsIndependent = false;
        boolean containsDedependent = false;
        // The mapping is keyed by VM primary key.
        Collection<HypervisorVirtualDiskDTO> disks = vmToDiskMapping.getOrDefault(vmDTO.getPrimaryKey(),
                Collections.emptyList());

        for (HypervisorVirtualDiskDTO disk : disks) {
            if (disk.getDiskMode().equals("INDEPENDENT")) {
                containsIndependent = true;
            } else {
                containsDedependent = true;
            }
        }

        if (containsIndependent && !containsDedependent) {
            isHotAddProxy = true;
        }

        return isHotAddProxy;
    }
    
    /**
     * Converts DTO object into a wrapper
     * 
     * @param hypervisorObject
     * @param errorDisks
     * @return {@link AssociationObjectWrapper}
     */
    public <T extends HypervisorObjectDTO> AssociationObjectWrapper convertObjectToWrapper(T hypervisorObject, List<HypervisorVirtualDiskDTO> errorDisks) {
        // Single-object form of convertObjectsToWrapper: a null object returns null, and otherwise
        // the error disks are grouped into per-VM exclusion lists the same way before the wrapper
        // is built.
        AssociationObjectWrapper wrapper = null;
        Map<String, List<String>> vmDiskExclusionMap = new HashMap<>();        
        if (hypervisorObject != null) {
            
            // Build exclusion map from errorDisks
            if (errorDisks != null) {
                for (HypervisorVirtualDiskDTO diskDTO : errorDisks) {
                    String diskPath = diskDTO.getMetadataPath();
                    String vmPath = diskPath.substring(0, diskPath.lastIndexOf("/"));
                    String diskPk = ResourceAssociationUtil.getResourcePk(diskPath);
                    List<String> excludedDisks = vmDiskExclusionMap.containsKey(vmPath) ? vmDiskExclusionMap.get(vmPath) : new ArrayList<>();
                    excludedDisks.add(diskPk);
                    vmDiskExclusionMap.put(vmPath, excludedDisks);
                }
            }
            
            HypervisorObjectDTO dto = hypervisorObject;
            // Options are resolved against the related-object map cached for the object's
            // hypervisor node; collisions produce a warning in the job log, not a failure.
            ResolvedOptions hypOptions = hypervisorAssociationUtil.resolveOptions(dto, relatedObjectsCache.getRelatedObjectMap(dto.getProviderNodeId()));
            ResponseMessage responseMessage = extractResponseMessage(hypOptions);
            
            if (responseMessage != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DTO_RESPONSE_MESSAGE_CONTENT,
                        dto.getName(), responseMessage.getContent());
            }
    
            // Any exclusion list keyed by this object's metadata path is attached under
            // ExcludedVMDKs.
            wrapper = new AssociationObjectWrapper(dto, hypOptions.getOptions());
            addVmdkExclusions(wrapper, vmDiskExclusionMap);            
        }
        
        return wrapper;
    }
    
    /**
     * Resolves a collection of associated profiles (tagcategory, tag, cluster, host, vm, volume, vdisk)
     * into wrappers of the virtual machines they select.
     * 
     * Explicitly selected objects are logged before resolution.
     * 
     * @param profileDTOs
     * @param profileId
     * @param remove whether associations that failed to resolve are removed
     * @return Set of AssociationWrapper
     */
    private Set<AssociationObjectWrapper> getHypervisorObjectsFromAssociation(List<AssociatedProfile> profileDTOs, Long profileId, boolean remove) {
        
        //Initialize output set
        Set<AssociationObjectWrapper> hypervisorObjSet = new TreeSet<>();   
        // Each call uses a new resolver, so no resolution state is shared between calls.
        HypervisorResourceResolver resourceResolver = new HypervisorResourceResolver(this, catalogFactory, profileId);
        Set<String> selectedVmUniqueId = new HashSet<>();        

        // The selections are logged before any resolution step runs.
        resourceResolver.logExplictlySelectedObjects(profileDTOs);

        //Loop through the associated resources for the profile
        for (AssociatedProfile profileDTO : profileDTOs) {              
            
            boolean exclusion = false;                    
            // An association whose excluded-profile list contains this profile is registered as an
            // exclusion, not an inclusion.
            if (profileDTO.getExcludedProfileIds().contains(profileId)) {
                exclusion = true;
            }
            resourceResolver.addMetadataPath(profileDTO, exclusion);                
        }
        
        // The steps run in this fixed sequence and end with virtual disks; the resolved VM list
        // and the disk exclusion map are read only after every step has finished.
        resourceResolver.resolveHypervisorTagCategories();        
        resourceResolver.resolveHypervisorTags();
        resourceResolver.resolveHypervisorObjects();    
        resourceResolver.resolveHypervisorClusters();            
        resourceResolver.resolveHypervisorHosts();        
        resourceResolver.resolveHypervisorVolumes();        
        resourceResolver.resolveVirtualMachines();        
        resourceResolver.resolveVirtualDisks();
        
        for (HypervisorVirtualMachineDTO vmDTO : resourceResolver.getResolvedVirtualMachines()) {
            selectedVmUniqueId.add(vmDTO.getUniqueId());
        }
        
        // Maps a VM metadata path to the disk keys excluded for that VM.
        Map<String,List<String>> vmDiskExclusionMap = resourceResolver.getVmDiskExclusionMapping();
        
        for (HypervisorVirtualMachineDTO vmDTO : resourceResolver.getResolvedVirtualMachines()) {
            if (!selectedVmUniqueId.contains(vmDTO.getUniqueId())) {
                continue;
            }
            AssociationObjectWrapper wrapper = convertObjectToWrapper(vmDTO);
            List<String> excludedVms = vmDiskExclusionMap.get(vmDTO.getMetadataPath());
            if (excludedVms != null) {
                wrapper.getOptions().put("ExcludedVMDKs", excludedVms);
            }
            hypervisorObjSet.add(wrapper);
        }
        
        // Removal happens after the wrappers are built, and the store is only touched when at
        // least one failed path is returned.
        if (remove) {
            List<String> failedAssociationPaths = resourceResolver.removeInvalidProfileAssociations();
            if(!failedAssociationPaths.isEmpty()) {
                hypervisorAssociationUtil.removeAssociatedResourcesByMetadataPath(failedAssociationPaths);
            }
        }
        
        return hypervisorObjSet;
    }
    
    /**
     * Overwrites any existing ExcludedVMDKs option; objects without an entry in the map are left
     * unchanged.
     */
    private void addVmdkExclusions(AssociationObjectWrapper wrapper, Map<String, List<String>> vmDiskExclusionMap) {
        List<String> excludedVms = vmDiskExclusionMap.get(wrapper.getDtoObject().getMetadataPath());
        if (excludedVms != null) {
            wrapper.getOptions().put("ExcludedVMDKs", excludedVms);
        }
    }
    
    /**
     * Private overload used for resolved VMs: it resolves options and logs collisions the same
     * way, but takes no error disks.
     */
    private AssociationObjectWrapper convertObjectToWrapper(HypervisorObjectDTO dto) {
        ResolvedOptions hypOptions = hypervisorAssociationUtil.resolveOptions(dto, relatedObjectsCache.getRelatedObjectMap(dto.getProviderNodeId()));
        
        if (hypOptions.hasCollisions()) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DTO_RESPONSE_MESSAGE_CONTENT,
                    dto.getName(), extractResponseMessage(hypOptions).getContent());
        }

        return new AssociationObjectWrapper(dto, hypOptions.getOptions());
    }    
    
    /**
     * Returns null when there are no collisions. For keys "a" and "b" the content reads "Several
     * values detected for the options a, b." followed by a hint naming the target, with the title
     * "Multiple option values detected" and severity "warning".
     */
    private static ResponseMessage extractResponseMessage(ResolvedOptions options) {
        if (!options.hasCollisions()) {
            return null;
        }
        String content = "Several values detected for the options " +
                String.join(", ", options.getCollisionsKeys()) +
                ". To fix issue, please override options on the " + options.getTarget();
        return new ResponseMessage(content,"Multiple option values detected", "warning");
    }
    
    /**
     * Create a temp profileDTO for association in the resolver.
     * 
     * @param pSel
     * @param profileId
     * @param subType
     * @return
     */
    private AssociatedProfile createProfileDTO(PolicyUtils.PolicySelection pSel, Long profileId, String subType) {
        // Every selection is treated as a VM: id "42" becomes path "/VM:42", the resource type is
        // derived from that path, and only profileId is listed as including it.
        return AssociatedProfileFactory.builder()
                .setPrimaryKey(pSel.getId())
                .setMetadataPath("/VM:" + pSel.getId())
                .setResourceType(ResourceAssociationUtil.getResourceType("/VM:" + pSel.getId()))
                .setIncludedProfileIds(Arrays.asList(profileId))
                .setSubType(subType)                
                .build();
    }
    
    /**
     * Builds the href by appending a slash and the id to a fixed local API base, so id "7" gives
     * an href ending in "/hypervisor/7".
     */
    private static String generateHypervisorMSHref(String hypervisorId) {
        String AppSeverUrl = "http://localhost:8082/api/hypervisor";
        String appServerHref = AppSeverUrl + "/" + hypervisorId;            
        return appServerHref;
    }
    
    /**
     * Package-visible setters let same-package code replace the injected collaborators.
     */
    void setAuthService(AuthService authService) {
        this.authService = authService; 
    }

    void setIdentityUserMisc(IdentityUserMisc identityUserMisc) {
        this.identityUserMisc = identityUserMisc;
    }

    void setIdentityKeyMisc(IdentityKeyMisc identityKeyMisc) {
        this.identityKeyMisc = identityKeyMisc;
    }
    
    void setBlobDAO(BlobDAO blobDAO) {
        this.blobDAO = blobDAO;
    }
    
    /**
     * Public setter replacing the catalog factory used by the catalog queries and passed to each
     * resolver.
     */
    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Replaces the association manager used for listing associations, resolving options and
     * removing failed associations.
     */
    public void setHypervisorResourceAssociation(
            HypervisorResourceAssociationManager hypervisorResourceAssociaton) {
        this.hypervisorAssociationUtil = hypervisorResourceAssociaton;        
    }

    /**
     * Exposes the shared protection utilities injected into this instance.
     */
    public CommonProtectionUtils getCommonProtectionUtils() {
        return commonProtecionUtils;
    }

}
