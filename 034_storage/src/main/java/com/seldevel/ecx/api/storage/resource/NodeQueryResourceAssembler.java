/*
 * Answers a catalog query. Each associatedWith href is parsed into StorageAssociatedArgs and kept
 * with its original href. For the SITE resource type, the session catalog lists copy sites for
 * those args, and NodeVersionCopySitesResourceAssembler turns them into the response using a new
 * RestClient and the current session id. Any other resource type returns a resource holding only
 * the self and up links. A StorageException from the catalog is rethrown as
 * StorageProviderException with the same message.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.domain.StorageQueryParams;
import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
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
	
	/**
	 * Marker after which the href is parsed: the segment right after it is skipped, and the next
	 * segment picks the parse branch.
	 */
	private static final String find_patern = "/api/storage/";

	public NodeQueryResource toResource(StorageSessionCatalog session, StorageQueryParams queryParams,
			Map<String, String> storageSiteMap, BaseQueryOptions queryOptions) {
		String[] assocLinks = queryParams.getAssociatedWith().toArray(new String[0]);
		StorageAssociatedArgs.Type resType = StorageAssociatedArgs.Type.getEnum(queryParams.getResourceType());
		StorageAssociatedArgs[] args = new StorageAssociatedArgs[assocLinks.length];
		// Keyed by the parsed args, with the original hrefs as values; it is handed on to the
		// copy-sites assembler.
		Map<StorageAssociatedArgs, String> associatedArgLinkMap = new HashMap<StorageAssociatedArgs, String>();
		if (assocLinks.length > 0) {

			for (int ii = 0; ii < assocLinks.length; ii++) {
				args[ii] = parseAssocLink(assocLinks[ii]);
				associatedArgLinkMap.put(args[ii], assocLinks[ii]);
			}
		}
		NodeQueryResource resource = null;
		NodeQueryResourceLinks links = new NodeQueryResourceLinks();
		links.buildLinks();
		if (resType == StorageAssociatedArgs.Type.SITE) {
			List<VersionCopySite> sites = null;
			try {
			    sites = session.getCopySitesAssociated(args, storageSiteMap);
			} catch(StorageException e) {
			    throw new StorageProviderException(e.getMessage(), e);
			}
			
			// A new RestClient is created for each SITE query and passed on together with the
			// caller's session id from SecurityHelper.
			RestClient restClient = new RestClient();
			resource = versionCopySitesResourceAssembler.toResource(sites.toArray(new VersionCopySite[0]), links,
					queryOptions, associatedArgLinkMap, restClient, securityHelper.getSessionId());
		} else {
			resource = new NodeQueryResource();
			resource.setLinks(links);
		}
		return resource;
	}

	/**
	 * Examples of text after the marker: s1/version/volume.42.1001 gives type volume, id 42 and
	 * session 1001; s1/volume/42/version/latest gives type volume, id 42 and session 0;
	 * s1/volume/42?x=1 gives type volume, id 42 and a null session.
	 */
	private StorageAssociatedArgs parseAssocLink(String link) {
		StorageAssociatedArgs obj = new StorageAssociatedArgs();
		// '/api/storage/' at the begin of link
		int idx1 = link.indexOf(find_patern);
		if (idx1 == -1) {
			// A link without the marker is rejected with XSBException.
			throw new XSBException("Wrong href link");
		}
		idx1 += find_patern.length();
		idx1 = link.indexOf('/', idx1) + 1;
		int idx2 = link.indexOf('/', idx1);
		// With no slash after the type segment, idx2 is -1 and substring throws
		// StringIndexOutOfBoundsException.
		String type = link.substring(idx1, idx2);
		String id = null;
		if (type.equalsIgnoreCase("version")) {
			String versionId = null;
			idx1 = idx2 + 1;
			idx2 = link.indexOf('?', idx1);
			if (idx2 == -1) {
				versionId = link.substring(idx1);
			} else {
				versionId = link.substring(idx1, idx2);
			}
			// Splits at the first and last dot, so an object id may contain dots: volume.a.b.7
			// gives id a.b and session 7.
			idx1 = versionId.indexOf('.');
			idx2 = versionId.lastIndexOf('.');
			obj.setType(StorageAssociatedArgs.Type.getEnum(versionId.substring(0, idx1)));
			obj.setId(versionId.substring(idx1 + 1, idx2));
			obj.setSessionId(versionId.substring(idx2 + 1));
		} else if (link.contains("/version/latest")) {
			obj.setType(StorageAssociatedArgs.Type.getEnum(type));
			idx1 = idx2 + 1;
			idx2 = link.indexOf('/', idx1);
			id = link.substring(idx1, idx2);
			obj.setId(id);
			obj.setSessionId("0");
		} else {
			// Takes the last path segment as the object id, dropping anything after the last '?',
			// and the segment before it as the object type; no session id is set.
			idx1 = link.lastIndexOf('/');
			idx2 = link.lastIndexOf('?');
			String objectId = null;
			if (idx2 == -1) {
				objectId = link.substring(idx1 + 1);
			} else {
				objectId = link.substring(idx1 + 1, idx2);
			}
			String linkWithoutId = link.substring(0, idx1);
			idx1 = linkWithoutId.lastIndexOf('/');
			String objType = linkWithoutId.substring(idx1 + 1, linkWithoutId.length());
			// assuming that there is no /api/storage/<StorageType>/<StorageId>/<ObjectType>/<ObjectId>/version/href
			// there can be only 4 / and 5th is '/api/storage/'
			obj.setType(StorageAssociatedArgs.Type.getEnum(objType));
			obj.setId(objectId);
			obj.setSessionId(null);
		}
		return obj;
	}

}
