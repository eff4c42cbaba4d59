/*
 * Provides the resource pool operations behind the pool controller: listing, search, read, create,
 * update and delete, with permission checks through rbac and outcomes written to the audit logger.
 * listResourcePools turns filters, sorters and paging parameters into a
 * ResourcePoolSearchCriteria, queries the DAO, then drops pools the caller may not view. create,
 * update and delete each check their permission first; when that check fails, a failure audit
 * entry is written before the exception is rethrown. create and update also run
 * preprocessingOfResourceDTO, which may call a cloud endpoint on the same host to add hypervisor
 * entries. delete refuses built-in pools and pools still assigned to users or personas, and
 * removes the association vertex after the record.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.XSBCannotDeleteBuiltinResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBCannotUpdateBuiltinResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateResourcePoolException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolNameNotValidException;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolStillAssignedToUserException;
import com.seldevel.ecx.api.security.exception.XSBResourcePoolStillAssignedToPersonaException;
import com.seldevel.ecx.api.security.logging.Messages;
import com.seldevel.ecx.api.security.service.PersonaService;
import com.seldevel.ecx.api.security.service.Util;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBFilterOperator;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolSearchCriteria;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Helper class for handling operations on resource pool controller.
 * </p>
 */
@Component
public class ResourcePoolHelperImpl implements ResourcePoolHelper {

	private static final Logger logger = LoggerFactory.getLogger(ResourcePoolHelperImpl.class);

	/**
	 * Filter property names read by listResourcePools; a filter on any other property is parsed
	 * but leaves the search criteria unchanged.
	 */
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String RESOURCEPOOL_ID = "resourcePoolId";
	private static final String CASESENSITIVE = "caseSensitive";
	private static final String YES = "yes";
	/**
	 * A single name value containing * or ? is treated as a wildcard pattern; exactly *, ? or *.*
	 * after trimming becomes an empty match pattern.
	 */
	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";

	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private ResourcePoolDAO resourcePoolDAO;
	@Autowired
	private UserDAO userDAO;

	@Autowired
	private ResourcePoolRbac rbac;

	@Autowired
	private Util util;

	@Autowired
	private AssocLib assocLib; // for deleting the assoc when deleting re-sourcePool

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private PersonaService personaService;
	@Autowired
	private HttpAuditLogger auditLogger;

	/**
	 * Goes through get, so it also needs view permission, throws
	 * XSBResourcePoolDoesNotExistException for an unknown id, and re-reads the record on every
	 * call.
	 */
	public boolean isCannedResourcePool(long resourcePoolId) {
		return get(resourcePoolId).isCanned();
	}

	@Override
	public List<ResourcePoolDTO> list() {
		List<ResourcePoolDTO> resourcePools = new ArrayList<>();

		for (ResourcePoolDTO resourcePool : resourcePoolDAO.listAll()) {
			if (rbac.hasPermission(resourcePool, "resourcepool.view")) {
				resourcePools.add(resourcePool);
			}
		}

		return resourcePools;
	}

	@Override
	public List<ResourcePoolDTO> listResourcePools(XSBFilters filters, Sorters sorters, Map<String, Object> params) {

		ResourcePoolSearchCriteria sC = new ResourcePoolSearchCriteria();

		// Declared outside the loop: once a name exclusion is seen, the flag stays true for every
		// later name filter.
		boolean exclusion = false;
		if (filters != null && filters.getFilters() != null) {
			for (XSBFilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();

				Object value = f.getValue();

				// A filter with a null property or a null value is skipped entirely.
				if (name != null && f.getValue() != null) {
					List<String> xList = new ArrayList<String>();
					List<String> exList = new ArrayList<String>();

					// For IN, list values are stringified one by one; a plain string is split on
					// commas with the surrounding whitespace dropped, so "a , b,c" gives [a, b,
					// c].
					if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
						// Need to add it to List<String> as it is in or operator
						if (value instanceof ArrayList) {

							ArrayList<Object> vList = (ArrayList<Object>) value;
							for (Object o : vList) {
								xList.add(o.toString());
							}
						} else {
							// Not a list, assume comma separated values
							String sList = f.getValue().toString();
							if (sList.contains(",")) {
								List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));

								for (String s : items) {
									xList.add(s);
								}
							} else {
								xList.add(sList);
							}
						}

					} else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
						// Values to exclude

						if (value instanceof ArrayList) {
							ArrayList<Object> vList = (ArrayList<Object>) value;
							for (Object o : vList) {
								exList.add(o.toString());
							}
						} else {
							// Not a list, assume comma separated values
							String sList = f.getValue().toString();
							if (sList.contains(",")) {
								List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));

								for (String s : items) {
									exList.add(s);
								}
							} else {
								exList.add(sList);
							}
						}
						// Only an exclusion on name switches the search into exclusion mode; the
						// id branch below reads only the include list, so NOT_IN on id yields an
						// empty id list.
						if (name.equals(ResourcePoolHelperImpl.NAME)) {
							exclusion = true;
						}
					} else if (f.getOp() != null && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())) {
						String sList = f.getValue().toString();
						exList.add(sList);
						if (name.equals(ResourcePoolHelperImpl.NAME)) {
							exclusion = true;
						}
					} else {
						// Any other operator, a null one included, is treated as equality and its
						// value joins the include list.
						String sList = f.getValue().toString();
						xList.add(sList);
					}

					// A value that does not parse as a long is stored as 0 rather than dropped, so
					// "12, abc" gives [12, 0].
					if (name.equals(ResourcePoolHelperImpl.ID) || name.equals(ResourcePoolHelperImpl.RESOURCEPOOL_ID)) {
						List<Long> idList = new ArrayList<Long>();

						for (String x : xList) {
							try {
								idList.add(Long.valueOf(Long.parseLong(x)));
							} catch (Exception ex) {
								idList.add(Long.valueOf(0));
							}
						}

						sC.setResourcePoolIdList(idList);
					}

					// The include list, exclude list and exclusion flag are all set together from
					// the same filter.
					if (name.equals(ResourcePoolHelperImpl.NAME)) {
						sC.setResourcePoolList(xList);
						sC.setExcludeResourcePoolList(exList);
						sC.setExclusion(exclusion);
					}

					// This can only switch case sensitivity on; any value other than "yes", in any
					// letter case, leaves the criteria's default.
					if (name.equals(ResourcePoolHelperImpl.CASESENSITIVE)) {
						String cs = f.getValue().toString();
						if (cs != null && cs.equalsIgnoreCase(ResourcePoolHelperImpl.YES)) {
							sC.setCaseSensitive(true);
						}
					}
				}
			}
		}

		// Sort property names pass through unchanged as field names; a non-null Sorters with no
		// entries still sets an empty sort list.
		if (sorters != null) {
			List<SortCriteria> sortCriteria = new ArrayList<>();
			for (Sorter s : sorters.getSorters()) {

				String name = s.getProperty();
				if (name != null) {
					String fieldName = name;

					SortCriteria js = new SortCriteria(fieldName,
							s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING
									: SortCriteria.SortOrderType.DESCENDING);
					sortCriteria.add(js);
				}
			}
			sC.setSortCriteria(sortCriteria);
		}

		// If we encounter a wildcard in the search text, we will need to translate the * or ?
		// to regex and use the criteria.matchesPattern
		ResourcePoolSearchCriteria criteria = sC;
		// A pattern or exact phrase is set only when exactly one name is given, taken from the
		// exclude list in exclusion mode and from the include list otherwise. For example, name
		// NOT_EQUAL "db*" stores "db*" as the match pattern, and the duplicate gets it converted
		// to a regex.
		if (sC.isExclusion()) {

			List<String> poolNames = sC.getExcludeResourcePoolList();
			if (poolNames.size() == 1) {
				String pattern = poolNames.get(0);
				if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
					sC.setMatchesPattern(pattern);
					try {
						// The raw pattern is set before duplicating so the copy carries it, and
						// only the copy is converted; if duplicate throws, criteria stays sC with
						// the unconverted wildcard.
						criteria = sC.duplicate();
						processWildcardString(criteria);
					} catch (CloneNotSupportedException ex) {
						// ignored, the original criteria is used
					}
				} else {
					sC.setExactPhrase(pattern);
				}
			}
		} else {
			List<String> poolNames = sC.getResourcePoolList();
			if (poolNames.size() == 1) {
				String pattern = poolNames.get(0);
				if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION)) {
					sC.setMatchesPattern(pattern);
					try {
						criteria = sC.duplicate();
						processWildcardString(criteria);
					} catch (CloneNotSupportedException ex) {
						// ignored, the original criteria is used
					}
				} else {
					sC.setExactPhrase(pattern);
				}
			}
		}

		// Paging goes on the object actually searched. Because the view filter runs after the DAO
		// has paged, a page can hold fewer than pageSize pools.
		criteria.setStartIndex(getSkipCount(params));
		criteria.setRequestCount(getDataCount(params));

		// Only keep the resource pools the user has permission to view
		List<ResourcePoolDTO> resourcePools = new ArrayList<>();

		for (ResourcePoolDTO resourcePool : resourcePoolDAO.searchResourcePools(criteria)) {
			if (rbac.hasPermission(resourcePool, "resourcepool.view")) {
				resourcePools.add(resourcePool);
			}
		}

		return resourcePools;
	}

	/**
	 * Removes "pageSize" from the caller's map, so a second call with the same map returns 0. A
	 * non-String value fails the cast, and non-numeric text throws NumberFormatException.
	 */
	private int getDataCount(Map<String, Object> params) {
		int retVal = 0;
		if (params != null) {
			if (params.containsKey("pageSize")) {
				retVal = Integer.parseInt((String) params.get("pageSize"));
				params.remove("pageSize");
			}
		}
		return retVal;
	}

	/**
	 * Same contract as getDataCount for "pageStartIndex": it defaults to 0 and the key is
	 * consumed.
	 */
	private int getSkipCount(Map<String, Object> params) {
		int retVal = 0;
		if (params != null) {
			if (params.containsKey("pageStartIndex")) {
				retVal = Integer.parseInt((String) params.get("pageStartIndex"));
				params.remove("pageStartIndex");
			}
		}
		return retVal;
	}

	/**
	 * A null or empty pattern is left as it is. Otherwise the trimmed pattern goes to
	 * StringUtils.wildcardToRegex together with the criteria's exclusion flag, which the copy
	 * shares with the original.
	 */
	private void processWildcardString(ResourcePoolSearchCriteria criteria) {

		//apply wildcard processing by converting to regex
		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString)
			return;
		if (wildcardString.length() == 0)
			return;

		String wc = wildcardString.trim();
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(ResourcePoolHelperImpl.SIGN_STAR_DOT_STAR))
			criteria.setMatchesPattern("");
		else
			criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
	}

	@Override
	public ResourcePoolDTO get(long resourcePoolId) {
		try {
			ResourcePoolDTO pool = resourcePoolDAO.read(resourcePoolId);
			assertReadPermission(pool);
			return pool;
		} catch (XSBRecordDoesNotExistException e) {
			XSBResourcePoolDoesNotExistException exc = new XSBResourcePoolDoesNotExistException();
			exc.setParams(new String[] { String.valueOf(resourcePoolId) });
			throw exc;
		}
	}

	/**
	 * If the user does not have VIEW permission on the given Resource Pool, an
	 * XSBAuthorizationException is thrown
	 *
	 * @param pool
	 */
	private void assertReadPermission(ResourcePoolDTO pool) {
		try {
			rbac.assertPermission(pool, "resourcepool.view");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.RETRIEVE,
					Messages.Keys.ResourcePools.RETRIEVE_FAILURE_AUTHORIZE, pool.getName());
			throw e;
		}
	}

	@Override
	public ResourcePoolDTO create(ResourcePoolDTO resourcePool) {
		assertCreatePermission(resourcePool);

		preprocessingOfResourceDTO(resourcePool);

		// The -1 is never returned, because the DAO call either assigns an id or throws.
		long poolId = -1;

		try {
			poolId = resourcePoolDAO.create(resourcePool);
		} catch (XSBDuplicateRecordException e) {
			throw new XSBDuplicateResourcePoolException();
		}

		// If the ownership grant fails, the new row is deleted so no pool is left without owner
		// permissions, and the cause is wrapped in an XSBException.
		try {
			rbac.giveOwnershipPermissions(poolId);
		} catch (Exception e) {
			resourcePoolDAO.delete(poolId);
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}

		// Re-read so the caller gets the stored record rather than the submitted DTO.
		ResourcePoolDTO createdPool = resourcePoolDAO.read(poolId);
		auditLogger.logByKeyWithParameters(Operation.CREATE, Messages.Keys.ResourcePools.CREATE_SUCCESS,
				createdPool.getName());
		return createdPool;
	}

	/**
	 * The pool is used only for its name in the failure audit entry.
	 */
	private void assertCreatePermission(ResourcePoolDTO pool) {
		try {
			rbac.assertCreatePermission();
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.CREATE,
					Messages.Keys.ResourcePools.CREATE_FAILURE_AUTHORIZE, pool.getName());
			throw e;
		}
	}

	@Override
	public ResourcePoolDTO update(long resourcePoolId, ResourcePoolDTO resourcePool) {
		// record to be updated is read and permission is checked for update properties operation
		ResourcePoolDTO dbResourcePool = get(resourcePoolId);
		assertUpdatePermission(dbResourcePool);

		if (isCannedResourcePool(resourcePoolId)) {
			throw new XSBCannotUpdateBuiltinResourcePoolException();
		}

		// Expansion runs on the incoming DTO before its resources are copied, so any added
		// hypervisor entries are part of the update.
		preprocessingOfResourceDTO(resourcePool);

		// Partial update: a null name, comment or resource list keeps the stored value, an empty
		// name is rejected, and a non-null resource list replaces the stored one wholesale.
		String resourcePoolName = resourcePool.getName();
		if (resourcePoolName != null) {
			if (resourcePoolName.isEmpty()) {
				throw new XSBResourcePoolNameNotValidException();
			}
			dbResourcePool.setResourcePoolName(resourcePoolName);
		}

		String description = resourcePool.getComment();
		if (description != null) {
			dbResourcePool.setComment(description);
		}

		List<PoolEntityDTO> resources = resourcePool.getResources();
		if (resources != null) {
			dbResourcePool.setResources(resources);
		}

		try {
			resourcePoolDAO.update(dbResourcePool);
		} catch (XSBDuplicateRecordException e) {
			throw new XSBDuplicateResourcePoolException();
		}

		// login sessions of all affected users are updated since the resource pool has changed
		authorizationLib.updateLoginSessionPermissionsForAccounts(util.getUsersOfResourcePool(resourcePoolId));

		// Sessions are refreshed before this read, so users of the pool see the new permissions
		// even if the read or audit fails.
		ResourcePoolDTO updatedPool = resourcePoolDAO.read(resourcePoolId);
		auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.ResourcePools.UPDATE_SUCCESS,
				updatedPool.getName());
		return updatedPool;
	}

	private void assertUpdatePermission(ResourcePoolDTO pool) {
		try {
			rbac.assertPermission(pool, "resourcepool.edit");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.UPDATE,
					Messages.Keys.ResourcePools.UPDATE_FAILURE_AUTHORIZE, pool.getName());
			throw e;
		}
	}

	@Override
	public void delete(long resourcePoolId) {
		ResourcePoolDTO pool = get(resourcePoolId);

		if (isCannedResourcePool(resourcePoolId)) {
			throw new XSBCannotDeleteBuiltinResourcePoolException();
		}

		assertDeletePermission(pool);
		assertResourcePoolNotUserAssigned(resourcePoolId);
		assertResourcePoolNotPersonaAssigned(resourcePoolId);
		resourcePoolDAO.delete(resourcePoolId);
		auditLogger.logByKeyWithParameters(Operation.DELETE, Messages.Keys.ResourcePools.DELETE_SUCCESS,
				pool.getName());

		// delete the assoc
		assocLib.deleteVertex("resourcepool", String.valueOf(resourcePoolId));
	}

	private void assertDeletePermission(ResourcePoolDTO pool) {
		try {
			rbac.assertPermission(pool, "resourcepool.delete");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.DELETE,
					Messages.Keys.ResourcePools.DELETE_FAILURE_AUTHORIZE, pool.getName());
			throw e;
		}
	}

	/**
	 * Checks if the resource pool with the given id is not assigned to any of the personas. If it is, throws
	 * {@link XSBResourcePoolStillAssignedToPersonaException}
	 *
	 * @param resourcePoolId
	 *            the id of resource pool
	 */
	private void assertResourcePoolNotPersonaAssigned(long resourcePoolId) {
		// All persona names go into one parameter through List.toString, e.g. "[p1, p2]".
		List<PersonaDTO> personas = this.personaService.getPersonaDTOsByResourcePool(resourcePoolId);
		if (!personas.isEmpty()) {
			List<String> personaNames = new ArrayList<>();
			for (PersonaDTO persona : personas) {
				personaNames.add(persona.getName());
			}
			XSBResourcePoolStillAssignedToPersonaException exc = new XSBResourcePoolStillAssignedToPersonaException();
			exc.setParams(new String[] { personaNames.toString() });
			throw exc;
		}
	}

	/**
	 * Generic generator for handling data entities with paths that need to be fetched dynamically from some resource.
	 * Currently this operation works only for AWS. For this the pool path is in
	 * format " root:0/cloud:0/cloudType:compute/cloud:<AWS>"
	 *
	 * @param dto
	 */
	private void preprocessingOfResourceDTO(ResourcePoolDTO dto) {
		// Every path the DTO returns for this prefix that sits directly under it is treated as a
		// cloud id. Each hypervisor id fetched for that cloud is appended as a custom entry with
		// flag true and a null recurs value. Existing entries are not checked for duplicates.
		String pattern = "root:0/cloud:0/cloudType:compute/cloud:";
		Set<String> paths = dto.getPoolEntityPaths(pattern);
		if (paths != null) {
			Map<String, String> parentPath = new HashMap<>();
			String paretnPathId = null;
			for (String path : paths) {
				paretnPathId = isParentPathId(path, pattern);
				if (paretnPathId != null) {
					parentPath.put(path, paretnPathId);
				}
			}

			// For example, "root:0/cloud:0/cloudType:compute/cloud:7" gives id "7", which is
			// fetched from /api/cloud/7 on this host.
			for (String key : parentPath.keySet()) {
				List<PoolEntityDTO> poolToAdd = new ArrayList<>();
				Set<String> data = getDataFromResource(parentPath.get(key));
				String recurs = null;
				for (String poolpath : data) {
					PoolEntityDTO poolEntityDTO = new PoolEntityDTO(poolpath, true, recurs);
					poolEntityDTO.setCustom(true);
					poolToAdd.add(poolEntityDTO);
				}
				for (PoolEntityDTO poolDTO : poolToAdd) {
					dto.getResources().add(poolDTO);
				}
			}
		}
	}

	/**
	 * @return the host
	 */
	private String getHost() {
		// Builds the controller link from the current request and keeps everything before the
		// first "/api"; a link without "/api" would make substring throw.
		String self = WebMvcLinkBuilder.linkTo(ResourcePoolController.class).withSelfRel().getHref();
		return self.substring(0, self.indexOf("/api"));
	}

	/**
	 * Aws specific implementation for getting data from resource
	 *
	 * @param resId
	 * @return
	 */
	private Set<String> getDataFromResource(String resId) {
		// The session id is forwarded in the request headers. Any failure, including a missing
		// "hypervisorIds" key, is logged at info and yields an empty or partial set, so the caller
		// just adds fewer entries.
		Set<String> paths = new HashSet<>();
		try {
			String urlToConnect = "%s/api/cloud/%s";
			String query = String.format(urlToConnect, getHost(), resId);
			query = HttpUtil.replaceHttpsWithHttp(query);
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
			ResponseEntity<Map> response = new CustomRestTemplate().exchange(query, HttpMethod.GET, request,
					Map.class);
			Map remote = response.getBody();
			List<Integer> ids = (List<Integer>) remote.get("hypervisorIds");
			for (Integer id : ids) {
				// The "#" number pattern prints the id without grouping separators, so 12345
				// becomes "12345" and not "12,345".
				paths.add("root:0/hypervisor.all:0/hypervisor.type:awsec2/hypervisor:" + MessageFormat.format("{0,number,#}", id));
			}
		} catch (Exception e) {
			logger.info("Failed to get information for resource :" + e);
		}
		return paths;
	}

	/**
	 * Returns the id after the pattern if the path is a direct child of the pattern, otherwise null
	 *
	 * @param path
	 * @param pattern
	 * @return
	 */
	private String isParentPathId(String path, String pattern) {
		// Assumes the path starts with the pattern. The remainder is returned only when it has no
		// further "/", so "…/cloud:7" gives "7" and "…/cloud:7/x" gives null.
		String modString = path.substring(pattern.length());
		if (modString != null && -1 == modString.indexOf("/")) {
			return modString;
		}
		return null;
	}

	/**
	 * Checks if the resource pool is not assigned to any user. If it is, throws {@link XSBResourcePoolStillAssignedToUserException}
	 *
	 * @param resourcePoolId
	 *            the id of resource pool
	 */
	private void assertResourcePoolNotUserAssigned(long resourcePoolId) {
		// The DAO takes a list of id strings. Matching user names go into one parameter through
		// List.toString, e.g. "[u1, u2]".
		List<UserDTO> users = userDAO.getUsersByResourcePool(Arrays.asList(String.valueOf(resourcePoolId)));
		if (!users.isEmpty()) {
			List<String> userNames = new ArrayList<>();
			for (UserDTO user : users) {
				userNames.add(user.getName());
			}
			XSBResourcePoolStillAssignedToUserException exc = new XSBResourcePoolStillAssignedToUserException();
			exc.setParams(new String[] { userNames.toString() });
			throw exc;
		}
	}

}
