/*
 * Builds FilesystemResource objects from VNX filesystems, either by fetching, creating or
 * modifying them or by wrapping one already loaded. The fetch, create and modify methods resolve
 * the client by array id and call one provider operation. They then pass the result, with the
 * client's site id and name, to the site-based toResource, which sets site, links and an RBAC
 * path. The summary, catalog and version variants build other link sets, and the version variant
 * also rewrites the filesystem's primary key into a per-session form.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmareNfsCreateParam;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FilesystemResourceAssembler
{
   @Autowired
   private EMCVNXSession emcvnxSession;

   @Autowired
   private EMCVNXRbac    rbac;   
   
   /**
    * Looks up the client for the array, loads one filesystem by id and hands it on with the
    * client's site details.
    */
   public FilesystemResource toResource(String emcvnxId, String fsId)
   {
      EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
      String siteId = client.getSiteId();
      String siteName = client.getSiteName();
      EMCVNXFileSystem fs = client.getEmcvnxProvider().getFileSystem(client, fsId);
      return toResource(siteId, siteName, emcvnxId, fs);
   }

   /**
    * Changes the given filesystem by stamping it with siteId before wrapping it; that same object
    * becomes the resource's filesystem.
    */
   public FilesystemResource toResource(String siteId, String siteName, String emcvnxId, EMCVNXFileSystem fs)
   {
      FilesystemResource resource = new FilesystemResource();
      // copy siteId into the fs
      fs.setSiteId(siteId);
      resource.setFilesystem(fs);
      resource.setEmcvnxId(emcvnxId);
      resource.setSiteName(siteName);

      FilesystemResourceLinks links = new FilesystemResourceLinks(emcvnxId);
      String pk = fs.getPrimaryKey();
      links.buildLinks(siteId, siteName, emcvnxId, pk);
      resource.setLinks(links);
      // The RBAC path is the site-and-array path followed by /emcvnxfilesystem:<key>; with a base
      // path P and key fs7 it becomes P/emcvnxfilesystem:fs7.
      resource.setRbacPath(MessageFormat.format("{0}/emcvnxfilesystem:{1}", rbac.getRbacPath(siteId, emcvnxId), pk));
      return resource;
   }

   /**
    * Variant for list views: only a self link is built, as a plain map rather than
    * FilesystemResourceLinks. Neither the filesystem's site id nor the resource's array id or site
    * name is set.
    */
   public FilesystemResource toSummaryResource(String siteId, String siteName, String emcvnxId, EMCVNXFileSystem fs)
   {
      FilesystemResource resource = new FilesystemResource();
      resource.setFilesystem(fs);

      String pk = fs.getPrimaryKey();
      
      Map<String, Link> links = new HashMap<String, Link>();
      Link self = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(emcvnxId).slash("filesystem").slash(pk).withSelfRel();
      links.put("self", self);
      resource.setLinks(links);

      resource.setRbacPath(MessageFormat.format("{0}/emcvnxfilesystem:{1}", rbac.getRbacPath(siteId, emcvnxId), pk));
      return resource;
   }
   
   public FilesystemResource createResource(String emcvnxId, EMCVNXFileSystemCreateParam params)
   {
      EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
      String siteId = client.getSiteId();
      String siteName = client.getSiteName();
      EMCVNXFileSystem fs = client.getEmcvnxProvider().createFileSystem(client, params);
      return toResource(siteId, siteName, emcvnxId, fs);
   }
   
   public FilesystemResource modifyResource(String emcvnxId, String fsId, EMCVNXFileSystemModifyParam params)
   {
      EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
      String siteId = client.getSiteId();
      String siteName = client.getSiteName();
      EMCVNXFileSystem fs = client.getEmcvnxProvider().modifyFileSystem(client, fsId, params);
      return toResource(siteId, siteName, emcvnxId, fs);      
   }   
   
   public FilesystemResource createVmwareResource(String emcvnxId, EMCVNXVmareNfsCreateParam params)
   {
      EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
      String siteId = client.getSiteId();
      String siteName = client.getSiteName();
      EMCVNXFileSystem fs = client.getEmcvnxProvider().createVmwareNfs(client, params);
      return toResource(siteId, siteName, emcvnxId, fs);
   }
   
   /**
    * Reuses the VMware NFS create parameter type for the modify call.
    */
   public FilesystemResource modifyVmwareResource(String emcvnxId, String fsId, EMCVNXVmareNfsCreateParam params)
   {
      EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
      String siteId = client.getSiteId();
      String siteName = client.getSiteName();
      EMCVNXFileSystem fs = client.getEmcvnxProvider().modifyVmwareNfs(client, fsId, params);
      return toResource(siteId, siteName, emcvnxId, fs);
   }

	/**
	 * Builds one entry of a version listing. Snapshot name and recovery point come from the
	 * protection info when it is present, otherwise they are null, and with no recovery point the
	 * recovery point link is left out.
	 */
	public FilesystemResource toVersionResource(String emcvnxId, EMCVNXFileSystem fileSystem, String requestParams) {
		FilesystemResourceLinks links = new FilesystemResourceLinks(emcvnxId);
		String recoveryPointId = null, snapshotName = null;
		
		snapshotName = (fileSystem.getProtectionInfo() != null) ? fileSystem.getProtectionInfo().getSnapShotName() : null;
		recoveryPointId = (fileSystem.getProtectionInfo() != null) ? fileSystem.getProtectionInfo().getRecoveryPoint() : null; 
		links.buildVersionLinks(emcvnxId, fileSystem.getPrimaryKey(), fileSystem.getSessionId(), snapshotName, recoveryPointId, requestParams);
		// Runs before the key rewrite below, so the RBAC path is built from the provider's
		// original key.
		FilesystemResource resource = toResource(emcvnxId, fileSystem, links);
		if (null != fileSystem.getProtectionInfo()) {
			if (null != fileSystem.getProtectionInfo().getProtectionTime()) {
				resource.setProtectionTime(fileSystem.getProtectionInfo().getProtectionTime().toString());
			}
		}

		if (null != fileSystem.getSessionId()) {
			resource.setSessionId(fileSystem.getSessionId().toString());
		}

		// Order matters: the original key is saved here before the next line replaces it.
		resource.setOriginalPk(fileSystem.getPrimaryKey());
		// Rewrites the key on the same filesystem object that was passed in, so the caller's
		// object changes too. Key fs7 with session 42 becomes filesystem.fs7.42, matching the
		// version self link.
		resource.getFilesystem().setPrimaryKey("filesystem." + resource.getFilesystem().getPrimaryKey() + "." + fileSystem.getSessionId());
		return resource;
	}
	
	 /**
	  * Catalog view: every link carries requestParams as a trailing path segment, and the RBAC
	  * path uses the array-only lookup.
	  */
	 public FilesystemResource toCatalogResource(String emcvnxId, EMCVNXFileSystem fileSystem,
	         String requestParams) {
	      FilesystemResourceLinks links = new FilesystemResourceLinks(emcvnxId);
	      links.buildCatalogLinks(emcvnxId, fileSystem.getPrimaryKey(), requestParams);
	      return toResource(emcvnxId, fileSystem, links);
	   }   
	 
	 /**
	  * Shared by the catalog and version builders. Unlike the site-based toResource, it sets no
	  * site name and leaves the filesystem's site id untouched.
	  */
	 public FilesystemResource toResource(String emcvnxId, EMCVNXFileSystem fileSystem,
	         FilesystemResourceLinks links) {
	      FilesystemResource resource = new FilesystemResource();
	      resource.setFilesystem(fileSystem);
	      resource.setEmcvnxId(emcvnxId);
	      resource.setRbacPath(getRbacPath(emcvnxId, fileSystem.getPrimaryKey()));
	      resource.setLinks(links);
	      return resource;
	   }  
	 
	 /**
	  * Uses the array-only RBAC lookup, unlike the site-and-array lookup in the site-based
	  * builders.
	  */
	 private String getRbacPath(String emcvnxId, String fsId) {
	      String rbacPath = rbac.getRbacPath(emcvnxId);
	      return rbacPath + "/emcvnxfilesystem:" + fsId;
	   }
}
