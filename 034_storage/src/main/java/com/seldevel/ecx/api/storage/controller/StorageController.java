/*
 * Exposes storage REST endpoints for listing, reading and summarising storages, registering,
 * updating, refreshing and unregistering them, fetching SSH keys, pools and API keys, and
 * attaching or removing profiles and options. Handlers typically check the caller's
 * StoragePermission through RbacAuthorizer, call a StorageSession obtained from getStorageSession,
 * and build the response with one of the resource assemblers. POST on the root path is dispatched
 * by its action query parameter. Failures are mostly wrapped in StorageProviderException, except
 * credential and host errors on the registration paths and XSBException on most read and update
 * paths, which pass through unchanged.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageUnregisterRequest;
import com.seldevel.ecx.api.storage.exception.StorageAuthorizationException;
import com.seldevel.ecx.api.storage.exception.StoragePoolDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.filter.StorageApiFilters;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.resource.StorageNameRepositoryFactory;
import com.seldevel.ecx.api.storage.resource.StorageResidentObjectsResource;
import com.seldevel.ecx.api.storage.resource.StorageResidentObjectsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageResource;
import com.seldevel.ecx.api.storage.resource.StorageResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSshKeyResource;
import com.seldevel.ecx.api.storage.resource.StorageStatisticsResource;
import com.seldevel.ecx.api.storage.resource.StorageStatisticsResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StoragesResource;
import com.seldevel.ecx.api.storage.resource.StoragesResourceAssembler;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolResource;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolsResource;
import com.seldevel.ecx.api.storage.type.StoragesStatisticsResource;
import com.seldevel.ecx.api.storage.util.StorageControllerUtil;
import com.seldevel.ecx.resource.association.AssociableResourceInfo;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.option.AssociableOptionsFactory;
import com.seldevel.ecx.resource.association.option.resource.OptionsAssociationResource;
import com.seldevel.ecx.resource.association.option.resource.RemoveOptionsAssociationResource;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.resource.ProfileAssociationsResource;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.exception.HostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.IncorrectUsernameOrPasswordException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@ExposesResourceFor(Storage.class)
@RequestMapping(produces = "application/json;charset=UTF-8")
public class StorageController extends StorageControllerBase {

    private static final Logger logger = LoggerFactory.getLogger(StorageController.class);

    /**
     * Checks per-storage and per-site permissions and grants ownership after registration; it is
     * also handed to the assemblers and to StorageApiFilters.
     */
    @Autowired
    private RbacAuthorizer rbacAuthorizer;

    @Autowired
    private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory; // This is set by Spring
    @Autowired
    private StorageResourceAssembler storageResourceAssembler;
    @Autowired
    private StoragesResourceAssembler storagesResourceAssembler;
    @Autowired
    private StorageStatisticsResourceAssembler storageStatisticsAssembler;
    @Autowired
    private StorageResidentObjectsResourceAssembler storageResidentObjectsResourceAssembler;

    /**
     * Supplies the session id and the session data read by checkLangType; it can also be replaced
     * through setSecurityHelper, and checkLangType copes with it being null.
     */
    @Autowired
    private SecurityHelper securityHelper;
    
    @Autowired
    private Translator translator;

    /**
     * Used only by checkForDemoFlag to read and rewrite the stored storage record by its numeric
     * id.
     */
    @Autowired
    private StorageDAO storageDao;

    /**
     * Creates a fresh name repository for each association repository built in
     * applyStorageProfiles, applyOptions and removeOptions.
     */
    @Autowired
    private StorageNameRepositoryFactory nameRepositoryFactory;

    /**
     * Lists the storages visible to the caller. The optional type narrows the list, and the
     * remaining query parameters go into the BaseQueryOptions used when assembling the collection.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<StoragesResource> getStorages(@RequestParam(value = "filter", required = false) JsonFilters filters,
                                                    @RequestParam(value = "sort", required = false) Sorters sorters,
                                                    @RequestParam(value = "embed", required = false) Embed embed,
                                                    @RequestParam(value = "type", required = false) String storageType,
                                                    @RequestParam(required = false) Map<String, Object> requestParams) {
        // If langType is passed then get the localised error messages
        checkLangType();

        // XSBException is rethrown unchanged so it keeps its own type; any other exception becomes
        // a StorageProviderException carrying the original message and cause.
        try {
            BaseQueryOptions queryOptions = generateBaseQueryOptions(requestParams, sorters, embed);

            // changes of storage type
			if ("ossm".equalsIgnoreCase(storageType)){
				// The alias ossm is matched case-insensitively and replaced with sp, so type=OSSM
				// and type=sp return the same storages; a null type skips the mapping.
				storageType = "sp";
			} 
			
            List<Storage> storages = getStorages(filters, storageType);            
            
            return generateStoragesResource(storages, queryOptions);
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Asks a session obtained on each call for storages, passing a StorageApiFilters built from
     * the type, the JSON filters and the authorizer.
     */
    private List<Storage> getStorages(final JsonFilters filters, final String storageType) throws RetrievalFailedException {
        return getStorageSession().getStorages(new StorageApiFilters(storageType, filters, this.rbacAuthorizer));
    }
    
    /**
     * Builds the 200 response for a list. Each storage's tofu flag is false while the assembler
     * runs, and afterwards it is set to true for every storage, whatever its earlier value.
     */
    private ResponseEntity<StoragesResource> generateStoragesResource(List<Storage> storages, BaseQueryOptions queryOptions){
    		// tofu strategy -- should be reverted back to default after the job is done
    		for(Storage stg : storages) {
    			stg.setTofu(false);
    		}
    		// tofu strategy ends here
    		
        StoragesResource resource = this.storagesResourceAssembler.toResource(storages, queryOptions, this.rbacAuthorizer);

        // tofu strategy -- should be reverted back to default after the job is done
        for(Storage stg : storages) {
			stg.setTofu(true);
		}
        
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Returns one storage after asserting READ permission on it; the session is opened in
     * try-with-resources and closed before the response is handed back to Spring.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}")
    public HttpEntity<StorageResource> getStorage(@PathVariable String storageId,
    		@RequestParam(required=false) Map<String, Object> requestParams) {
    		// If langType is passed then get the localized error messages
    		checkLangType();
        try {
            try (StorageSession session = getStorageSession()) {
                Storage storage = session.getStorage(storageId);
                this.rbacAuthorizer.assertPermission(storage, StoragePermission.READ);
                // storageFromObject refers to the same Storage object, so clearing its flag
                // changes what the assembler sees for storage.
                Storage storageFromObject = storage;

                 // added to identify tofu
                String isFromTofu = (String)requestParams.get("isFromTofu");
                // Only an isFromTofu parameter equal to true, in any case, clears the tofu flag
                // before assembly; otherwise the flag keeps the value the session returned.
                if(isFromTofu != null && isFromTofu.equalsIgnoreCase("true")) {
                	storageFromObject.setTofu(false);
                }
                
                // The resource is built before the flag is restored, so the response reflects the
                // cleared flag, while the Storage object itself ends with tofu set to true.
                ResponseEntity<StorageResource> ret = new ResponseEntity<>(this.storageResourceAssembler.toResource(storage, this.rbacAuthorizer), HttpStatus.OK);
                storage.setTofu(true);
                return ret;
            }
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds aggregate statistics from the storages that match the type and the JSON filters.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/stats")
    public HttpEntity<StoragesStatisticsResource> getStoragesStats(@RequestParam(value = "filter", required = false) JsonFilters filters,
                                                                   @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                   @RequestParam(value = "embed", required = false) Embed embed,
                                                                   @RequestParam(value = "type", required = false) String storageType,
                                                                   @RequestParam(required = false) Map<String, Object> requestParams) {
        // If langType is passed then get the localised error messages
        checkLangType();
        try {
            try (StorageSession session = getStorageSession()) {
                List<Storage> storages = getStorages(filters, storageType);

                final StoragesStatisticsResource resource = this.storageStatisticsAssembler.toStatisticsResource(storages);

                return new ResponseEntity<>(resource, HttpStatus.OK);
            }
        } catch (XSBException xsbException) {
            // Here an XSBException is converted through the Translator into a
            // StorageProviderException, whereas the other read handlers rethrow it as it is.
            throw StorageProviderException.fromTranslatableException(translator, xsbException);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns statistics for one storage after asserting READ permission on it.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}/stats")
    public HttpEntity<StorageStatisticsResource> getStorageStats(@PathVariable String storageId,
                                                                 @RequestParam(value = "filter", required = false) JsonFilters filters,
                                                                 @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                 @RequestParam(value = "embed", required = false) Embed embed,
                                                                 @RequestParam(value = "type", required = false) String storageType,
                                                                 @RequestParam(required = false) Map<String, Object> requestParams) {
        // If langType is passed then get the localised error messages
        checkLangType();
        try {
            try (StorageSession session = getStorageSession()) {
                Storage storage = session.getStorage(storageId);
                this.rbacAuthorizer.assertPermission(storage, StoragePermission.READ);
                final StorageStatisticsResource resource = this.storageStatisticsAssembler.toStatisticsResource(storage);

                return new ResponseEntity<>(resource, HttpStatus.OK);
            }
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Lists the objects resident on the storage, optionally of one type, for the current session
     * id; every exception, XSBException included, is wrapped in StorageProviderException.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{storageId}/objects")
    public HttpEntity<StorageResidentObjectsResource> getStorageProtectedObjects(@PathVariable String storageId,
                                                                                 @RequestParam(value = "type", required = false) String objectType) {
        try {
            final String sessionId = this.securityHelper.getSessionId();
            final StorageResidentObjectsResource resource = storageResidentObjectsResourceAssembler.getResidentObjectsForStorage(storageId, sessionId, objectType);

            return new ResponseEntity<>(resource, HttpStatus.OK);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Registers a storage without an action parameter; same as {@link #registerStorage(String, StorageSaveRequest)}.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", produces = "application/json;charset=UTF-8")
    public HttpEntity<StorageResource> registerStorageDefault(@RequestParam(value = "type", required = false) String storageType,
                                                              @RequestBody @Valid StorageSaveRequest request) {
        return registerStorage(storageType, request);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=unregister")
    public HttpEntity<StoragesResource> unregisterStorage(@RequestBody StorageUnregisterRequest request) {
        String id = request.getStorageId();
        // Takes the id from the body, passes it through the static
        // StorageUnregisterRequest.getStorageId, and unregisters through the DELETE handler, so
        // the DEREGISTER check and demo-flag clearing both apply.
        unregisterStorage(StorageUnregisterRequest.getStorageId(id));
        // The reply is the storage list exactly as the list endpoint returns it with no filter,
        // sort, embed or type.
        return getStorages(null, null, null, null,new HashMap<String,Object>());
    }

    /**
     * Registers a new storage and answers 201 with Location headers. The site-level REGISTER check
     * runs before anything is sent to the provider, and ownership is granted only after the
     * provider reports success.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=register")
    public HttpEntity<StorageResource> registerStorage(@RequestParam(value = "type", required = false) String storageType,
                                                       @RequestBody @Valid StorageSaveRequest request) {
        try {
            // Process the request, validate it, and configure it properly.
            StorageControllerUtil.configureRequest(request, storageType);
            // Validation runs after configureRequest, so it checks the request as already
            // configured for storageType.
            StorageControllerUtil.validateRegistrationRequest(request);

            // Ensure that the user has permission to perform this action.
            assertRegistrationPermissions(request.getSiteId(), request.getStorageType());

            // Perform the registration
            final Storage storage = getStorageSession().registerStorage(request);

            // If there is an error and the registration fails, an exception will be thrown.
            // If it reaches here, then registration succeeded.
            giveOwnershipPermissions(storage);

            // Send the response back to the client.
            return generateRegisteredStorageResponse(storage);
        } catch (IncorrectUsernameOrPasswordException | HostNotFoundException iuopex) {
            // Do not wrap up credential exception
            throw iuopex;
        } catch (XSBException xsbException) {  
			// Credential and host errors are caught first and rethrown unwrapped; every other
			// XSBException is rewrapped in StorageProviderException with its message kept.
			throw new StorageProviderException(xsbException.getMessage(), xsbException);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Fetches a storage's SSH key from the provider. No exceptions are caught here, so they
     * propagate as thrown.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=getkey")
    public HttpEntity<StorageSshKeyResource> getKey(@RequestBody @Valid StorageGetSshKeyRequest request) {
        StorageControllerUtil.validateGetKeyRequest(request);

        //Check if you are getting key from vsnap storage so that you can set default port
        if (request.getStorageType().equalsIgnoreCase("vsnap") && request.getPort() == 0) {
            // A vsnap request with port 0 gets 8900: type VSNAP with port 0 is sent with port
            // 8900, while port 22 is left alone.
            request.setPort(8900);
        }
        StorageSshKey key = getStorageSession().getStorageSshKey(request);
       // Only the key text, fingerprint and key type are copied into the response resource.
       StorageSshKeyResource resource = new StorageSshKeyResource(key.getKey(), key.getKeyFingerprint(), key.getKeyType());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    
    /**
     * Registers several storages from one request and answers 200 with their numeric ids, in the
     * order the session returned the storages, rather than with resources. Here validation runs
     * before configureRequest, the reverse of registerStorage.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/multi", params = "action=register")
    public HttpEntity<List<Integer>> registerMultiStorage(@RequestParam(value = "type", required = false) String storageType,
                                                       @RequestBody @Valid StorageSaveRequest request) {
    		logger.info("EC2 -stg controller started");
        try {
            // Process the request, validate it, and configure it properly.
            StorageControllerUtil.validateRegistrationRequest(request);
            StorageControllerUtil.configureRequest(request, storageType);

            // Ensure that the user has permission to perform this action.
            assertRegistrationPermissions(request.getSiteId(), request.getStorageType());
            
            List<Storage> stgList = new ArrayList<Storage>();
            
            List<Integer> stgIds = new ArrayList<Integer>();

            // Perform the registration
            stgList = getStorageSession().registerMultiStorage(request);

            // If there is an error and the registration fails, an exception will be thrown.
            // If it reaches here, then registration succeeded.
            
            int id=0;
            // Each storage gets ownership before its resource is built. If granting fails, that
            // storage is unregistered and the exception ends the loop, leaving storages handled
            // earlier registered and owned.
            for(Storage stg : stgList) {
            		giveOwnershipPermissions(stg);
            		StorageResource resource = storageResourceAssembler.toResource(stg, this.rbacAuthorizer);
            		// The id is read back from the assembled resource and parsed as an int: 42
            		// becomes 42, while a non-numeric or out-of-int-range id throws
            		// NumberFormatException, which the outer catch wraps in
            		// StorageProviderException.
            		id = Integer.parseInt(resource.getId());
            		stgIds.add(id);
            }
            // Send the response back to the client.
            logger.info("EC2 -stg controller ended");
            return new ResponseEntity<>(stgIds, HttpStatus.OK);
        } catch (XSBException xsbException) {  
			throw new StorageProviderException(xsbException.getMessage(), xsbException);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Checks the REGISTER permission for the site and storage type. The site id must parse as a
     * long: 17 becomes 17L, while abc or null raise a NumberFormatException whose message names
     * the value, such as Site ID (abc) could not be interpreted as a number.
     */
    private void assertRegistrationPermissions(String siteId, String storageType) {
        try {
            this.rbacAuthorizer.assertStorage(StoragePermission.REGISTER, Long.parseLong(siteId), storageType);
        } catch (NumberFormatException nfe) {
            throw new NumberFormatException("Site ID (" + siteId + ") could not be interpreted as a number");
        }
    }

    /**
     * Grants the caller ownership of a newly registered storage. If granting fails, the storage is
     * unregistered through the DELETE handler, which itself asserts DEREGISTER, and the failure is
     * rethrown as StorageProviderException.
     */
    private void giveOwnershipPermissions(Storage storage) {
        try {
            this.rbacAuthorizer.giveOwnershipPermissions(storage);
        } catch(StorageAuthorizationException sae) {
            unregisterStorage(storage.getId());
            throw new StorageProviderException(sae.getMessage(), sae);
        }
    }

    /**
     * Builds the 201 Created response, using headers that generateLocationHeaders derives from the
     * assembled resource.
     */
    private ResponseEntity<StorageResource> generateRegisteredStorageResponse(Storage storage) {
        StorageResource resource = this.storageResourceAssembler.toResource(storage, this.rbacAuthorizer);
        HttpHeaders headers = StorageControllerUtil.generateLocationHeaders(resource);

        return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
    }

    /**
     * Updates a storage and answers 200 with the updated resource. validateUpdateRequest runs
     * outside the try, so its exceptions reach the caller without being wrapped.
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{storageId}")
    public HttpEntity<StorageResource> updateStorage(@PathVariable String storageId,
                                                     @RequestBody @Valid StorageSaveRequest request) {

    		
    		logger.info("The api/storage call has been made.");

        StorageControllerUtil.validateUpdateRequest(request);

        try {
            // UPDATE is asserted on a freshly fetched storage, and the storage is fetched again
            // for configureUpdate, so each step reads the provider's current state.
            ensureStorageHasPermission(storageId, StoragePermission.UPDATE);
            Storage storage = getStorageSession().getStorage(storageId);

            // configureUpdate receives the current stored storage together with the request before
            // the request is sent to the provider.
            StorageControllerUtil.configureUpdate(storage, request);

            // Send a request to the service provider to update the storage with the given
            // request. If there's a problem, an exception will be thrown.
            storage = getStorageSession().updateStorage(storageId, request);

            // When getIsFromTofu is true, the tofu flag on the returned storage is cleared only
            // while the response is assembled; it is set back to true before returning.
            if(request.getIsFromTofu()) {
            		storage.setTofu(false);
            }
            
            // The update was successful.
            HttpEntity<StorageResource> resp = generateStorageResponse(storage);
          
            storage.setTofu(true);
            return resp;
            
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Fetches the storage and asserts one permission on it, so a storage that cannot be fetched or
     * a missing permission stops the caller before its change runs.
     */
    private void ensureStorageHasPermission(String storageId, StoragePermission permission) throws StorageException, XSBException {
        Storage storage = getStorageSession().getStorage(storageId);
        this.rbacAuthorizer.assertPermission(storage, permission);
    }

    private void ensureStorageHasAnyPermissionOf(String storageId, StoragePermission... permissions) throws StorageException, XSBException {
        Storage storage = getStorageSession().getStorage(storageId);
        this.rbacAuthorizer.assertAnyPermissionOf(storage, permissions);
    }

    /**
     * Assembles a single storage into a 200 response; shared by the update and refresh handlers.
     */
    private ResponseEntity<StorageResource> generateStorageResponse(Storage storage) {
        StorageResource resource = this.storageResourceAssembler.toResource(storage, this.rbacAuthorizer);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Asks the provider to refresh a storage after asserting UPDATE on it, and returns the
     * refreshed storage.
     */
    @PostMapping(value = "/{storageId}", params = "action=refresh")
    public HttpEntity<StorageResource> refreshStorage(@PathVariable String storageId) {
        try {
            ensureStorageHasPermission(storageId, StoragePermission.UPDATE);

            Storage storage = getStorageSession().refreshStorage(storageId);

            return generateStorageResponse(storage);
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Unregisters a storage and answers 204 with no body; also called internally by the
     * action=unregister handler and by giveOwnershipPermissions.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{storageId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void unregisterStorage(@PathVariable String storageId) {
        try {
            // DEREGISTER is asserted first, so the demo flag is cleared only for callers allowed
            // to unregister the storage.
            ensureStorageHasPermission(storageId, StoragePermission.DEREGISTER);

            // if the storage being unregistered is flagged as demo storage,
            // clear that flag before unregistering it
            checkForDemoFlag(storageId);

            // Runs after checkForDemoFlag, whose failures are swallowed, so a storage whose record
            // cannot be read or updated is still unregistered.
            getStorageSession().unregisterStorage(storageId);
        } catch (XSBException xsbException) {
            throw xsbException;
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }


    /**
     * Associates storage profiles with the listed storages and answers 201. Permissions are
     * checked before catalog records are attached, and the profiles are applied with the subtype
     * given in the body.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=applyStorageProfiles", consumes = "application/json")
    public ResponseEntity<Void> applyStorageProfiles(@RequestBody @Valid ProfileAssociationsResource applyStorageProfiles) {


        List<AssociableResource> resourceList = applyStorageProfiles.getResources(); //Storage ids
        List<AssociableProfile> policyList = applyStorageProfiles.getStorageProfiles(); //List of policies to be associated.
        String subType = applyStorageProfiles.getSubtype();

        // Requires UPDATE on each listed storage whose location parses to an MS node; see
        // assertAnyPermissionOfForResources.
        assertAnyPermissionOfForResources(resourceList, StoragePermission.UPDATE);
        attachCatalogObjects(resourceList);

        // The repository is created on every call with the kind string storage and a fresh name
        // repository.
        ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage", nameRepositoryFactory.create());
        // Apply the policies to the volumes
        storageAssociation.associateStorageProfile(resourceList, policyList, subType);

        return new ResponseEntity<>(HttpStatus.CREATED);
    }

    /**
     * Attaches the given option map to each listed storage and answers 201; each checked storage
     * needs either UPDATE or OPTIONS.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=applyOptions", consumes = "application/json")
    public ResponseEntity<Void> applyOptions(@RequestBody @Valid OptionsAssociationResource applyOptions) {
        List<AssociableResource> resourceList = applyOptions.getResources(); //Storage ids
        Map<String, Object> options = applyOptions.getOptions();

        assertAnyPermissionOfForResources(resourceList, StoragePermission.UPDATE, StoragePermission.OPTIONS);
        attachCatalogObjects(resourceList);

        ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage",
                nameRepositoryFactory.create());

        // AssociableOptionsFactory.from converts the raw option map into the form the repository
        // associates.
        storageAssociation.associateOptions(resourceList,
                AssociableOptionsFactory.from(options));

        return new ResponseEntity<>(HttpStatus.CREATED);
    }

    /**
     * Removes every option association for the listed storages and answers 204. Unlike
     * applyOptions, no catalog records are attached; the metadata paths come from the resources
     * themselves through extractMetadataPaths.
     */
    @PostMapping(value = "/", params = "action=removeOptions", consumes = "application/json")
    public ResponseEntity<Void> removeOptions(@RequestBody @Valid RemoveOptionsAssociationResource body) {

        List<AssociableResource> resources = body.getResources();
        assertAnyPermissionOfForResources(resources, StoragePermission.UPDATE, StoragePermission.OPTIONS);

        final List<String> metadataPaths = RemoveOptionsAssociationResource.extractMetadataPaths(resources);
        final ResourceAssociationRepository repository = resourceAssociationRepositoryFactory.createRepository("storage",
                nameRepositoryFactory.create());

        repository.removeAllOptionsByMetadataPaths(metadataPaths);

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * Reads the user's locale and session id from the current session and logs them.
     *
     * @return the user's locale, or null if it is not available
     */
    public String checkLangType() {
        String langType = null;
        String sessionId = null;
        try {
            // Both checks guard against a missing helper or missing session data, and any
            // exception while reading the locale or session id is swallowed, so a failure here
            // does not stop the request.
            if (securityHelper != null && securityHelper.getSessionData() != null) {
                langType = securityHelper.getSessionData().getUserLocale();
                sessionId = securityHelper.getSessionId();
            }
        } catch (Exception e) {
            // Do nothing
        }

        // Logs only whether a session id was found, not the id itself; the handlers in this class
        // call this method for the log line and discard the returned locale.
        logger.debug("storageapi: hassession=" + (sessionId != null) + ", langtype=" + langType);

        return langType;
    }

    /** @return the securityHelper */
    public SecurityHelper getSecurityHelper() {
        return this.securityHelper;
    }

    /** @param securityHelper the securityHelper to set */
    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }

    /**
     * Checks permissions per resource for the association endpoints. A null or empty list passes
     * without checks. Each resource's location is parsed into node infos, and only a node of type
     * MS, matched case-insensitively, triggers a check; a location parsing to two nodes, the
     * second of type ms, yields one check, and a location with no MS node yields none.
     */
    private void assertAnyPermissionOfForResources(List<AssociableResource> resourceList, StoragePermission... permissions) {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }

        for (AssociableResource resource: resourceList) {
            List<AssociableResourceInfo> parse = ResourceAssociationUtil.parseLocation(resource);

            for (AssociableResourceInfo nodeInfo: parse) {
                if (nodeInfo.getType().equalsIgnoreCase("MS")) {
                    assertAnyPermissionsForResource(resource, nodeInfo, permissions);

                    // Stops at the first MS node, so a resource is checked at most once.
                    break;
                }
            }
        }
    }

    /**
     * Gives each resource (its id is the storage id) the catalog record of its storage with its paths, as the
     * storage catalog job builds it; the association reads the name and metadata path from it (type and session
     * stay unset: the catalog job sets them when it stores the record).
     */
    private void attachCatalogObjects(List<AssociableResource> resourceList) {
        // Runs only after the calling handler's permission checks, so storages are fetched here
        // only for requests that passed them.
        for (AssociableResource resource : resourceList) {
            Storage storage = getStorageSession().getStorage(resource.getId());
            resource.setDto(StorageCatalogPathUtil.addPaths(storage, storage.getCatalogObject(), new StoragePathBuilder()));
        }
    }

    /**
     * Fetches the storage by the resource id and asserts that the caller holds at least one of the
     * permissions. A storage that is not found or cannot be retrieved is passed over without
     * error, while a failure raised by the authorizer propagates.
     */
    private void assertAnyPermissionsForResource(AssociableResource resource, AssociableResourceInfo nodeInfo, StoragePermission... permissions) {
        try {
            String storageId = resource.getId();
            Storage storage = getStorageSession().getStorage(storageId);
            this.rbacAuthorizer.assertAnyPermissionOf(storage, permissions);
        } catch (StorageNotFoundException | RetrievalFailedException notfnex) {
           // Do nothing?
        }
    }

    /**
     * Clears the demo flag on the stored record before a storage is unregistered. The id is parsed
     * as a long, so id 7 reads record 7; a set flag is cleared and written back, and an unset flag
     * causes no write. Any exception, such as a non-numeric id or a missing record, is ignored.
     */
    private void checkForDemoFlag(String id) {
        try {
            final StorageCommonDTO dto = this.storageDao.read(Long.valueOf(id));

            if (dto.isDemo()) {
                // unset the demo flag
                dto.setDemo(false);
                this.storageDao.update(dto);
            }
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Prepares and checks a registration request the same way as registerStorage, then creates or
     * fetches an API key for the storage through the session instead of registering it; answers
     * 200 with an empty body.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=validateRegistrationKey")
    public HttpEntity<?> validateRegistrationKey(@RequestParam(value = "type", required = false) String storageType,
                                                       @RequestBody @Valid StorageSaveRequest request) {
        try {
            // Process the request, validate it, and configure it properly.
			StorageControllerUtil.configureRequest(request, storageType);
            StorageControllerUtil.validateRegistrationRequest(request);
            // Ensure that the user has permission to perform this action.
            assertRegistrationPermissions(request.getSiteId(), request.getStorageType());
            // Create or get the API key for the storage
			final String indentityKeyId = getStorageSession().createApiKey(request);
            // Logs the host name together with the key id returned by createApiKey.
            logger.info("For storage: {} created/got user key: {}",  request.getHostName(), indentityKeyId);
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (IncorrectUsernameOrPasswordException | HostNotFoundException iuopex) {
            // Do not wrap up credential exception
            throw iuopex;
        } catch (XSBException xsbException) {  
            throw new StorageProviderException(xsbException.getMessage(), xsbException);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Lists the pools of a storage described by a registration request, without registering it,
     * after the same configure, validate and REGISTER permission steps as registerStorage.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params = "action=getPools")
    public HttpEntity<StoragePoolsResource> getPools(@RequestParam(value = "type", required = false) String storageType,
                                                       @RequestBody @Valid StorageSaveRequest request) {
        try {
        		// Process the request, validate it, and configure it properly.
        		StorageControllerUtil.configureRequest(request, storageType);
            StorageControllerUtil.validateRegistrationRequest(request);
            // Ensure that the user has permission to perform this action.
            assertRegistrationPermissions(request.getSiteId(), request.getStorageType());
            StoragePool[] pools = getStorageSession().getStoragePools(request);
            StoragePoolsResource resource = toStoragePoolsResource(pools);
            return new ResponseEntity<>(resource, HttpStatus.OK);
        } catch (IncorrectUsernameOrPasswordException | HostNotFoundException iuopex) {
            // Do not wrap up credential exception
            throw iuopex;
        } catch (StoragePoolGetException storagepoolgetexcetion) {
           // A failure to read pools becomes StoragePoolDoesNotExistException; this catch sits
           // after the credential catch and before the generic XSBException catch, so pool errors
           // are not folded into StorageProviderException.
           throw new StoragePoolDoesNotExistException(storagepoolgetexcetion.getMessage(), storagepoolgetexcetion);
        } catch (XSBException xsbException) {
            throw new StorageProviderException(xsbException.getMessage(), xsbException);
        } catch (Exception ex) {
            throw new StorageProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Wraps the pools into a collection resource. A null array yields an empty collection, and
     * each pool's catalog object is converted to StorageCatalogPool through ObjectMappingUtil. The
     * collection is built with empty query options, fresh links and StorageController as the class
     * for link building.
     */
    private StoragePoolsResource toStoragePoolsResource(StoragePool[] pools){
        List<StoragePoolResource>  storagePoolResourceList = new ArrayList<>();
        if(pools != null) {
        		for (StoragePool pool: pools){
                StoragePoolResource storagePoolResource = new StoragePoolResource();
                storagePoolResource.setStoragePool(ObjectMappingUtil.convert(pool.getCatalogObject(),StorageCatalogPool.class));
                storagePoolResourceList.add(storagePoolResource);
        		}
        }
        StoragePoolsResource storagePoolsResource =  new StoragePoolsResource();
        BaseResourceLinks links = new BaseResourceLinks();
        BaseQueryOptions queryOptions = new BaseQueryOptions(Collections.emptyMap());
        storagePoolsResource.setStoragePools(
                ResourceUtility.buildCollectionResource(storagePoolResourceList, links, queryOptions, StorageController.class));
        return storagePoolsResource;
    }
}
