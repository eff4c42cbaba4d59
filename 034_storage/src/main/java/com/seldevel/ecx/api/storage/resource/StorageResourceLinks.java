/*
 * Holds the hypermedia links returned with a storage resource and builds them in one of two ways.
 * buildCatalogLinks builds catalog-view links under the storage catalog controller, each carrying
 * the caller's request parameters. buildLinks builds live links under the storage controller, with
 * translated titles, action links and management links. Both set self, up and, when a site id is
 * known, a site link derived from the up href. buildLinks also drops edit and delete when the
 * authorizer denies them, and adds management links only for features the storage's support matrix
 * reports. The build methods only set fields, so any link a method skips keeps whatever value the
 * instance already had.
 */
package com.seldevel.ecx.api.storage.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.storage.cb.CatalogBackupLink;
import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys.Common.Api;
import com.syncsort.dp.xsb.commons.translation.Translator;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * A null link field means the build method that ran did not produce that relation for this
 * storage.
 */
public class StorageResourceLinks extends CommonResourceLinks {

    /**
     * Set only when a site id is present; its title is the site name when one is known.
     */
    private Link site;
    private Link servers;
    private Link volumes;
    private Link consistencyGroups;
    private Link edit;
    private Link delete;
    /**
     * Set only by buildLinks, and only when the support matrix reports a management interface.
     */
    private Link managementServer;
    /**
     * Pool, disk, partner, preference and network links also need UPDATE permission, or a null
     * authorizer, and the matching support flag.
     */
    private Link managementPool;
    private Link managementDisk;
    private Link managementPartner;
    private Link managementNetwork;
    private Link managementPreference;
    /**
     * Both initialize links need a management interface and a storage that reports it can be
     * initialized.
     */
    private Link initialize;
    private Link initializeWithEncryption;
	private Link refresh;
    private Link rescan;
    private Link catalogBackup;
    /**
     * These two have getters but no setters; buildLinks assigns them directly for every storage.
     */
    private Link joinActiveDirectory;
    private Link leaveActiveDirectory;

    /**
     * Path segments appended to the storage URL; the action= values are used as query strings
     * after the /management segment.
     */
    private static final String SERVER = "server";
    private static final String VOLUME = "volume";
    private static final String CONSISTENCYGROUP = "consistencygroup";
    private static final String MANAGEMENT = "management";
    private static final String POOL = "pool";
    private static final String DISK = "disk";
    private static final String INIT = "action=init";
    private static final String INITWITHENCRYPTION = "action=initwithencryption";
    private static final String PARTNER = "partner";
    private static final String PREFERENCE = "preference";
    private static final String RESCAN = "action=rescan";
    private static final String JOINACTIVEDIRECTORY ="action=joinActiveDirectory";
    private static final String LEAVEACTIVEDIRECTORY = "action=leaveActiveDirectory";
    private static final String NETWORK = "network";

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    public Link getServers() {
        return servers;
    }

    public void setServers(Link servers) {
        this.servers = servers;
    }

    public Link getVolumes() {
        return volumes;
    }

    public void setVolumes(Link volumes) {
        this.volumes = volumes;
    }

    public Link getConsistencyGroups() {
        return consistencyGroups;
    }

    public void setConsistencyGroups(Link consistencyGroups) {
        this.consistencyGroups = consistencyGroups;
    }

    public Link getManagementPartner() {
		return managementPartner;
	}

	public void setManagementPartner(Link managementPartner) {
		this.managementPartner = managementPartner;
	}

    public Link getManagementServer() {
        return managementServer;
    }

    public Link getManagementPool() {
        return managementPool;
    }

    public Link getManagementDisk() {
        return managementDisk;
    }

	public Link getRescan() {
		return rescan;
	}

	public void setRescan(Link managementRescan) {
		this.rescan = managementRescan;
	}
    /**
     * Static accessors expose the path segment constants without needing an instance.
     */
    public static String  getServer(){
    	return SERVER;
    }
    public static String getVolume(){
    	return VOLUME;
    }
   public static String getConsistencygroup(){
	   return CONSISTENCYGROUP;
   }
   
   public static String getManagement(){
	   return MANAGEMENT;
   }
   public static String getPool(){
	   return POOL;
   }
   public static String getDisk(){
	   return DISK;
   }
   public static String getInit(){
	   return INIT;
   }
   


    public void setManagementServer(Link managementServer) {
        this.managementServer = managementServer;
    }

    public void setManagementPool(Link managementPool) {
        this.managementPool = managementPool;
    }

    public void setManagementDisk(Link managementDisk) {
        this.managementDisk = managementDisk;
    }

    public Link getInitialize() {
        return initialize;
    }

    public void setInitialize(Link initialize) {
        this.initialize = initialize;
    }
    
    public Link getInitializeWithEncryption() {
        return initializeWithEncryption;
    }

    public void setInitializeWithEncryption(Link initializeWithEncryption) {
        this.initializeWithEncryption = initializeWithEncryption;
    }

    public Link getEdit() {
        return edit;
    }

    public void setEdit(Link edit) {
        this.edit = edit;
    }

    public Link getDelete() {
        return delete;
    }

    public void setDelete(Link delete) {
        this.delete = delete;
    }

    public Link getCatalogBackup() {
        return catalogBackup;
    }

    public void setCatalogBackup(Link catalogBackup) {
        this.catalogBackup = catalogBackup;
    }

	public Link getRefresh() {
		return refresh;
	}

	public void setRefresh(Link refresh) {
		this.refresh = refresh;
	}

	public Link getJoinActiveDirectory() {
		return joinActiveDirectory;
	}

	public Link getLeaveActiveDirectory() {
		return leaveActiveDirectory;
	}

	public Link getManagementPreference() {
		return managementPreference;
	}

	public void setManagementPreference(Link managementPreference) {
		this.managementPreference = managementPreference;
	}
	
    /**
     * Builds catalog links under the storage catalog controller URL. Self is controller/storageId
     * and up is the controller itself. Servers, volumes and consistency groups are sub-paths of
     * the storage. requestParams is appended as the last segment to all of these except options,
     * so catalog navigation keeps the caller's query settings. Edit, delete and action links are
     * not set here.
     */
    void buildCatalogLinks(String storageId, String siteId, String siteName,
            String requestParams) {
        WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);
        Link self = controllerLink.slash(storageId).slash(requestParams)
                .withSelfRel();
        Link up = controllerLink.slash(requestParams).withRel("up");
        Link servers = controllerLink.slash(storageId)
                .slash(SERVER).slash(requestParams).withRel("related");
        Link volumes = controllerLink.slash(storageId)
                .slash(VOLUME).slash(requestParams).withRel("related");
        Link consistencyGroups = controllerLink.slash(storageId)
                .slash(CONSISTENCYGROUP).slash(requestParams).withRel("related");
        Link options = controllerLink.slash(storageId).slash("options").withRel("related");
        // Without a site id no site link is built, and the site field keeps its previous value.
        if (siteId != null) {
            String upHref = up.getHref();
            // Drops everything after the last '/' in the up href and uses the rest as the base for
            // the site URL.
            String apiRootURL = upHref.substring(0, upHref.lastIndexOf('/'));
            Link site = Link.of(apiRootURL + "/site/" + siteId, "related");
            // A site name, when given, becomes the link title; otherwise the site link has no
            // title.
            if (siteName != null) {
                site = site.withTitle(siteName);
            }
            this.setSite(site);
        }
        this.setSelf(self);
        this.setUp(up);
        this.setServers(servers);
        this.setVolumes(volumes);
        this.setConsistencyGroups(consistencyGroups);
        this.setOptions(options);
    }

    /**
     * Builds the live links for one storage under the storage controller URL, with titles from the
     * translator. Self, up, servers, consistency groups, catalog backup, refresh and the Active
     * Directory actions are always set. Edit and delete depend on permissions, and management,
     * rescan and initialize links depend on the support matrix and the storage's state. A null
     * authorizer skips every permission check, so all permission-gated links are kept.
     */
    void buildLinks(Storage storage, String siteName, RbacAuthorizer authorizer, Translator translator) {
        WebMvcLinkBuilder controllerLink = linkTo(StorageController.class);
        WebMvcLinkBuilder storageLink = controllerLink.slash(storage.getStorageId());
        Link self = storageLink.withSelfRel();
        Link up = controllerLink.withRel("up");
        Link edit = storageLink.withRel("update").withTitle(translator.translate(Api.Actions.EDIT));
        Link delete = storageLink.withRel("delete").withTitle(translator.translate(Api.Actions.UNREGISTER));
        Link servers = storageLink.slash(SERVER).withRel("related").withTitle(translator.translate(Api.Related.SERVERS));
        Link consistencyGroups = storageLink.slash(CONSISTENCYGROUP).withRel("related").withTitle(translator.translate(Api.Related.CONSISTENCY_GROUPS));;
        // The catalog backup link is built by CatalogBackupLink relative to this storage's URI.
        Link catalogBackupLink = CatalogBackupLink.relativeTo(storageLink.toUri()).withTitle(translator.translate(Api.Related.CATALOG_BACKUP));
        // Refresh is an action on the storage URL itself, e.g. for storage id 5 the href ends in
        // /5?action=refresh.
        Link refresh = Link.of(storageLink.toString() + "?action=refresh", "action").withTitle(translator.translate(Api.Actions.REFRESH));
        // Join and leave Active Directory links are set regardless of support matrix or
        // permissions, as action queries on the storage's /management path.
        joinActiveDirectory = Link.of(storageLink.toString()+'/'+MANAGEMENT+'?'+JOINACTIVEDIRECTORY, "action").withTitle(translator.translate(Api.Actions.JOIN_ACTIVE_DIRECTORY));
        leaveActiveDirectory =  Link.of(storageLink.toString()+'/'+MANAGEMENT+'?'+LEAVEACTIVEDIRECTORY, "action").withTitle(translator.translate(Api.Actions.LEAVE_ACTIVE_DIRECTORY));
        if (storage.getSiteId() != null) {
            String upHref = up.getHref();
            String apiRootURL = upHref.substring(0, upHref.lastIndexOf('/'));
            Link site = Link.of(apiRootURL + "/site/" + storage.getSiteId(), "related").withTitle(translator.translate(Api.Related.SITE));
            // The translated generic site title is replaced by the site's own name when one is
            // given.
            if (siteName != null) {
                site = site.withTitle(siteName);
            }
            this.setSite(site);
        }
        this.setSelf(self);
        this.setUp(up);
        this.setServers(servers);
        this.setConsistencyGroups(consistencyGroups);
        // The checks null out the local links before they are stored, so a denied edit or delete
        // reaches its setter as null and clears any earlier value.
        if(authorizer!= null){
            if(!authorizer.hasPermission(storage, StoragePermission.DEREGISTER)){
                delete=null;
            }
            if(!authorizer.hasPermission(storage, StoragePermission.UPDATE)){
                edit=null;
            }
        }
        this.setEdit(edit);
        this.setDelete(delete);
        this.setCatalogBackup(catalogBackupLink);
        this.setRefresh(refresh);
        // Within the management block the server link needs no permission, configuration links
        // need UPDATE, and rescan and initialize depend only on support and state.
        SupportMatrix supports = storage.supports();
        if(supports.managenmentInterface() ){
        	Link managementServer = storageLink.slash(MANAGEMENT).withRel("related");
            this.setManagementServer(managementServer);
             // Same rule as edit: a null authorizer counts as allowed.
             if(authorizer == null || authorizer.hasPermission(storage, StoragePermission.UPDATE)){
                 if(supports.managenmentPool()){
                     Link managementServerPool= storageLink.slash(MANAGEMENT).slash(POOL).withRel("related");
                     this.setManagementPool(managementServerPool);
                 }
                 if(supports.managenmentDisk()){
                     Link managementServerDisk =storageLink.slash(MANAGEMENT).slash(DISK).withRel("related");
                     this.setManagementDisk(managementServerDisk);
                 }
                 if(supports.managenmentPartner()){
                     Link managementServerPartner = storageLink.slash(MANAGEMENT).slash(PARTNER).withRel("related");
                     this.setManagementPartner(managementServerPartner);
                 }
            	 if(supports.managenmentPreference()){
                     Link managementPreference = storageLink.slash(MANAGEMENT).slash(PREFERENCE).withRel("related");
                     this.setManagementPreference(managementPreference);
            	 }
                 if(supports.managenmentNetwork()){
                     Link managementNetwork = storageLink.slash(MANAGEMENT).slash(NETWORK).withRel("related");
                     this.setManagementNetwork(managementNetwork);
                 }
             }
            // Rescan is an action query on the management path, e.g.
            // .../5/management?action=rescan.
            if(supports.managenmentRescan()){
                Link rescan = Link.of(storageLink.toString()+'/'+MANAGEMENT+'?'+RESCAN, "action").withTitle(translator.translate(Api.Actions.RESCAN));
                this.setRescan(rescan);
            }
            if(storage.canBeInitialized()){
                Link init = Link.of(storageLink.toString()+'/'+MANAGEMENT+'?'+INIT, "action").withTitle(translator.translate(Api.Actions.INITIALIZE));
                this.setInitialize(init);
                // The encrypted variant is offered only when StorageHelper.isOlderVersion returns
                // false for this storage's version and type compared with "10.1.2".
                if(!StorageHelper.isOlderVersion(storage.getVersion(), "10.1.2", storage.getStorageType())){
                     Link initWithEncryption = Link.of(storageLink.toString()+'/'+MANAGEMENT+'?'+INITWITHENCRYPTION, "action").withTitle(translator.translate(Api.Actions.INITIALIZE_WITH_ENCRYPTION));
                     this.setInitializeWithEncryption(initWithEncryption);
                }
            }
         }
    }

	public Link getManagementNetwork() {
		return managementNetwork;
	}

	public void setManagementNetwork(Link managementNetwork) {
		this.managementNetwork = managementNetwork;
	}

}
