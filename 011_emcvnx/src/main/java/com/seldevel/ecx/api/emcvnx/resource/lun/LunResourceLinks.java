/*
 * Holds the hypermedia links of one LUN resource and fills them in for three views: a LUN read
 * live from the array (buildLinks), a LUN from the catalog (buildCatalogLinks) and one catalog
 * version of a LUN (buildVersionLinks). Each builder starts from the base path of
 * EMCVNXLunController and adds segments with slash. It stores the results through the inherited
 * self, up, emcvnx and site setters or in this class's own link fields, which the getters return.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXLunController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class LunResourceLinks extends EMCVNXBaseResourceLinks {

      /**
       * Each constant is appended verbatim as a path segment, so changing one changes every URL
       * built with it.
       */
      private static final String LUN = "lun";
      private static final String SNAPSHOT = "snapshot";
      private static final String POOL = "pool";
      private static final String STORAGERESOURCE = "storageresource";
      private static final String RECOVERT_POINT = "recoverypoint";
      private static final String VERSION = "version";
      private static final String LATESTVERSION = "latest";
      private static final String COPY = "copy";
      private static final String SITE = "site";
      
      /**
       * Each of these links stays null until a builder or setter assigns it, and pool, storage
       * resource and recovery point may stay null even after building.
       */
      private Link snapshots;
      private Link pool;
      private Link storageResource;
      private Link recoverypoint;
      private Link versions;
      private Link latestversion;
      private Link copies;
      private Link sites;
      
      public LunResourceLinks(String emcvnxId) {
    		super(emcvnxId);
      }
    
      public Link getSnapshots() {
            return snapshots;
      }
      
      public void setSnapshots(Link snapshots) {
            this.snapshots = snapshots;
      }
      
      public Link getPool() {
            return pool;
      }
      
      public void setPool(Link pool) {
            this.pool = pool;
      }
      
      public Link getStorageResource() {
            return storageResource;
      }
      
      public void setStorageResource(Link storageResource) {
            this.storageResource = storageResource;
      }
      
      public Link getRecoverypoint() {
            return recoverypoint;
      }
      
      public void setRecoverypoint(Link recoverypoint) {
            this.recoverypoint = recoverypoint;
      }
      
      public Link getVersions() {
            return versions;
      }
      
      public void setVersions(Link versions) {
            this.versions = versions;
      }
    
      public Link getLatestversion() {
            return latestversion;
      }
      
      public void setLatestversion(Link latestversion) {
            this.latestversion = latestversion;
      }
      
      public Link getCopies() {
            return copies;
      }
      
      public void setCopies(Link copies) {
            this.copies = copies;
      }
      
      public Link getSites() {
    		return sites;
      }
      
      public void setSites(Link sites) {
    		this.sites = sites;
      }
    
      /**
       * Self is {base}/{emcvnxId}/lun/{primaryKey}; for example, id 3 and key 12 give
       * .../3/lun/12. Up is the same path without the key. The site link is handed to the
       * inherited setSiteLink with the LUN's site id and the given title.
       */
      void buildLinks(String emcvnxId, EMCVNXLun lun, String siteTitle) {
            // Get the controller link builder.
            ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);
            
            // build up links
            Link self = controllerLink.slash(emcvnxId).slash(LUN).slash(lun.getPrimaryKey()).withSelfRel();
            Link up = controllerLink.slash(emcvnxId).slash(LUN).withRel("up");
            // Snapshots point at the snapshot list narrowed to this LUN: one lunId = primaryKey
            // condition is serialized by FilterWithOp.toString and appended after ?filter=.
            FilterWithOp filterWithOps[] = {new FilterWithOp("lunId", "=", lun.getPrimaryKey())};
            Link snapshotsLink = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash("?filter="+FilterWithOp.toString(filterWithOps)).withRel("related");
            
            setSiteLink(lun.getSiteId(), siteTitle);
            
            setSelf(self);
            setUp(up);
            setSnapshots(snapshotsLink);
            
            // Pool and storage resource links are added only when the LUN carries those objects,
            // so a LUN without a pool keeps a null pool link.
            if(lun.getPool() != null){
                  Link poolLink = controllerLink.slash(emcvnxId).slash(POOL).slash(lun.getPool().getId()).withRel("related");
                  setPool(poolLink);
            }
            if(lun.getStorageResource() != null){
                  Link storageResourceLink = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(lun.getStorageResource().getId()).withRel("related");
                  setStorageResource(storageResourceLink);
            }
            
      } 
      
      /**
       * Builds links for a catalog LUN known only by id. requestParams is appended as the last
       * segment of every link, so following a link keeps the same catalog query. Recovery points,
       * versions and the latest version all sit under .../{emcvnxId}/lun/{id}/.
       */
      void buildCatalogLinks(String emcvnxId, String id, String requestParams) {
    		// Get the controller link builder.
			ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);

            // build up links
            Link self = controllerLink.slash(emcvnxId).slash(LUN).slash(id).slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(emcvnxId).slash(LUN).slash(requestParams).withRel("up");
			Link snapshotsLink = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash(requestParams).withRel("related");
			Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
			Link recoveryPointLink = controllerLink.slash(emcvnxId).slash(LUN).slash(id).slash(RECOVERT_POINT).slash(requestParams).withRel("related");
			Link versionsLink = controllerLink.slash(emcvnxId).slash(LUN).slash(id).slash(VERSION).slash(requestParams).withRel("related");
			Link latestversion = controllerLink.slash(emcvnxId).slash(LUN).slash(id).slash(VERSION).slash(LATESTVERSION).slash(requestParams).withRel("related");
			
			setSelf(self);
			setUp(up);
			setEmcvnx(emcvnxLink);
			setSnapshots(snapshotsLink);
			setRecoverypoint(recoveryPointLink);
			setVersions(versionsLink);
			setLatestversion(latestversion);
			
      } 
      
      /**
       * The version id joins lunId and sessionId with dots; for example, lunId 7 and sessionId 42
       * give lun.7.42, and a null sessionId becomes the text null through string concatenation.
       * Self uses the bare version id, while up, copies and sites end with requestParams.
       */
      void buildVersionLinks(String emcvnxId, String lunId, Long sessionId, String snapshotName, String recoveryPointId, String requestParams) {
    		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);
    		String lunVersionId = "lun." + lunId + "." + sessionId;
    		
    		Link self = controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).withSelfRel();
    		Link up = controllerLink.slash(emcvnxId).slash(VERSION).slash(requestParams).withRel("up");
    		Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
    		Link copiesLink = controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).slash(COPY).slash(requestParams).withRel("related");
    		
    		setSelf(self);
            setUp(up);
            setEmcvnx(emcvnxLink);
            setCopies(copiesLink);
            
            Link sitesLink = controllerLink.slash(emcvnxId).slash(VERSION).slash(lunVersionId).slash(SITE).slash(requestParams).withRel("related");
            setSites(sitesLink);
            
            // Set only when a recovery point id is given. This link is rooted at
            // .../{emcvnxId}/recoverypoint/{id}, not under the version.
            if(recoveryPointId != null){
            		Link recoveryPointLink = controllerLink.slash(emcvnxId).slash(RECOVERT_POINT).slash(recoveryPointId).slash(requestParams).withRel("related");
            		setRecoverypoint(recoveryPointLink);
            }
      }
      
}
