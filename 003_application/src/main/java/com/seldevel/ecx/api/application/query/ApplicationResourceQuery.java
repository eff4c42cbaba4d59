/*
 * Answers queries for resources tied to application objects, where each object is given as an href
 * link. The application type is taken from the first link, and every link is then parsed into an
 * ApplicationAssociatedArgs holding type, id, session id and a masked-only flag. For SITE queries,
 * getCopySitesAssociated runs under a temporary native admin session. It looks up the catalog
 * objects, gathers their snapshot ids, maps each copy's destination storage node to a site, and
 * reports which sites hold the objects and what share of them. VOLUME queries go to the volume
 * assembler, and other types get a resource that carries only links.
 */
package com.seldevel.ecx.api.application.query;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.domain.ApplicationStorageRestClient;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeResourceAssembler;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumesResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy.StorageSnapshot;
import com.seldevel.ecx.api.application.versioncopy.StorageSnapshots;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySitesResourceAssembler;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationResourceQuery {

    @Autowired
    private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler;
    
    @Autowired
    private AuthService authService;


    
    @Autowired
    ApplicationSiteRestClient applicationSiteRestClient;
    
    @Autowired
    ApplicationDataProvider catalogRestClient;

    
    @Autowired
    ApplicationVersionCopy applicationVersionCopy;
    
    @Autowired
    ApplicationStorageRestClient applicationStorageRestClient;
    
    @Autowired
    ApplicationVolumesResourceAssembler applicationVolumesResourceAssembler;
    
    @Autowired
    ApplicationVolumeResourceAssembler applicationVolumeResourceAssembler;
    
    @Autowired
    private AppControllerInfos appControllerInfos;

    /**
     * Marks where the application path begins inside an href; both query paths and parseAssocLink
     * locate it with indexOf.
     */
    private static final String find_patern = "/api/application/";


    public ApplicationQueryResource query(String applicationType, ApplicationQueryParams params, BaseQueryOptions queryOptions) {

        String[] assocLinks 								= params.getAssociatedWith();
        ApplicationAssociatedArgs.Type resType     			= ApplicationAssociatedArgs.Type.getEnum(params.getResourceType());
        // Maps each parsed link back to its original href string so the sites assembler can refer
        // to the link the caller sent.
        Map<ApplicationAssociatedArgs, String> associatedArgLinkMap = new HashMap<>();

        ApplicationAssociatedArgs[] args = new ApplicationAssociatedArgs[assocLinks.length];
        if(assocLinks.length > 0) {
            for (int ii = 0; ii < assocLinks.length; ii++) {
                args[ii] = parseAssocLink(applicationType, assocLinks[ii]);
                associatedArgLinkMap.put(args[ii], assocLinks[ii]);
            }
        }
        ApplicationQueryResource resource = null;
        ApplicationQueryResourceLinks links = new ApplicationQueryResourceLinks();

            links.buildLinks(applicationType);

            if(resType == ApplicationAssociatedArgs.Type.SITE){
                // Every REST call for the site lookup uses this admin session, and the finally
                // block deletes it even when the lookup or assembly throws.
                SessionIdentifier sessionId =  authService.loginAsNativeAdminUser();
                try{
                    RestClient restClient = new RestClient();
                    final List<VersionCopySite> sites = getCopySitesAssociated(sessionId.getID(), args);
                    resource = versionCopySitesResourceAssembler.toSitesResource(sites.toArray(new VersionCopySite[0]),links, queryOptions, associatedArgLinkMap,restClient,sessionId.getID());
                }finally{                	
                	authService.deleteSession(sessionId);
                }
            }
            else if (resType == ApplicationAssociatedArgs.Type.VOLUME) {
            	
            	// Volume queries pass the parsed args straight to the assembler, so no catalog or
            	// snapshot lookup happens here.
            	resource = applicationVolumesResourceAssembler.toResource(args, links, queryOptions,applicationType);
            }
            else{
            	// Any other resource type returns a body that has links and no data.
            	resource = new ApplicationQueryResource();
            	resource.setLinks(links);
            }
        return resource;
    }
    



	List<VersionCopySite> getCopySitesAssociated(String clientSessionId, ApplicationAssociatedArgs[] args) {
        // A site query with no associated links returns no sites before any storage, catalog or
        // copy lookup is made.
        if(args.length == 0) {
            return Collections.emptyList();
        }

        Map<String, Map<String, String>> storages = null;
        
        // Outer key is a storage type, inner key is a storage node id as a string, and the value
        // is the site id that node belongs to.
        storages = applicationStorageRestClient.getStorages(clientSessionId);
        
        // Only the first arg's application type selects the controller info, since every arg was
        // parsed with the same type.
        ApplicationControllerInfo applicationControllerInfo = appControllerInfos.getInfo(args[0].getApplicationType());

        // Find the catalog objects from the (application type, associated type/id) pairs in the args array.
        List<CatalogObject> catObjs = new ArrayList<>();
        Map<ApplicationAssociatedArgs, List<CatalogObject>> associateCataObj = new HashMap<>();

        for (ApplicationAssociatedArgs arg: args) {
        	
        	// Each arg is looked up on its own so associateCataObj keeps that arg's objects for
        	// the per-site check further down; catObjs can then hold the same object more than
        	// once.
        	List<CatalogObject> catObjsForAssociateArg = applicationControllerInfo.getCatalogObjectsAssociated(clientSessionId, new ApplicationAssociatedArgs[]{arg}, catalogRestClient);
            associateCataObj.put(arg, catObjsForAssociateArg);
            catObjs.addAll(catObjsForAssociateArg);
        }
        
        // Distinct object keys, used as the denominator of each site's percentage.
        final Set<String> uniqueObjs = new HashSet<>();
        StorageSnapshots allSnapshots = new StorageSnapshots();        
        // Take all of the snapshot ids in the catalog objects and fetch copy information.
        for(CatalogObject catObj : catObjs){
        	uniqueObjs.add(catObj.getObjectPk());
            StorageSnapshots objSnapshots = getAllSnapshotIds(catObj);
            allSnapshots.mergeSnapshotIds(objSnapshots);
        }

        List<VersionCopy> copies = applicationVersionCopy.getVersionCopiesIncludingPartial(allSnapshots);
        
        // map each destination site to the snapshot ids copied there
        Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<>();
        
        for(VersionCopy copy : copies){
        	
        	String destinationSiteId = null;
        	
        	List<Object> copyMappings = copy.getMappings();
        	if(copyMappings == null)
        		continue;
        	
        	for(Object copyMapping : copyMappings){
        		// Each mapping entry is cast to CopyInfo; null entries, entries without a
        		// destination, and destinations whose node has no known site are skipped.
        		ApplicationVersionCopy.CopyInfo copyInfo = (ApplicationVersionCopy.CopyInfo) copyMapping;
        		if(copyInfo == null)
        			continue;
	        	ApplicationVersionCopy.VolumeInfo destination = copyInfo.getDestination();
	        	if(destination == null)
	        		continue;

	        	// The destination's node id is turned into a string to match the inner keys of the
	        	// storages map.
	        	destinationSiteId = storages.get(copyInfo.getStorageType()).get(String.valueOf(destination.getNodeId()));
	        	if(destinationSiteId == null)
	        		continue;
	
	        	// prefer 'snapshotReplicationId' over the snapshot version uuid
	        	String snapshotReplicationId = copyInfo.getSnapshotReplicationId();
	        	if(snapshotReplicationId != null){
	        		Set<String> siteSnapshotReplicationIds;
		        	if(siteIdToSnapshotIds.containsKey(destinationSiteId)){
		        		siteSnapshotReplicationIds = siteIdToSnapshotIds.get(destinationSiteId);
		        	}
		        	else{
		        		siteSnapshotReplicationIds = new HashSet<>();
		        	}
		        	siteSnapshotReplicationIds.add(snapshotReplicationId);
		        	// The put is needed when the set was just created; for an existing set it
		        	// stores the same instance again.
		        	siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotReplicationIds);
		        	
	        	}
	        	else{
	        		// When there is no replication id, the snapshot version uuid is used; a
	        		// mapping with neither adds nothing to the site.
	        		String snapshotId = copyInfo.getSnapshotVersionUuid();
	        		if(snapshotId != null){
	    	        	Set<String> siteSnapshotIds;
		        		if(siteIdToSnapshotIds.containsKey(destinationSiteId)){
			        		siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
			        	}
			        	else{
			        		siteSnapshotIds = new HashSet<>();
			        	}
			        	siteSnapshotIds.add(snapshotId);
			        	siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
	        		}
	        		
	        	}
        	}
        	
        	
        }
        
        
        //figure out percentage of total objects in each site
        
        String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
        Integer[] percentOfObjsInSite = new Integer[siteIds.length];
        
        for(int i = 0; i<siteIds.length; i++){
        	int numberOfObjsInSite = 0;
        	// Keep track so that an object is not counted twice if it has copies in multiple versions
        	Set<String> objsAlreadyCounted = new HashSet<>();
        	for(CatalogObject catObj : catObjs){
                StorageSnapshots snapshots = getAllSnapshotIds(catObj);
                List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
                // An object with no snapshot ids can never count toward a site.
                if(objSnapshotIds.isEmpty())
                	continue;
                
                Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
                
                // An object is in a site only if every one of its cloud and storage snapshot ids
                // was copied there; one missing id excludes it.
                boolean siteHasObj = true;
                for(String objSnapshotId : objSnapshotIds){
                	if(!siteSnapIds.contains(objSnapshotId)){
                		siteHasObj = false;
                		break;
                	}
                }
                if(siteHasObj){
                	// The same object can come from several args, so it is counted once per site
                	// by its key.
                	if(!objsAlreadyCounted.contains(catObj.getObjectPk())){
                		numberOfObjsInSite++;
                		objsAlreadyCounted.add(catObj.getObjectPk());
                	}
                }
        	}
        	// The product is cast to int before dividing, so integer division truncates. For
        	// example, 2 of 3 distinct objects gives 200/3 = 66.
        	percentOfObjsInSite[i] = (int)((numberOfObjsInSite * 100.0))/uniqueObjs.size();
        }
        
        // find the associated resources in a site
        // the resources have multiple objects, so any of the objects must exist on the site
        
        ArrayList<Set<ApplicationAssociatedArgs>> associateResources = new ArrayList<Set<ApplicationAssociatedArgs>>(siteIds.length);
        
        for(int i=0; i<siteIds.length; i++){
        	Set<ApplicationAssociatedArgs> associatedArgsInSite = new HashSet<>();
        	for(ApplicationAssociatedArgs associatedArg : associateCataObj.keySet()){
        		
        		Set<CatalogObject> catObjsInSite = new HashSet<>();
        		
        		for(CatalogObject catalogApp : associateCataObj.get(associatedArg)){
        			StorageSnapshots snapshots = getAllSnapshotIds(catalogApp);
	                List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
	                if(objSnapshotIds.isEmpty())
	                	continue;
	                
	                Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
	                
	                boolean siteHasObj = true;
	                for(String objSnapshotId : objSnapshotIds){
	                	if(!siteSnapIds.contains(objSnapshotId)){
	                		siteHasObj = false;
	                		break;
	                	}
	                }
	                if(siteHasObj){
                		catObjsInSite.add(catalogApp);
	                }	                
        		}
        		
        		// An associated resource counts as present in a site if at least one of its
        		// objects is fully copied there.
        		if(!catObjsInSite.isEmpty()){
        			associatedArgsInSite.add(associatedArg);
        		}
        	}
        	associateResources.add(associatedArgsInSite);
        }
        
        List<VersionCopySite> sites = applicationSiteRestClient.getSites(clientSessionId);
        
        List<VersionCopySite> copySites = new ArrayList<>();
        
        // The result follows the order returned by getSites and keeps only sites that received
        // copies. The matching site objects are updated in place with the percentage and the
        // associated args.
        for(VersionCopySite site : sites){
        	String siteId = site.getId();
        	for(int i=0; i<siteIds.length; i++){
        		if(siteIds[i].equals(siteId)){
        			site.setPercentObjs(percentOfObjsInSite[i]);
                	site.setAssociateArgsInSite(associateResources.get(i));
        			copySites.add(site);
        		}
        	}        	
        }
        
        return copySites;
    }

    private StorageSnapshots getAllSnapshotIds(CatalogObject catObj){
        // Merges the object's cloud snapshot ids and storage snapshots into one collection, so
        // both kinds take part in the site membership test.
        StorageSnapshots snapshots = new StorageSnapshots();
        
        List<String> objSnapshotIds = getCloudSnapshotIds(catObj);
        // getCloudSnapshotIds returns the raw property value, which is null when protectionInfo
        // has no cloudSnapshotIds entry.
        if(objSnapshotIds != null){
	        for(String objSnapshotId : objSnapshotIds){
	        	snapshots.addCloudSnapshotId(objSnapshotId);
	        }
        }
        
        List<StorageSnapshot>objStorageSnapshotIds = getStorageSnapshotIds(catObj);
        // getStorageSnapshotIds never returns null, so no check is needed here.
        for(StorageSnapshot objSnapshotId : objStorageSnapshotIds){
        	snapshots.addStorageSnapshot(objSnapshotId);
        }               
        
        return snapshots;
    }
    
    @SuppressWarnings("unchecked")
    private List<String> getFlashCopyIds(CatalogObject catObj){
		// Reads protectionInfo from the catalog object's untyped property map. If protectionInfo
		// is present but has no cloudSnapshotIds key, the result is null rather than an empty
		// list.
		if (catObj.getProperties() != null && catObj.getProperties().get("protectionInfo") != null) {
	    	Map<String, Object> protectionInfo = (Map<String, Object>) catObj.getProperties().get("protectionInfo");
	    	List<String> objSnapshotIds = (List<String>) protectionInfo.get("flashCopyIds");
	    	return objSnapshotIds;
	    }
		return Collections.emptyList();
    }
    
    @SuppressWarnings("unchecked")
    private List<String> getCloudSnapshotIds(CatalogObject catObj){
		if (catObj.getProperties() != null && catObj.getProperties().get("protectionInfo") != null) {
	    	Map<String, Object> protectionInfo = (Map<String, Object>) catObj.getProperties().get("protectionInfo");
	    	List<String> objSnapshotIds = (List<String>) protectionInfo.get("cloudSnapshotIds");
	    	return objSnapshotIds;
	    }
		return Collections.emptyList();
    }
    
	private List<StorageSnapshot> getStorageSnapshotIds(CatalogObject catObj) {
		// A catalog object without properties has no storage snapshots.
		if (catObj.getProperties() != null) {
			return getStorageSnapshotIdsFromProperties(catObj.getProperties());
		}
		return Collections.emptyList();
	}

	@SuppressWarnings({ "unchecked" })
	private List<StorageSnapshot> getStorageSnapshotIdsFromProperties(Map<String, Object> properties) {
		// Returns an empty list when protectionInfo or its storageSnapshots list is missing.
		Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
		if (protectionInfo == null) {
			return Collections.emptyList();
		}
		List<Map<String, Object>> snapshots = (List<Map<String, Object>>) protectionInfo.get("storageSnapshots");
		if (snapshots == null) {
			return Collections.emptyList();
		}
		List<StorageSnapshot> snapshotIds = new ArrayList<StorageSnapshot>();
		for (Map<String, Object> snapshot : snapshots) {
			// Each snapshot entry becomes a StorageSnapshot of its storage id and replication id,
			// and either value may be null.
			String replicationId = (String) snapshot.get("snapshotReplicationId");
			String snapshotId = (String) snapshot.get("storageSnapshotId");
			snapshotIds.add(new StorageSnapshot(snapshotId, replicationId));
		}
		return snapshotIds;
	}

    private ApplicationAssociatedArgs parseAssocLink(String applicationType, String link) {

        // Parses a link such as .../api/application/oracledb/instance/68/db/1234?maskedonly=true.
        // The segment after the instance id selects one of three forms, and the maskedonly query
        // parameter is read at the end.
        ApplicationAssociatedArgs obj = new ApplicationAssociatedArgs();

        int idx1 = link.indexOf(find_patern);
        if(idx1 == -1)
            throw new XSBException("Wrong href link");
        
        String appTypePattern = find_patern + applicationType + "/instance";
        obj.setApplicationType(applicationType);
        // appTypePattern starts with find_patern, so adding its full length moves past
        // "/api/application/<type>/instance" to the slash before the instance id.
        idx1 += appTypePattern.length();
        idx1 = link.indexOf('/', idx1) + 1;
        
        // Skips the instance id; idx1 now points at the segment after it, such as "version" or
        // "db", and idx2 at the slash that ends that segment.
        idx1 = link.indexOf('/', idx1) + 1;
        int idx2 = link.indexOf('/', idx1);

        String type = link.substring(idx1, idx2);

        // A version link such as .../instance/68/version/db.12.3 is read from the text up to any
        // '?'. The part before the first dot ("db") is the type, the part between the first and
        // last dots ("12") is the id, and the part after the last dot ("3") is the session id.
        if(type.equalsIgnoreCase("version")){
            String versionId = null;
            idx1 = idx2 + 1;
            idx2 = link.indexOf('?', idx1);
            if(idx2 == -1)
                versionId = link.substring(idx1);
            else
                versionId = link.substring(idx1, idx2);

            idx1      = versionId.indexOf('.');
            idx2 =  versionId.lastIndexOf('.');
            obj.setType(ApplicationAssociatedArgs.Type.getEnum(versionId.substring(0,idx1)));
            obj.setId(versionId.substring(idx1+1, idx2));
            obj.setSessionId(versionId.substring(idx2+1));
        }
       //.../api/application/oracledb/instance/68/version/latest"
        else if(link.contains("/version/latest")){
        	
        	obj.setType(ApplicationAssociatedArgs.Type.getEnum(type));
        	
        	idx1 = idx2 + 1;
        	idx2 = link.indexOf('/', idx1);
        	String id = link.substring(idx1, idx2);
        	obj.setId(id);
        	obj.setSessionId("0");  
        	
        }
        // vol/68, db/1234
        else{
            // Example: .../instance/68/db/1234?x=1 gives id "1234" from after the last slash and
            // before '?', and type "db" from the segment before it. The session id is null.
            idx1 = link.lastIndexOf('/');
            idx2 = link.lastIndexOf('?');
            String objectId = null;
            if (idx2 == -1)
                objectId = link.substring(idx1 + 1);
            else
                objectId = link.substring(idx1 + 1, idx2);
            
            String linkWithoutId = link.substring(0, idx1);
            idx1 = linkWithoutId.lastIndexOf('/');
            
            String objType = linkWithoutId.substring(idx1+1, linkWithoutId.length());
            
            obj.setType(ApplicationAssociatedArgs.Type.getEnum(objType));
            obj.setId(objectId);
            obj.setSessionId(null);
        }
        // The masked-only flag is read from the whole link for all three forms.
        obj.setMaskedonly(getMaskedonly(link));
       
        return obj;
        
    }
    
    /**
     * Returns true only when the first occurrence of "maskedonly=true" is preceded by '?' or '&'
     * and followed by '&' or the end of the link. For example, ?maskedonly=true passes, while
     * ?maskedonly=trueX and a bare maskedonly=true at index 0 do not.
     */
    private boolean getMaskedonly(String link){
        String maskParam = "maskedonly=true";

        int index = link.indexOf(maskParam);
        if(index <= 0)
        	return false;
        
        if(link.charAt(index-1) != '?' && link.charAt(index-1) != '&')
        	return false;
        
        if(index+maskParam.length() != link.length() && link.charAt(index+maskParam.length()) != '&')
        	return false;

        
        return true;
    } 
    
    /**
     * With no associated links, the result is an empty resource with no links set.
     */
    public ApplicationQueryResource query(ApplicationQueryParams params, BaseQueryOptions requestParams) {

        String[] assocLinks = params.getAssociatedWith();

        String link = null;
        if(assocLinks.length > 0) {
            link = assocLinks[0];

            try{
                // Only the first link is URL-decoded, and only to read the application type;
                // query(type, ...) parses all links as they arrived.
                link = URLDecoder.decode(link, "UTF-8");
            }
            catch(UnsupportedEncodingException e){
                 throw new XSBException("UnsupportedEncodingException" +e.getMessage());
            }

            int idx1 = link.indexOf(find_patern);
            if(idx1 == -1)
                throw new XSBException("Wrong href link");

            idx1 += find_patern.length();
            int idx2 = link.indexOf('/', idx1);
            // Takes the path segment right after "/api/application/". For example,
            // .../api/application/oracledb/instance/68 gives "oracledb".
            String type = link.substring(idx1, idx2);
            return query(type, params, requestParams);
        }

        return new ApplicationQueryResource();
    }
}
