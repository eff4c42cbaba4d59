/*
 * Exposes HTTP endpoints under /{storageId}/... for inspecting and administering a storage
 * system's management layer: initialization, rescans, directory membership, pools, disks,
 * partners, preferences, networks, log and file downloads, and a replication check. Most handlers
 * resolve the storage through findStorage, which asserts READ permission and then loads the
 * Storage from the session; mutating handlers also assert UPDATE first. Each
 * CommonStorageManagementServer result is turned into a response by one of the injected
 * assemblers. Throttle and new-allocation preferences are kept in the STORAGE ResourceManager
 * under "VSNAP:SERVER:" plus the storage id rather than on the server. Provider exceptions are
 * translated into this API's own exception types.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageInventoryExecutor;
import com.seldevel.ecx.api.storage.domain.StorageManagementAction;
import com.seldevel.ecx.api.storage.domain.StorageManagementActionParams;
import com.seldevel.ecx.api.storage.exception.StorageDiskDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageInvalidInputException;
import com.seldevel.ecx.api.storage.exception.StoragePartnerException;
import com.seldevel.ecx.api.storage.exception.StoragePoolDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StoragePreferenceException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.exception.StorageTimeoutException;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.resource.management.disk.StorageManagementDisksResource;
import com.seldevel.ecx.api.storage.resource.management.disk.StorageManagementDisksResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.netwrok.StorageManagementNetworkResource;
import com.seldevel.ecx.api.storage.resource.management.netwrok.StorageManagementNetworkResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.netwrok.StorageManagementNetworksResource;
import com.seldevel.ecx.api.storage.resource.management.netwrok.StorageManagementNetworksResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.partner.StorageManagementPartnersResource;
import com.seldevel.ecx.api.storage.resource.management.partner.StorageManagementPartnersResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.pool.StorageManagementPoolResource;
import com.seldevel.ecx.api.storage.resource.management.pool.StorageManagementPoolResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.pool.StorageManagementPoolsResource;
import com.seldevel.ecx.api.storage.resource.management.pool.StorageManagementPoolsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferenceResource;
import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferenceResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferencesResource;
import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferencesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.management.server.StorageManagementServerResource;
import com.seldevel.ecx.api.storage.resource.management.server.StorageManagementServerResourceAssembler;
import com.seldevel.ecx.api.storage.service.ManagementService;
import com.seldevel.ecx.api.storage.util.PreferenceUtils;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageObjectNotFound;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.TimeoutScheduler;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.UserUtil;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring MVC {@link Controller} for Storage Management Server operations.
 * Exposes {@link CommonStorageManagementServer} objects through HTTP.
 */
@Controller
public class StorageManagementController extends StorageControllerBase {

    /**
     * Performs every permission check in this controller; both assert helpers and the direct calls
     * reach it through ensureStorageHasPermission.
     */
    @Autowired
    private RbacAuthorizer authorizer;

    /**
     * Builds the single-server response for the GET and for the initialize actions of the POST.
     */
    @Autowired
    private StorageManagementServerResourceAssembler storageManagementServerResourceAssembler;

    /**
     * Builds the pool-list response; getManagementPools also passes a throttle value, while the
     * options update does not.
     */
    @Autowired
    private StorageManagementPoolsResourceAssembler storageManagementPoolsResourceAssembler;

    /**
     * Builds the single-pool response returned after disks are added to or removed from a pool.
     */
    @Autowired
    private StorageManagementPoolResourceAssembler storageManagementPoolResourceAssembler;

    @Autowired
    private StorageManagementDisksResourceAssembler storageManagementDisksResourceAssembler;

    /**
     * Builds the partners response from two inputs: the other same-type management servers and the
     * partner list of this server.
     */
    @Autowired
    private StorageManagementPartnersResourceAssembler storageManagementPartnersResourceAssembler;

    /**
     * The preference assemblers combine the server's own preferences with the JsonNode preferences
     * this controller derives from the ResourceManager.
     */
    @Autowired
    private StorageManagementPreferencesResourceAssembler storageManagementPreferencesResourceAssembler;

    @Autowired
    private StorageManagementPreferenceResourceAssembler storageManagementPreferenceResourceAssembler;

    @Autowired
    private StorageManagementNetworksResourceAssembler storageManagementNetworksResourceAssembler;

    @Autowired
    private StorageManagementNetworkResourceAssembler storageManagementNetworkResourceAssembler;

    /**
     * Run after an initialize action so inventory reflects the newly initialized server; it takes
     * the storage id as an int.
     */
    @Autowired
    private StorageInventoryExecutor storageInventoryExecutor;

    /**
     * Carries out the initialize step for the INIT and INITWITHENCRYPTION actions, taking the
     * option map built in postStorageManagementServer.
     */
    @Autowired
    private ManagementService managementService;

    /**
     * Supplies the STORAGE ResourceManager that stores the per-storage throttle threshold and
     * disable-new-allocation flag.
     */
    @Autowired
    ResourceManagerFactory resourceManagerFactory;

    /**
     * Resolves stored credentials when a management action refers to a user by href instead of
     * carrying a username and password.
     */
    @Autowired
    IdentityUserMisc identityUserMisc;

    /**
     * Static, so one scheduler is shared by every request; it runs blocking server calls so that a
     * caller-supplied timeout in seconds surfaces as TimeoutException and a failure inside the
     * call as ExecutionException, which the handlers translate.
     */
    private static final TimeoutScheduler scheduler = new TimeoutScheduler(10);

    private static final Logger logger = LoggerFactory.getLogger(StorageManagementController.class);

    /**
     * GET /{storageId}/management returns the management server of a storage the caller may read,
     * with 200. The consumes clause means Spring matches only requests whose Content-Type is JSON.
     */
    @GetMapping(value = "/{storageId}/management", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = { "application/json;charset=UTF-8" })
    public HttpEntity<StorageManagementServerResource> getStorageManagementServer(@PathVariable String storageId) {
        // Permission and lookup failures surface as exceptions from this call before the assembler
        // runs.
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        StorageManagementServerResource resource = storageManagementServerResourceAssembler.toResource(commonServer);
        return new ResponseEntity<StorageManagementServerResource>(resource, HttpStatus.OK);
    }

    /**
     * Method to find {@link Storage} using given storage id and returns the storage management object.
     *
     * @param storageId ID for the {@link Storage}
     * @return {@link CommonStorageManagementServer}
     */
    private CommonStorageManagementServer findStorageManagementServer(String storageId) {
        // Resolves the Storage through findStorage (READ check plus load) and asks it for the
        // management view under the same id; each handler that needs a
        // CommonStorageManagementServer by id goes through here.
        return assertStorageExistsById(storageId).getStorageManagementServer(storageId);
    }

    /**
     * Method to find {@link Storage} for given storageId.
     *
     * @param storageId ID for the {@link Storage}
     * @return instance of {@link Storage}
     */
    private Storage findStorage(String storageId) {
        // The permission check loads the storage once for the authorizer, and the line below loads
        // it again, so each call costs two session lookups.
        assertUserCanReadStorage(storageId);
        try {
            return getStorageSession().getStorage(storageId);
        } catch (StorageNotFoundException | RetrievalFailedException e) {
            // Both lookup failures are rewrapped as StorageProviderException, keeping message and
            // cause, so callers see one exception type whether the storage is missing or could not
            // be read.
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * POST /{storageId}/management runs the management action named by the "action" query
     * parameter; the optional body supplies the async flag, encryption settings, directory domain
     * and server, and credentials.
     */
    @PostMapping(value = "/{storageId}/management", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = { "application/json;charset=UTF-8" })
    public HttpEntity<StorageManagementServerResource> postStorageManagementServer(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams,
            @RequestBody(required = false) @Valid StorageManagementActionParams mgmtActionParams) {

        // UPDATE is asserted first, and the lookup that follows asserts READ as well, so the
        // caller needs both permissions on this storage.
        assertUserCanUpdateStorage(storageId);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        // The action comes from the query map, which Spring fills with every request parameter,
        // not from the body.
        String actionType = (String) requestParams.get("action");
        // A missing or empty action is rejected before any server call.
        if (actionType == null || actionType.isEmpty()) {
            throw new StorageManagementException("Storage action is null");
        }
        // from yields null for strings it does not recognize, which the check below turns into
        // "not supported".
        StorageManagementAction action = StorageManagementAction.from(actionType);
        if (action == null) {
            throw new StorageManagementException("Storage action not supported");
        }

        // These stay null unless the body supplies them; the directory branches below use null to
        // detect missing input.
        String domain = null;
        String server = null;
        String username = null;
        String password = null;

        if (mgmtActionParams != null) {
            domain = mgmtActionParams.getDomain();
            server = mgmtActionParams.getServer();
            // A user href takes precedence over literal credentials and the two are never merged:
            // a body with a user href and username "a" uses the stored credential, and "a" is
            // ignored.
            ObjWithHref user = mgmtActionParams.getUser();
            if (user == null || user.getHref() == null) {
                username = mgmtActionParams.getUsername();
                password = mgmtActionParams.getPassword();
            } else {
                // Any failure while parsing the href or fetching the credential is swallowed and
                // leaves username and password null, so JOINACTIVEDIRECTORY ends with "One or more
                // paramters are missing" and LEAVEACTIVEDIRECTORY with "User paramter is invalid
                // or missing".
                try {
                    String userId = UserUtil.extractUserIdFromHref(user.getHref());
                    Credential cred = identityUserMisc.getCredential(userId);
                    username = cred.getUsername();
                    password = cred.getPassword();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // INIT and INITWITHENCRYPTION share one branch; only JOINACTIVEDIRECTORY can break out of
        // the switch, which leads to the exception after it.
        switch (action) {
            case INITWITHENCRYPTION:
            case INIT:
                boolean encryption = false;
                if (action == StorageManagementAction.INITWITHENCRYPTION) {
                    encryption = true;
                }
                // Both keys are copied even when null, so a body without encryption stores a null
                // value, which the next check treats the same as an absent key.
                Map<String, Object> initOptions = new HashMap<String, Object>();
                if (mgmtActionParams != null) {
                    initOptions.put("async", mgmtActionParams.getAsync());
                    initOptions.put("encryption", mgmtActionParams.getEncryption());
                }
                // Example: action=initwithencryption without an encryption object yields
                // initOptions {encryption={enabled=true, type=disk}}, plus async when a body was
                // sent. Plain INIT adds nothing, and an explicit encryption object in the body
                // always wins over this default.
                if ((initOptions.get("encryption") == null) && (encryption == true)) {
                    Map<String, Object> diskencryption = new HashMap<String, Object>();
                    diskencryption.put("enabled", true);
                    diskencryption.put("type", "disk");
                    initOptions.put("encryption", diskencryption);
                }
                // The response is built from the server returned by initialize, not from the one
                // fetched before the switch.
                CommonStorageManagementServer storageMgmtServer = managementService.initialize(storageId, commonServer, initOptions);
                // Inventory runs only after initialize returns; the id must parse as an int, so a
                // non-numeric storageId raises NumberFormatException here, after initialization
                // has already been requested.
                storageInventoryExecutor.runInventory(Integer.parseInt(storageId));
                StorageManagementServerResource resource = storageManagementServerResourceAssembler.toResource(storageMgmtServer);
                return new ResponseEntity<StorageManagementServerResource>(resource, HttpStatus.OK);
            case RESCAN:
                // Rescan returns 200 with no body and, unlike the directory actions, does not
                // refresh the session's cached storage.
                commonServer.rescanManagementServer();
                return new ResponseEntity<>(HttpStatus.OK);
            case JOINACTIVEDIRECTORY:
                // Needs at least one of domain or server plus both credentials; otherwise break
                // skips the server call and reaches the "missing" exception. Example: domain
                // "corp", server null, username and password set proceeds; domain and server both
                // null does not.
                if ((domain == null && server == null) || username == null || password == null) {
                    break;
                }
                Map<String, String> joinOptions = new HashMap<String, String>();
                joinOptions.put("domain", domain);
                joinOptions.put("server", server);
                joinOptions.put("username", username);
                joinOptions.put("password", password);
                commonServer.joinAD(joinOptions);
                // Refreshing after the join lets later session lookups see the storage's changed
                // state.
                getStorageSession().refreshStorage(storageId);
                return new ResponseEntity<>(HttpStatus.OK);
            case LEAVEACTIVEDIRECTORY:
                // Leaving needs only the credentials; domain and server are not sent.
                if (username != null && password != null) {
                    Map<String, String> leaveOptions = new HashMap<String, String>();
                    leaveOptions.put("username", username);
                    leaveOptions.put("password", password);
                    commonServer.leaveAD(leaveOptions);
                    getStorageSession().refreshStorage(storageId);
                    return new ResponseEntity<>(HttpStatus.OK);
                }
                throw new StorageInvalidInputException("User paramter is invalid or missing");
            // Any other parsed action returns null from the handler.
            default:
                return null;
        }
        // Reached only through the break in JOINACTIVEDIRECTORY when its inputs are incomplete.
        String errMsg = "One or more paramters are missing";
        throw new StorageInvalidInputException(errMsg);
    }

    /**
     * Method to get pool information for the given storageid. It retrieves {@link CommonStorageManagementServer}. It queries
     * and gets the {@link CommonStorageManagementPool}.
     * It fetches the list of Management Pools and generates {@link StorageManagementPoolsResource}.
     *
     * @param storageId ID for the {@link Storage}
     * @param filters
     * @param sorters
     * @param embed
     * @param timeout Optional timeout
     * @param requestParams request's parameters
     * @return {@link StorageManagementPoolsResource}
     */
    @GetMapping(value = "/{storageId}/management/pool", produces = { "application/json;charset=UTF-8" })
    public HttpEntity<StorageManagementPoolsResource> getManagementPools(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Optional<Long> timeout,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        // The StorageServer supplies the server id for the response; it and the management server
        // below each come through findStorage, so READ is checked and the storage loaded
        // separately for each.
        StorageServer storageServer = findStorageServer(storageId);
        // Query options are built from the full request parameter map together with the parsed
        // sorters and embed.
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        try {
            // The pool fetch runs on the shared scheduler; with timeout=30 the wait is capped at
            // 30 seconds and the timeout branch below reports it.
            List<CommonStorageManagementPool> pools = scheduler
                    .withOptionalTimeout(() -> commonServer.getManagementPools(), timeout, TimeUnit.SECONDS);

            // Adds the throttle setting to the pool list: -1 when the stored threshold equals
            // Integer.MAX_VALUE, 1000 when the ResourceManager lookup fails, otherwise the stored
            // number.
            Integer maxStreams = getStorageThrottleParameter(storageId);
            StorageManagementPoolsResource resource = storageManagementPoolsResourceAssembler.toResource(storageId, storageServer.getStorageServerId(),
                    pools, queryOptions, maxStreams);
            return new ResponseEntity<StorageManagementPoolsResource>(resource, HttpStatus.OK);
        } catch (StorageConnectionException e) {
            // Connection failures are caught first and rethrown unchanged, so they are not
            // reported as a missing pool by the broader catch below.
            throw e;
        } catch (StorageManagementException | ExecutionException e) {
            // Management errors and failures inside the scheduled call both map to
            // StoragePoolDoesNotExistException, keeping the message and cause.
            throw new StoragePoolDoesNotExistException(e.getMessage(), e);
        } catch (TimeoutException e) {
            throw new StorageTimeoutException("Timeout occurred while retrieving storage management pools", e);
        }
    }

    /**
     * Method to find {@link StorageServer} using given storageId.
     *
     * @param storageId ID for the {@link StorageServer}
     * @return instance of {@link StorageServer}
     */
    private StorageServer findStorageServer(String storageId) {
        try {
            // Goes through assertStorageExistsById, so READ permission on the storage is required
            // before the server is obtained.
            return assertStorageExistsById(storageId).getStorageServer(storageId);
        } catch (StorageConnectionException e) {
            // Connection failures while obtaining the server become StorageProviderException, the
            // same type findStorage raises for lookup failures.
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Method to get partners information for the given storageid. It retrieves {@link StorageServer}. It queries
     * and gets the {@link CommonStorageManagementServer}.
     * It fetches the list of Partners and generates {@link StorageManagementPartnersResource}.
     *
     * @param storageId ID for the {@link Storage}
     * @param filters
     * @param sorters
     * @param embed
     * @param timeout Optional timeout
     * @param requestParams request's parameters
     * @return {@link StorageManagementPartnersResource}
     */
    @GetMapping(value = "/{storageId}/management/partner", produces = { "application/json;charset=UTF-8" })
    public HttpEntity<StorageManagementPartnersResource> getManagementPartners(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Optional<Long> timeout,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);

        try {
            // Timestamps bracket the three slow steps (server lookup, scan of same-type servers,
            // partner fetch); each log line reports the milliseconds of its own step, e.g. a
            // lookup finishing 250 ms after start logs 250.
            Long startTime = System.currentTimeMillis();
            logger.info("Start time in ms ::::: ");
            StorageServer storageServer = findStorageServer(storageId);
            // Uses the StorageServer's own management server instead of
            // findStorageManagementServer, avoiding another permission check and load.
            CommonStorageManagementServer commonServer = storageServer.getManagementServer();

            Long storageServerTime = System.currentTimeMillis();
            logger.info("get storageServer time in ms ::::: " + (storageServerTime - startTime));
            // The assembler receives every other readable management server of the same storage
            // type alongside the actual partners.
            List<CommonStorageManagementServer> servers = findNonPartnerManagementServers(storageServer);

            Long findNonPartnerManagementServersTime = System.currentTimeMillis();
            logger.info("findNonPartnerManagementServers time in ms :::: " + (findNonPartnerManagementServersTime - storageServerTime));
            // Partners are requested with a null argument under the optional timeout, measured in
            // seconds.
            List<CommonStorageManagementPartner> partners = scheduler.withOptionalTimeout(() -> commonServer.getManagementPartners(null), timeout,
                    TimeUnit.SECONDS);

            Long getPartnerTime = System.currentTimeMillis();
            logger.info("get PartnerTime time in ms ::::: " + (getPartnerTime - findNonPartnerManagementServersTime));

            StorageManagementPartnersResource resource = storageManagementPartnersResourceAssembler.toResource(storageId, storageServer.getStorageServerId(),
                    servers, partners, queryOptions);
            return new ResponseEntity<StorageManagementPartnersResource>(resource, HttpStatus.OK);
        } catch (RetrievalFailedException | StorageManagementException | ExecutionException e) {
            // Retrieval, management and in-call failures all become StoragePartnerException; a
            // timeout becomes StorageTimeoutException below.
            throw new StoragePartnerException(e.getMessage(), e);
        } catch (TimeoutException e) {
            throw new StorageTimeoutException("Timeout occurred while retrieving storage management partners", e);
        }
    }

    /**
     * Method to find the {@link CommonStorageManagementServer}s of the same storage type as the given server.
     *
     * @param storageServer the {@link StorageServer} to exclude
     * @return list of servers that are not partner servers.
     */
    private List<CommonStorageManagementServer> findNonPartnerManagementServers(StorageServer storageServer) throws RetrievalFailedException {
        // Collects the management servers of every other storage of the same type as the given
        // server; partner data is not consulted here.
        List<CommonStorageManagementServer> servers = new ArrayList<CommonStorageManagementServer>();
        // One session query per type, but each result then costs a full findStorageServer call
        // including a READ check, so the scan grows with the number of storages of that type.
        List<Storage> storages = getStorageSession().getStoragesByType(storageServer.getStorageType());
        for (Storage storage : storages) {
            try {
                // Any exception, including a failed READ check, silently skips that storage, so
                // storages the caller cannot read never appear in the list.
                StorageServer server = findStorageServer(storage.getStorageId());
                // Example: storages 1, 2 and 3 of one type with the given server on 2 yields the
                // servers of 1 and 3, provided each implements CommonStorageManagementServer.
                if (server != null && !server.getStorageId().equals(storageServer.getStorageId()) && server instanceof CommonStorageManagementServer) {
                    servers.add((CommonStorageManagementServer) server);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return servers;
    }

    /**
     * Method to get disks information for the given storageid. It retrieves {@link CommonStorageManagementServer}.
     * It fetches the list of available Unused Disks and generates {@link StorageManagementDisksResource}.
     *
     * @param storageId ID for the {@link Storage}
     * @param filters
     * @param sorters
     * @param embed
     * @param timeout Optional timeout
     * @param requestParams request's parameters
     * @return {@link StorageManagementDisksResource}
     */
    @GetMapping(value = "/{storageId}/management/disk", produces = { "application/json;charset=UTF-8" })
    public HttpEntity<StorageManagementDisksResource> getManagementUnusedDisks(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Optional<Long> timeout,
            @RequestParam(required = false) Map<String, Object> requestParams) {
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        try {
            CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
            // Disks are requested with the flag true under the optional timeout in seconds.
            List<CommonStorageManagementDisk> disks = scheduler.withOptionalTimeout(() -> commonServer.getManagementDisks(true), timeout, TimeUnit.SECONDS);
            // storageId is passed for both id arguments of the assembler.
            StorageManagementDisksResource resource = storageManagementDisksResourceAssembler.toResource(storageId, storageId, disks, queryOptions);
            return new ResponseEntity<StorageManagementDisksResource>(resource, HttpStatus.OK);
        } catch (StorageManagementException | ExecutionException e) {
            // Management and in-call failures are reported as StorageDiskDoesNotExistException
            // with the original message.
            throw new StorageDiskDoesNotExistException(e.getMessage(), e);
        } catch (TimeoutException e) {
            throw new StorageTimeoutException("Timeout occurred while retrieving storage management disks", e);
        }
    }

    /**
     * Writes the concurrent-stream limit under "VSNAP:SERVER:" plus the id, e.g. "VSNAP:SERVER:12"
     * for storage 12. Any failure, including obtaining the ResourceManager, is rethrown as
     * StorageProviderException, so the calling handler stops. Callers write 0 for pause, -1 for
     * unlimited and 1000 on reset.
     */
    private void setStorageThrottleParameter(String storageId, Integer maxStreams) {
        try {
            logger.info("Setting value of max streams to " + maxStreams);
            ResourceManager resourceManagerHypervisor = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
            resourceManagerHypervisor.setThrottleThreshold("VSNAP:SERVER:" + storageId, maxStreams);
        } catch (Exception e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Reads the limit under the same key and never throws: it returns -1 for a stored
     * Integer.MAX_VALUE and 1000 when anything fails.
     */
    private Integer getStorageThrottleParameter(String storageId) {
        try {
            ResourceManager resourceManagerHypervisor = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
            Integer maxStreams = resourceManagerHypervisor.getThrottleThreshold("VSNAP:SERVER:" + storageId);
            // A null threshold fails the unboxing in this comparison and also lands in the catch,
            // giving 1000. Example: stored 8 returns 8 and is logged; stored 2147483647 returns
            // -1.
            if (maxStreams == Integer.MAX_VALUE) {
                return -1;
            }
            logger.info("vlaue of max streams from db " + maxStreams);
            return maxStreams;
        } catch (Exception e) {
            return 1000;
        }
    }

    /**
     * Reads the flag under the same "VSNAP:SERVER:" key; errors are logged at info level and
     * reported as false.
     */
    private boolean isDisableNewAllocation(String storageId) {
        try {
            ResourceManager resourceManagerHypervisor = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
            boolean disableNewAllocation = resourceManagerHypervisor.isDisableNewAllocation("VSNAP:SERVER:" + storageId);
            return disableNewAllocation;
        } catch (Exception e) {
            logger.info("Error getting prop: ", e);
        }
        return false;
    }

    /**
     * Writes the flag; failures are only logged, so the calling handler still responds with the
     * value it was asked to set.
     */
    private void setDisableNewAllocation(String storageId, boolean disableNewAllocation) {
        try {
            ResourceManager resourceManagerHypervisor = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
            resourceManagerHypervisor.setDisableNewAllocation("VSNAP:SERVER:" + storageId, disableNewAllocation);
        } catch (Exception e) {
            logger.info("Error setting prop: ", e);
        }
    }

    /**
     * Method to set options for the Pool. This method sets the compression , deduplication properties
     * of {@link CommonStorageManagementPool} storage management object.
     *
     * @param storageId ID for the {@link Storage}
     * @param poolId ID for the {@link CommonStorageManagementPool}
     * @param filters
     * @param sorters
     * @param embed
     * @param requestParams requestParams request's parameters
     * @return {@link StorageManagementPoolsResource}
     */
    @PutMapping(value = "/{storageId}/management/pool/{poolId}", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
            MediaType.APPLICATION_JSON_UTF8_VALUE })
    public HttpEntity<StorageManagementPoolsResource> setManagementPoolOptions(@PathVariable String storageId, @PathVariable String poolId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestBody(required = true) Map<String, Object> requestParams) {
        // Asserts UPDATE and a non-null poolId before any lookup.
        assertParamsAreValid(storageId, poolId);
        // The request body map is also the parameter source for the query options.
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        // Also asserts READ; this lookup sits outside the try, so its failures are not turned into
        // StoragePoolDoesNotExistException.
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        try {
            // The single path id is wrapped in a one-element list because the server call takes a
            // list of pool ids.
            List<String> poolIds = Arrays.asList(poolId);
            UpdatePoolParam poolParam = new UpdatePoolParam();
            // Both flags are required; the casts below also require JSON booleans, so a string
            // such as "true" fails with ClassCastException.
            if (requestParams.get("compression") == null || requestParams.get("deduplication") == null) {
                throw new StorageManagementException(
                        "Storage management pool options missing or null (required boolean :compression boolean: deduplication)");
            }
            poolParam.setCompression(((Boolean) requestParams.get("compression")).booleanValue());
            poolParam.setDeduplication(((Boolean) requestParams.get("deduplication")).booleanValue());

            // maxStreams is optional and must bind as an Integer; it goes both into the pool
            // parameters and to the throttle store, which is written before the server call, so
            // the store is already changed if the pool update then fails.
            if (requestParams.get("maxStreams") != null) {
                poolParam.setMaxStreams((Integer) requestParams.get("maxStreams"));
                setStorageThrottleParameter(storageId, (Integer) requestParams.get("maxStreams"));
            }
            // The session's cached storage is refreshed after the update; the response uses the
            // pools the server returned and carries no throttle value.
            List<CommonStorageManagementPool> pools = commonServer.setManagementPoolOptions(poolIds, poolParam);
            getStorageSession().refreshStorage(storageId);
            StorageManagementPoolsResource resource = storageManagementPoolsResourceAssembler.toResource(storageId, storageId, pools, queryOptions);
            return new ResponseEntity<StorageManagementPoolsResource>(resource, HttpStatus.OK);
        } catch (StorageManagementException e) {
            logger.info("Failed to set Storage Pools options " + e);
            // Every management failure here, including the missing-flag check above, is logged and
            // reported as StoragePoolDoesNotExistException.
            throw new StoragePoolDoesNotExistException(e.getMessage(), e);
        }
    }

    /**
     * Shared guard for the two pool-by-id handlers: UPDATE permission first, then a non-null
     * poolId.
     */
    private void assertParamsAreValid(String storageId, String poolId) {
        assertUserCanUpdateStorage(storageId);
        if (poolId == null) {
            throw new StorageManagementException("poolid not specified ");
        }
    }

    /**
     * Turns the permission helper's StorageException into StorageProviderException so handlers
     * raise one API exception type.
     */
    private void assertUserCanUpdateStorage(String storageId) {
        // Check authorization
        try {
            ensureStorageHasPermission(storageId, StoragePermission.UPDATE);
        } catch (StorageException e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Same translation for READ; findStorage calls it, so every lookup by storage id passes
     * through this check.
     */
    private void assertUserCanReadStorage(String storageId) {
        // Check authorization
        try {
            ensureStorageHasPermission(storageId, StoragePermission.READ);
        } catch (StorageException e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Method to Update the DiskList for a Pool. This method performs actions on the Pool storage management object.
     * It can add or remove log or cache or spare Disks for the Pool.
     *
     * @param storageId ID for the {@link Storage}
     * @param poolId ID for the {@link CommonStorageManagementPool}
     * @param filters
     * @param sorters
     * @param embed
     * @param requestParams requestParams request's parameters
     * @return {@link StorageManagementPoolResource}
     */
    @PostMapping(value = "/{storageId}/management/pool/{poolId}", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
            MediaType.APPLICATION_JSON_UTF8_VALUE })
    public HttpEntity<StorageManagementPoolResource> updateManagementPoolDisks(@PathVariable String storageId, @PathVariable String poolId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = true) Map<String, Object> requestParams,
            @RequestBody(required = true) Map<String, Object> requestBody) {
        // Same guards as the pool options update: UPDATE permission and a poolId.
        assertParamsAreValid(storageId, poolId);
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        try {
            List<String> poolIds = Arrays.asList(poolId);
            ModifyPoolParam poolParam = new ModifyPoolParam();

            // The action comes from the query parameters and the disk list from the body; the cast
            // is unchecked, so the list elements are not verified to be strings.
            String action = (String) requestParams.get("action");
            List<String> disk_lists = (List<String>) requestBody.get("disk_list");
            if (action == null) {
                throw new StorageManagementException("Storage management pool update action missing or null");
            }
            if (disk_lists == null) {
                throw new StorageManagementException("Storage management pool update missing diskLists to update");
            }
            // getPoolAction only validates and returns the caller's spelling, so "AddLog" is
            // passed on as "AddLog".
            poolParam.setAction(getPoolAction(action));
            poolParam.setDisk_lists(disk_lists);

            // The server receives the single poolId; the session is refreshed afterwards and the
            // returned pool becomes the response.
            CommonStorageManagementPool pool = commonServer.updatePoolActions(poolId, poolParam);
            getStorageSession().refreshStorage(storageId);
            StorageManagementPoolResource resource = storageManagementPoolResourceAssembler.toResource(storageId, pool);
            return new ResponseEntity<StorageManagementPoolResource>(resource, HttpStatus.OK);
        } catch (StorageManagementException e) {
            logger.info("Failed to set Storage Pools options " + e);
            // Validation and server failures alike become StoragePoolDoesNotExistException.
            throw new StoragePoolDoesNotExistException(e.getMessage(), e);
        }
    }

    /**
     * Method to update the Partner. This method returns a {@link StorageManagementPartnersResource} which is
     * generated from the list of {@link CommonStorageManagementPartner} storage management objects.
     * The action is passed as a request param and the partner storage id in the request body.
     *
     * @param storageId ID for the {@link Storage}
     * @param filters
     * @param sorters
     * @param embed
     * @param requestParams requestParams request's parameters
     * @return {@link StorageManagementPartnersResource}
     */
    @PostMapping(value = "/{storageId}/management/partner", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
            MediaType.APPLICATION_JSON_UTF8_VALUE })
    public HttpEntity<StorageManagementPartnersResource> updateManagementPartner(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = true) Map<String, Object> requestParams,
            @RequestBody(required = true) Map<String, Object> requestBody) {
        // UPDATE is asserted, then the storage is loaded by assertStorageExistsById and again by
        // findStorageServer, each with its own READ check.
        assertUserCanUpdateStorage(storageId);
        assertStorageExistsById(storageId);
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        StorageServer storageServer = findStorageServer(storageId);
        // This storage's own management server performs the add or remove, and its system id is
        // the partner id passed to it.
        CommonStorageManagementServer commonServer = storageServer.getManagementServer();

        String partnerId = commonServer.getSystemId();

        // For storage type "vsnap" in any case a missing system id is rejected at once; this throw
        // sits outside the try, so it is not rewrapped as StoragePartnerException.
        if ((partnerId == null) && ("vsnap".equalsIgnoreCase(storageServer.getStorageType()))) {
            // something is wrong, as for VSNAP system Id must be set
            throw new StorageManagementException("partnerId is null ");
        }

        try {
            // A missing action query parameter or a missing partnerStorageId in the body raises
            // StorageManagementException, which the catch below turns into
            // StoragePartnerException.
            String action = extractAction(requestParams);
            String requestPartnerStorageId = extractPartnerStorageId(requestBody);

            // fetch list of available management servers except partner servers, so we can fetch ids of servers
            List<CommonStorageManagementServer> servers = findNonPartnerManagementServers(storageServer);
            // Building the parameters looks up the partner server, so a bad partnerStorageId fails
            // here with the session's not-found or retrieval exception.
            ModifyPartnerParam partnerParam = generateModifyParameters(action, requestPartnerStorageId);

            // Only a removal without a system id on a storage of type "SP" derives the id from
            // replica partners; in every other case partnerId is passed on as read.
            if ((partnerId == null) && (action.equalsIgnoreCase("remove"))) {
                if ("SP".equalsIgnoreCase(storageServer.getStorageType())) {
                    // 1 sided partnership , need to extract partnerID from list of replica partners
                    partnerId = extractPartnerIdFor1SidedPartner(storageServer, servers, requestPartnerStorageId);
                }
            }
            // findPartnerList runs while the assembler arguments are evaluated, so the add or
            // remove happens before the response is built; for any other action it returns null
            // and nothing is changed.
            StorageManagementPartnersResource resource = storageManagementPartnersResourceAssembler.toResource(storageId, storageId, servers,
                    findPartnerList(commonServer, action, partnerId, partnerParam), queryOptions);
            return new ResponseEntity<StorageManagementPartnersResource>(resource, HttpStatus.OK);
        } catch (StorageManagementException | RetrievalFailedException | StorageNotFoundException e) {
            logger.error("Failed to update storage server partners" + e);
            // Logged at error level and translated, keeping the original message and cause.
            throw new StoragePartnerException(e.getMessage(), e);
        }
    }

    /**
     * Finds the requested storage among the same-type servers by case-insensitive storage id, then
     * matches its host address against the source's replica partner addresses and returns that
     * partner's id. Example: request "7", storage 7 has host "hostA", a replica partner with
     * address "hostA" and id "p1" gives "p1". A miss at either step throws
     * StoragePartnerException.
     */
    private String extractPartnerIdFor1SidedPartner(StorageServer storageServer, List<CommonStorageManagementServer> servers,
            String requestPartnerStorageId) {
        // loop through servers and see if the storageId matches
        Optional<CommonStorageManagementServer> res = servers.stream()
                .filter(s -> s != null && requestPartnerStorageId.equalsIgnoreCase(s.getStorageId()))
                .findAny();
        if (res.isPresent()) {
            // we are good
            StorageServer targetServer = (StorageServer) res.get();
            // lets' match the hostAddress
            StorageReplicaPartner[] replicaPartners = storageServer.getReplicaPartners(null);
            Optional<StorageReplicaPartner> resPartner = Arrays.stream(replicaPartners)
                    .filter(r -> r != null && r.getAddress().equalsIgnoreCase(targetServer.getHostAddress()))
                    .findAny();
            if (resPartner.isPresent()) {
                // we got a match
                StorageReplicaPartner replicaPartner = resPartner.get();
                String targetPartnerId = replicaPartner.getId();
                return targetPartnerId;
            }
        }
        // Thrown directly as StoragePartnerException, not as a StorageManagementException for the
        // caller to rewrap.
        throw new StoragePartnerException("Matching Storage Partner Not Found ");
    }

    /**
     * partnerStorageId must be a JSON string in the body; if it is absent,
     * StorageManagementException is thrown.
     */
    private String extractPartnerStorageId(Map<String, Object> requestBody) {
        String partnerStorageId = (String) requestBody.get("partnerStorageId");
        if (partnerStorageId == null) {
            throw new StorageManagementException("Storage management partner update missing partner storageId to be added");
        }
        return partnerStorageId;
    }

    /**
     * The action is required but not validated here; findPartnerList decides which actions change
     * anything.
     */
    private String extractAction(Map<String, Object> requestParams) {
        String action = (String) requestParams.get("action");
        if (action == null) {
            throw new StorageManagementException("Storage management partner create action missing or null");
        }
        return action;
    }

    /**
     * Method to build the Partner's parameters. This method returns a {@link ModifyPartnerParam} which is populated
     * with the action and the partner {@link CommonStorageManagementServer}.
     *
     * @param action
     * @param partnerStorageId
     * @return {@link ModifyPartnerParam}
     */
    private ModifyPartnerParam generateModifyParameters(String action, String partnerStorageId)
            throws RetrievalFailedException, StorageNotFoundException {
        // The partner server is resolved while building the parameters, so lookup exceptions
        // propagate from here to the handler's catch.
        ModifyPartnerParam partnerParam = new ModifyPartnerParam();
        partnerParam.setAction(action);
        partnerParam.setPartnerServer(findPartnerStorage(partnerStorageId));
        return partnerParam;
    }

    private CommonStorageManagementServer findPartnerStorage(String partnerStorageId) throws RetrievalFailedException, StorageNotFoundException {
        // Uses the partner id for both arguments of getStorageServer; the cast requires the result
        // to implement CommonStorageManagementServer.
        return (CommonStorageManagementServer) getStorageSession().getStorageServer(partnerStorageId, partnerStorageId);
    }

    private Storage assertStorageExistsById(String storageId) {
        // Despite the name this is the full findStorage: a READ check plus a load, so callers that
        // ignore the result use it as a combined guard.
        return findStorage(storageId);
    }

    private String getPoolAction(String action) {
        // Accepts exactly eight actions, ignoring case: Expand, addlog, removelog, addcache,
        // removecache, addspare, removespare and replace.
        if (action.equalsIgnoreCase("Expand") || action.equalsIgnoreCase("addlog") || action.equalsIgnoreCase("removelog") || action.equalsIgnoreCase("addcache")
                || action.equalsIgnoreCase("removecache") || action.equalsIgnoreCase("addspare") || action.equalsIgnoreCase("removespare")
                || action.equalsIgnoreCase("replace")) {
            return action;
        }
        // Any other action, e.g. "shrink", is rejected before the server is called.
        throw new StorageManagementException("Storage pool update action not supported ");
    }

    /**
     * Method to assert whether the given storage is authorized for the given operation.
     *
     * @param storageId {@link Storage} ID
     * @param permission {@link StoragePermission} for the user
     */
    private void ensureStorageHasPermission(String storageId, StoragePermission permission) throws StorageException {
        // The storage is loaded here only for the authorizer. Handlers that call this method
        // directly (getPrefs, getPref, getStorageNetworks) receive its StorageException as is,
        // while the assert helpers wrap it.
        Storage storage = getStorageSession().getStorage(storageId);
        authorizer.assertPermission(storage, permission);
    }

    /**
     * Method to add or remove partners on the Common Storage Management Server.
     *
     * @param server
     * @param action
     * @param partnerId
     * @param partnerParam
     * @return list of {@link CommonStorageManagementPartner}, or null for an unknown action
     */
    private static List<CommonStorageManagementPartner> findPartnerList(CommonStorageManagementServer server, String action, String partnerId,
            ModifyPartnerParam partnerParam) {
        // Both comparisons ignore case; add and remove each pass the partner id and the parameter
        // object holding the partner server.
        if (action.equalsIgnoreCase("add")) {
            return server.updatePartnerActions(partnerId, partnerParam);
        } else if (action.equalsIgnoreCase("remove")) {
            return server.removePartner(partnerId, partnerParam);
        }
        return null;
    }

    /**
     * POST /{storageId}/replicationTest runs a synchronous end-to-end replication check from this
     * storage to targetStorageId, blocking the request thread for at least two minutes; UPDATE is
     * required on both storages.
     */
    @PostMapping(value = "/{storageId}/replicationTest", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = { MediaType.APPLICATION_JSON_UTF8_VALUE })
    public ResponseEntity<Void> StorageReplicationTest(@PathVariable String storageId, @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = true) Map<String, Object> requestParams, @RequestBody(required = true) Map<String, Object> requestBody) {
        String srcStorageId = storageId;
        // All five names are read from the body as strings and are not checked for null here.
        String targetStorageId = (String) requestBody.get("targetStorageId");
        String srcVolName = (String) requestBody.get("srcVolName");
        String srcSnapName = (String) requestBody.get("srcSnapName");
        String targetVolName = (String) requestBody.get("targetVolName");
        String targetSnapName = (String) requestBody.get("targetSnapName");
        assertUserCanUpdateStorage(srcStorageId);
        assertUserCanUpdateStorage(targetStorageId);

        StorageServer srcServer = null;
        StorageServer targetServer = null;

        try {
            // Both servers come straight from the session with the id used twice; lookup failures
            // become StorageManagementException with a fixed message, and the cause is not
            // attached.
            srcServer = getStorageSession().getStorageServer(srcStorageId, srcStorageId);
        } catch (StorageNotFoundException | RetrievalFailedException e) {
            throw new StorageManagementException("Storage replication create test failed ");
        }
        try {
            targetServer = getStorageSession().getStorageServer(targetStorageId, targetStorageId);
        } catch (StorageNotFoundException | RetrievalFailedException e) {
            throw new StorageManagementException("Storage replication create test failed");
        }
        // The source pool list and the snapshot call use the literal "8" and the target pool the
        // literal "1"; these are fixed in code, not taken from the request.
        String storagePoolIds[] = { "8" };
        StorageVolume srcVolume = null;
        StorageSnapshot sourceSnapshot = null;
        try {
            // The source volume is created with size argument 0L in the listed pool.
            srcVolume = srcServer.createVolume(srcVolName, 0L, storagePoolIds);
        } catch (StorageConnectionException | StorageVolumeCreateException | StoragePoolGetException e1) {
            e1.printStackTrace();
            throw new StorageManagementException("Storage replication create test failed ");
        }
        StorageReplicationVolume storageReplication = null;
        try {
            // Snapshot, replication setup, prepare and start must run in this order: the
            // replication options need the snapshot id, and start follows prepare.
            sourceSnapshot = srcVolume.createSnapshot(srcSnapName, "8", false, false, null);
            StorageReplication.ReplicationParams options = new StorageReplication.ReplicationParams();
            options.setTargetServer(targetServer);
            options.setTargetPoolId("1");
            options.setTargetVolumeName(targetVolName);
            options.setSourceSnapshotId(sourceSnapshot.getId());
            options.setTargetSnapshotName(targetSnapName);
            storageReplication = srcVolume.createReplication(options);

            // start replication
            storageReplication.prepareAsyncSnapshotReplication();
            storageReplication.startAsyncSnapshotReplication();

            // wait some time to let replication takes place
            try {
                // 120 * 1000 ms is 120 seconds; an interrupt ends the check with the same failure
                // message.
                Thread.sleep(120 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new StorageManagementException("Storage replication create test failed");
            }

            // Success is judged only by finding a snapshot named targetSnapName on the replication
            // target; if it is missing, StorageSnapshotNotFoundException is mapped to failure
            // below.
            StorageVolume vol = storageReplication.getTarget();
            vol.getSnapshotByName(targetSnapName, null);
        } catch (StorageConnectionException | StorageReplicationCreateException | StorageSnapshotCreateException | StorageReplicationPrepareException
                | StorageReplicationStartException | StorageSnapshotGetException | StorageSnapshotNotFoundException e) {
            // Each listed error prints a stack trace and becomes one generic
            // StorageManagementException without the cause.
            e.printStackTrace();
            throw new StorageManagementException("Storage replication create test failed");
        }
        // Success returns 200 with an empty body.
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * GET /{storageId}/management/logcollect streams a log bundle from the management server as an
     * attachment; the lookup requires READ permission.
     */
    @GetMapping("/{storageId}/management/logcollect")
    public void getLogCollect(@PathVariable String storageId, Locale locale, HttpServletResponse response) {
        try {
            CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
            // try-with-resources closes the output stream and then the downloader, even when the
            // copy fails.
            try (
                    StorageFileDownloader sfd = commonServer.logCollect();
                    OutputStream os = response.getOutputStream();) {
                // Headers must be set before the copy writes bytes and commits the response; the
                // expose header lets cross-origin browser code read Content-Disposition. The
                // filename is inserted without quoting.
                response.setHeader("Content-Disposition", "attachment; filename=" + sfd.getFilename());
                response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
                IOUtils.copy(sfd.getInputStream(), os);
                response.flushBuffer();
            }
        } catch (StorageConnectionException | IOException e) {
            // I/O and connection failures become StorageProviderException; once bytes have been
            // written, the response status can no longer change.
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Mapping to access all Storage preferences/only throttle preference
     * can be directed as a whole or individually.
     *
     * @Param storageID
     * @return {@link StorageManagementPreferencesResource}
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}/management/preference")
    public HttpEntity<StorageManagementPreferencesResource> getPrefs(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {

        // A failed permission check here raises StorageException itself; the lookup below checks
        // READ again.
        ensureStorageHasPermission(storageId, StoragePermission.READ);
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);

        // A negative result (a stored Integer.MAX_VALUE) is shown as Integer.MAX_VALUE and a
        // failed lookup as 1000. Example: stored MAX_VALUE gives -1, which is shown as 2147483647.
        Integer maxStreams = getStorageThrottleParameter(storageId);
        if (maxStreams < 0) {
            maxStreams = Integer.MAX_VALUE;
        }

        boolean disableNewAllocation = isDisableNewAllocation(storageId);

        // The two derived preferences are built with a null first argument and passed as a
        // separate list beside the server's own preferences.
        JsonNode concurrentBackupPref = PreferenceUtils.getConcurrentBackupPreference(null, maxStreams);
        JsonNode disableNewAllocationPref = PreferenceUtils.getDisableNewAllocationPreference(null, disableNewAllocation);
        ArrayList<JsonNode> newList = new ArrayList<JsonNode>();
        newList.add(concurrentBackupPref);
        newList.add(disableNewAllocationPref);
        StorageManagementPreferencesResource resource = storageManagementPreferencesResourceAssembler.toResource(storageId, storageId,
                commonServer.getPreferences(), newList, queryOptions);
        return new ResponseEntity<StorageManagementPreferencesResource>(resource, HttpStatus.OK);
    }

    /**
     * Mapping to access given Storage preferences by Key.
     *
     * @Param storageId
     * @Param prefKey
     * @return {@link StorageManagementPreferenceResource}
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}/management/preference/{prefKey}")
    public HttpEntity<StorageManagementPreferenceResource> getPref(@PathVariable String storageId, @PathVariable String prefKey) {

        // A failed permission check here raises StorageException unwrapped; the lookup below
        // checks READ again.
        ensureStorageHasPermission(storageId, StoragePermission.READ);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        StorageManagementPreferenceResource resource = null;

        // Keys are compared ignoring case, so "CONCURRENTBACKUP" takes this branch; negative
        // limits are shown as Integer.MAX_VALUE as in getPrefs.
        if (prefKey.equalsIgnoreCase("concurrentBackup")) {
            Integer maxStreams = getStorageThrottleParameter(storageId);
            if (maxStreams < 0) {
                maxStreams = Integer.MAX_VALUE;
            }
            JsonNode concurrentBackupPref = PreferenceUtils.getConcurrentBackupPreference(null, maxStreams);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, concurrentBackupPref);
        } else if (prefKey.equalsIgnoreCase("disableNewAllocation")) {

            // Read from the ResourceManager; a failed read reports false.
            boolean disableNewAllocation = isDisableNewAllocation(storageId);
            JsonNode disableNewAllocationPref = PreferenceUtils.getDisableNewAllocationPreference(null, disableNewAllocation);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, disableNewAllocationPref);
        } else {
            // Every other key is read from the server.
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, commonServer.getPreference(prefKey));
        }
        return new ResponseEntity<StorageManagementPreferenceResource>(resource, HttpStatus.OK);
    }

    /**
     * Mapping to Modify given Storage preference.
     *
     * @Param storageId
     * @Param prefKey
     * @Param requestBody
     * @return {@link StorageManagementPreferenceResource}
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{storageId}/management/preference/{prefKey}")
    public HttpEntity<StorageManagementPreferenceResource> updatePref(@PathVariable String storageId, @PathVariable String prefKey,
            @RequestBody(required = true) Map<String, Object> requestBody) {

        // UPDATE is asserted, then the lookup asserts READ.
        assertUserCanUpdateStorage(storageId);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        Object value = requestBody.get("value");
        String setValue;
        StorageManagementPreferenceResource resource = null;
        // Stays null unless a branch sets it, and is passed into the returned preference.
        Integer maxStreams = null; // default

        // The value must be a JSON string. Only "pause", "unlimited" and "limit" change the
        // throttle; any other string leaves the store unchanged and returns a preference with a
        // null count.
        if (prefKey.equalsIgnoreCase("concurrentBackup")) {
            setValue = (String) value;
            if (setValue == null) {
                throw new XSBException("Input Parameter missing or null");
            }
            // The old value is read before 0 is written, so the response reports the previous
            // limit: stored 8 returns "Pause" with 8 while the store now holds 0.
            if (setValue.equalsIgnoreCase("pause")) {
                maxStreams = getStorageThrottleParameter(storageId);
                logger.info("Setting Storage max streams to 0 as pasued");
                setStorageThrottleParameter(storageId, 0);
            } else if (setValue.equalsIgnoreCase("unlimited")) {
                maxStreams = getStorageThrottleParameter(storageId);
                logger.info("Setting Storage max streams to unlimited");
                setStorageThrottleParameter(storageId, -1);
            } else if (setValue.equalsIgnoreCase("limit")) {
                maxStreams = getStorageThrottleParameter(storageId);
                logger.info("Setting Storage max streams to unlimited");
                if (maxStreams < 0) {
                    maxStreams = Integer.MAX_VALUE;
                }
                setStorageThrottleParameter(storageId, maxStreams);
            }

            // capitalize upper-cases only the first letter: "pause" becomes "Pause", while "LIMIT"
            // stays "LIMIT".
            JsonNode concurrentBackupPref = PreferenceUtils.getConcurrentBackupPreference(StringUtils.capitalize(setValue), maxStreams);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, concurrentBackupPref);

        } else if (prefKey.equalsIgnoreCase("vMOrDatabaseStreams")) {
            // The value must bind as an Integer (a JSON integer in int range); the old value is
            // read only for the log, and the new one is written without a range check and reported
            // under "Limit".
            Integer setValueInt = (Integer) value;
            if (setValueInt == null) {
                throw new XSBException("Input Parameter missing or null");
            }
            maxStreams = getStorageThrottleParameter(storageId);
            logger.info("Setting Storage max max streams old value " + maxStreams + " new value " + setValueInt);

            setStorageThrottleParameter(storageId, setValueInt);
            JsonNode concurrentBackupPref = PreferenceUtils.getConcurrentBackupPreference("Limit", setValueInt);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, concurrentBackupPref);
        } else if (prefKey.equalsIgnoreCase("disableNewAllocation")) {
            // The cast requires a JSON boolean; null or another type fails here, before anything
            // is written.
            boolean disableNewAllocation = (boolean) value;

            setDisableNewAllocation(storageId, disableNewAllocation);
            JsonNode disableNewAllocationPref = PreferenceUtils.getDisableNewAllocationPreference(null, disableNewAllocation);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, disableNewAllocationPref);
        } else {
            try {
                // Other keys go to the server, and its StorageManagementException becomes
                // StoragePreferenceException with the localized message.
                resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, commonServer.updatePreference(prefKey, value));
            } catch (StorageManagementException e) {
                throw new StoragePreferenceException(e.getLocalizedMessage(), e);
            }
        }
        return new ResponseEntity<StorageManagementPreferenceResource>(resource, HttpStatus.OK);
    }

    /**
     * Mapping to Reset given Storage preference.
     *
     * @Param storageId
     * @Param prefKey
     * @return {@link StorageManagementPreferenceResource}
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{storageId}/management/preference/{prefKey}", params = "action=reset")
    public HttpEntity<StorageManagementPreferenceResource> deletePref(@PathVariable String storageId, @PathVariable String prefKey) {

        // Reachable only with the query parameter action=reset because of the params condition;
        // UPDATE is asserted, then READ through the lookup.
        assertUserCanUpdateStorage(storageId);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        StorageManagementPreferenceResource resource = null;
        // vMOrDatabaseStreams resets the throttle to 1000 and reports "reset" with a null count;
        // "concurrentBackup" has no branch here and goes to the server's deletePreference.
        if (prefKey.equalsIgnoreCase("vMOrDatabaseStreams")) {
            String setValue = "reset";
            setStorageThrottleParameter(storageId, Integer.parseInt("1000"));
            JsonNode concurrentBackupPref = PreferenceUtils.getConcurrentBackupPreference(setValue, null);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, concurrentBackupPref);
        } else if (prefKey.equalsIgnoreCase("disableNewAllocation")) {
            // Resets the flag to false; a failed write is only logged and the response still
            // reports false.
            setDisableNewAllocation(storageId, false);
            JsonNode disableNewAllocationPref = PreferenceUtils.getDisableNewAllocationPreference(null, false);
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, disableNewAllocationPref);
        } else {
            // Every other key is deleted on the server and its return value becomes the response.
            resource = storageManagementPreferenceResourceAssembler.toResource(storageId, storageId, prefKey, commonServer.deletePreference(prefKey));
        }
        return new ResponseEntity<StorageManagementPreferenceResource>(resource, HttpStatus.OK);

    }

    /**
     * Method to download a data file from a volume snapshot on the Storage
     *
     * @Param storageId
     * @Param volumeId
     * @Param snapshotId
     * @param locale
     * @param path
     * @param response
     */
    @GetMapping(value = "/{storageId}/management/download/volume/{volumeId}/snapshot/{snapshotId}/path", params = "path")
    public void downloadDataFile(@PathVariable String storageId, @PathVariable String volumeId, @PathVariable String snapshotId, Locale locale,
            @RequestParam(required = true) String path, HttpServletResponse response) {
        // The mapping requires the path query parameter; the file at that path inside the snapshot
        // is streamed with the same header and closing pattern as the log download, after the
        // lookup asserts READ.
        try {
            CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
            try (
                    StorageFileDownloader sfd = commonServer.downloadDataFile(volumeId, snapshotId, path);
                    OutputStream os = response.getOutputStream();) {
                response.setHeader("Content-Disposition", "attachment; filename=" + sfd.getFilename());
                response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
                IOUtils.copy(sfd.getInputStream(), os);
                response.flushBuffer();
            }
        } catch (StorageConnectionException | IOException e) {
            // I/O and connection failures become StorageProviderException.
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    /**
     * Mapping to access all Storage networks
     *
     * @Param storageID
     * @return {@link StorageManagementNetworksResource}
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}/management/network")
    public HttpEntity<StorageManagementNetworksResource> getStorageNetworks(@PathVariable String storageId,
            @RequestParam(value = "filter", required = false) Filters filters, @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {

        // A failed permission check raises StorageException unwrapped; the lookup then checks READ
        // again.
        ensureStorageHasPermission(storageId, StoragePermission.READ);
        BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        // Networks come straight from the server; storageId fills both id arguments of the
        // assembler.
        StorageManagementNetworksResource resource = storageManagementNetworksResourceAssembler.toResource(storageId, storageId, commonServer.getNetworks(),
                queryOptions);
        return new ResponseEntity<StorageManagementNetworksResource>(resource, HttpStatus.OK);
    }

    /**
     * Mapping to Modify given Storage network.
     *
     * @Param storageId
     * @Param networkId
     * @Param requestBody
     * @return {@link StorageManagementNetworkResource}
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{storageId}/management/network/{networkId}")
    public HttpEntity<StorageManagementNetworkResource> updateStorageNetworks(@PathVariable String storageId, @PathVariable String networkId,
            @RequestBody(required = true) Map<String, Object> requestBody) {

        // UPDATE is asserted; the lookup that follows also asserts READ.
        assertUserCanUpdateStorage(storageId);
        CommonStorageManagementServer commonServer = findStorageManagementServer(storageId);
        StorageManagementNetworkResource resource = null;
        try {
            // The whole request body is passed to the server without validation.
            resource = storageManagementNetworkResourceAssembler.toResource(storageId, storageId, networkId, commonServer.updateNetwork(networkId, requestBody));
        } catch (StorageObjectNotFound e) {
            // A missing network is rethrown as StorageManagementObjectNotFoundException carrying
            // the management server's storage id.
            throw new StorageManagementObjectNotFoundException(e.getMessage(), commonServer.getStorageId());
        }
        return new ResponseEntity<StorageManagementNetworkResource>(resource, HttpStatus.OK);
    }

}
