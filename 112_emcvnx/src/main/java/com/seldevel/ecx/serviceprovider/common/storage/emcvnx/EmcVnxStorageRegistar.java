/*
 * Registers, updates, deletes and lists VNX arrays held in the store. Create and update share one
 * sequence: fill defaults, log in to the array, read its system info and unique id, reject an
 * array already registered under another record, then persist. Create can also add the new node to
 * a catalog job under a temporary admin session. Delete goes ahead only when no association edges
 * use the array. Every read path turns the stored parameters into an EmcVnxStorage carrying the
 * stored credential.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.association.AssociationNameGenerator;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception.EmcVnxStorageDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception.EmcVnxStorageLoginException;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.EMCMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class EmcVnxStorageRegistar {
    
    private static final Logger logger = LoggerFactory.getLogger(EmcVnxStorageRegistar.class);
    
    @Autowired
    private EmcVnxStorageStore emcvnxStore;
    
    @Autowired
    private EmcVnxStorageConnect emcvnxConnect;
    
    @Autowired
    private RestTemplate restTemplate;
    
    @Autowired
    private AuthService authService;
    
    @Autowired
    private SiteDAO siteDAO;
    
    @Autowired
    private EMCMisc emcvnxMisc;
    
    @Autowired
    private EMCVNXProvider emcvnxProvider;

    @Autowired
    private AssocLib assocLib;

    
    private static final Locale LOCALE = XSBEnv.getLogLocale();
    
    /**
     * Port written in by fillEmcvnxPortNumber whenever a request gives 0.
     */
    public static final int SSH_DEFAULT_PORT = 443;
    
    public Storage getStorage(String emcvnxId) {
        EmcVnxStorageParams emcvnx = emcvnxStore.read(emcvnxId);
        return getStorage(emcvnx);
    }
    
    public Storage create(StorageCreateParams storageCreateParams) {
        
        // A given site must exist in the store. Otherwise the default site id is written back into
        // the caller's params object, so the caller sees the chosen site too.
        if (storageCreateParams.getSiteId() != null) {
            emcvnxStore.verifySite(storageCreateParams.getSiteId());
        } else {
            storageCreateParams.setSiteId(emcvnxStore.getDefaultSiteId());
        }
        
        /*
         * convert from StorageCreateParams to EmcVnxStorageParams
         */
        EmcVnxStorageParams emcvnx = new EmcVnxStorageParams();
        emcvnx.setName(storageCreateParams.getName());
        emcvnx.setHostAddress(storageCreateParams.getHostAddress());
        emcvnx.setComment(storageCreateParams.getComment());
        // The identity URL from the request is stored as the user.
        emcvnx.setUser(storageCreateParams.getIdentityUrl());

        emcvnx.setPortNumber(storageCreateParams.getPortNumber());
        emcvnx.setSslConnection(storageCreateParams.getSslConnection());
        // SSL defaults to true when the request leaves it unset.
        if (emcvnx.getSslConnection() == null) {
            emcvnx.setSslConnection(true);
        }
        emcvnx.setSiteId(storageCreateParams.getSiteId());

        /*
         * default port number
         */
        fillEmcvnxPortNumber(emcvnx);
        
        /*
         * connect and get other info
         */
        connectVerifyRetrieveMoreInfo(emcvnx);

        /*
         * save
         */
        EmcVnxStorageParams emcvnxAdded = emcvnxStore.create(emcvnx);
        
        // The admin session is deleted in the finally block even when adding the node or starting
        // the catalog throws.
        if (storageCreateParams.getAddToCatJob()) {
            SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
            try {
                JsonNode jobJson = AddToCatJob.addNode(emcvnxAdded, restTemplate, admSessionId.getID(), siteDAO);
                // The catalog is started only inside the add-to-catalog branch, so startCatalog
                // alone has no effect.
                if (storageCreateParams.getStartCatalog()) {
                    AddToCatJob.startCatalog(restTemplate, jobJson, admSessionId.getID());
                }
            } finally {
                authService.deleteSession(admSessionId);
            }
        }

        // Built from the record returned by the store, so the result carries the id the store
        // assigned.
        return getStorage(emcvnxAdded);
    }
    
    public Storage update(String emcvnxId, StorageCreateParams storageCreateParams){
        return getStorage(update(emcvnxId, storageCreateParams, false));
    }
    
    /**
     * With upgradeIdentity true, only the user is changed and saved; there is no login, duplicate
     * check or port default. A null flag counts as false.
     */
    public EmcVnxStorageParams update(String emcvnxId, StorageCreateParams storageCreateParams, Boolean upgradeIdentity) {

        if(upgradeIdentity!= null && upgradeIdentity){

            EmcVnxStorageParams emcvnxTmp = emcvnxStore.read(emcvnxId);
            // The id is set on the record so that checkForDuplicateNodes skips this array's own
            // record during the later verification.
            emcvnxTmp.setId(emcvnxId);
            if (storageCreateParams.getIdentityUrl() != null) {
                emcvnxTmp.setUser(storageCreateParams.getIdentityUrl());
            }
            emcvnxStore.update(emcvnxTmp);
            EmcVnxStorageParams emcvnxUpdated = emcvnxStore.read(emcvnxId);
            
            return emcvnxUpdated;
            
        }

	    EmcVnxStorageParams emcvnxTmp = emcvnxStore.read(emcvnxId);
	    emcvnxTmp.setId(emcvnxId);

	    // Each null field in the request leaves the stored value unchanged.
	    if (storageCreateParams.getName() != null) {
	        emcvnxTmp.setName(storageCreateParams.getName());
	    }

	    if (storageCreateParams.getHostAddress() != null) {
	        emcvnxTmp.setHostAddress(storageCreateParams.getHostAddress());
	    }

	    if (storageCreateParams.getComment() != null) {
	        emcvnxTmp.setComment(storageCreateParams.getComment());
	    }

	    if (storageCreateParams.getIdentityUrl() != null) {
	        emcvnxTmp.setUser(storageCreateParams.getIdentityUrl());
	    }

	    // Port 0 means "not given" and keeps the stored port.
	    if (storageCreateParams.getPortNumber() != 0) {
	        emcvnxTmp.setPortNumber(storageCreateParams.getPortNumber());
	    }
	    
	    if(storageCreateParams.getSslConnection()!=null){
	        emcvnxTmp.setSslConnection(storageCreateParams.getSslConnection());
	    }

	    // A new site is verified before it replaces the stored one.
	    if(storageCreateParams.getSiteId() != null) {
	        emcvnxStore.verifySite(storageCreateParams.getSiteId());
	        emcvnxTmp.setSiteId(storageCreateParams.getSiteId());
	    }

	    /*
	     * default port number
	     */
	    fillEmcvnxPortNumber(emcvnxTmp);

	    /*
	     * connect and get other info
	     */
	    connectVerifyRetrieveMoreInfo(emcvnxTmp);
	    
	    /*
	     * update
	     */
	    emcvnxStore.update(emcvnxTmp);
	    // Re-read after saving so the caller gets the persisted state.
	    EmcVnxStorageParams emcvnxUpdated = emcvnxStore.read(emcvnxId);
	    
	    return emcvnxUpdated;
	}

    /**
     * Refuses deletion while anything has an incoming USES edge, either on the emcvnx vertex or on
     * its generic storage vertex.
     */
    public void delete(String emcvnxId) {
        EmcVnxStorageParams emcvnx = emcvnxStore.read(emcvnxId);
        List<Edge> edges = assocLib.getIncomingEdges("emcvnx", emcvnxId,
            "USES");
        List<Edge> commonStorageEdges = assocLib.getIncomingEdges("storage",
            AssociationNameGenerator.generateName("emcvnx", emcvnxId),
            "USES");
        if (edges.isEmpty() && commonStorageEdges.isEmpty()) {
            emcvnxStore.delete(emcvnxId);
            // Vertices are removed after the store record is deleted. A failure here is only
            // logged, so the record stays deleted.
            try{
                assocLib.deleteVertex("emcvnx", emcvnxId);
                assocLib.deleteVertex("storage",
                    AssociationNameGenerator.generateName("emcvnx", emcvnxId));
            }catch(Exception e){
                logger.error(
                    "There has been some problem in removing vertex for DellEMC Unity (" + emcvnxId + "), reason: ",
                    e);
            }                

        } else {
            // cannot be deleted
            throw new XSBProviderCannotBeDeregisteredInUseException(
                new String[] {emcvnx.getName()});
        }
    }

    public List<Storage> getAllStorages() {
        List<Storage> emcvnxs = new ArrayList<Storage>();
        List<EmcVnxStorageParams> all = emcvnxStore.listAll();
        for (EmcVnxStorageParams emcvnx : all) {
            emcvnxs.add(getStorage(emcvnx));
        }
        return emcvnxs;
    }

    public List<Storage> getAllStorage(String siteId) {
        List<Storage> emcvnxs = new ArrayList<Storage>();
        // Same as getAllStorages but limited to the given site.
        List<EmcVnxStorageParams> all = emcvnxStore.listAll(siteId);

        for (EmcVnxStorageParams emcvnx : all) {
            emcvnxs.add(getStorage(emcvnx));
        }

        return emcvnxs;
    }
    
    /**
     * Mutates the given params: it sets the unique id and merges system details into the
     * properties JSON. It throws before changing anything if login fails or a duplicate is found.
     */
    private void connectVerifyRetrieveMoreInfo(EmcVnxStorageParams emcvnx) {
        
        /*
         * connect to an check success
         */
        EMCVNXClient client = emcvnxConnect.login(emcvnx);
        // A null client means login failed; the exception carries the host address as its message
        // parameter.
        if (client == null) {
            EmcVnxStorageLoginException ex = new EmcVnxStorageLoginException();
            String[] params = new String[] { emcvnx.getHostAddress() };
            ex.setParams(params);
            throw ex;
        }

        /*
         * get the system info
         */
        String uniqueId;
        Map<String, String> additionalInfo;
        // Logout runs in the finally block, so the session is closed even if reading system info
        // throws.
        try {
            EMCVNXSystemInfo info = client.getSystemInfo();
            uniqueId = info.getPrimaryKey();
            additionalInfo = getAdditionalInfo(info);
        } finally {
            /*
             * disconnect
             */
            emcvnxConnect.logout(client, emcvnx);
        }
        /*
         * check for duplicate same cluster
         */
        checkForDuplicateNodes(emcvnx, uniqueId);
        
        
        // Set only after the duplicate check passes, so a rejected array leaves the params without
        // a unique id.
        emcvnx.setUniqueId(uniqueId);
        
        // Existing properties are kept, and only the "additional_info" entry is replaced.
        ResourceProperties resProperties = emcvnxStore.getPropertiesAsObject(emcvnx);
        if (resProperties == null) {
            resProperties = new ResourceProperties();
        }
        resProperties.setProperty("additional_info", additionalInfo);
        emcvnx.setPropertiesJson(resProperties.serializeAsJSON());

        
    }
    
    /**
     * Key spellings are mixed case as written here, and any value may be null since HashMap
     * accepts null.
     */
    static Map<String, String> getAdditionalInfo(EMCVNXSystemInfo info) {
        Map<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put("name", info.getName());
        additionalInfo.put("Version", info.getSoftwareVersion());
        additionalInfo.put("model", info.getModel());
        additionalInfo.put("Mac_Address", info.getMacAddress());
        additionalInfo.put("platform", info.getPlatform());
        return additionalInfo;
    }
    
    /**
     * Unique ids are compared ignoring case. For example, a stored "ABC123" against a new "abc123"
     * throws the duplicate exception naming the new array. Records without a unique id never
     * match.
     */
    private void checkForDuplicateNodes(EmcVnxStorageParams emcvnx, String uniqueID) {
        String emcvnxId = emcvnx.getId();
        List<EmcVnxStorageParams> emcvnxs = this.emcvnxStore.listAll(null);
        for(EmcVnxStorageParams emcvnxDb : emcvnxs) {
            // On create the id is null, so no record is skipped; on update the array's own record
            // is skipped.
            if(emcvnxId != null && emcvnxDb.getId().equals(emcvnxId)) {
                continue;
            }
            if(emcvnxDb.getUniqueId() != null && emcvnxDb.getUniqueId().toLowerCase().equals(uniqueID.toLowerCase())) {
                EmcVnxStorageDuplicateHostException ex = new EmcVnxStorageDuplicateHostException();
                String[] params = new String[] {emcvnx.getName()};
                ex.setParams(params);
                throw ex;
            }
        }
    }
    
    /**
     * A port of 0 means unset and is replaced by the default.
     */
    private void fillEmcvnxPortNumber(EmcVnxStorageParams emcvnx) {
        if(emcvnx.getPortNumber() == 0) {
            emcvnx.setPortNumber(SSH_DEFAULT_PORT);
        }
    }
    
    
    /**
     * The params must already carry a store id, because the credential is looked up by that id.
     */
    private EmcVnxStorage getStorage(EmcVnxStorageParams emcvnx) {
        
        /*
         * get the credential
         */
        Credential cred = emcvnxMisc.getCredential(emcvnx.getId());
        
        EMCVNXClientParam param = new EMCVNXClientParam(emcvnx.getHostAddress(), cred.getUsername(), cred.getPassword());
        EmcVnxStorage storage = new EmcVnxStorage(emcvnxProvider, param, emcvnx.getId(), emcvnx.getName(), emcvnx.getSiteId(),
                emcvnx.getHostAddress(), emcvnx.getComment(), emcvnx.getSslConnection(), emcvnx.getPortNumber(), emcvnx.getUser(), emcvnx.getProperties(), emcvnx.getUniqueId());
        return storage;
    }
}
