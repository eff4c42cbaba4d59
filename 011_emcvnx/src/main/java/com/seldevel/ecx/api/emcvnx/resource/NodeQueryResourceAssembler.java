/*
 * Turns a catalog query into a response resource. Each associated-with href is parsed into an
 * EMCVNXAssociatedArgs (type, id, session id) and kept against its original link. For the site
 * resource type only, the copy sites associated with those args are fetched from the provider
 * catalog under the caller's session id and handed to the copy-sites assembler. Any other type
 * gets a resource carrying just the query links.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXQueryParams;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class NodeQueryResourceAssembler {
	@Autowired
	private NodeVersionCopySitesResourceAssembler versionCopySitesResourceAssembler;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private EMCVNXProviderCatalog emcvnxProviderCatalog;
	
	/**
	 * Prefix every associated link must contain; parsing starts right after it.
	 */
	private static final String find_patern = "/api/emcvnx/"; //$NON-NLS-1$

	public NodeQueryResource toResource(EMCVNXQueryParams queryParams,BaseQueryOptions queryOptions, Map<String, String> nodeSiteMap){
		String[] assocLinks = queryParams.getAssociatedWith().toArray(new String[]{});
		//parse links
		EMCVNXAssociatedArgs.Type resType = EMCVNXAssociatedArgs.Type.getEnum(queryParams.getResourceType());
		Map<EMCVNXAssociatedArgs,String> associatedArgLinkMap = new HashMap<EMCVNXAssociatedArgs,String>();
		// args and assocLinks stay index-aligned, and the map lets the copy-sites assembler find
		// the original href for each parsed arg.
		EMCVNXAssociatedArgs[] args = new EMCVNXAssociatedArgs[assocLinks.length];
		if (assocLinks.length > 0){
		  for (int ii=0;ii < assocLinks.length;ii++){
			    args[ii] = parseAssocLink(assocLinks[ii]);
			    associatedArgLinkMap.put(args[ii], assocLinks[ii]);
		  }
		}
		String clientSessionId = securityHelper.getSessionId();
		//query logic
		NodeQueryResource resource = null;
		NodeQueryResourceLinks links = new NodeQueryResourceLinks();
		links.buildLinks();
		if (resType == EMCVNXAssociatedArgs.Type.SITE){
		  // return the associated copy sites
		  RestClient restClient = new RestClient();
		  List<VersionCopySite> sites = emcvnxProviderCatalog.getCopySitesAssociated(clientSessionId, args, nodeSiteMap);
		  // The assembler receives the sites together with the new RestClient, the session id and
		  // the arg-to-link map; queryOptions is passed through untouched.
		  resource = versionCopySitesResourceAssembler.toResource(sites.toArray(new VersionCopySite[]{}), links, queryOptions, associatedArgLinkMap, restClient, clientSessionId);
		}else{
		  // other resource types: resource with links only
		  resource = new NodeQueryResource();
		  resource.setLinks(links);
		}
		 
	    return resource;
	}
	
	/**
	 * Reads type, id and session id from an href. The segment right after the prefix is skipped,
	 * and the next segment selects one of three layouts. Throws XSBException when the prefix is
	 * absent.
	 */
	private EMCVNXAssociatedArgs parseAssocLink(String link){
		EMCVNXAssociatedArgs obj = new EMCVNXAssociatedArgs();
		int idx1 = link.indexOf(find_patern);
		if(idx1 == -1){
			throw new XSBException("Wrong href link");
		}
		
		idx1 += find_patern.length();
		idx1 = link.indexOf('/',idx1)+1;
		int idx2 = link.indexOf('/',idx1);
		String type = link.substring(idx1, idx2);
		// Example: .../api/emcvnx/123/version/lun.5.9?x gives versionId lun.5.9, so type lun, id 5
		// (between the first and last dot) and session id 9.
		if(type.equalsIgnoreCase("version")){
			String versionId = null;
			idx1 = idx2 + 1;
			idx2 = link.indexOf('?', idx1);
			if(idx2 == -1){
				versionId = link.substring(idx1);
			}else{
				versionId = link.substring(idx1,idx2);
			}
			idx1 = versionId.indexOf('.');
			idx2 = versionId.lastIndexOf('.');
			obj.setType(EMCVNXAssociatedArgs.Type.getEnum(versionId.substring(0,idx1)));
			obj.setId(versionId.substring(idx1+1,idx2));
			obj.setSessionId(versionId.substring(idx2+1));
			
		}else if(link.contains("/version/latest")){
						
			// Example: .../api/emcvnx/123/lun/5/version/latest gives type lun and id 5, read up to
			// the slash that follows it.
			obj.setType(EMCVNXAssociatedArgs.Type.getEnum(type));
			idx1 = idx2 + 1;
			idx2 = link.indexOf('/', idx1);
			String id = link.substring(idx1,idx2);
			obj.setId(id);
			obj.setSessionId("0"); // session id "0" for the latest version
			
		} else{
			// Plain object link, e.g. .../api/emcvnx/123/lun/5?time=0: the last segment before any
			// '?' is the id (5), the segment before it is the type (lun), and the session id is
			// left null.
			idx1 = link.lastIndexOf('/');
			idx2 = link.lastIndexOf('?');
			String objectId = null;
			if(idx2 == -1){
				objectId = link.substring(idx1+1);
			} else {
				objectId = link.substring(idx1+1, idx2);
			}
			String linkWithoutId = link.substring(0,idx1);
			idx1 = linkWithoutId.lastIndexOf('/');
			String objType = linkWithoutId.substring(idx1+1, linkWithoutId.length());
			obj.setType(EMCVNXAssociatedArgs.Type.getEnum(objType));
			obj.setId(objectId);
			obj.setSessionId(null);
		}
		return obj;
	}
	
}
