/*
 * Manages users: listing, reading, creating, updating and deleting them, changing passwords and
 * usernames, and admin-only switches for password expiry, disabling and locking. Each public
 * operation reads or builds a UserDTO and checks a permission through the user or role RBAC
 * helpers, which audit a denial and rethrow it. It then writes through UserDAO. Around those
 * writes it keeps other stores in step: association vertices with USES edges for roles and pools,
 * the permissions held by login sessions, and the active sessions themselves, which are destroyed
 * after updates and password changes. Deleting a user first moves the jobs and job sessions that
 * run in that user's context to the native admin user.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.User;
import com.seldevel.ecx.api.security.domain.XSBDuplicateUserException;
import com.seldevel.ecx.api.security.domain.XSBOldPasswordNotValidException;
import com.seldevel.ecx.api.security.domain.XSBPasswordCannotBeChangedByUpdateException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteSelfException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteWhenJobActiveException;
import com.seldevel.ecx.api.security.domain.XSBUserNameNotValidException;
import com.seldevel.ecx.api.security.exception.XSBPasswordCannotBeBlankException;
import com.seldevel.ecx.api.security.logging.Messages;
import com.seldevel.ecx.api.security.service.TenantService;
import com.seldevel.ecx.mfa.totp.service.TotpService;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.exception.XSBUserDoesNotExistException;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.syncsort.dp.xsb.commons.encryption.PasswordEncoder;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.authentication.PasswordChangeWatcher;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component whose collaborators are all field-injected; it keeps no per-request state and
 * asks securityHelper for the current caller on each call.
 */
@Component
public class UserHelperImpl implements UserHelper {
	
	private static final Logger logger = LoggerFactory.getLogger(UserHelperImpl.class);
	/**
	 * Reserved names, checked ignoring case in create, in a rename through update, and in
	 * setChangeUsername, so "ROOT" or "Admin" are rejected too.
	 */
	private static final String USER_NAME_ROOT = "root";
	private static final String USER_NAME_TEST = "test";
	private static final String USER_NAME_ADMIN = "admin";
	
    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private AuthService authService;

    @Autowired
    private AuthorizationLib authorizationLib;
    
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;

    @Autowired
    private JobsessionDAO jobSessionDAO;
    
	@Autowired
	private UserRbac rbac;
	
	@Autowired
	private RoleRbac roleRbac;

	@Autowired
	private TenantService tenantService;
	
	@Autowired
	private AssocLib assocLib;

    @Autowired
    private HttpAuditLogger auditLogger;
    
    @Autowired
    private PasswordChangeWatcher passwordChangeWatcher;

    @Autowired
	private ResourcePoolHelper resourcePoolHelper;
    
    @Autowired
    private RoleControllerHelper roleControllerHelper;

    @Autowired
    private TotpService totpService;
	
	/**
	 * Retrieves all users
	 */
	@Override
	public List<UserDTO> list(Long tenantId) {
		// create a set of user search criteria to specify
		// tenancy when listing the users. A non-null tenant
		// id means that only the users of that tenant, otherwise
		// all users in all tenants is returned.
		UserSearchCriteria sC = new UserSearchCriteria();
		if (tenantId != null) {
			sC.setTenantIds(Arrays.asList(tenantId));
		}
		List<UserDTO> users = new ArrayList<UserDTO>();
		// Results are filtered one by one after the query, so a user record the caller may not
		// view is left out silently; if none pass, an empty list is returned rather than an error.
		for (UserDTO user : userDAO.searchUsers(sC)) {
			if (rbac.hasPermission(user, "user.view")) { // Viewing the user info
				users.add(user);
			}
		}
		logRetrievalOfAllUsers();
		return users;
	}

	private void logRetrievalOfAllUsers() {
		// listing of users is not audit logged
	}
	/**
	 * Retrieves a user of the given id
	 * @param userId the id of the user to get
	 * @return the user of the given id        
	 */
	@Override
	public UserDTO getUser(long userId) {
		try {
			// A missing id comes from the DAO as XSBRecordDoesNotExistException and is turned into
			// XSBUserDoesNotExistException carrying the id as its single parameter; a permission
			// denial passes through unchanged after being audited.
			UserDTO user = userDAO.read(userId);
			assertReadPermission(user);
			return user;
		} catch (XSBRecordDoesNotExistException e) {
			throw createUserDoesNotExistException(userId);
		}
	}
	
	/**
	 * Audits a RETRIEVE authorization failure with the target's user name, then rethrows the same
	 * exception, so callers see exactly what rbac raised.
	 */
	private void assertReadPermission(UserDTO user) throws XSBAuthorizationException {
		try {
			rbac.assertPermission(user, "user.view");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.RETRIEVE,Messages.Keys.Users.RETRIEVE_FAILURE_AUTHORIZE, user.getUserName());
			throw e;
		}
	}
	
	private XSBUserDoesNotExistException createUserDoesNotExistException(long userId) {
		XSBUserDoesNotExistException exc = new XSBUserDoesNotExistException();
		exc.setParams(new String[] { String.valueOf(userId) });
		return exc;
	}
	
	/**
	 * Runs after the row is gone; each step catches and logs its own exception, so a failure to
	 * drop the vertex still lets login sessions be removed, and neither failure undoes the delete.
	 */
	private void executePostDeleteOperations(long userId) {
		try { // vertex for the user
			assocLib.deleteVertex("user", String.valueOf(userId));
		} catch (Exception e) {
			logger.error("Problem in deleting vertex for user: " + userId, e);
		}
		try { // remove any login session for the user... 
            authorizationLib.removeLoginSessionsForAccount(userId);
		} catch (Exception e) {
			logger.error("Problem in removing login sessions for user: " + userId, e);
		}
	}
	
	/**
	 * Deletes the user of a given id
	 * @param userId the id of the user to delete
	 */
	@Override
	public void deleteUser(long userId) {
		// The checks run in this order before any write: existence, user.delete permission,
		// refusal for the native admin, refusal for self-delete. Jobs are reassigned only after
		// all of them pass.
		UserDTO user = getUser(userId);
		// Verifying the delete permission
		assertDeletePermission(user);
		// Do not delete native admin user
		if (user.isNativeAdminUser()) {
			throw new XSBAuthorizationException();
		}
		// Verify current logged in user is not  trying to deleting self
		if (userId == securityHelper.getCurrentUser().getUserId()) {
			throw new XSBUserCannotDeleteSelfException();
		}
		// Runs before the row is removed; if a job matches and no native admin exists,
		// switchJobToAdmin throws XSBUserCannotDeleteWhenJobActiveException and the user is kept.
		switchJobsToAdmin(user);

		// Delete user's totp configuration
		totpService.configuration().delete(userId);

		userDAO.deleteUser(userId);
		// The audit entry and the post-delete cleanup happen only once the row delete has
		// returned.
		auditLogger.logByKeyWithParameters(Operation.DELETE,Messages.Keys.Users.DELETE_SUCCESS, user.getUserName());;
		executePostDeleteOperations(userId);
	}
	
	/**
	 * Scans every user and returns a context for the first native admin found, or null when there
	 * is none. The context carries the admin's name and id and is marked neither sysadmin nor
	 * LDAP.
	 */
	UserContext getNativeAdminUserCtx(){
		List<UserDTO> users = userDAO.listAll();
		
		for (UserDTO user: users) {
			if (user.isNativeAdminUser()) {
				logger.info("Admin user found: " + user.getName());
				UserContext adminCtx = new UserContext();
				adminCtx.setName(user.getName());
				adminCtx.setIsSysAdmin(false);
				adminCtx.setLdapUser(false);
				adminCtx.setUserId(user.getId());
				return adminCtx;
			}
		}
		
		return null;
	}
	
	/**
	 * Walks every job. For an LDAP group user, a job matches when its run context is an LDAP user
	 * whose group list contains the group's source DN. For any other user, a job matches when its
	 * run context's user id equals the user's id. Each match is reassigned to the admin context.
	 */
	private void switchJobsToAdmin(UserDTO user) {
		UserContext adminCtx = getNativeAdminUserCtx();
		List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job: jobs) {
			logger.info("Checking job: " + job.getName());
			if (isLdapGroup(user)) {
				if ((job.getRunUserCtx() != null)&& job.getRunUserCtx().getLdapUser() && job.getRunUserCtx().getGroups() != null) {					
					for ( String group: job.getRunUserCtx().getGroups()) {
						// The DN comparison is an exact, case-sensitive string match.
						if(group.equals(user.getSourceUserDN())) {
							logger.info("Job: " + job.getName() + " is run with context of LDAP group user: " + user.getId());	
							switchJobToAdmin(job, adminCtx);
						}
					}
				}
			}else if ((job.getRunUserCtx() != null) && (job.getRunUserCtx().getUserId() == user.getId())) {
				logger.info("Job: " + job.getName() + " is run with context of user: " + user.getId());	
				switchJobToAdmin(job, adminCtx);
			}
		}
	}

    /**
     * True only for a non-null user whose type string equals the LDAP_GROUP constant's toString;
     * null gives false.
     */
    private boolean isLdapGroup(UserDTO user) {
		if ((user != null) && (UserDTO.UserType.LDAP_GROUP.toString().equals(user.getType()))) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the job to the admin context first, then each of its sessions. A null adminCtx means
	 * no native admin was found, and the delete is refused.
	 */
	private void switchJobToAdmin(EndeavourJobDTO job, UserContext adminCtx) {
		if (job == null) {
			return;
		}
		logger.info("Switching job: " + job.getName());
		if (adminCtx != null) {
			job.setRunUserCtx(adminCtx);
			endeavourJobDAO.update(job);
			
			switchJobSessionsToAdmin(job.getId(), adminCtx);
		}else {
			throw new XSBUserCannotDeleteWhenJobActiveException();
		}
	}

    /**
     * Sessions are looked up by the job id as a string; a null id, a null list or an empty list
     * leaves nothing to do. Each session is saved on its own, so a failure partway leaves the
     * earlier sessions already switched.
     */
    private void switchJobSessionsToAdmin(Long id, UserContext adminCtx) {
        if ( id == null) {
            return;
        }
        
        List<JobsessionDTO> jobSessions = jobSessionDAO.getAllJobsessions(id.toString());
        
        if ((jobSessions != null) && ( jobSessions.size() > 0)) {
            for (JobsessionDTO jobSession: jobSessions) {
                logger.info("Job session id: " + jobSession.getId() + " - user context switched to admin.");
                jobSession.setRunUserCtx(adminCtx);
                jobSessionDAO.update(jobSession);
            }
        }
    }

	/**
	 * Returns true at the first job whose run context user id equals userId, and false after
	 * scanning all jobs or when there are none.
	 */
	private boolean hasUserActiveJob(long userId) {

		List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job: jobs) {
			logger.info("Checking job: " + job.getName());
			if ((job.getRunUserCtx() != null) && (job.getRunUserCtx().getUserId() == userId)) {
				logger.info("Job: " + job.getName() + " is run with context of user: " + userId);		        
		        return true;	      
			}
		}
		
		return false;
	}
	
	/**
	 * Same audit-then-rethrow pattern as the read check, under the DELETE operation and the delete
	 * failure key.
	 */
	private void assertDeletePermission(UserDTO user) {
		try {
			rbac.assertPermission(user, "user.delete");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.DELETE,Messages.Keys.Users.DELETE_FAILURE_AUTHORIZE, user.getUserName());
			throw e;
		}
	}

	/**
	 * Builds the user's vertex from its id and name. It then adds a role vertex and a role-to-user
	 * USES edge for each role id, and a resourcepool vertex and a pool-to-user USES edge for each
	 * pool permission; non-pool assignments are skipped. _update deletes the user vertex before
	 * calling this, so the edges follow the saved roles and pools.
	 */
	@Override
	public void createUserAssociations(UserDTO dbUser) {
		// creating vertex for the user
	    com.syncsort.dp.xsb.api.commons.association.Vertex userVertex = assocLib.createVertex("user",String.valueOf(dbUser.getId()),dbUser.getName());
        
        for (String roleId : dbUser.getAllRoleIds()) {
            // creating vertex for the role
        	com.syncsort.dp.xsb.api.commons.association.Vertex roleVertex = assocLib.createVertex("role",roleId);
            // creating edge between role and user vertex
            assocLib.createEdge(new com.syncsort.dp.xsb.api.commons.association.Edge(roleVertex,userVertex,"USES"));
        }
        for (PermissionAssignment pa : dbUser.getPermissions()) {
            if (!pa.isPool()) {
                continue;
            }
            // creating vertex for the pool
    		com.syncsort.dp.xsb.api.commons.association.Vertex poolVertex = assocLib.createVertex("resourcepool",pa.getResourcePoolId());
            // creating edge between pool and user vertex
            assocLib.createEdge(new com.syncsort.dp.xsb.api.commons.association.Edge(poolVertex,userVertex,"USES"));
        }
	}

	/**
	 * Creates a new user
	 * @param user the user to create
	 * @return the saved user
	 */
	@Override
	public UserDTO create(UserDTO user) {
		// Create permission first, then role.view on each role the new user would get; a role the
		// caller cannot view aborts the create before anything is written.
		assertCreatePermission(user);
		for (String roleId : user.getAllRoleIds()) {
			assertReadPermission(roleId, user);
		}
		// root, test & admin - are reserved/restricted keywords and cannot be used as username
		if ((user.getName() != null)
				&& (user.getName().equalsIgnoreCase(USER_NAME_ROOT) || user.getName().equalsIgnoreCase(USER_NAME_TEST)
						|| user.getName().equalsIgnoreCase(USER_NAME_ADMIN))) {
			throw new XSBUserNameNotValidException();
		}
		// user can be created only if password is not blank
		assertPasswordNotBlank(user.getUserPassword());
		// save the password encrypted
		String encPassword = PasswordEncoder.encodePassword(user.getUserPassword());
		user.setUserPassword(encPassword);
		// Password age starts at creation, in epoch milliseconds.
		user.setLastPasswordUpdate(new java.util.Date().getTime());
		
		// The -1 is replaced on success; a duplicate record becomes XSBDuplicateUserException
		// before the value is ever read.
		long userId = -1;
		try {
			userId = userDAO.create(user);
		} catch (XSBDuplicateRecordException e) {
            throw new XSBDuplicateUserException();
		}
		// read from db to obtain system fields
		UserDTO dbUser = userDAO.read(userId);
		// Any failure in ownership, role permissions or associations deletes the new row and wraps
		// the cause in XSBException; the success audit below is written only when all three
		// complete.
		try {
			rbac.giveOwnershipPermissions(userId);
			rbac.adjustPermissions(userId, user.getAllRoleIds());
            createUserAssociations(dbUser);
		} catch (Exception e) {
			userDAO.delete(userId);
            throw new XSBException("There has been some problem in post-create operations, reason: ",e);
		}
        auditLogger.logByKeyWithParameters(Operation.RBAC,Messages.Keys.Users.CREATE_SUCCESS, dbUser.getUserName());
		return dbUser;
	}

	/**
	 * Null passes this check; only a non-null string that is empty after trimming is rejected, so
	 * "   " throws while "a" passes.
	 */
	private static void assertPasswordNotBlank(String password) {
		if(password != null && password.trim().isEmpty()) {
			throw new XSBPasswordCannotBeBlankException();
		}
	}

	/**
	 * The create check is not tied to a target record; the user is passed only so a denial can be
	 * audited with its name.
	 */
	private void assertCreatePermission(UserDTO user) {
		try {
			rbac.assertCreatePermission();
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.CREATE,Messages.Keys.Users.CREATE_FAILURE_AUTHORIZE, user.getUserName());
			throw e;
		}		
	}
	
	/**
	 * Role-visibility check for create: a denial is audited as RETRIEVE with the new user's name,
	 * then rethrown.
	 */
	private void assertReadPermission(String roleId, UserDTO user) {
		try {
			roleRbac.assertPermission(roleId, "role.view");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.RETRIEVE,Messages.Keys.Users.RETRIEVE_FAILURE_AUTHORIZE, user.getUserName());
			throw e;
		}		
	}
	
	/**
	 * Encodes the new password into the DTO but does not save it; the callers persist. For the
	 * native admin, the default-password-changed flag is set on the first change only.
	 */
	private void updatePassword(String password, UserDTO user) {
		// password cannot be blank
		assertPasswordNotBlank(password);

		// save the password encrypted
		String encPassword = PasswordEncoder.encodePassword(password);
		user.setUserPassword(encPassword);
	    if (user.isNativeAdminUser()) {
	    	// mark the default admin password as changed
	    	if (!user.isConfigAdminDefaultPasswordChanged()) {
	    		user.setConfigAdminDefaultPasswordChanged();
	    	}
	    }
	}
	
	/**
	 * Reads the resource-permissions flag from the current session data; _update passes it to
	 * updatePermissions.
	 */
	private boolean handleResPermissions() {
		SessionData sessData = securityHelper.getSessionData();
		return sessData.isResPermissions();
	}

	@Override
	public UserDTO update(long userId, User user) {
		// Public entry point; all the work is done in _update.
		return _update(userId, user);
	}

	/**
	 * Applies a partial update where null fields in user mean "leave unchanged". A password must
	 * be null here, since passwords change through the dedicated methods. Name and source fields
	 * are validated before being copied, and permissions are replaced only when supplied. After
	 * saving, it refreshes session permissions, rebuilds associations, audits role and pool
	 * differences and ends the user's sessions.
	 */
	private UserDTO _update(long userId, User user) {
		// read the user from DB to get the system fields
		UserDTO dbUser = getUser(userId);
		// assert permissions
		assertUpdatePermission(dbUser);
		// changeUsername decides whether the rename audit is written; oldUsername keeps the stored
		// name for that entry.
		boolean changeUsername = false;
		String oldUsername = "";
		
		String password = user.getPassword();
		if (password != null) {
			throw new XSBPasswordCannotBeChangedByUpdateException();
		}
		
        String userName = user.getName();
        if (userName != null) {
            if (!User.isValidName(userName)) {
                throw new XSBUserNameNotValidException();
            }
            // Reserved names are checked only when the name differs, using a case-sensitive
            // compare: stored "Admin" renamed to "admin" is rejected, while resubmitting an
            // unchanged "admin" passes.
            if (dbUser.getName().compareTo(userName) != 0) {
            	// root, test & admin - are reserved/restricted keywords and cannot be used as username
        		if ((user.getName() != null)
        				&& (user.getName().equalsIgnoreCase(USER_NAME_ROOT) || user.getName().equalsIgnoreCase(USER_NAME_TEST)
        						|| user.getName().equalsIgnoreCase(USER_NAME_ADMIN))) {
        			throw new XSBUserNameNotValidException();
        		}
            	changeUsername = true;
            }
    	    // Set whenever a name is supplied, even an unchanged one; the audit below reads it
    	    // only when changeUsername is true.
    	    oldUsername = dbUser.getUserName();
    		dbUser.setUserName(userName);
        }

        // the sourceProvider/sourceUser can only be changed for non-native users
        if (!dbUser.getType().equals(UserDTO.UserType.NATIVE_USER.toString())) {

            String sourceProvider = user.getSourceProvider();
            if (sourceProvider != null) {
                // Validation happens before assignment, so an invalid value throws while dbUser is
                // still unsaved.
                User.validateSourceProvider(sourceProvider);
                dbUser.setSourceProvider(sourceProvider);
            }
            String sourceUser = user.getSourceUser();
            if (sourceUser != null) {
                User.validateSourceUser(sourceUser);
                dbUser.setSourceUser(sourceUser);
            }

        }

		// Null permissions leave the roles and pools as they are, and no RBAC difference entries
		// are audited.
		List<PermissionAssignment> permissions = user.getPermissions();
        HashSet<String> oldResourcePoolSet = new HashSet<>();
        Set<String> oldRollIdSet = new HashSet<>();
        // Old pool ids are captured before updatePermissions changes dbUser; old role ids are
        // captured in every case.
        if (permissions != null) {
            for (PermissionAssignment pa : dbUser.getPermissions()) {
                oldResourcePoolSet.add(pa.getResourcePoolId());
            }     	        	
        }
        oldRollIdSet.addAll(dbUser.getAllRoleIds());
		if (permissions != null) {
			// Each requested role must be viewable by the caller; a denial is audited through the
			// User overload and aborts the update before anything is saved.
			for(String roleId : user.getAllRoleIds()) {
				assertReadPermission(roleId, user);
			}
            dbUser.updatePermissions(permissions,handleResPermissions());
            
            HashSet<String> newResourcePoolSet = new HashSet<>();
            if (permissions != null) {
                for (PermissionAssignment pa : dbUser.getPermissions()) {
                	newResourcePoolSet.add(pa.getResourcePoolId());
                }     	        	
            }
            // Set differences: with old pools {1,2} and new {2,3}, tempResourcePoolSet keeps
            // {1,2}; old minus new leaves {1}, audited as "remove", and new minus the saved copy
            // leaves {3}, audited as "added". Pool 2 produces no entry.
            HashSet<String> tempResourcePoolSet = new HashSet<>();
            tempResourcePoolSet.addAll(oldResourcePoolSet);
            oldResourcePoolSet.removeAll(newResourcePoolSet);
            newResourcePoolSet.removeAll(tempResourcePoolSet);
            for (String resourcePoolID : oldResourcePoolSet) {
            	// Pool ids are parsed as longs; a non-numeric id throws NumberFormatException
            	// here, after dbUser was changed in memory but before it is saved.
            	long resourcePoolIdentifier = Long.parseLong(resourcePoolID);
            	ResourcePoolDTO dbResourcePool = resourcePoolHelper.get(resourcePoolIdentifier);
            	auditLogger.logByKeyWithParameters(Operation.RBAC, Messages.Keys.Users.UPDATE_RESOURCE_SUCCESS,"remove", dbResourcePool.getName());
            }
            for (String resourcePoolID : newResourcePoolSet) {
            	long resourcePoolIdentifier = Long.parseLong(resourcePoolID);
            	ResourcePoolDTO dbResourcePool = resourcePoolHelper.get(resourcePoolIdentifier);
            	auditLogger.logByKeyWithParameters(Operation.RBAC, Messages.Keys.Users.UPDATE_RESOURCE_SUCCESS,"added", dbResourcePool.getName());
            }
            // Same difference scheme for roles, comparing the stored role ids with the ids after
            // updatePermissions.
            Set<String> tempRollIdSet = new HashSet<>();
            Set<String> newRollIdSet = new HashSet<>();
            tempRollIdSet.addAll(oldRollIdSet);
            newRollIdSet.addAll(dbUser.getAllRoleIds());
            oldRollIdSet.removeAll(newRollIdSet);
            newRollIdSet.removeAll(tempRollIdSet);
            for (String roleId : oldRollIdSet) {
            	long roleIdentifier = Long.parseLong(roleId);
            	RoleDTO roleDto = roleControllerHelper.get(roleIdentifier);
            	auditLogger.logByKeyWithParameters(Operation.RBAC, Messages.Keys.Users.UPDATE_ROLE_SUCCESS,"remove", roleDto.getName());
			}
            for (String roleId : newRollIdSet) {
            	long roleIdentifier = Long.parseLong(roleId);
            	RoleDTO roleDto = roleControllerHelper.get(roleIdentifier);
            	auditLogger.logByKeyWithParameters(Operation.RBAC, Messages.Keys.Users.UPDATE_ROLE_SUCCESS,"added", roleDto.getName());
			}
		}
		// A duplicate record on save becomes XSBDuplicateUserException, and none of the steps
		// after it run.
		try {
			userDAO.update(dbUser);
		} catch (XSBDuplicateRecordException e) {
			throw new XSBDuplicateUserException();
		}
		logger.debug("Calling authorization library to update session permissions for user id: {}", userId);
        // Pushes the saved permissions to the user's login sessions before they are destroyed at
        // the end of this method.
        authorizationLib.updateLoginSessionPermissionsForAccount(userId);
		
        logger.debug("Moving on with deleting vertex for userId: {}", userId);
		// Drops and rebuilds the user's vertex so its USES edges and name match the saved record.
		assocLib.deleteVertex("user", String.valueOf(userId));
        createUserAssociations(dbUser);
        logger.debug("Done creating user association");
		// Re-reads through the DAO rather than returning dbUser, so the result reflects what was
		// stored.
		UserDTO updatedUser = userDAO.getUser(userId);
		logger.debug("Fetched user post update with id: {}, is: {}:", userId, updatedUser);
        auditLogger.logByKeyWithParameters(Operation.RBAC, Messages.Keys.Users.UPDATE_SUCCESS,updatedUser.getUserName());
        logger.debug("Returning updated user with id: {}", userId);
        if (changeUsername) {
            auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Users.CHANGE_USERNAME_SUCCESS, oldUsername);
        }		
        logger.info("After updating user, now going to destroy all active sessions against user id: {}", userId);
        // Every session of the updated user, including the caller's own when editing self, is
        // deleted last, after all writes and audits.
        destroyAllActiveUserSessionByUserId(userId);
		return updatedUser;
	}

	private void assertUpdatePermission(UserDTO user) {
		try {
			rbac.assertPermission(user, "user.edit");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.UPDATE,Messages.Keys.Users.UPDATE_FAILURE_AUTHORIZE, user.getUserName());
			throw e;
		}
	}
	
	/**
	 * False for null or empty; a whitespace-only string counts as valid here.
	 */
	private static boolean validString(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Overload used by update: a denial is audited with the CREATE operation and the create
	 * failure key under the User's name, then rethrown.
	 */
	private void assertReadPermission(String roleId, User user) {
		try {
			roleRbac.assertPermission(roleId, "role.view");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.CREATE,Messages.Keys.Users.CREATE_FAILURE_AUTHORIZE, user.getName());
			throw e;
		}
	}

	@Override
	public void changePassword(long userId, String oldPassword, String newPassword) {
		// Reads the user, then validates and applies the change in memory through
		// setChangePassword before one save; the audit and session teardown follow only a
		// successful save.
		UserDTO user = userDAO.read(userId);
		setChangePassword(user, userId, oldPassword, newPassword);
		userDAO.update(user);
		auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Users.CHANGE_PASSWORD_SUCCESS, user.getName());
        logger.info("Going to destroy all active sessions against user id: {}", userId);
		destroyAllActiveUserSessionByUserId(userId);
        // The watcher is notified only after the native admin's new password is stored and its
        // sessions are gone.
        if (user.isNativeAdminUser()) {
        	passwordChangeWatcher.notifyNativeAdminUserPasswordChanged();
        }
        long loggedInUserId = securityHelper.getCurrentUser().getUserId();
        // When callers change their own password, this is thrown after the change has been
        // committed; it ends their session and does not mean the change failed.
        if (loggedInUserId == userId) {
        	logger.info("As logged in user has updated own password, forcefully invalidating this session by throwing invalid session exception");
        	// this will force the logged in user to logout
        	throw new XSBSessionDoesNotExistException();
        }
	}

	@Override
	public void changeUsername(long userId, String oldUsername, String newUsername) {
		// Starts from an empty DTO rather than reading the user; setChangeUsername fills in the
		// name and clears the username-expired flag, or sets nothing when newUsername is null.
		UserDTO user = new UserDTO();
		setChangeUsername(user, userId, oldUsername, newUsername);
		userDAO.updateUser(userId, user);
	}

	@Override
	public void changeCredentials(long userId, String oldPassword, String newPassword, String oldUsername, String newUsername) {
		// The password and then the username are applied to one read of the user and saved in a
		// single update, so a failed check on either leaves the record unchanged.
		UserDTO user = userDAO.read(userId);
		setChangePassword(user, userId, oldPassword, newPassword);
		setChangeUsername(user, userId, oldUsername, newUsername);
		userDAO.update(user);
		// Audit entries depend only on the arguments, compared ignoring case; for example,
		// usernames "bob" and "Bob" produce no rename entry.
		if (oldUsername != null && newUsername != null && !oldUsername.equalsIgnoreCase(newUsername)) {
			auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Users.CHANGE_USERNAME_SUCCESS, user.getName());
		}
		if (oldPassword != null && newPassword != null && !oldPassword.equalsIgnoreCase(newPassword)) {
			auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.Keys.Users.CHANGE_PASSWORD_SUCCESS, user.getName());
		}
	}

	/**
	 * Self-service needs a non-empty old password. Changing another user's password needs
	 * user.edit on them and is refused when the target is the native admin. In both cases a
	 * supplied old password is checked by a real login.
	 */
	private void setChangePassword(UserDTO user, long userId, String oldPassword, String newPassword) {
		logger.info("Received request to change password of user: " + userId);
        long loggedInUserId = securityHelper.getCurrentUser().getUserId();
        logger.debug("Logged in user id: {}", loggedInUserId);
        if (loggedInUserId != userId) {
        	// if the logged in user is changing password of some other user
    		assertChangePasswordPermission(user);
        	logger.debug("Is native admin user: "+user.isNativeAdminUser());
    		if (user.isNativeAdminUser()) {
    			throw new XSBAuthorizationException();
    		}
        } else {
        	if (!UserHelperImpl.validString(oldPassword)) {
        		throw new XSBOldPasswordNotValidException();
        	}
        }

		// Verification logs in as the target user; a non-default tenant uses tenantName/userName,
		// so tenant "t1" and user "bob" give "t1/bob". The session is deleted at once, and a
		// failed login becomes XSBOldPasswordNotValidException.
		if (oldPassword != null && !oldPassword.isEmpty()) {
			SessionIdentifier session;
			try {
				String tenantUser = user.getUserName();
				if (!TenantDTO.DEFAULT_TENANT_ID.equals(user.getTenantId())) {
					TenantDTO tenant = tenantService.get(user.getTenantId());
					tenantUser = tenant.getName() + "/" + user.getUserName();
				}
				session = authService.authenticate(tenantUser, oldPassword);
			} catch (XSBAuthenticationException e) {
				throw new XSBOldPasswordNotValidException();
			}
			authService.deleteSession(session);
		}
		// The new password is encoded only after the old-password checks pass.
		updatePassword(newPassword, user);
		user.setLastPasswordUpdate(new java.util.Date().getTime());
		// reset the account lock and the login counters
		user.setAccountLocked(false);
		user.setLoginCount(0);
		user.setFailedLogin(0);
		if (loggedInUserId == userId) {
			// change is done by the user of self-password
			// set the flag of password expiry as false only in this case
			// and let the logged in user continue.
			user.setPasswordExpired(false);
		}
	}

    /**
     * A null or empty session list does nothing; otherwise each session is deleted by id through
     * authService.
     */
    private void destroyAllActiveUserSessionByUserId(long userId) {
    	logger.info("Received call to destroy all sessions against user id: {}", userId);
    	List<String> activeUserSessions = securityHelper.getActiveSessionIdsByUserId(userId);
    	logger.debug("Number of active user sessions: {}", activeUserSessions == null ? 0 : activeUserSessions.size());
    	if (activeUserSessions != null && !activeUserSessions.isEmpty()) {
    		 activeUserSessions.stream().forEach(sessionId -> {
 		    	logger.debug("Destroying an active user session");
 		    	authService.deleteSession(sessionId);
    		 });
    	}
    	logger.info("Done destroying all active sessions against user id: {}", userId);
	}

	/**
	 * A null newUsername does nothing. Otherwise only the caller may rename themself, and the name
	 * must be non-empty, not reserved (ignoring case) and not held by another user.
	 */
	private void setChangeUsername(UserDTO user, long userId, String oldUsername, String newUsername) {
    	if (newUsername == null) {
    		return;
    	}
    	long loggedInUserId = securityHelper.getCurrentUser().getUserId();
        if (loggedInUserId != userId) {
        	// only the logged in user can change own username
			throw new XSBAuthorizationException();
        } else {
        	if (!UserHelperImpl.validString(newUsername)) {
           		throw new XSBUserNameNotValidException();
        	}
        	// root, test & admin - are reserved/restricted keywords and cannot be used as username
    		if ((newUsername.equalsIgnoreCase(USER_NAME_ROOT) 
    				|| newUsername.equalsIgnoreCase(USER_NAME_TEST)
    				|| newUsername.equalsIgnoreCase(USER_NAME_ADMIN))) {
    			throw new XSBUserNameNotValidException();
    		}
    		
    		// now check if the username is unique
    		UserDTO newUser = null;
    		try {
    			// Any exception from the lookup is taken as "name free"; a hit on the same user id
    			// is allowed, so renaming to one's current name passes.
    			newUser = userDAO.readByName(newUsername);
    		} catch (Exception e) {
    			// user is not found
    			// do nothing
    		}
    		if (newUser != null && newUser.getId() != userId) {
       			throw new XSBDuplicateUserException();
    		}
    		// all done, now change the username
			user.updateUsernameExpired(false);
			user.updateUserName(newUsername);
        }
	}

	/**
	 * Same audit-then-rethrow pattern, checking user.edit under the change-password failure key.
	 */
	private void assertChangePasswordPermission(UserDTO user) {
		try {
			rbac.assertPermission(user, "user.edit");
		} catch (XSBAuthorizationException e) {
			auditLogger.logByKeyWithParameters(Operation.UPDATE,Messages.Keys.Users.CHANGE_PASSWORD_FAILURE_AUTHORIZE, user.getName());
			throw e;
		}		
	}
	
	/**
	 * True only when the current caller resolves through userDAO to the native admin; a missing
	 * helper, no current user or any lookup exception gives false, so the admin-only calls are
	 * refused.
	 */
	private boolean isAdminUser() {
		if (securityHelper != null && securityHelper.getCurrentUser() != null) {
			try {
				UserDTO user = userDAO.read(securityHelper.getCurrentUser().getUserId());
				if (!user.isNativeAdminUser()) {
					return false;
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	@Override
	public UserDTO expirePassword(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}

		// Admin-only: builds a new UserDTO with the expiry flag set through its update method and
		// passes it to updateUser for this id, without reading the record first.
		UserDTO update = new UserDTO();
		update.updatePasswordExpired(true);
		return userDAO.updateUser(userId, update);
	}

	@Override
	public UserDTO unexpirePassword(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}
		
		// Unexpiring also sets the login count and the failed-login count to zero.
		UserDTO update = new UserDTO();
		update.updatePasswordExpired(false);
		update.updateLoginCount(0);
		update.updateFailedLogin(0);
		return userDAO.updateUser(userId, update);
	}

	@Override
	public UserDTO disableUser(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}
		
		// Same pattern as expirePassword, setting the disabled flag instead.
		UserDTO update = new UserDTO();
		update.updateAccountDisabled(true);
		return userDAO.updateUser(userId, update);
	}

	@Override
	public UserDTO enableUser(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}
		
		UserDTO update = new UserDTO();
		update.updateAccountDisabled(false);
		return userDAO.updateUser(userId, update);
	}
	
	@Override
	public UserDTO lockUser(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}

		// Same pattern, setting the locked flag; unlockUser clears it the same way, and neither
		// touches the login counters.
		UserDTO update = new UserDTO();
		update.updateAccountLocked(true);
		return userDAO.updateUser(userId, update);
	}
	@Override
	public UserDTO unlockUser(long userId) {
		// only native admin can run this call
		if (!isAdminUser()) {
			throw new XSBAuthorizationException();
		}

		UserDTO update = new UserDTO();
		update.updateAccountLocked(false);
		return userDAO.updateUser(userId, update);
	}

    @Override
    public List<UserDTO> listUsers(UserSearchCriteria sC) {
        // Like list, but takes criteria built by the caller; results are filtered by user.view the
        // same way.
        List<UserDTO> users = new ArrayList<UserDTO>();
        for (UserDTO user : userDAO.searchUsers(sC)) {
            if (rbac.hasPermission(user, "user.view")) { // Viewing the user info
                users.add(user);
            }
        }
        logRetrievalOfAllUsers();
        return users;
    }
}
