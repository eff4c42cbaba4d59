/*
 * Manages storage profiles. It creates, reads, updates, deletes and lists them through
 * StorageProfileDAO, checks permissions with StorageProfileRBAC, and writes an audit entry after
 * each successful create, update and delete. On create and update, the spec's subpolicy
 * destination targets are copied into an AssocLib graph as USES edges that run from a
 * storageprofile vertex to one vertex per target. Delete reads the incoming USES edges from policy
 * vertices and refuses while any live policy still uses the profile. Update notifies the
 * registered callbacks after the DAO write, and one list variant builds a search criteria carrying
 * filters, sort and paging for the DAO.
 */
package com.seldevel.ecx.api.spec.domain;

import com.seldevel.ecx.api.spec.exception.StorageProfileDoesNotExistException;
import com.seldevel.ecx.api.spec.exception.StorageProfileNameNotAllowedException;
import com.seldevel.ecx.api.spec.exception.StorageProfileNameTooLongException;
import com.seldevel.ecx.api.spec.exception.XSBStorProfCannotDeleteInUseException;
import com.seldevel.ecx.api.spec.logging.Messages;
import com.seldevel.ecx.api.spec.type.StorageProfileUpdatedCallback;
import com.seldevel.ecx.api.spec.util.StorageProfileValidator;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.api.commons.base.BaseFilters;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBFilterOperator;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileSearchCriteria;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class StorageProfileStore 
{	
	/**
	 * Property names that the list and getSearchCriteria filters are matched against, always
	 * ignoring case.
	 */
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String PK = "pk";
	private static final String TYPE = "type";
	
	/**
	 * Each entry is compared, ignoring case, with the serviceId of the policy whose name equals
	 * the requested profile name.
	 */
	private final static List<String> PREVENTED_SERVICEIDS = new ArrayList<String>(Arrays.asList("serviceprovider.maintenance")); // the serviceIds of policies with names which we must prevent from use as a storage profile name
	
	@Autowired
	private StorageProfileDAO storageProfileDAO;
	
	@Autowired
	private EndeavourPolicyDAO endeavourPolicyDAO;

	@Autowired
	private StorageProfileRBAC storageProfileRBAC;
	
	@Autowired
	private AssocLib assocLib;
	
	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
		
	@Autowired
	private HttpAuditLogger auditLogger;	
	
	@Autowired
	private StorageProfileValidator validator;
	
	/**
	 * Names strictly longer than this are rejected on both create and update. With a value of 10,
	 * an 11-character name fails and a 10-character name passes.
	 */
	@Autowired
	@Value("${storageProfile.name.maximumCharLength}")
	private int maximumNameLength;
	
	private static final Logger logger = LoggerFactory.getLogger(StorageProfileStore.class);
	
	/**
	 * Update synchronizes on this collection and iterates it, so it must be set through the setter
	 * before any update runs.
	 */
	private Collection<StorageProfileUpdatedCallback> storageProfileUpdatedCallbacks;

	public void setStorageProfileUpdatedCallbacks(Collection<StorageProfileUpdatedCallback> storageProfileUpdatedCallbacks)
	{
		this.storageProfileUpdatedCallbacks = storageProfileUpdatedCallbacks;
	}
	
	/**
	 * Mirrors the spec's subpolicy targets into the association graph. It returns without touching
	 * the graph when the spec is null, when there is no subpolicy key, or when no target has both
	 * an id and an href.
	 */
	void createAssociations(StorageProfile profile) {

		Map<String, Object> spec = profile.getSpec();
		if(spec == null) {
			return;
		}

		
		// The Map is serialized to a string and parsed back into a tree so nested keys can be
		// walked with path(). Any failure is wrapped in an XSBException, which makes create roll
		// back its insert.
		ObjectMapper mapper = new ObjectMapper();

		String jsonSpec = "";
		JsonNode specNode = null;
		try {
			jsonSpec = mapper.writeValueAsString(spec);
			specNode = mapper.readTree(jsonSpec);
		} catch(Exception e) {
			throw new XSBException("There has been some problem in processing spec, reason: ", e);
		}

		JsonNode subpolicies = specNode.get("subpolicy");

		if(subpolicies == null) {
			return;
		}

		List<Vertex> providerVertices = new ArrayList<Vertex>();
		// elements() yields the items of an array node or the field values of an object node.
		Iterator<JsonNode> iter = subpolicies.elements();
		while(iter.hasNext()) {

			JsonNode subpolicy = iter.next();
			// path() never returns null: a gap at any level gives a MissingNode, so this one check
			// covers an absent spec, destination or target.
			JsonNode target = subpolicy.path("spec").path("destination").path("target");

			if(target.isMissingNode()) {
				continue;
			}
			
			// Read before the id and href check; it is used only for targets whose href is not a
			// cloud one.
			String type = target.path("resourceType").asText();
			
			if(target.get("id") == null || target.get("href") == null) {
				continue;
				
			} else {
			
				String id = target.get("id").asText();
				String href = target.get("href").asText();
				
				// A target whose href contains /api/cloud/ becomes a vertex of type "cloud" with
				// the target's id, whatever its resourceType says. Any other target is typed by
				// its resourceType.
				if(href.contains("/api/cloud/")) {
					providerVertices.add(assocLib.createVertex(new Vertex("cloud", id, "Unknown")));	
							
				} else {			
					providerVertices.add(assocLib.createVertex(new Vertex(type, id, "Unknown")));				
				}
			}
		}

		// With no usable targets, no storageprofile vertex is created either.
		if(providerVertices.isEmpty()) {
			return;
		}

		// Keyed by the type "storageprofile" and the profile id. Update's edge deletion,
		// findAssociatedPolicies and delete's vertex removal all use the same key.
		Vertex workflowVertex = new Vertex("storageprofile", profile.getId(), profile.getName());
		assocLib.createVertex(workflowVertex);

		for(Vertex v : providerVertices) {
			// Edges point from the storage profile vertex to each target vertex, labelled USES.
			assocLib.createEdge(new Edge(workflowVertex, v, "USES"));
		}
	}

	/**
	 * The order is: create permission for the profile's type, the blocked-name check, the length
	 * check, spec validation, then the insert. After the insert the profile is read back,
	 * ownership is granted and associations are built. The audit entry is written only when all of
	 * these succeed.
	 */
	public StorageProfile create(StorageProfile profile) 
	{
		StorageProfileDTO dto = new StorageProfileDTO();
		storageProfileRBAC.assertPermission(profile.getType(), "storageprofile.create");
		// Runs before the length check and passes the name straight to the policy lookup.
		assertPreventedServiceId(profile);
		
		if (nameIsTooLong(profile))
		{
			throw StorageProfileNameTooLongException.withName(maximumNameLength, profile.getName());
		}
		
		dto.setType(profile.getType());
		dto.setSubType(profile.getSubType());
		dto.setName(profile.getName());
		dto.setDescription(profile.getDescription());
		validator.checkUnsupportedOptions(profile.getSpec()); // validate for unsupportedoptions
		dto.setSpec(profile.getSpec());
		// The DAO returns the generated id, which is used for the read-back and for the rollback.
		Long storageProfileId = storageProfileDAO.create(dto);
		StorageProfile storageProfileAdded = null;
		
		try
		{
			// Reads back without the view check; ownership permissions are granted only on the
			// next line.
			storageProfileAdded = read(String.valueOf(storageProfileId), false);
			storageProfileRBAC.giveOwnershipPermissions(storageProfileAdded);
			
			createAssociations(storageProfileAdded);

		}
		catch (Exception e)
		{
			// Any failure after the insert deletes the new row so that no profile is left without
			// ownership or associations, then rethrows the failure wrapped.
			storageProfileDAO.delete(storageProfileId);
			throw new XSBException("There has been some problem in post-create operations for the work flow ("+profile.getName()+"), reason: ", e);
		}
				
		auditLogger.logByKeyWithParameters(Operation.CREATE, Messages.Keys.CREATE_SUCCESS, 
				new Object[]{storageProfileAdded.getName()});
		
		return storageProfileAdded;
	}
	
	private boolean nameIsTooLong(StorageProfile profile)
	{
		// A null profile or a null name counts as not too long, so the check does not stop those
		// inputs.
		return profile != null && profile.getName() != null && profile.getName().length() > maximumNameLength; 
	}
	
	private void assertPreventedServiceId(StorageProfile profile)
	{
		if (isPreventedServiceId(profile.getName()))
		{
			throw new StorageProfileNameNotAllowedException();
		}
	}
	
	/**
	 * Looks up a policy with the same name. Any exception from the DAO is treated as no match and
	 * logged at info level.
	 */
	private boolean isPreventedServiceId(String name)
	{
		EndeavourPolicyDTO policyDTO = null;
		
		try
		{
			policyDTO = (EndeavourPolicyDTO)endeavourPolicyDAO.readByName(name);
		}
		catch (Exception e)
		{
			// DAO's generate a rich language of specific Exceptions, but here we don't want to be
			// bothered about which subtype of Exceptions is thrown.
			logger.info("Policy not found: " + name);
		}
		
		if (policyDTO == null)
		{
			// the name does not match any existing policy, so we are good
			return false;
		}
		
		// determine if the corresponding policy has a serviceId which is on this list
		String serviceId = policyDTO.getServiceId();
				
		// A match on any listed serviceId blocks the name. A name that matches a policy with any
		// other serviceId is allowed.
		for (String s : PREVENTED_SERVICEIDS)
		{
			if (serviceId.equalsIgnoreCase(s))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Saves the change, then rebuilds the graph from the stored spec. Old edges must be deleted
	 * first; deleting them after createAssociations would erase the new edges as well.
	 */
	public StorageProfile update(StorageProfile storageProfile, String storageProfileId)
	{
		StorageProfile profile = update(storageProfile, storageProfileId, true);
		
		assocLib.deleteAllOutgoingEdges("storageprofile", storageProfileId);
		createAssociations(profile);
		
		return profile;
	}
	
	/**
	 * Partial update: only non-null fields of the request overwrite the stored DTO. The edit
	 * permission is checked against the stored record, so it applies to the profile's current
	 * type.
	 */
	public StorageProfile update(StorageProfile storageProfile, String storageProfileId, boolean rbac)
	{
		StorageProfileDTO dto = readFromDB(storageProfileId);
		storageProfileRBAC.assertPermission(dto, "storageprofile.edit");
		
		if (nameIsTooLong(storageProfile))
		{
			throw StorageProfileNameTooLongException.withName(maximumNameLength, storageProfile.getName());
		}
		
		if (storageProfile.getDescription() != null)
		{
			dto.setDescription(storageProfile.getDescription());
		}
		if (storageProfile.getName() != null)
		{
			dto.setName(storageProfile.getName());
		}
		// Must be computed before setType overwrites the DTO's type, otherwise it would always be
		// false.
		boolean typeChanged = storageProfile.getType() != null && !storageProfile.getType().equals(dto.getType());
		if (storageProfile.getType() != null)
		{
			dto.setType(storageProfile.getType());
		}
		if (storageProfile.getSubType() != null)
		{
			dto.setSubType(storageProfile.getSubType());
		}
		// The spec is validated only when one is supplied; otherwise the stored spec is kept
		// unchanged.
		if (storageProfile.getSpec() != null)
		{
			validator.checkUnsupportedOptions(storageProfile.getSpec()); // validate for unsupportedoptions
			dto.setSpec(storageProfile.getSpec());
		}
		
		storageProfileDAO.update(dto);
		// The profile's path names its type, so a new type takes the ownership rights to the new path.
		if (typeChanged)
		{
			storageProfileRBAC.giveOwnershipPermissions(buildStorageProfile(dto));
		}
		// Callbacks get the merged DTO after the DB write. A failing callback is logged and does
		// not undo the update.
		invokeStorageProfileUpdatedCallbacks(storageProfileId, dto);
		
		// This re-read applies the view permission check and returns the state as stored.
		StorageProfile storageProfileUpdated = read(storageProfileId);
		try {
			// A serialization failure here only changes the log line; the update still completes.
			logger.info("StorageProfile updated\n" + new ObjectMapper().writeValueAsString(storageProfileUpdated));
		} catch (Exception e) {
			logger.info("unable to print StorageProfile in pretty JSON format");
		}
		
		auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.UPDATE_SUCCESS, 
				new Object[]{storageProfileUpdated.getName()});
		
		return storageProfileUpdated;
	}
	
	public StorageProfile read(String storageProfileId)
	{
		StorageProfile profile = read(storageProfileId, true);
		return profile;
		
	}
	
	/**
	 * A missing record surfaces as StorageProfileDoesNotExistException from readFromDB. The view
	 * check runs only when rbac is true.
	 */
	public StorageProfile read(String storageProfileId, boolean rbac)
	{
		StorageProfileDTO dto = readFromDB(storageProfileId);
		
		if(rbac)
			storageProfileRBAC.assertPermission(dto, "storageprofile.view");
		
		return buildStorageProfile(dto);
	}
	
	private List<String> findAssociatedPolicies(String profileName, String profileId) {

		List<String> policies = new ArrayList<String>();
		// Incoming USES edges whose source vertex has type policy.
		List<Edge> edges = assocLib.getIncomingEdges("policy", "storageprofile", profileId, "USES");

		for(Edge edge : edges) {

			String policyName = edge.getOutVertex().getName();
			// Policies whose name contains "_deleted_" are skipped, so they do not block deleting
			// the profile.
			if(policyName.contains("_deleted_")) {
				continue;
			}

			policies.add(edge.getOutVertex().getName());
		}


		return policies;
	}

	
	/**
	 * read applies the view check and the delete check is added on top. The row is removed only
	 * when no live policy uses the profile.
	 */
	public void delete(String storageProfileId)
	{
		StorageProfile storageProfile = read(storageProfileId);
		storageProfileRBAC.assertPermission(storageProfile, "storageprofile.delete");
		String profileName = storageProfile.getName();
		List<String> policies = findAssociatedPolicies(profileName, storageProfileId);

		if(!policies.isEmpty()) {
			XSBStorProfCannotDeleteInUseException exc = new XSBStorProfCannotDeleteInUseException();
			// The params are the profile name and the list's toString form, for example "[Gold,
			// Silver]".
			exc.setParams(new String[]{profileName, policies.toString()});
			throw exc;
		}
		
		// Resource associations are removed before the row itself. read has already parsed the id,
		// so this parse succeeds.
		resourceAssociationRepositoryFactory.removeAllProfileAssociations(Long.parseLong(storageProfileId));
		storageProfileDAO.delete(Long.parseLong(storageProfileId));
		
		auditLogger.logByKeyWithParameters(Operation.DELETE, Messages.Keys.DELETE_SUCCESS, 
				new Object[]{storageProfile.getName()});
		
		// The vertex is removed after the DB delete and audit entry, so a failure here is only
		// logged and the delete stands.
		try {
			assocLib.deleteVertex("storageprofile", storageProfileId);
		} catch(Exception e) {
			logger.error("There has been some problem in removing vertex for storage profile (" + storageProfileId + "), reason: ", e);
		}
	}
	
	/**
	 * Loads every profile and keeps those the caller may view. When type is non-empty it also
	 * keeps only matching types, ignoring case.
	 */
	public List<StorageProfile> list(String type)
	{
		List<StorageProfile> storageProfiles  = new ArrayList<StorageProfile>();
		List<StorageProfileDTO> dtos = null;
		
		dtos = storageProfileDAO.listAll();
		for(StorageProfileDTO dto : dtos) {
			if(storageProfileRBAC.hasPermission(dto, "storageprofile.view")) {
				if(type != null && !type.isEmpty()) {
					if(type.equalsIgnoreCase(dto.getType())) {
						storageProfiles.add(buildStorageProfile(dto));
					}
				}else {
					storageProfiles.add(buildStorageProfile(dto));	
				}
			}
		}
		return storageProfiles;
	}
	
	/**
	 * Name filters go to the DAO; every other filter is taken as an id filter applied in memory.
	 * An "=" name filter switches the result to the name-matched list.
	 */
	public List<StorageProfile> list(String type, BaseFilters filters) {
		List<StorageProfile> storageProfiles  = new ArrayList<StorageProfile>();
		List<StorageProfile> sProfilesForName  = new ArrayList<StorageProfile>();
		List<StorageProfileDTO> dtos = null;
		Set<Long> pkSet = new HashSet<Long>();
		String property_Name = null;
		XSBFilters xsbFilters = null;
		
		if(filters != null) {
			for(XSBFilterWithOp filter : filters.getFilters()) {
				if(filter.getProperty().equalsIgnoreCase(NAME)){
					 // Each name filter replaces the previous one, so only the last name filter
					 // reaches the DAO.
					 xsbFilters = new XSBFilters(new XSBFilterWithOp[]{filter});
					if(filter.getOp().equals("=")) {
						property_Name = (String) filter.getValue();
					}
				}
				else{
					// Any non-name filter's value is parsed as a profile id whatever its property
					// or op. A non-numeric value throws NumberFormatException.
					pkSet.add(Long.parseLong((String)filter.getValue()));	
					}
				}
			}
		
		dtos = storageProfileDAO.listAll(xsbFilters);
		for(StorageProfileDTO dto : dtos) {
			if(storageProfileRBAC.hasPermission(dto, "storageprofile.view")) {
				// For example, filter name = "gold" with a null type returns a profile named
				// "Gold" from the DAO's results.
				if(property_Name != null && dto.getName().equalsIgnoreCase(property_Name))
				{
					if(type == null || type.isEmpty() || (type != null && type.equalsIgnoreCase(dto.getType())))
						sProfilesForName.add(buildStorageProfile(dto));
				}
				// An empty pkSet means no id restriction.
				if(pkSet.isEmpty() || pkSet.contains(dto.getId()))
				{
					if(type != null && !type.isEmpty()) {
						if(type.equalsIgnoreCase(dto.getType())) {
							storageProfiles.add(buildStorageProfile(dto));
						}
					}else {
						storageProfiles.add(buildStorageProfile(dto));	
					}
				}
			}
		}
		// When an "=" name filter is present, the id-filtered list is discarded.
		if(property_Name != null)
			return sProfilesForName; 
		else return storageProfiles;
	}
	
	/**
	 * Copies each field across; the numeric id becomes its string form.
	 */
	StorageProfile buildStorageProfile(StorageProfileDTO dto)
	{
		StorageProfile storageProfile = new StorageProfile();
		storageProfile.setDescription(dto.getDescription());
		storageProfile.setId(String.valueOf(dto.getId()));
		storageProfile.setName(dto.getName());
		storageProfile.setSpec(dto.getSpec());
		storageProfile.setType(dto.getType());
		storageProfile.setSubType(dto.getSubType());
		return storageProfile;
	}
	
	/**
	 * A non-numeric id throws NumberFormatException from parseLong rather than the not-exist
	 * exception. A missing record is rethrown with the id as its message parameter.
	 */
	private StorageProfileDTO readFromDB(String storageProfileId)
	{
		try {
				return storageProfileDAO.read(Long.parseLong(storageProfileId));
			}
		catch (XSBRecordDoesNotExistException e) {
		
			StorageProfileDoesNotExistException ex = new StorageProfileDoesNotExistException(null, e);
			String[] params = { storageProfileId.toString() };
			ex.setParams(params);
			throw ex;
		}
	}
	
	/**
	 * Holds the collection's monitor while iterating. Each callback's exception is logged and the
	 * remaining callbacks still run.
	 */
	private void invokeStorageProfileUpdatedCallbacks(String storageProfileId, StorageProfileDTO profile)
	{
		synchronized(storageProfileUpdatedCallbacks)
		{
			for (StorageProfileUpdatedCallback callback : storageProfileUpdatedCallbacks)
			{
				try
				{
					callback.storageProfileUpdated(storageProfileId, profile);
				}
				catch (Exception e)
				{
					logger.error("Error in calling storageProfileUpdated", e);
				}
			}
		}
	}
	
	/**
	 * List with sort and filter
	 */
	public List<StorageProfile> list(String type, boolean noregex, BaseQueryCriteria queryOptions)
	{
		// Filtering, sorting and paging are done by the DAO, and the view permission is then
		// checked per row. A page can therefore hold fewer profiles than the requested page size.
		List<StorageProfile> storageProfiles  = new ArrayList<StorageProfile>();
		List<StorageProfileDTO> dtos = null;
		
		StorageProfileSearchCriteria sC=getSearchCriteria(type, noregex, queryOptions);
		logger.info("FILTER SC: " + sC.getProfileNames().size());
		dtos = storageProfileDAO.listAll(sC);
		logger.info("FILTER DTOS: " + dtos.size());
		for(StorageProfileDTO dto : dtos) {
			if(storageProfileRBAC.hasPermission(dto, "storageprofile.view")) {
				storageProfiles.add(buildStorageProfile(dto));
			}
		}
		return storageProfiles;
	}
	
	/**
	 * Defaults noregex to false; used by the filtered count.
	 */
	private StorageProfileSearchCriteria getSearchCriteria(String type,BaseQueryCriteria  queryOptions)
	{
		return getSearchCriteria(type, false, queryOptions);
	}
	
	/**
	 * getSearchCriteria with sort and filter
	 */
	
	private StorageProfileSearchCriteria getSearchCriteria(String type, boolean noregex, BaseQueryCriteria  queryOptions)
	{
		// Turns query filters into id, type or name lists on the criteria, turns sorters into
		// SortCriteria, and copies the type and paging values across.
		StorageProfileSearchCriteria sC=new StorageProfileSearchCriteria();
		sC.setNoregex(noregex);
		
		BaseFilters filters = queryOptions.getFilters();
		Sorters sorters = queryOptions.getSorters();
		if (filters!=null && filters.getFilters()!=null)
		{
			for (XSBFilterWithOp f : filters.getFilters() )
			{
				String name = f.getProperty();
				Object value = f.getValue();
				// Filters lacking a property or a value are skipped.
				if (name==null || f.getValue()==null)
					continue;
				
				List<String> xList=new ArrayList<String>();
				/*
				 * Need to deal with the following:
				 * arrays ['...','......']
				 * comma-separated lists "...,......" and
				 * single arguments "..."
				 */
				if (f.getOp()!=null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString()))
				{
					// For IN, a list value is copied item by item. A string is split on commas
					// with surrounding whitespace trimmed, so "a, b ,c" gives [a, b, c], and a
					// string without commas gives one item.
					if (value instanceof ArrayList)
					{
						ArrayList<Object> vList=(ArrayList<Object>)value;
						logger.info("Filter list: "+vList.size());
						for (Object o : vList)
						{
							logger.info("Filter value: "+o.toString());
							xList.add(o.toString());
						}
					}
					else
					{
						String sList = f.getValue().toString();
						if (sList.contains(","))
						{
							List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
							logger.info("Filter from string: "+items.size());
							for (String s : items)
							{
								logger.info("Filter from string value: "+s);
								xList.add(s);
							}
						}
						else
						{
							logger.info("Filter from string single value: "+sList);
							xList.add(sList);
						}	
					}
				}
				else
				{
					// For any other op the whole value becomes one item; the op itself is not
					// passed on.
					String sList = f.getValue().toString();
					logger.info("Filter single value: "+sList);
					xList.add(sList);
				}
				
				// Each item is parsed as a long and an unparsable item becomes 0, so ["12", "x"]
				// gives [12, 0]. Properties other than id, pk, type and name are ignored.
				if (name.equalsIgnoreCase(ID) || name.equalsIgnoreCase(PK))
				{	
					List<Long> idList=new ArrayList<Long>();
					for (String x : xList)
					{
						try {idList.add(Long.parseLong(x));}
						catch (Exception ex){idList.add(0L);}
					}
					sC.setUniqueIds(idList);
				}
				
				else if (name.equalsIgnoreCase(TYPE))
				{
					sC.setTypes(xList);
				}
				else if (name.equalsIgnoreCase(NAME))
				{
					sC.setProfileNames(xList);
				}
			}
		}
		
		// Each sorter with a property adds a SortCriteria under that unchanged name, ascending or
		// descending according to checkIfAsc.
		if(sorters != null){
			List<SortCriteria> sortCriteria = new ArrayList<SortCriteria>();
			for(Sorter s: sorters.getSorters()){
				String name = s.getProperty();
				if(name != null){
					String fieldName = name;
					SortCriteria js = new SortCriteria(fieldName, (s.checkIfAsc()?SortCriteria.SortOrderType.ASCENDING:SortCriteria.SortOrderType.DESCENDING));
					sortCriteria.add(js);
				}
			}
			sC.setSortCriteria(sortCriteria);
		}
		// Type and paging are set whether or not any filters or sorters were given.
		sC.setType(type);
		sC.setStartIndex(queryOptions.getPageStartIndex());
		sC.setRequestCount(queryOptions.getPageSize());
		
		return sC;
	}
	
	public long getTotalStorageProfileCount()
	{
		// Counts every profile with no filter or permission check.
		return storageProfileDAO.getTotalStorageProfileCount();
	}
	
	public long getTotalStorageProfileCount(String type, BaseQueryCriteria queryOptions)
	{
		// Uses the same criteria the list builds with noregex false, but without the per-row view
		// check, so the count can exceed what list returns.
		StorageProfileSearchCriteria  sC=getSearchCriteria(type, queryOptions);
		return storageProfileDAO.getTotalStorageProfileCount(sC);
	}

	/**
	 * Exposes the policy DAO that the blocked-name check uses; the setter below can replace the
	 * injected one.
	 */
	public EndeavourPolicyDAO getEndeavourPolicyDAO() {
		return endeavourPolicyDAO;
	}

	public void setEndeavourPolicyDAO(EndeavourPolicyDAO endeavourPolicyDAO) {
		this.endeavourPolicyDAO = endeavourPolicyDAO;
	}

}
