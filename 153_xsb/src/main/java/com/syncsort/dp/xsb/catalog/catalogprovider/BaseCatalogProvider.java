/*
 * Stores and reads a catalog's DTOs through a CatalogOperations built for one catalog name.
 * initialize creates that CatalogOperations, empties both supported-type maps, lets the subclass
 * refill them through addSupportedObject, and then calls createCatalog; until then catalogOp is
 * null and every query, change, stats or condense call fails on it. JSON filter and sorter text is
 * turned into FilterCriteria and SortKey lists by processFilter and toSortKeys before each
 * catalogOp call, with the DTO's simple class name as the kind. The condense methods use the keys
 * of supportedObjectsNameMap to reach every stored kind, gather session ids per job and delete the
 * older sessions. The security helpers turn DAO listings and permission checks into a
 * providerNodeId IN filter.
 */
package com.syncsort.dp.xsb.catalog.catalogprovider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStore;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.CatalogAssociation;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the DTO catalog providers: keeps the catalog's supported object types and reaches the
 * stored objects through {@link CatalogOperations}. A subclass names its types in
 * initSupportedTypes and calls initialize from init.
 */
public abstract class BaseCatalogProvider implements DTOCatalogProvider {

	private static final Logger logger = LoggerFactory.getLogger(BaseCatalogProvider.class);
	/**
	 * One shared mapper, used for parsing sort text and for writing JSON pages and id lists.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Property names that the condense and node filters pass to CatalogOperations as filter
	 * properties.
	 */
	private static final String SESSION_ID = "sessionId";
	private static final String JOB_ID = "jobId";
	private static final String PROVIDER_NODE_ID = "providerNodeId";

	/**
	 * initialize hands this store to CatalogOperations, so it must be injected before initialize
	 * runs.
	 */
	@Autowired
	private CatalogStore catalogStore;

	/**
	 * Stays null until the first initialize call.
	 */
	private CatalogOperations catalogOp;
	private String catalogName;
	private CatalogDTO.CatalogType catalogType;
	private Map<String, Object> indexes;

	/** Supported object name to its type. */
	private final Map<String, SupportedCatalogObject> supportedObjectsMap = new LinkedHashMap<String, SupportedCatalogObject>();
	/** DTO simple class name to supported object name. */
	private final Map<String, String> supportedObjectsNameMap = new LinkedHashMap<String, String>();

	/** Per object kind, the properties looked up most (kept for the subclasses' description). */
	protected abstract Map<String, Object> initIndexes();

	/**
	 * Called by initialize after both maps have been cleared; it is expected to call
	 * addSupportedObject once for each type.
	 */
	protected abstract void initSupportedTypes();

	/** Readies the provider for the named catalog; repeated calls are harmless. */
	protected synchronized void initialize(Map<String, Object> params, String catalogName, CatalogDTO.CatalogType catalogType) {
		// A repeat call for the same catalog keeps the current state, while a different name
		// rebuilds everything; catalogName must not be null here.
		if (catalogOp != null && catalogName.equals(this.catalogName)) {
			return;
		}
		this.catalogName = catalogName;
		this.catalogType = catalogType;
		// The boolean tells CatalogOperations whether this is a VERSIONS catalog.
		this.catalogOp = new CatalogOperations(catalogStore, catalogName, catalogType == CatalogDTO.CatalogType.VERSIONS);
		this.indexes = initIndexes();
		// Clearing first keeps a re-initialize for another catalog from keeping the old catalog's
		// types.
		supportedObjectsMap.clear();
		supportedObjectsNameMap.clear();
		initSupportedTypes();
		createCatalog(catalogName, catalogType);
	}

	/**
	 * Stores a prototype instance rather than the class, so the type needs a no-arg constructor;
	 * for a class a.b.Disk registered as "disk", the name map gains Disk to disk, and a second
	 * class with the same simple name overwrites that entry.
	 */
	protected void addSupportedObject(String name, Class<? extends DTOBase> type) {
		try {
			supportedObjectsMap.put(name, new SupportedCatalogObject(name, type.getDeclaredConstructor().newInstance()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
		supportedObjectsNameMap.put(type.getSimpleName(), name);
	}

	public CatalogOperations getCatalogOp() {
		return catalogOp;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public CatalogDTO.CatalogType getCatalogType() {
		return catalogType;
	}

	public Map<String, Object> getIndexes() {
		return indexes;
	}

	@Override
	public Map<String, SupportedCatalogObject> getSupportedObjectsMap() {
		return supportedObjectsMap;
	}

	public Map<String, String> getSupportedObjectsNameMap() {
		return supportedObjectsNameMap;
	}

	@Override
	public List<SupportedCatalogObject> getSupportedCatalogObjects() {
		// A copy, so callers cannot change the map through the returned list.
		return new ArrayList<SupportedCatalogObject>(supportedObjectsMap.values());
	}

	@Override
	public void createCatalogObject(String catalogObjectName, String jsonSchema) {
		throw new XSBInvalidSupportedObjectTypeException("Catalog " + catalogName + " takes no new object types");
	}

	// ------------------------------------------------------------------ queries

	@Override
	public <T extends DTOBase> List<T> query(T dto, String filterData, String sorterData, int skipCount, int dataCount,
			String collectionCriteria) {
		// Passes null for the field list.
		return query(dto, filterData, null, sorterData, skipCount, dataCount, collectionCriteria);
	}

	/** The field list (fieldData) is not applied: whole objects are returned. */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends DTOBase> List<T> query(T dto, String filterData, String fieldData, String sorterData, int skipCount,
			int dataCount, String collectionCriteria) {
		// The sorter text goes to processFilter but is not read there; it only takes effect
		// through toSortKeys, which throws XSBInvalidFilterException on bad text.
		FilterCriteria criteria = processFilter(dto, filterData, sorterData, collectionCriteria);
		// The kind is the DTO's simple class name, the same key stored in the catalog table's kind
		// column.
		return (List<T>) catalogOp.query(dto.getClass(), dto.getClass().getSimpleName(), criteria, toSortKeys(sorterData),
				skipCount, dataCount);
	}

	@Override
	public QueryIterator query(String supportedObjectName, String filterData, String sorterData, String resultInfo) {
		SupportedCatalogObject supported = supportedObjectsMap.get(supportedObjectName);
		if (supported == null) {
			throw new XSBInvalidSupportedObjectTypeException("Unsupported object " + supportedObjectName);
		}
		// getObjectClass returns the prototype instance, which serves as the dto argument;
		// resultInfo is passed on as the collection criteria, and skip 0 and count 0 are passed so
		// that the iterator can page the returned list in memory.
		List<DTOBase> all = query(supported.getObjectClass(), filterData, sorterData, 0, 0, resultInfo);
		return new ListQueryIterator(all);
	}

	@Override
	public QueryIterator query(DTOBase dto, String filterData, String sorterData, String collectionCriteria) {
		return new ListQueryIterator(query(dto, filterData, sorterData, 0, 0, collectionCriteria));
	}

	@Override
	public List<CatalogAssociation> getChildren(DTOBase parent, String pk, String sorterData, int skipCount, int dataCount,
			String namespace) {
		FilterCriteria criteria = new FilterCriteria();
		// With the default criteria only base objects are searched.
		criteria.add("parentPrimaryKey", FilterCriteria.FilterOp.EQUAL, pk);
		List<DTOBase> children = new ArrayList<DTOBase>();
		for (SupportedCatalogObject supported : supportedObjectsMap.values()) {
			// getObjectClass gives an instance, so getClass yields its type.
			Class<? extends DTOBase> type = supported.getObjectClass().getClass();
			// Each type is queried unpaged and sorted on its own, so the merged list is grouped by
			// type in registration order and is not sorted as a whole.
			children.addAll(catalogOp.query(type, type.getSimpleName(), criteria, toSortKeys(sorterData), 0, 0));
		}
		List<CatalogAssociation> out = new ArrayList<CatalogAssociation>();
		// Paging is done in memory: with skip 2 and count 3 over 10 children the loop takes
		// indices 2, 3 and 4; a count of 0 or less takes all remaining entries, and a negative
		// skip counts as 0.
		for (int i = Math.max(0, skipCount); i < children.size() && (dataCount <= 0 || out.size() < dataCount); i++) {
			out.add(new CatalogAssociation(namespace, children.get(i)));
		}
		return out;
	}

	@Override
	public List<CatalogAssociation> getRecoveryPoints(DTOBase parent, String pk, String sorterData, int skipCount, int dataCount,
			String namespace) {
		FilterCriteria criteria = new FilterCriteria();
		criteria.add("pk", FilterCriteria.FilterOp.EQUAL, pk);
		// A null criteria covers both the current object and its older versions.
		criteria.setCollectionCriteria(null);
		List<CatalogOperations.SortKey> sort = toSortKeys(sorterData);
		if (sort.isEmpty()) {
			// SortKey's flag means ascending (see toSortKeys), so the default order is sessionId
			// descending, with the newest session first when ids grow over time.
			sort.add(new CatalogOperations.SortKey(SESSION_ID, false));
		}
		List<CatalogAssociation> out = new ArrayList<CatalogAssociation>();
		// Unlike getChildren, skip and count are handed to catalogOp here.
		for (DTOBase dto : catalogOp.query(parent.getClass(), parent.getClass().getSimpleName(), criteria, sort, skipCount, dataCount)) {
			out.add(new CatalogAssociation(namespace, dto));
		}
		return out;
	}

	@Override
	public Long getTotalRecords(DTOBase dto, String filterData, String collectionCriteria) {
		return catalogOp.count(dto.getClass().getSimpleName(), processFilter(dto, filterData, null, collectionCriteria));
	}

	/** The filter as criteria over the collection named by collectionCriteria (null or another text: BASEONLY). */
	protected FilterCriteria processFilter(DTOBase dto, String filterData, String sorterData, String collectionCriteria) {
		FilterCriteria criteria = new FilterCriteria();
		// Unknown or null text keeps the BASEONLY default; for example "versionOnly" selects
		// VERSIONONLY.
		if (collectionCriteria != null) {
			CollectionCriteria c = CollectionCriteria.getEnum(collectionCriteria);
			if (c != null) {
				criteria.setCollectionCriteria(c);
			}
		}
		// A blank filter gives criteria with no filters, so every object of the covered collection
		// matches.
		if (filterData == null || filterData.trim().isEmpty()) {
			return criteria;
		}
		String text = filterData.trim();
		// A single filter object is wrapped, so {"property":"host","value":"a"} becomes
		// [{"property":"host","value":"a"}] before deserializing.
		if (text.startsWith("{")) {
			text = "[" + text + "]";
		}
		for (XSBFilterWithOp f : XSBFilterWithOp.deSerialize(text)) {
			// A filter without an operator means equality; an operator text that getFilterOp
			// cannot read throws.
			FilterCriteria.FilterOp op = FilterCriteria.FilterOp.getFilterOp(f.getOp() == null ? "=" : f.getOp());
			if (op == null) {
				throw new XSBInvalidFilterException("Invalid filter operator: " + f.getOp());
			}
			Object value = f.getValue();
			// A collection value is spread into separate values, so an IN on [1,2] gets two values
			// instead of one list.
			if (value instanceof Collection) {
				criteria.add(f.getProperty(), op, ((Collection<?>) value).toArray());
			} else {
				criteria.add(f.getProperty(), op, value);
			}
		}
		return criteria;
	}

	/**
	 * The text as JSON, also in the lenient form some callers send: a list of maps as Java prints
	 * them, {property="sessionId", direction="DESC"}.
	 */
	private static JsonNode readLenient(String text) throws java.io.IOException {
		try {
			// Strict JSON is tried first; if it fails, Gson's lenient parser reads the text and
			// writes strict JSON again, and Jackson reads that result.
			return MAPPER.readTree(text);
		} catch (java.io.IOException e) {
			return MAPPER.readTree(com.google.gson.JsonParser.parseString(text).toString());
		}
	}

	private static List<CatalogOperations.SortKey> toSortKeys(String sorterData) {
		List<CatalogOperations.SortKey> keys = new ArrayList<CatalogOperations.SortKey>();
		if (sorterData == null || sorterData.trim().isEmpty()) {
			return keys;
		}
		try {
			JsonNode node = readLenient(sorterData);
			if (node.isObject()) {
				// A single sort object is wrapped, so it is read as a one-key list.
				node = MAPPER.createArrayNode().add(node);
			}
			for (JsonNode s : node) {
				// A missing direction means ascending, and so does any text other than DESC (case
				// ignored); [{"property":"sessionId","direction":"desc"}] gives one descending
				// key, while a missing property gives an empty name.
				String direction = s.path("direction").asText("ASC");
				keys.add(new CatalogOperations.SortKey(s.path("property").asText(), !"DESC".equalsIgnoreCase(direction)));
			}
		} catch (Exception e) {
			// Any failure to read the sort, including a failure in the lenient parser, is reported
			// as an invalid sort that carries the original text.
			throw new XSBInvalidFilterException("Invalid sort: " + sorterData);
		}
		return keys;
	}

	// ------------------------------------------------------------------ changes

	@Override
	public void create(DTOBase... dtos) {
		for (DTOBase dto : dtos) {
			catalogOp.insert(dto);
		}
	}

	@Override
	public void create(DTOBase dto, String collectionCriteria) {
		// The collection criteria is not used; the object is always inserted.
		catalogOp.insert(dto);
	}

	@Override
	public void save(DTOBase... dtos) {
		// save inserts in the same way as create.
		create(dtos);
	}

	@Override
	public void update(DTOBase dto, String filterData, Map<String, Object> newValues, String collectionCriteria) {
		// The kind comes from the DTO class, and the filter is built by the same processFilter
		// rules as for queries.
		catalogOp.update(dto.getClass().getSimpleName(), processFilter(dto, filterData, null, collectionCriteria), newValues);
	}

	@Override
	public void delete(DTOBase dto, String filterData, String collectionCriteria) {
		catalogOp.delete(dto.getClass().getSimpleName(), processFilter(dto, filterData, null, collectionCriteria));
	}

	@Override
	public void deleteCatalogObject(String supportedObjectName, String filterData) {
		SupportedCatalogObject supported = supportedObjectsMap.get(supportedObjectName);
		if (supported == null) {
			throw new XSBInvalidSupportedObjectTypeException("Unsupported object " + supportedObjectName);
		}
		// A null criteria makes processFilter keep BASEONLY, so only current objects are deleted.
		delete(supported.getObjectClass(), filterData, null);
	}

	@Override
	public void persistProviderObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		persistProviderObjects(nodeName, nodeId, null, objects);
	}

	/** Stores the objects as found on the node (its id as providerNodeId) in the session, when given. */
	@Override
	public void persistProviderObjects(String nodeName, String nodeId, Long sessionId, DTOProviderBase... objects) {
		// A null array does nothing, and null entries are skipped.
		if (objects == null) {
			return;
		}
		for (DTOProviderBase object : objects) {
			if (object == null) {
				continue;
			}
			// The node id and session id overwrite the object's own values only when they are
			// given.
			if (nodeId != null) {
				object.setProviderNodeId(nodeId);
			}
			if (sessionId != null) {
				object.setSessionId(sessionId);
			}
			catalogOp.insert(object);
		}
	}

	/** Stores the objects as failed ones of the node. */
	@Override
	public void persistProviderErrorObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		if (objects == null) {
			return;
		}
		for (DTOProviderBase object : objects) {
			if (object != null) {
				object.setFailed(true);
			}
		}
		// The session id passed is null, so each failed object keeps the session id it already
		// carries.
		persistProviderObjects(nodeName, nodeId, null, objects);
	}

	@Override
	public CatalogStats getStats() {
		return catalogOp.getStats();
	}

	/** No license entities are defined, so nothing is counted. */
	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		return new LinkedHashMap<LICENSE_ENTITIES, Integer>();
	}

	// ------------------------------------------------------------------ condense

	@Override
	public void catalogCondense(String policyId, int instancesToKeep) {
		// The job's sessions are gathered over every stored kind, counting both base objects and
		// versions.
		FilterCriteria filter = new FilterCriteria();
		filter.add(JOB_ID, FilterCriteria.FilterOp.EQUAL, policyId);
		filter.setCollectionCriteria(null);
		List<Long> sessionIds = new ArrayList<Long>();
		for (String key : supportedObjectsNameMap.keySet()) {
			for (Long id : catalogOp.getDistinctRecords(key, SESSION_ID, null, filter, Long.class)) {
				// A list search removes duplicates, so a session found in several kinds is counted
				// once; ids [5,9,7] with 2 to keep lead to the deletion of session 5.
				if (!sessionIds.contains(id)) {
					sessionIds.add(id);
				}
			}
		}
		deleteSessionInstances(catalogOp, supportedObjectsNameMap.keySet(), sessionIds, instancesToKeep, SESSION_ID);
	}

	@Override
	public boolean condenseCatalogNSearch(String jobId, Long currentSessionId, String providerNodeId) {
		return condenseCatalogCommon(jobId, currentSessionId, providerNodeId);
	}

	@Override
	public void deleteLatestInstancesForHost(String hostName) {
		// Every object whose host equals hostName is deleted from every kind, both current objects
		// and versions, whatever its session.
		FilterCriteria filter = new FilterCriteria();
		filter.add("host", FilterCriteria.FilterOp.EQUAL, hostName);
		filter.setCollectionCriteria(null);
		for (String key : supportedObjectsNameMap.keySet()) {
			catalogOp.delete(key, filter);
		}
	}

	/**
	 * Deletes, over every supported type, the objects of the job (on the node, when given) that
	 * belong to other sessions than the current one. False when a deletion failed.
	 */
	protected boolean condenseCatalogCommon(String jobId, Long currentSessionId, String providerNodeId) {
		FilterCriteria filter = new FilterCriteria();
		filter.add(JOB_ID, FilterCriteria.FilterOp.EQUAL, jobId);
		// A null node id covers all nodes, and a null current session removes the session filter,
		// so every session of the job is deleted.
		if (providerNodeId != null) {
			filter.add(PROVIDER_NODE_ID, FilterCriteria.FilterOp.EQUAL, providerNodeId);
		}
		if (currentSessionId != null) {
			filter.add(SESSION_ID, FilterCriteria.FilterOp.NOT_EQUAL, currentSessionId);
		}
		filter.setCollectionCriteria(null);
		boolean ok = true;
		// A failure on one kind is logged and the loop goes on, so the other kinds are still
		// condensed and false is returned.
		for (String key : supportedObjectsNameMap.keySet()) {
			try {
				catalogOp.delete(key, filter);
			} catch (RuntimeException e) {
				logger.warn("Condense of " + key + " for job " + jobId + " failed: " + e);
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Keeps the newest instancesToKeep sessions and deletes the objects of the older ones from
	 * every key. Returns the deleted session ids, or null when none was deleted.
	 */
	protected Long[] deleteSessionInstances(CatalogOperations catalogOp, Set<String> keys, List<Long> sessionIds,
			int instancesToKeep, String sessionField) {
		// Nothing is deleted when the ids fit within the number to keep; for a null list the
		// result is null.
		if (sessionIds == null || sessionIds.size() <= instancesToKeep) {
			return null;
		}
		List<Long> sorted = new ArrayList<Long>(sessionIds);
		// Sorted in descending order, so the largest ids count as the newest: [3,8,5] with 1 to
		// keep becomes [8,5,3], and 5 and 3 are deleted.
		Collections.sort(sorted, Collections.reverseOrder());
		// With a negative number to keep, the check above does not stop the method, and the
		// sublist then starts at 0, which deletes every session.
		List<Long> toDelete = sorted.subList(Math.max(0, instancesToKeep), sorted.size());
		FilterCriteria filter = new FilterCriteria();
		filter.add(sessionField, FilterCriteria.FilterOp.IN, toDelete.toArray());
		filter.setCollectionCriteria(null);
		// Failures are only logged, and the returned ids still include sessions whose deletion
		// failed.
		for (String key : keys) {
			try {
				catalogOp.delete(key, filter);
			} catch (RuntimeException e) {
				logger.warn("Failed to delete old sessions of " + key + ": " + e);
			}
		}
		return toDelete.toArray(new Long[0]);
	}

	/**
	 * Condenses the sessions of the job over the given object types: keeps the current session, the
	 * newest instancesToKeep ones and (when noOfDays &gt; 0) those younger than noOfDays (session ids
	 * are epoch milliseconds). Returns the deleted session ids, or null.
	 */
	public Long[] condenseCatalogByJobSession(String jobId, Set<String> objTypes, Long currentJobSessionId,
			SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
		FilterCriteria filter = new FilterCriteria();
		filter.add(JOB_ID, FilterCriteria.FilterOp.EQUAL, jobId);
		filter.setCollectionCriteria(null);
		// A null objTypes means every supported kind.
		Set<String> keys = objTypes != null ? objTypes : supportedObjectsNameMap.keySet();
		List<Long> sessionIds = new ArrayList<Long>();
		for (String key : keys) {
			for (Long id : catalogOp.getDistinctRecords(key, SESSION_ID, null, filter, Long.class)) {
				// The current session is never gathered, so it is never deleted.
				if (!sessionIds.contains(id) && !id.equals(currentJobSessionId)) {
					sessionIds.add(id);
				}
			}
		}
		if (noOfDays > 0) {
			// Ids at or after the cut-off are kept: for 7 days, since is now minus 604,800,000 ms.
			// The number to keep then applies to the older ids that remain.
			long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(noOfDays);
			sessionIds.removeIf(id -> id >= since);
		}
		return deleteSessionInstances(catalogOp, keys, sessionIds, instancesToKeep, SESSION_ID);
	}

	/** Asks the search service at url to drop the sessions; failures are only logged. */
	protected void cleanupSearchCatalog(String url, Long[] sessionIds, AuthService authService) {
		// With no ids there is no login and no request.
		if (sessionIds == null || sessionIds.length == 0) {
			return;
		}
		try {
			// The request runs as the native admin, whose session is removed in the finally block.
			SessionIdentifier session = authService.loginAsNativeAdminUser();
			HttpURLConnection con = null;
			try {
				StringBuilder ids = new StringBuilder();
				for (Long id : sessionIds) {
					// The ids are joined with commas, so [4,7] becomes ?sessionIds=4,7.
					ids.append(ids.length() == 0 ? "" : ",").append(id);
				}
				con = (HttpURLConnection) new URL(url + "?sessionIds=" + ids).openConnection();
				con.setRequestMethod("DELETE");
				con.setRequestProperty(SecurityHelper.SESSION_HEADER, session.getID());
				// Reading the response code is what sends the DELETE request.
				int code = con.getResponseCode();
				// Redirects and error statuses are only logged; the caller never sees them.
				if (code >= 300) {
					logger.warn("Search cleanup at " + url + " answered " + code);
				}
			} finally {
				if (con != null) {
					con.disconnect();
				}
				authService.deleteSession(session);
			}
		} catch (Exception e) {
			logger.warn("Search cleanup at " + url + " failed: " + e);
		}
	}

	// ------------------------------------------------------------------ security

	/** True for internal work (no session) and for the native admin user. */
	protected boolean isRunningUnderAdminContext(String sessionId, AuthorizationLib authorizationLib, SecurityHelper securityHelper) {
		// A missing session id counts as internal work and is treated as admin.
		if (sessionId == null) {
			return true;
		}
		UserContext user = securityHelper.getUserContext(sessionId);
		// True only when the user is known and has a user id equal to the native admin id.
		return user != null && user.getUserId() != null && user.getUserId() == AuthService.NATIVE_ADMIN_USER_ID;
	}

	/** The result of an eligibility check: a JSON filter on the eligible nodes. */
	public static class EligibleNodes {
		private final String result;

		public EligibleNodes(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}
	}

	/**
	 * A filter limiting objects to the hypervisors the session may view (association is not
	 * consulted); with asFilter false the result is the id list as JSON.
	 */
	protected EligibleNodes getEligibleHyperVisorNodes(String sessionId, Object association, AuthorizationLib authorizationLib,
			HypervisorDAO hypervisorDAO, boolean asFilter) {
		List<String> ids = new ArrayList<String>();
		// A hypervisor is kept when the authorization library grants hypervisor.view on
		// "hypervisor:" followed by its id.
		for (HypervisorDTO dto : hypervisorDAO.listAll()) {
			if (authorizationLib.hasPermission("hypervisor:" + dto.getId(), "hypervisor.view")) {
				ids.add(dto.getId());
			}
		}
		// With asFilter false the ids come back as a JSON array such as ["h1","h2"] instead of a
		// filter.
		return new EligibleNodes(asFilter ? nodeFilter(ids) : toJson(ids));
	}

	protected String getEligibleStorageNodes(String sessionId, Object association, AuthorizationLib authorizationLib, StorageDAO storageDAO) {
		List<String> ids = new ArrayList<String>();
		for (StorageCommonDTO dto : storageDAO.listAll()) {
			if (authorizationLib.hasPermission("storage:" + dto.getId(), "storage.view")) {
				// The id is made into a string so the storage filter holds the same kind of values
				// as the other node filters.
				ids.add(String.valueOf(dto.getId()));
			}
		}
		return nodeFilter(ids);
	}

	protected String getEligibleIBMNodes(String sessionId, Object association, AuthorizationLib authorizationLib, IBMSVCDAO ibmDAO) {
		List<String> ids = new ArrayList<String>();
		for (IBMSVCDTO dto : ibmDAO.listAll()) {
			if (authorizationLib.hasPermission("ibmsvc:" + dto.getId(), "ibmsvc.view")) {
				ids.add(dto.getId());
			}
		}
		return nodeFilter(ids);
	}

	protected String getEligibleEMCVNXNodes(String sessionId, Object association, AuthorizationLib authorizationLib, EMCVNXDAO emcvnxDAO) {
		List<String> ids = new ArrayList<String>();
		for (EMCVNXDTO dto : emcvnxDAO.listAll()) {
			if (authorizationLib.hasPermission("emcvnx:" + dto.getId(), "emcvnx.view")) {
				ids.add(dto.getId());
			}
		}
		return nodeFilter(ids);
	}

	private static String nodeFilter(List<String> ids) {
		// A single providerNodeId IN filter; an empty id list gives an IN with no values.
		return XSBFilterWithOp.serialize(new XSBFilterWithOp[] { new XSBFilterWithOp(PROVIDER_NODE_ID, "IN", ids) });
	}

	private static String toJson(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			// Serialization errors are reported as an invalid filter.
			throw new XSBInvalidFilterException(e.getMessage());
		}
	}

	/** Pages over a list already read. */
	private static class ListQueryIterator implements QueryIterator {
		private final List<DTOBase> items;
		/**
		 * The index of the next item to return; it only moves forward.
		 */
		private int position;

		ListQueryIterator(List<DTOBase> items) {
			this.items = items;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends DTOBase> List<T> nextAsList(int dataCount) {
			// The end is capped at the list size, and a negative count gives an empty page; with
			// 10 items, position 8 and count 5, items 8 and 9 are returned.
			int end = Math.min(items.size(), position + Math.max(0, dataCount));
			List<T> out = new ArrayList<T>();
			for (; position < end; position++) {
				out.add((T) items.get(position));
			}
			return out;
		}

		@Override
		public <T extends DTOBase> List<T> nextAsList(int skipCount, int dataCount) {
			// Skipping moves the position forward, capped at the end, before the page is read.
			position = Math.min(items.size(), position + Math.max(0, skipCount));
			return nextAsList(dataCount);
		}

		@Override
		public String nextAsJson(int dataCount) {
			return toJson(nextAsList(dataCount));
		}

		@Override
		public void close() {
			// Moving to the end makes later calls return empty pages.
			position = items.size();
		}
	}
}
