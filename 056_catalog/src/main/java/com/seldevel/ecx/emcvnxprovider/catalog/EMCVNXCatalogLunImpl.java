/*
 * Reads LUN records of the "emcvnxlun" catalog type through the autowired REST client, and turns
 * each returned wrapper into an EMCVNXLun that carries its primary key and parent primary key.
 * Listing goes through getLunsWrapper, which builds the filter list and drops repeated keys.
 * Version lookups go through getLunVersionsWrapper; when listing versions, results are also
 * narrowed by site through the version-copy helper and by copy type. getLunsAssociated resolves
 * association arguments in one of two ways: per backup session, with each session's LUNs cached in
 * a map, or, for arguments without a session, by fetching LUNs by id. Array-returning methods give
 * an empty array when nothing is found, while the single-LUN lookups throw
 * EMCVNXLunNotFoundException.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogLunVersionsWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogLunWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogLunsWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXLunNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogLunImpl {

	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;
	
	@Autowired
	private EMCVNXCatalogVersionCopyImpl emcvnxCatalogVersionCopyImpl;
	
	/**
	 * Shared by every query in this class, so all lookups here hit the same catalog object type.
	 */
	private static final EMCVNXCatalogAttribute lun_attribute = new EMCVNXCatalogAttribute("emcvnxlun");
	
	public EMCVNXCatalogLunImpl() {
		
	}
	
	/**
	 * Always asks for successful LUNs only, meaning records with protectionInfo and a recovery
	 * point, with repeated primary keys removed. nodeId may be null to span all nodes. A null
	 * wrapper or a null child list yields an empty array, not null.
	 */
	public EMCVNXLun[] getLuns(String sessionId, String nodeId, List<FilterWithOp> filters) {

		List<EMCVNXLun> lunList = new ArrayList<EMCVNXLun>();
		
    	EMCVNXCatalogLunsWrapper lunsWrapper = this.getLunsWrapper(sessionId, nodeId, null, true, filters);
    	
    	if (lunsWrapper != null && lunsWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunsWrapper.getChildren()) {
    			// The item is changed in place: the wrapper's keys are copied onto it so callers
    			// can refer back to the catalog record.
    			EMCVNXLun lun = lunWrapper.getProperties().getItem();
				lun.setPrimaryKey(lunWrapper.getProperties().getPk());
				lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
				lunList.add(lun);
    		}
    	}

		return lunList.toArray(new EMCVNXLun[0]);
	}

	public EMCVNXLun getLunById(String sessionId, String lunId) {
		EMCVNXCatalogLunWrapper lunWrapper = this.catalogRestClient.getObject(sessionId, lun_attribute, lunId, EMCVNXCatalogLunWrapper.class);	

		// Any missing layer (wrapper, properties or item) is treated the same as an unknown id.
		if (lunWrapper == null || lunWrapper.getProperties() == null || lunWrapper.getProperties().getItem() == null) {
			throw new EMCVNXLunNotFoundException();
		}
		
		EMCVNXLun lun = lunWrapper.getProperties().getItem();
		lun.setPrimaryKey(lunWrapper.getProperties().getPk());
		lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
		
		return lun;
	}
	
	/**
	 * Each version must pass three checks: it must lie in one of providerNodeIds according to the
	 * version-copy helper, it must have protection info with a recovery point, and its sub-policy
	 * type must fit copyType. Versions that fail are dropped silently, so the result may be empty.
	 */
	public EMCVNXLun[] getLunVersions(String sessionId, List<String> providerNodeIds, String copyType, String lunId) {
		List<EMCVNXLun> lunList = new ArrayList<EMCVNXLun>();
		
    	EMCVNXCatalogLunVersionsWrapper lunVersionsWrapper = this.getLunVersionsWrapper(sessionId, lunId);
    	
    	if (lunVersionsWrapper != null && lunVersionsWrapper.getContents() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunVersionsWrapper.getContents()) {
    			EMCVNXLun lun = lunWrapper.getProperties().getItem();
    			if (!emcvnxCatalogVersionCopyImpl.isLunVersionInSite(sessionId, providerNodeIds, lun)) { 
    				continue;
    			}

    			if (lun.getProtectionInfo() != null && lun.getProtectionInfo().getRecoveryPoint() != null
    					&& isCopyTypeMatched(copyType, lun.getProtectionInfo().getSubPolicyType())) {
	    			lun.setPrimaryKey(lunWrapper.getProperties().getPk());
	    			lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
					lunList.add(lun);
    			}
    		}
    	}

		return lunList.toArray(new EMCVNXLun[0]);
	}

	/**
	 * A null or empty copyType accepts every version. Otherwise the match is a case-insensitive
	 * equality: "Snapshot" against "SNAPSHOT" gives true, and "snapshot" against "backup" gives
	 * false.
	 */
	private boolean isCopyTypeMatched(String copyType, String subPolicyType) {
		if (copyType == null || copyType.isEmpty()) {
			return true;
		}
		
		if (copyType.equalsIgnoreCase("snapshot") && subPolicyType.equalsIgnoreCase("snapshot")) {
			return true;
		} else if (copyType.equalsIgnoreCase(subPolicyType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Finds a version by comparing versionId with the item's numeric sessionId turned into text;
	 * for example, "1234" matches sessionId 1234L. The first match wins, and both "no contents"
	 * and "no match" throw not-found.
	 */
	public EMCVNXLun getLunVersion(String sessionId, String lunId, String versionId) {
    	EMCVNXCatalogLunVersionsWrapper lunVersionsWrapper = this.getLunVersionsWrapper(sessionId, lunId);
    	
    	if (lunVersionsWrapper != null && lunVersionsWrapper.getContents() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunVersionsWrapper.getContents()) {
    			Long lunVersionId = lunWrapper.getProperties().getItem().getSessionId();
    			if (lunVersionId != null && versionId.equalsIgnoreCase(lunVersionId.toString())) {
	    			EMCVNXLun lun = lunWrapper.getProperties().getItem();
					lun.setPrimaryKey(lunWrapper.getProperties().getPk());
					lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
					return lun;
    			}
    		}
    		throw new EMCVNXLunNotFoundException();
    	}

    	throw new EMCVNXLunNotFoundException();
	}

	private EMCVNXCatalogLunVersionsWrapper getLunVersionsWrapper(String sessionId, String lunId) {
		return this.catalogRestClient.getObjectVersion(sessionId, lun_attribute, lunId, EMCVNXCatalogLunVersionsWrapper.class);
	}
	
	/**
	 * Copies the caller's filters into a new list so the caller's list is never extended. The
	 * node, version and success filters are then appended, and all of them are sent in one query.
	 */
	private EMCVNXCatalogLunsWrapper getLunsWrapper(String sessionId, String nodeId, String versionId, boolean successfulOnly, List<FilterWithOp> filters) {

		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();

		if (filters != null) {
			filterWithOps.addAll(filters);
		}
		
		if (nodeId != null) {
			filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
		}

		if (versionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", versionId));
		}
		
		if (successfulOnly) {		
			filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		}

		EMCVNXCatalogLunsWrapper lunsWrapper = this.catalogRestClient.getObjectsWithFilter(sessionId, lun_attribute, filterWithOps.toArray(new FilterWithOp[0]), EMCVNXCatalogLunsWrapper.class);
		
		// Removal of repeated keys runs only for successful-only queries. It keeps the first
		// wrapper seen for each primary key and preserves order; for example, keys A, B, A become
		// A, B.
		if (successfulOnly && lunsWrapper != null && lunsWrapper.getChildren() != null) {
			Set<String> pkSet = new HashSet<String>();
			List<EMCVNXCatalogObjectWrapper<EMCVNXLun>> uniqueChildren = new ArrayList<EMCVNXCatalogObjectWrapper<EMCVNXLun>>();
			
			for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunsWrapper.getChildren()) {
				String pk = lunWrapper.getProperties().getPk();
				if (!pkSet.contains(pk)) {
					uniqueChildren.add(lunWrapper);
					pkSet.add(pk);
				}
			}
			
			lunsWrapper.setChildren(uniqueChildren);
		}
		
		return lunsWrapper;
	}

	/**
	 * Works in two passes over args. The first pass handles arguments that carry a session id and
	 * collects matching LUNs from that session's list. The second pass gathers the ids of
	 * arguments without a session and fetches them in a single by-id query. Results from both
	 * passes are appended to one list.
	 */
	public List<EMCVNXLun> getLunsAssociated(String clientSessionId, EMCVNXAssociatedArgs[] args) {
		List<EMCVNXLun> rLuns = new ArrayList<EMCVNXLun>();
		
		Map<String, List<EMCVNXLun>> map = new HashMap<String, List<EMCVNXLun>>();
		
		for (EMCVNXAssociatedArgs arg : args) {
			if (arg.getSessionId() != null) {
				List<EMCVNXLun> aLuns = null;
				String sessionId = null;
				
				// Session id "0" stands for the latest version of the named object. The id is
				// resolved through getLatestVersionIds, and the argument is skipped when no
				// version comes back.
				if (arg.getSessionId().equals("0")) {
					String[] ids = this.catalogRestClient.getLatestVersionIds(clientSessionId, new EMCVNXCatalogAttribute(arg.getType().toString()), new String[] {arg.getId()});
					if (ids != null && ids.length != 0) {
						sessionId = ids[0];
					} else {
						continue;
					}
				} else {
					sessionId = arg.getSessionId();
				}
				
				// Each session's LUN list is fetched at most once per call; later arguments for
				// the same session reuse the cached list.
				if (map.containsKey(sessionId)) {
					aLuns = map.get(sessionId);
				} else {
					aLuns = this.getLunsBySession(clientSessionId, sessionId);
					map.put(sessionId, aLuns);
				}
				
				Iterator<EMCVNXLun> iter = aLuns.iterator();
				
				while (iter.hasNext()) {
					EMCVNXLun Lun = iter.next();
					if (this.checkAssoc(Lun, arg.getType(), arg.getId())) {
						rLuns.add(Lun);
						// Removing a matched LUN from the cached list stops a later argument in
						// the same session from adding it to the result a second time.
						iter.remove();
					}
				}
			}
		}
		
		// A set, so an id named by several session-less arguments is queried only once.
		Set<String> lunIds = new HashSet<String>();
		
		for (EMCVNXAssociatedArgs arg : args) {
			if (arg.getSessionId() == null) { 
				Set<String> aLunIds = this.getLunIds(clientSessionId, arg.getType(), arg.getId());
				lunIds.addAll(aLunIds);
			}
		}
		
		if (lunIds.size() > 0) {
			List<EMCVNXLun> lunsAllVersions = queryLunsAllVersions(clientSessionId, lunIds.toArray(new String[0]));
		
			rLuns.addAll(lunsAllVersions);
		}
		
		return rLuns;
	}

	/**
	 * Filters on the exact session when one is given, or on any session above "0" otherwise.
	 * Either way it keeps only records that have protectionInfo and a recovery point.
	 */
	private List<EMCVNXLun> getLunsBySession(String clientSessionId, String sessionId) {
		List<EMCVNXLun> lunList = new ArrayList<EMCVNXLun>();

		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();

		if (sessionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
		} else {
			filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		}
		
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));

		EMCVNXCatalogLunsWrapper lunsWrapper = this.catalogRestClient.getObjectsWithFilter(clientSessionId, lun_attribute, filterWithOps.toArray(new FilterWithOp[0]), EMCVNXCatalogLunsWrapper.class);
		
    	if (lunsWrapper != null && lunsWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunsWrapper.getChildren()) {
    			EMCVNXLun lun = lunWrapper.getProperties().getItem();
				lun.setPrimaryKey(lunWrapper.getProperties().getPk());
				lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
				lunList.add(lun);
    		}
    	}
		
		return lunList;
	}


	/**
	 * Only the LUN association type can match, by case-insensitive comparison of id with the LUN's
	 * primary key. Every other type returns false.
	 */
	private boolean checkAssoc(EMCVNXLun lun, EMCVNXAssociatedArgs.Type assocType, String id) {

		switch(assocType) {
			case LUN:
				if (id.equalsIgnoreCase(lun.getPrimaryKey())) {
					return true;
				}
				
				break;
				
			default:
				
				break;
		}
		
		return false;
	}

	/**
	 * The LUN type contributes its own id. Any other type returns an empty set, which adds nothing
	 * to the by-id query.
	 */
	private Set<String> getLunIds(String clientSessionId, EMCVNXAssociatedArgs.Type assocType, String id) {
		Set<String> lunIds = new HashSet<String>();
		
		switch (assocType) {
			case LUN:
				lunIds.add(id);
				break;
			default:
				break;
		}

		return lunIds;
	}

	/**
	 * Fetches the catalog objects for the given ids in one request and stamps each with its keys;
	 * returns an empty list when nothing comes back.
	 */
	private List<EMCVNXLun> queryLunsAllVersions(String clientSessionId, String[] lunIds) {
		List<EMCVNXLun> lunList = new ArrayList<EMCVNXLun>();

		EMCVNXCatalogLunsWrapper lunsWrapper = this.catalogRestClient.getObjectsByIds(clientSessionId, lun_attribute, lunIds, EMCVNXCatalogLunsWrapper.class);
		
    	if (lunsWrapper != null && lunsWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXLun> lunWrapper : lunsWrapper.getChildren()) {
    			EMCVNXLun lun = lunWrapper.getProperties().getItem();
				lun.setPrimaryKey(lunWrapper.getProperties().getPk());
				lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
				lunList.add(lun);
    		}
    	}
		
		return lunList;
	}

}
