package com.seldevel.ecx.api.application.sql.controller;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfoBase;
import com.seldevel.ecx.api.application.domain.ApplicationCatalogRestClient;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.CatalogObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves which VMs or physical servers host SQL catalog objects.
 */
public class SqlApplicationControllerInfo extends ApplicationControllerInfoBase {

	@Override
	public boolean isQueryVmBased() {
		return true;
	}
	
	/**
	 * Physical servers are added per arg right away. VM uuids from all args are fetched in one
	 * query, and each VM goes to every arg that referenced it. Example: A uses {v1} and B uses
	 * {v1,v2}. Then v1 is added to both lists and v2 only to B's. The time window is taken from
	 * the last arg.
	 */
	@Override
    public void getAllCatalogObjectsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationCatalogRestClient catalogRestClient,
            Map<ApplicationAssociatedArgs, List<CatalogObject>> associateObjects) {
        //get all VMs depend on the pk
        Set<String> allVmIds = new HashSet<String>();
        //map from arg to vm outcome
        Map<ApplicationAssociatedArgs, Set<String>> objectVmIds = new HashMap<ApplicationAssociatedArgs, Set<String>>();
        //start and end time are assumed to be the same for all given args, so the last one is used.
        String protectionStartTime = null;
        String protectionEndTime = null;
        
        for (ApplicationAssociatedArgs arg : args) {
            protectionStartTime = arg.getProtectionTimeStart();
            protectionEndTime = arg.getProtectionTimeEnd();
            
            List<CatalogObject> catalogObjects = new ArrayList<CatalogObject>();
            // The list is registered before processArg fills it, so physical servers found there
            // are kept.
            associateObjects.put(arg,catalogObjects);
            Set<String> objectVmId = processArg(clientSessionId, catalogRestClient, arg,catalogObjects);
            objectVmIds.put(arg,objectVmId);
            allVmIds.addAll(objectVmId);
        }
        
        if(allVmIds.size()>0)
        {
            List<JsonNode> vms = catalogRestClient.queryObjectsByIds(clientSessionId, "vm", allVmIds, false, protectionStartTime, protectionEndTime);
            
            for(JsonNode vmNode : vms)
            {
                String pk = vmNode.path("properties").path("pk").asText();
                // asText() on a missing path gives an empty string, so VMs without a pk are
                // skipped.
                if(pk==null || pk.isEmpty()) continue;
                CatalogObject vmObj = toCatObj(vmNode);
                for(ApplicationAssociatedArgs arg : args)
                {
                    if(objectVmIds.get(arg).contains(pk))
                    {
                        associateObjects.get(arg).add(vmObj);
                    }
                }
            }
        }           
    }
    
    private Set<String> processArg(String clientSessionId, ApplicationCatalogRestClient catalogRestClient, ApplicationAssociatedArgs arg, List<CatalogObject> catalogObjects)
    {
        Set<String> objectIds = new HashSet<String>();
        Set<String> vmIds = new HashSet<String>();    
        
        String type = arg.getType().toString();
        objectIds.add(arg.getId());
        List<JsonNode> allObjects = catalogRestClient.queryObjectsByIds(clientSessionId, type, objectIds, true, arg.getProtectionTimeStart(), arg.getProtectionTimeEnd());
        
        for(JsonNode version : allObjects)
        {                       
            if(isPhysicalServer(version.path("properties")))
            {
                catalogObjects.add(toCatObj(version));
            }
            else
            {
                String vmId = version.path("properties").path("vmInfo").path("uuid").asText();
                if(vmId!=null && !vmId.isEmpty()){
                    vmIds.add(vmId);
                }
            }           
        }
        return vmIds;
    }
	
    /**
     * manage the relationship based on object that discovered from configured feature
     */
	public List<CatalogObject> getCatalogObjectsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationCatalogRestClient catalogRestClient)
	{ 		
		return getCatalogVmsAssociated(clientSessionId, args, catalogRestClient);
	}
	
	/**
	 * Resolves the VMs or physical servers hosting the given objects.
	 */
    private List<CatalogObject> getCatalogVmsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationCatalogRestClient restClient) {
        

		List<CatalogObject> rCatObjs = new ArrayList<CatalogObject>();
		
		//contains all catalog versions for a given session id
		Map<String, List<JsonNode>> dbMap = new HashMap<String, List<JsonNode>>();
		Map<String, List<JsonNode>> vmMap = new HashMap<String, List<JsonNode>>();
		
		// Type and the masked flag come from args[0], so at least one arg is required. Args of any
		// other type are skipped in both passes.
		String type = args[0].getType().toString();
		boolean maskedonly = args[0].isMaskedonly();
		
		//for args without session id
		String latestSessionId = null;
		boolean gotIds = false;

		/*
		 * group all arg entries by their session ids
		 * process each group together so that sessionId is resolved for
		 * those with sessionId=0(Live)
		 */
		String protectionStartTime = null;
        String protectionEndTime = null;
		for (ApplicationAssociatedArgs arg : args) {
            protectionStartTime = arg.getProtectionTimeStart();
            protectionEndTime = arg.getProtectionTimeEnd();
		    
			if (arg.getSessionId() == null || !arg.getType().toString().equals(type)) {
			    /*
			     * those without session id are all of one session id and so are all 
			     * those for Live backups.
			     * skip these because they are processed later.
			     */
				continue;
			}

			//the db can return multiple versions for one object in the same session.
			List<JsonNode> aVersions = null;
			String sessionId = null;

			// "0" marks a Live arg. The latest session is resolved only once, from the first Live
			// arg. If that yields nothing, gotIds is still set, so every later Live arg is skipped
			// as well.
			if (arg.getSessionId().equals("0")) {
				/*
				 * For the first Live argument, resolve sessionId.
				 * If not this argument, any argument will do.
				 */
				if(!gotIds) {
					String[] ids = restClient.getLatestVersionIds(clientSessionId, type, new String[] { arg.getId() }, maskedonly);
					
					gotIds = true;
					
					if(ids == null || ids.length == 0) {
						continue;
					}
					
					latestSessionId = ids[0];
				}
				
				if (latestSessionId == null) {
					continue;
				}
				
				sessionId = latestSessionId;
			} else {
				sessionId = arg.getSessionId();
			}

			// The per-session lists are cached for the whole call, so each session is fetched once
			// per type.
			if (dbMap.containsKey(sessionId)) {
				aVersions = dbMap.get(sessionId);
			} else {
				aVersions = restClient.getObjectsBySession(clientSessionId,	type, sessionId);
				dbMap.put(sessionId, aVersions); 
			}

			List<JsonNode> aVms = null;

			if (vmMap.containsKey(sessionId)) {
				aVms = vmMap.get(sessionId);
			} else {
				aVms = restClient.getObjectsBySession(clientSessionId, "vm",	sessionId);
				vmMap.put(sessionId, aVms);
			}
			
			/* set once an associated object has been found for this arg */
			boolean added = false;
			for (Iterator<JsonNode> iter = aVersions.iterator(); iter.hasNext();) {
				JsonNode version = iter.next();
				String pk = version.path("properties").path("pk").asText();
				if (pk == null || !pk.equals(arg.getId())) {
				    /* skip any db instances not matching the ID */
					continue;
				}
				
				// A VM with the same uuid and session already collected for an earlier arg counts
				// as found, and it is not added twice.
				if (vmAdded(rCatObjs, version)) {
				    //This is for same vm in differnet arg. 
				    added = true;
				    continue;
				}

				for (Iterator<JsonNode> iterVm = aVms.iterator(); iterVm.hasNext();) {
					JsonNode vm = iterVm.next();
					if (checkAssoc(vm, version)) {
						rCatObjs.add(toCatObj(vm));
						// Removing the matched VM and version from the cached lists keeps a later
						// arg in the same session from matching them again.
						iterVm.remove();
						iter.remove();
						added = true;
						break;
					}
				}
			}
			
			// If nothing matched, a placeholder carrying only the pk keeps this arg in the result.
			if(!added){
			    //add fake catalog object with pk only
                rCatObjs.add(fakeCatalogObject(arg.getId()));
			}
		}
		
		Set<String> objectIds = new HashSet<String>();
		for(ApplicationAssociatedArgs arg : args)
		{
			// The second pass takes only args of the first arg's type that have no session id.
			if (arg.getSessionId() != null || !arg.getType().toString().equals(type)) 
			{
			    //the args with sessionId  has been processed insofar.
			    //for not LIVE version, the vm already be added(kind of merge)
				continue;
			}
			objectIds.add(arg.getId());
		}
		if(objectIds.size()>0)
		{
		    //get all jsonNode list
			List<JsonNode> allObjects = restClient.queryObjectsByIds(clientSessionId, type, objectIds, true ,protectionStartTime,protectionEndTime);
			Set<String> vmIds = new HashSet<String>();
			for(JsonNode version : allObjects)
			{				
				if(isPhysicalServer(version.path("properties")))
				{
					rCatObjs.add(toCatObj(version));
				}
				else
				{
					String vmId = version.path("properties").path("vmInfo").path("uuid").asText();
					// vmIds makes each uuid fetch its versions only once.
					if(vmId!=null && !vmId.isEmpty() && !vmIds.contains(vmId))
					{
					    
					    try{
	                        // A VM that cannot be found adds nothing. Its uuid is still recorded
	                        // below, so it is not requested again.
	                        List<JsonNode> vms = restClient.getVersions(clientSessionId, "vm", vmId, null,true);
	                        for(JsonNode vm : vms)
	                        {
	                            rCatObjs.add(toCatObj(vm));
	                        }
					    }catch(RestClientResourceNotFoundException | XSBResourceNotFound e){
					        //do nothing.
					    }
                        vmIds.add(vmId);
					}
				}			
			}
		}
		return rCatObjs;
	}
	
	private boolean vmAdded(List<CatalogObject> rCatObjs, JsonNode version)
	{
		for(CatalogObject catObj : rCatObjs)
		{
			if(	catObj.getObjectPk().equals(version.path("properties").path("vmInfo").path("uuid").asText())
					&& catObj.getSessionId()!=null && catObj.getSessionId().equals(version.path("properties").path("sessionId").asText()))
			{	
				return true;
			}
		}
		return false;
	}
	
	private boolean checkAssoc(JsonNode vm, JsonNode version)
	{
		// A VM matches only when its pk equals the object's vmInfo uuid and both have the same
		// sessionId text.
		if(vm.path("properties").path("pk").asText().equals(version.path("properties").path("vmInfo").path("uuid").asText()) &&
				vm.path("properties").path("sessionId").asText().equals(version.path("properties").path("sessionId").asText()))
		{	
			return true;
		}
		else
		{
			return false;
		}
	}
	
    private CatalogObject fakeCatalogObject(String pk){
        CatalogObject object = new CatalogObject();
        object.setObjectPk(pk);
        return object;
    }
    
	private CatalogObject toCatObj(JsonNode version){
        CatalogObject object = new CatalogObject();
        // textValue() gives null when id is missing or not text.
        String id = version.path("id").textValue();
        object.setId(id);
        
        JsonNode propertiesNode = version.get("properties");
        @SuppressWarnings("unchecked")
        Map<String,Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
        object.setProperties(properties);

        // pk must be a string or absent, or the cast throws.
        String pk = (String)properties.get("pk");
        object.setObjectPk(pk);
        
        return object;
    }
	
    private boolean isPhysicalServer(JsonNode properties) {
        // The check ignores case. A missing servertype reads as empty, so the object is treated as
        // a VM.
        return properties.path("servertype").asText().equalsIgnoreCase("physical");
    }
}
