/*
 * Builds RemoteSystemResource objects from provider remote systems. The live path either receives
 * a remote system or fetches one by id through the provider, then fills site info and builds self,
 * up and site links. The catalog path instead builds links that carry request parameters and sets
 * an access-path string. Only the catalog path sets rbacPath, and only the live path calls
 * setSiteInfo.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXRemoteSystemNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class RemoteSystemResourceAssembler extends EMCVNXBaseResourceAssembler {
	@Autowired
	private EMCVNXRbac rbac;	
	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private EMCVNXUtils emcvnxUtils;

	/**
	 * Same steps as the two-argument toResource below: site info is set before buildLinks, which
	 * reads the resource's site name.
	 */
	public RemoteSystemResource toResource(EMCVNXClient client, EMCVNXRemoteSystem remoteSystem,String emcvnxId){
		RemoteSystemResource resource =new RemoteSystemResource();
		resource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId,resource, remoteSystem);
		resource.setRemoteSystem(remoteSystem);
		RemoteSystemResourceLinks links =new RemoteSystemResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId,remoteSystem.getPrimaryKey(),resource.getRemoteSystem().getSiteId(),resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Appends the remote system id to the array's access path; for example, an array path P and id
	 * 42 give P/emcvnxremoteSystem:42.
	 */
	public String getRbacPath(String emcvnxId,String remoteSystemId){		
		String rbacPath=rbac.getRbacPath(emcvnxId);
		return rbacPath+"/emcvnxremoteSystem:"+remoteSystemId;
	}

	/**
	 * Used by the catalog path: the links arrive already built, and no site info is set.
	 */
	public RemoteSystemResource toResource(String emcvnxId, EMCVNXRemoteSystem remoteSystem, RemoteSystemResourceLinks links){
		// create resource
		RemoteSystemResource resource= new RemoteSystemResource();
		resource.setRemoteSystem(remoteSystem);
		resource.setEmcvnxId(emcvnxId);
		resource.setRbacPath(getRbacPath(emcvnxId,remoteSystem.getPrimaryKey()));
		resource.setLinks(links);
		return resource;
	}

	public RemoteSystemResource toResource(EMCVNXClient client, String remoteSystemId,String emcvnxId){
		EMCVNXRemoteSystem remoteSystem=emcvnxUtils.getImplEmcvnxProvider().getRemoteSystem(client,remoteSystemId);
		// A missing remote system becomes EMCVNXRemoteSystemNotFoundException carrying the
		// requested id, instead of a resource wrapping null.
		if(remoteSystem==null){
			throw new EMCVNXRemoteSystemNotFoundException(remoteSystemId);
		}
		return toResource(remoteSystem,emcvnxId);
	}

	public RemoteSystemResource toResource(EMCVNXRemoteSystem remoteSystem,String emcvnxId){
		RemoteSystemResource resource =new RemoteSystemResource();
		resource.setEmcvnxId(emcvnxId);
		setSiteInfo(emcvnxId,resource, remoteSystem);
		resource.setRemoteSystem(remoteSystem);
		RemoteSystemResourceLinks links =new RemoteSystemResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId,remoteSystem.getPrimaryKey(),resource.getRemoteSystem().getSiteId(),resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}

	/**
	 * requestParams ends up as the trailing path segment of each link.
	 */
	public RemoteSystemResource toCatalogResource(String emcvnxId, EMCVNXRemoteSystem remoteSystem,String requestParams){
		RemoteSystemResourceLinks links=new RemoteSystemResourceLinks(emcvnxId);
		links.buildCatalogLinks(emcvnxId, remoteSystem.getPrimaryKey(), requestParams);
		return toResource(emcvnxId, remoteSystem, links);
	}
	
}
