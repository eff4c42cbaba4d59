package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.CatalogObject;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sql application controller info
 */
public class SqlApplicationControllerInfo extends ApplicationControllerInfoBase {

	public SqlApplicationControllerInfo() {
		super();
	}

	public SqlApplicationControllerInfo(String applicationType,	String rbacName, String endpoint, String displayName) {
		super(applicationType, rbacName, endpoint, displayName);
	}

	
	@Override
	public List<CatalogObject> getCatalogObjectsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationDataProvider catalogRestClient) {
		return getCatalogVmsAssociated(clientSessionId, args, catalogRestClient);
	}
	private List<CatalogObject> getCatalogVmsAssociated(String clientSessionId, ApplicationAssociatedArgs[] args, ApplicationDataProvider catalogRestClient) {
		List<CatalogObject> rCatObjs = new ArrayList<>();

		Map<String, List<DTOProviderBase>> dbMap = new HashMap<>();
		Map<String, List<DTOProviderBase>> vmMap = new HashMap<>();

		//only the first arg.getType will be used as other Type arguments will be 
		//ignored by the backend
		String type = args[0].getType().toString(); 

		boolean maskedonly = args[0].isMaskedonly();

		String latestSessionId = null; 

		boolean gotIds = false;

		for (ApplicationAssociatedArgs arg : args) {
			//assuming that latest session is never possible if sessionId is specified
			//already and if sessionId is specified,then only certain type of data is
			//expected
			if (null != arg.getSessionId() && arg.getType().toString().equals(type)) {

				List<DTOProviderBase> aVersions = null;
				String sessionId = null;

				//if the sessionid is '0' then we need to find the latest id
				if (arg.getSessionId().equals("0")) {  

					//get the latest sessionId based on the objectId & type from app catalog                   
					//we can get the latest id only if we are given object id. there is no point
					//putting the is alone and not being able to do anything meaningful
					if (!gotIds) {
						String id = catalogRestClient.getLatestSessionId(type, arg.getId(), maskedonly);
						gotIds = true;

						if (null == id) 
							continue;
						else
							latestSessionId = id;
					}

					if (null == latestSessionId)
						continue;
					sessionId = latestSessionId;

				} else 
					sessionId = arg.getSessionId();

				if (dbMap.containsKey(sessionId))
					aVersions = dbMap.get(sessionId);
				else {
					aVersions = catalogRestClient.getObjectsBySession(type, sessionId);
					dbMap.put(sessionId, aVersions);
				}

				List<DTOProviderBase> aVms = null;
				if (vmMap.containsKey(sessionId))
					aVms = vmMap.get(sessionId);
				else {
					aVms = catalogRestClient.getObjectsBySession("vm", sessionId);
					vmMap.put(sessionId, aVms);
				}

				//find vms for the catalog objects
				boolean added = false;

				Iterator<DTOProviderBase> iter = aVersions.iterator();
				while (iter.hasNext()) {
					DTOProviderBase version = iter.next();
					String pk = version.getPrimaryKey();

					if (null != pk && pk.equals(arg.getId())) {
						if (vmAdded(rCatObjs, version)) {
							added = true;
							continue;
						}
						
						Iterator<DTOProviderBase> iterVm = aVms.iterator();
						while (iterVm.hasNext()) {
							DTOProviderBase vm = iterVm.next();

							if (checkAssoc(vm, version)) {
								rCatObjs.add(toCatObj(vm));
								iterVm.remove();
								iter.remove();
								added = true;
								break;
							}
						}
					}
				}
				if (!added) {
					rCatObjs.add(fakeCatalogObject(arg.getId()));
				}
			}
		}

		Set<String> objectIds = new HashSet<>();
		for (ApplicationAssociatedArgs arg : args)
			if (null == arg.getSessionId() && arg.getType().toString().equals(type))
				objectIds.add(arg.getId());
		
		if (objectIds.size() > 0) {
			List<DTOProviderBase> allObjects = catalogRestClient.getObjectsByIds(type, objectIds.toArray(new String[0]), true);
			
			for (DTOProviderBase version : allObjects)
				rCatObjs.add(toCatObj(version));
		}
		
		return rCatObjs;
	}

	private boolean vmAdded(List<CatalogObject> rCatObjs, DTOProviderBase version) {
		for (CatalogObject catObj : rCatObjs) {
			if (catObj.getSessionId().equals(String.valueOf(version.getSessionId())))
				return true;
		}
		return false;
	}
	private boolean checkAssoc(DTOProviderBase vm, DTOProviderBase version) {
		if (vm.getSessionId() == version.getSessionId())
			return true;
		return false;
	}
	private CatalogObject fakeCatalogObject(String pk) {
		CatalogObject object = new CatalogObject();
		object.setObjectPk(pk);

		return object;
	}

	@SuppressWarnings("unchecked")
    private CatalogObject toCatObj(DTOProviderBase version) {
		CatalogObject object = new CatalogObject();

		String id = version.getPrimaryKey();
		object.setId(id);

		Map<String, Object> properties = (Map<String, Object>)ResourceUtility.buildResourceFromDomainObject(version, Map.class);
		object.setProperties(properties);

		String pk = (String)properties.get("pk");
		object.setObjectPk(pk);

		return object;
	}

}
