/*
 * Implements role operations over RoleDAO and guards each one with a RoleRbac permission check.
 * When such a check fails, an audit entry is written and the authorization exception is rethrown.
 * listRoles turns operator filters into a RoleSearchCriteria with an id list, include and exclude
 * name lists and case sensitivity, then adds sort order. It converts a lone wildcard name into a
 * pattern on a duplicate of the criteria and applies paging taken from the parameter map. After
 * the search it drops superuser roles and roles the caller cannot view. Update and delete first
 * load the role through get, which checks that it exists and is viewable, and built-in roles are
 * refused. Create removes the new role again if granting ownership fails. Update refreshes the
 * login-session permissions of the role's users. Delete refuses while users or personas hold the
 * role, and removes the role's association vertex last.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.Role;
import com.seldevel.ecx.api.security.domain.XSBCannotDeleteBuiltinRoleException;
import com.seldevel.ecx.api.security.domain.XSBCannotUpdateBuiltinRoleException;
import com.seldevel.ecx.api.security.domain.XSBDuplicateRoleException;
import com.seldevel.ecx.api.security.domain.XSBRoleDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBRoleNameNotValidException;
import com.seldevel.ecx.api.security.domain.XSBRoleStillAssignedToUserException;
import com.seldevel.ecx.api.security.exception.XSBRoleStillAssignedToPersonaException;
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
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dao.RoleDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleSearchCriteria;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RoleControllerHelperImpl implements RoleControllerHelper {

	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String ROLE_ID = "roleId";
	private static final String CASESENSITIVE = "caseSensitive";
	private static final String YES = "yes";
	
	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";

	@Autowired
	private RoleDAO roleDAO;
	@Autowired
	private UserDAO userDAO;
	@Autowired
	RbacPermissionDAO rbacPermissionDAO;
	
	@Autowired
	private RoleRbac rbac;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private Util util;
	
	@Autowired
	private AssocLib assocLib;
	
    @Autowired
    private PersonaService personaService;
    
    @Autowired
    private HttpAuditLogger auditLogger;
    
    /**
     * Goes through get, so a missing role or missing view permission throws here too; update and
     * delete therefore read the role twice.
     */
    public boolean isCannedRole(long roleId) {
        boolean isCanned = false;
        RoleDTO role = get(roleId);
        isCanned = role.getIsCanned();
        
        return isCanned;
    } 

	@Override
	public List<RoleDTO> list() {
		List<RoleDTO> roles = new ArrayList<>();

        for (RoleDTO role : roleDAO.listAll()) {
            // Same rule as listRoles: superuser roles and roles the caller lacks "role.view" on
            // are skipped, so the result can be shorter than listAll.
            if (role.isSuperUser() || !rbac.hasPermission(role, "role.view")) {
                // superuser roles are not listed through the API
                continue;
            }
            roles.add(role);
        }

        return roles;
	}


	@Override
	public List<RoleDTO> listRoles(XSBFilters filters, Sorters sorters, Map<String, Object> params) {

		RoleSearchCriteria searchCriteria = new RoleSearchCriteria();
		// Set to true only by a NOT_IN or NOT_EQUAL filter on "name". Later it decides whether the
		// wildcard step looks at the exclude list or the include list.
		boolean exclusion = false;

		if (null != filters && null != filters.getFilters()){
			for (XSBFilterWithOp f : filters.getFilters()){
				//We are processing fields name, id, roleId and caseSensitive here
				String name = f.getProperty();
				Object value = f.getValue();
				//No filter options are specified
				if (null == name || null == f.getValue()){
					continue;
				}

				//Create a filter value list
				List<String> xList = new ArrayList<>();

                // Also create a exclude list in order to process NOT_IN and NOT_EQUAL
                // Current we only support filter with fields named "name".
				List<String> exList = new ArrayList<>();
				// The operator is compared case-insensitively with the enum name. Only IN, NOT_IN
				// and NOT_EQUAL are special; any other or absent operator falls to the last branch
				// and uses the value as one include item.
				if (null != f.getOp() && f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString())){
					//The value object might be a ArrayList or just a string
					if (value instanceof ArrayList){
						@SuppressWarnings("unchecked")
						ArrayList<Object> vList = (ArrayList<Object>)value;
						for (Object o: vList){
							xList.add(o.toString());
						}
					} else {
						//The string might be just one item or multiple items
						//separated by ','
						String sList = f.getValue().toString();
						// The split pattern also swallows spaces around commas, so "a , b,c" gives
						// a, b, c. Trailing empty items are dropped, so "a,b," gives a, b.
						if (sList.contains(",")){
							//We need to split the string by ','
							List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
							for (String s: items){
								xList.add(s);
							}
						} else {
							xList.add(sList);
						}
					}
				} else if (null != f.getOp() && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())){
                    // Process NOT_IN case.
                    //The value object might be a ArrayList or just a string
                    if (value instanceof ArrayList){
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> vList = (ArrayList<Object>)value;
                        for (Object o: vList){
                            exList.add(o.toString());
                        }
                    } else {
                        //The string might be just one item or multiple items
                        //separated by ','
                        String sList = f.getValue().toString();
                        // Same splitting as IN, but the items go to the exclude list.
                        if (sList.contains(",")){
                            //We need to split the string by ','
                            List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
                            for (String s: items){
                                exList.add(s);
                            }
                        } else {
                            exList.add(sList);
                        }
                    }
                    // Only a name filter turns on exclusion. exList from a NOT_IN on another field
                    // is never used, because only the name branch reads it.
                    if (name.equals(NAME)){
                        exclusion = true;
                    }
                    
                } else if (null != f.getOp() && f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())){
                    // Process NOT_EQUAL case.

                    String sList = f.getValue().toString();
                    // NOT_EQUAL takes the whole value as one item with no comma splitting, so
                    // "a,b" stays a single excluded name.
                    exList.add(sList);
                    if (name.equals(NAME)){
                        exclusion = true;
                    } 
				} else {
					//Now we add this filter value to the include list.
					String sList = f.getValue().toString();
					// For example, op "eq" with value "admin" gives the include list [admin].
					xList.add(sList);
				}

				// Ids come only from the include list, so NOT_IN or NOT_EQUAL on id gives an empty
				// id list. A value that is not a number becomes 0 instead of failing: ["5","abc"]
				// gives [5, 0].
				if (name.equals(ID) || name.equals(ROLE_ID)){
					List<Long> idList = new ArrayList<>();
					for (String x: xList){
						try {
							idList.add(Long.parseLong(x));
						} catch (Exception ex){
							idList.add(0L);
						}
					}
					searchCriteria.setRoleIdList(idList);
				}

				// The exclusion flag stored here is the running value over the filters processed
				// so far, not only this filter's.
				if (name.equals(NAME)){
					searchCriteria.setRoleNameList(xList);
					searchCriteria.setExcludeRoleNameList(exList);
					searchCriteria.setExclusion(exclusion);
				}

				if (name.equals(CASESENSITIVE)){
					String cs = f.getValue().toString();
					// Any value other than "yes" in any letter case leaves case sensitivity unset.
					if (null != cs && cs.equalsIgnoreCase(YES)){
						searchCriteria.setCaseSensitive(true);
					}
				}
			}
		}

		//We need to check the Sort options,  we need to process the orderBy clause
		if (null != sorters){
			List<SortCriteria> sortCriteria = new ArrayList<>();
			for (Sorter s: sorters.getSorters()){
				String name = s.getProperty();
				if (null != name){
					String fieldName = name;
				    // The property name is passed on unchanged as the sort field; checkIfAsc
				    // chooses ascending, otherwise descending. Sorters with a null property are
				    // skipped.
				    SortCriteria sortCriteriaItem = new SortCriteria( fieldName, s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING: SortCriteria.SortOrderType.DESCENDING);
				    sortCriteria.add(sortCriteriaItem);
				}
			}
			searchCriteria.setSortCriteria(sortCriteria);
		}

		// criteria starts as the same object as searchCriteria. It is replaced by the duplicate()
		// result only when a wildcard name is processed. If duplicate throws
		// CloneNotSupportedException, criteria stays the original, whose pattern was never
		// converted.
		RoleSearchCriteria criteria = searchCriteria;

		if (searchCriteria.isExclusion())
	    {
	        List<String> roleNames = searchCriteria.getExcludeRoleNameList();
	        // Wildcard or exact-phrase handling happens only when exactly one name is listed; with
	        // none or several, the names reach the DAO only as lists.
	        if (roleNames.size() == 1)
	        {
	            String pattern = roleNames.get(0);

	            // "adm*" or "r?le" becomes a matches pattern, converted on the copy; a plain
	            // "admin" becomes the exact phrase on the original criteria.
	            if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION))
	            {
	                searchCriteria.setMatchesPattern(pattern);

	                try
	                {
	                    criteria = searchCriteria.duplicate();
	                    processWildcardString(criteria);
	                }
	                catch (CloneNotSupportedException e)
	                {
	                    // Do Nothing
	                }                    
	            }
	            else
	            {
	                searchCriteria.setExactPhrase(pattern);
	            }
	        }
	    }
	    else
	    {
	        List<String> roleNames = searchCriteria.getRoleNameList();
	        if (roleNames.size() == 1)
	        {
	            String pattern = roleNames.get(0);

	            if (pattern.contains(SIGN_STAR) || pattern.contains(SIGN_QUESTION))
	            {
	                searchCriteria.setMatchesPattern(pattern);

	                try
	                {
	                    criteria = searchCriteria.duplicate();
	                    processWildcardString(criteria);
	                }
	                catch (CloneNotSupportedException e)
	                {
	                    // Do Nothing
	                }                    
	            }
	            else
	            {
	                searchCriteria.setExactPhrase(pattern);
	            }
	        }
	    }

		//Now we process the paging options here
		criteria.setStartIndex(getSkipCount(params));
		// Paging goes onto criteria, which may be the converted copy. Each getter removes its key
		// from the caller's map, and an absent key gives 0.
		criteria.setRequestCount(getDataCount(params));

		List<RoleDTO> roles = new ArrayList<>();

        // Roles are filtered after the DAO has applied paging, so a page can hold fewer roles than
        // requested.
        for (RoleDTO role : roleDAO.searchRoles(criteria)) {
            if(role.isSuperUser() || !rbac.hasPermission(role, "role.view")) {
                // superuser roles are not listed through the API
            	continue;
            }
            roles.add(role);
        }

		return roles;
	}
	
	
	/**
	 * Returns pageSize, or 0 when it is absent or params is null. A value that is not a String
	 * throws ClassCastException, and non-numeric text throws NumberFormatException.
	 */
	private int getDataCount(Map<String, Object> params){
		int retVal = 0;
		if(null != params && params.containsKey("pageSize")){
			retVal = Integer.parseInt((String) params.get("pageSize"));
			params.remove("pageSize");
		}

		return retVal;
	}


	/**
	 * Same as getDataCount, but for pageStartIndex, the number of records to skip.
	 */
	private int getSkipCount(Map<String, Object> params){
		int retVal = 0;
		if(null != params && params.containsKey("pageStartIndex")){
			retVal = Integer.parseInt((String) params.get("pageStartIndex"));
			params.remove("pageStartIndex");
		}

		return retVal;
	}

    /**
     * Rewrites the criteria's pattern in place; a null or empty pattern is left as it is. After
     * trimming, a lone "*", "?" or "*.*" becomes an empty pattern. Anything else goes through
     * StringUtils.wildcardToRegex with the criteria's exclusion flag.
     */
    private void processWildcardString(RoleSearchCriteria criteria)
    {
        String wildcardString = criteria.getMatchesPattern();

        if (null == wildcardString)
        {
            return;
        }
        else if (wildcardString.length() == 0)
        {
            return;
        }

        String wc = wildcardString.trim();

        if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR))
        {
            wildcardString = "";
            criteria.setMatchesPattern(wildcardString);
        }
        else {
            wildcardString = StringUtils.wildcardToRegex(wc, criteria.isExclusion());
            criteria.setMatchesPattern(wildcardString);
        }
    }

	@Override
	public RoleDTO get(long roleId) {
		RoleDTO role = null;

        try {
            // The DAO's missing-record exception becomes XSBRoleDoesNotExistException with the id
            // as its parameter, for example "42".
            role = roleDAO.read(roleId);
        } catch (XSBRecordDoesNotExistException e) {
            XSBRoleDoesNotExistException exc = new XSBRoleDoesNotExistException();
            exc.setParams(new String[] { String.valueOf(roleId)});
            throw exc;
        }

        // Checked after loading, so a missing role is reported as not existing before any
        // permission failure.
        assertReadPermission(role);

        return role;
	}
	
	private void assertReadPermission(RoleDTO role) {
        try {
            rbac.assertPermission(role, "role.view");
        }catch (XSBAuthorizationException e){
            auditLogger.logByKeyWithParameters(Operation.RETRIEVE, Messages.Keys.Roles.RETRIEVE_FAILURE_AUTHORIZE, new Object[] {role.getName()});
            throw e;
        }
    }

    @Override
    public RoleDTO create(RoleDTO role) {

        // The create permission is checked before the insert, so an unauthorized request stores
        // nothing. A duplicate record becomes XSBDuplicateRoleException.
        assertCreatePermission(role);

        long roleId = -1;
        try {
            roleId = roleDAO.create(role);
        }catch (XSBDuplicateRecordException e) {
            throw new XSBDuplicateRoleException();
        }

        try {
            // give OWNERSHIP permission
            rbac.giveOwnershipPermissions(roleId);
        }catch(Exception e){
            // If granting ownership fails, the new row is deleted so no role stays without
            // ownership, and the cause is wrapped in XSBException.
            roleDAO.delete(roleId);
            throw new XSBException("There has been some problem in giving ownership permissions",e);
        }
        // Re-read so the response and the audit entry use the stored record rather than the input.
        RoleDTO createdRole = roleDAO.read(roleId);
        
        auditLogger.logByKeyWithParameters(Operation.CREATE, Messages.Keys.Roles.CREATE_SUCCESS, new Object[] 
                                                                                            { createdRole.getName() });
        
        return createdRole;
    }

    private void assertCreatePermission(RoleDTO role){
        try {
            rbac.assertCreatePermission();
        }catch (XSBAuthorizationException e){
            auditLogger.logByKeyWithParameters(Operation.CREATE, Messages.Keys.Roles.CREATE_FAILURE_AUTHORIZE , new Object[] {role.getName()});
            throw e;
        }
    }

	@Override
	public RoleDTO update(long roleId, RoleDTO role) {
	
	    // Order: existence and view permission through get, then edit permission, then the
	    // built-in check, which reads the role again.
	    RoleDTO dbRole = get(roleId);
        assertUpdatePermission(dbRole);
        
        if (isCannedRole(roleId)){
            throw new XSBCannotUpdateBuiltinRoleException();
        }
        
		//Update the name if it is not null
		String roleName = role.getName();
		if (roleName != null) {
			// An empty name is rejected, but a name made only of spaces passes this check.
			if (roleName.isEmpty()) {
				throw new XSBRoleNameNotValidException();
			}
			
			dbRole.setRoleName(roleName);
		}

		String description = role.getComment();
		// A null comment keeps the stored one; an empty string is stored as given.
		if (description != null) 
			dbRole.setComment(description);
		
		//If the permissionIds are specified, then we need to update them
		List<String> permissionIds = role.getPermissionIds();
		// A null list keeps the current permissions and an empty list is set as given. Every id is
		// validated before anything is written.
		if (permissionIds != null){
			//Now we need to check if these permission ids are valid or not
			for (String permissionId: permissionIds) {
				Role.validatePermissionId(permissionId, rbacPermissionDAO);
			}
		
			//Now you can set new permission id list to the role
			dbRole.setPermissionIds(permissionIds);
		}

		//After updating the database, the users that have this role get their 
		//login sessions updated.
		try {
			roleDAO.update(dbRole);
		} catch (XSBDuplicateRecordException e) {
	      	throw new XSBDuplicateRoleException();
		}
	  
		// Runs only after the update succeeds, so that sessions of users holding this role get the
		// new permissions.
		authorizationLib.updateLoginSessionPermissionsForAccounts(util.getUsersOfRole(roleId));
		
		RoleDTO updatedRole = roleDAO.read(roleId);
		
		auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Roles.UPDATE_SUCCESS, new Object[] 
                                                                                         { updatedRole.getName() });
		return updatedRole;
	}
	
	private void assertUpdatePermission(RoleDTO role) {
        try {
            rbac.assertPermission(role, "role.edit");
        }catch (XSBAuthorizationException e){
            auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Roles.UPDATE_FAILURE_AUTHORIZE, new Object[] 
                                                         { role.getName() });
            throw e;
        }
    }

	@Override
	public void delete(long roleId) {
		// Order: existence and view permission, built-in check, delete permission, user
		// assignment, persona assignment, then row deletion, audit entry and vertex removal.
		RoleDTO role = get(roleId);
    
        if (isCannedRole(roleId)){
            throw new XSBCannotDeleteBuiltinRoleException();
        }
        assertDeletePermission(role);

        assertRoleNotUserAssigned(roleId);
        assertRoleNotPersonaAssigned(roleId);
        roleDAO.delete(roleId);
        
        auditLogger.logByKeyWithParameters(Operation.DELETE, Messages.Keys.Roles.DELETE_SUCCESS, new Object[] {
                                                                                            role.getName()});
       
        // Runs after the row is deleted and the audit entry is written, so a failure here leaves
        // the role already deleted.
        assocLib.deleteVertex("role",String.valueOf(roleId));
        
	}
	
	private void assertDeletePermission(RoleDTO role) {
        try{
            rbac.assertPermission(role, "role.delete");
        }catch (XSBAuthorizationException e){
            auditLogger.logByKeyWithParameters(Operation.DELETE, Messages.Keys.Roles.DELETE_FAILURE_AUTHORIZE, new Object[] 
                                                         { role.getName() });
            throw e;
        }
    }
	
	/**
	 * The exception parameter is the List.toString form of the persona names, for example "[p1,
	 * p2]".
	 */
	private void assertRoleNotPersonaAssigned(long roleId) {
        //Check if there are persona with this role
        List<PersonaDTO> personas = personaService.getPersonaDTOsByRole(roleId);
        if (!personas.isEmpty()){
            //There are personas using this role
            List<String> personaNames = new ArrayList<>();
            //Throw exception and display the personaNames
            for (PersonaDTO persona: personas){
                personaNames.add(persona.getName());
            }
            XSBRoleStillAssignedToPersonaException exc = new XSBRoleStillAssignedToPersonaException();
            exc.setParams(new String[] { personaNames.toString()});
            throw exc;
        }
    }

	private void assertRoleNotUserAssigned(long roleId) {
        //Check if there are users with this role
        List<UserDTO> users = userDAO.getUsersByRole(Arrays.asList(String.valueOf(roleId)));
        // Users are looked up by the role id as a one-element string list. The error lists their
        // names in the same bracketed form as for personas.
        if (!users.isEmpty()){
            //There are users using this role
            List<String> userNames = new ArrayList<>();
            //Throw exception and display the userNames
            for (UserDTO user: users){
                userNames.add(user.getName());
            }
            XSBRoleStillAssignedToUserException exc = new XSBRoleStillAssignedToUserException();
            exc.setParams(new String[] { userNames.toString()});
            throw exc;
        }
    }
}
