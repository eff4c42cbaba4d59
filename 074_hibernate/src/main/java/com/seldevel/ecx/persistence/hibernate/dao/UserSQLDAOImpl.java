/*
 * Keeps user accounts in a Hibernate store, converting between UserDTO and the User entity, and
 * manages the links between users and roles. Create and update first check that the name is not
 * already taken through findUserByName. They copy the DTO into the entity, packing permissions and
 * source-user fields into its JSON properties, then persist or merge it. Credentials go to the
 * injected credential DAO under the USER type name and the user id. Reads reverse this by loading
 * the entity, attaching its credentials and unpacking the JSON. A missing user or role is logged
 * and reported as a record-does-not-exist exception tagged with the entity kind.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Role;
import com.seldevel.ecx.persistence.hibernate.entities.User;
import com.seldevel.ecx.persistence.hibernate.entities.Userrole;
import com.seldevel.ecx.persistence.hibernate.entities.UserrolePK;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dao.UserSQLDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope makes Spring build a new instance for each injection or lookup instead of
 * sharing one.
 */
@Repository
@Scope("prototype")
public class UserSQLDAOImpl extends HibernateDaoImpl implements UserSQLDAO {

	/**
	 * Key in the user's properties under which the list of permission
	 * assignments is stored.
	 */
	private static final String PROP_KEY_PERMISSIONS = "permissions";

	/**
	 * Key in the user's properties under which the source user name is stored.
	 */
	private static final String PROP_KEY_SOURCE_USER = "sourceUser";

	/**
	 * Key in the user's properties under which the DN of the source user is stored.
	 */
	private static final String PROP_KEY_SOURCE_USER_DN = "sourceUserDN";

	/**
	 * Key in the user's properties under which the source provider is stored.
	 */
	private static final String PROP_KEY_SOURCE_PROVIDER = "sourceProvider";

	/**
	 * Passed as the first log argument of every error message this class builds.
	 */
	private String className = UserSQLDAOImpl.class.getName();

	@Autowired
	private MessageProcess messageProcess;

	/**
	 * Credentials live outside the User entity, keyed by the resource type name "USER" and the
	 * user id, so every write, read and delete here also calls this DAO.
	 */
	@Autowired
	private CredentialDAOImpl credentialDAOImpl;

	/*
	 * ********************************************************************
     * Mutating DTO operations
     * ********************************************************************
	 */
	@Override
	public final Long create(UserDTO inDTO) {
		// Returns the id of the newly stored user, read from the entity after it has been flushed.
		return createX(inDTO);
	}

	// Verifies that no account with the given name exists yet.
	private void verifyThatUserDoesNotExist(String userName) {
		// The lookup succeeding means the name is taken, so a duplicate exception is thrown. The
		// not-found exception is the expected outcome and is swallowed.
		try {
			findUserByName(userName);
			String message = messageProcess.log(5, LogMessages.JPADAO_DUPLICATE_USER.name(), new Object[] { className, userName });
			XSBDuplicateRecordException exc = new XSBDuplicateRecordException(message);
			exc.setType(DTOType.USER);
			throw exc;
		} catch (XSBRecordDoesNotExistException e) {
			// This is good
		}
	}

	@Transactional
	private Long createX(UserDTO inDTO) {
		// The name check runs before anything is persisted, so a duplicate name never writes a
		// row.
		verifyThatUserDoesNotExist(inDTO.getUserName());
		// We need to convert the DTO into a regular entity.
		User user = convertUserFromDTO(inDTO);
		persist(user);
		// Flushing writes the insert before the credentials are stored against user.getUserId().
		flushCurrentSession();
		credentialDAOImpl.storeCredentialsForResource(DTOType.USER.name(), user.getUserId(), inDTO.getCredentials());
		return user.getUserId();
	}

	private User convertUserFromDTO(UserDTO inDTO) {
		User user = new User();
		exchangeFromUserDTO(user, inDTO);
		return user;
	}

	/**
	 * Shared by create and update, so it overwrites the scalar fields and always clears the UI
	 * preferences to null.
	 */
	private void exchangeFromUserDTO(User user, UserDTO inDTO) {
		user.setComment(inDTO.getComment());
		user.setCreatorId(inDTO.getCreatorId());
		user.setFlags(inDTO.getFlags());
		user.setLoginCount(inDTO.getLoginCount());
		user.setType(inDTO.getType());
		user.setUiPrefs(null);
		user.setUserName(inDTO.getUserName());
		
		// Starting from the entity's current JSON keeps any stored keys this method does not set.
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(user.getProperties());
		
		List<PermissionAssignment> permissions = inDTO.getPermissions();
		// A null permission list is stored as an empty list, so the permissions key is always
		// written.
		if (permissions == null) {
			permissions = Collections.emptyList();
		}
		resProps.setProperty(PROP_KEY_PERMISSIONS, permissions);
		
		String val = inDTO.getSourceUser();
		// Null source values are skipped rather than written. On update, a DTO with sourceUser
		// null therefore keeps the previously stored sourceUser.
		if (val != null) {
			resProps.setProperty(PROP_KEY_SOURCE_USER, val);
		}
		
		val = inDTO.getSourceProvider();
		if (val != null) {
			resProps.setProperty(PROP_KEY_SOURCE_PROVIDER, val);
		}
		
		val = inDTO.getSourceUserDN();
		if (val != null) {
			resProps.setProperty(PROP_KEY_SOURCE_USER_DN, val);
		}
		
		user.setProperties(resProps.serializeAsJSON());
	}

	@Override
	public final void update(UserDTO inDTO) {
		updateX(inDTO);
	}

	// Updating a UserDTO changes all attributes of the account.
	@Transactional
	private void updateX(UserDTO inDTO) {
		// Throws if the id is unknown, before anything is changed.
		User user = find(inDTO.getUserId());
		// Verify if we are switching the user name.
		// If switching then validate if the new user name already exists.
		String origUserName = user.getUserName();
		String incomingUserName = inDTO.getUserName();
		// The comparison ignores case, so renaming "alice" to "Alice" skips the duplicate check.
		// Renaming "alice" to "bob" checks that "bob" is free.
		if (!origUserName.equalsIgnoreCase(incomingUserName)) {
			verifyThatUserDoesNotExist(incomingUserName);
		}
		// Now copy over all values from inDTO.
		exchangeFromUserDTO(user, inDTO);
		merge(user);
		// Credentials are stored under the DTO's id, which equals the loaded user's id because
		// find used it.
		credentialDAOImpl.storeCredentialsForResource(DTOType.USER.name(), inDTO.getUserId(), inDTO.getCredentials());
	}

	@Transactional
	private User find(long id) {
		// Returns null for an unknown id, which is turned into a USER-typed not-exist exception.
		User user = User.findUser(currentSession(), id);
		if (user == null) {
			String message = messageProcess.log(5, LogMessages.JPADAO_USER_NOT_EXIST_FOR_ID.name(), new Object[] { className, id });
			XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
			exc.setType(DTOType.USER);
			throw exc;
		}
		return user;
	}

	@Override
	public final UserDTO read(Long userId) {
		UserDTO outDTO = new UserDTO();
		// Throws for an unknown id before any credential lookup.
		User user = find(userId);
		List<CredentialDTO> credList = credentialDAOImpl.listCredentialsForResource(DTOType.USER.name(), userId);
		outDTO.setCredentials(credList);
		if (!credList.isEmpty()) {
			// Only the first credential supplies the top-level password and expiration. With no
			// credentials, both stay unset.
			outDTO.setUserPassword(credList.get(0).getUserPassword());
			outDTO.setPasswordExpiration(credList.get(0).getPasswordExpiration());
		}
		convertToUserDTO(user, outDTO);
		return outDTO;
	}

	/**
	 * Copies the values from user into outDTO.
	 *
	 * @param user
	 *            A stored user instance with valid data to convert into a DTO
	 * @param outDTO
	 *            DTO for user
	 */
	private void convertToUserDTO(User user, UserDTO outDTO) {
		// Always reported as enabled; the stored flags are copied separately and not consulted
		// here.
		outDTO.setAccountDisabled(false);
		outDTO.setComment(user.getComment());
		outDTO.setCreationTime(user.getCreationTime());
		outDTO.setCreatorId(user.getCreatorId());
		outDTO.setFlags(user.getFlags());
		outDTO.setLoginCount(user.getLoginCount());
		outDTO.setType(user.getType());
		outDTO.setUserId(user.getUserId());
		outDTO.setUserName(user.getUserName());
		
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(user.getProperties());
		String sourceUser = (String)resProps.getProperty(PROP_KEY_SOURCE_USER);
		String sourceProvider = (String)resProps.getProperty(PROP_KEY_SOURCE_PROVIDER);
		String sourceUserDN = (String)resProps.getProperty(PROP_KEY_SOURCE_USER_DN);
		// The code expects each stored permission to come back from JSON as a map rather than a
		// PermissionAssignment. Each one is rebuilt from its "resourcePoolId" and "roleIds"
		// entries.
		List<?> permissionsData = (List<?>)resProps.getProperty(PROP_KEY_PERMISSIONS);
		List<PermissionAssignment> permissions = null;
		if (permissionsData != null) {
			permissions = new ArrayList<PermissionAssignment>();
			for (Object obj: permissionsData) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>)obj;
				PermissionAssignment permission = new PermissionAssignment();
				permission.setResourcePoolId((String)data.get("resourcePoolId"));
				permission.setRoleIds((List<String>)data.get("roleIds"));
				permissions.add(permission);
			}
		} else {
			// A missing permissions key becomes an empty list, so the DTO's permissions are never
			// null.
			permissions = Collections.emptyList();
		}
		outDTO.setPermissions(permissions);
		outDTO.setSourceUser(sourceUser);
		outDTO.setSourceUserDN(sourceUserDN);
		outDTO.setSourceProvider(sourceProvider);
	}

	// Deletes the credentials stored for the given user id.
	@Transactional
	private void deleteUserCredentials(Long id) {
		credentialDAOImpl.deleteCredentialsForResource(DTOType.USER.name(), id);
	}

	@Transactional
	@Override
	public final void delete(Long id) {
		// Looking the user up first makes an unknown id throw before any credential is deleted.
		// Credentials are removed before the entity itself.
		User user = find(id);
		deleteUserCredentials(id);
		deleteUser(user);
	}

	@Transactional
	public final void deleteByName(String name) {
		// Same order as delete, but an unknown name is what throws.
		User user = findUserByName(name);
		deleteUserCredentials(user.getUserId());
		deleteUser(user);
	}

	// Removes the given user entity.
	@Transactional
	private void deleteUser(User user) {
		remove(user);
	}

	/*
	 * ********************************************************************
     * Accessor DTO operations
     * ********************************************************************
	 */
	// find the user that is associated with given user name.
	@Transactional
	private User findUserByName(String name) {
		// Runs the named query "User.findByUserName" with the userName parameter. If several rows
		// match, only the first is returned.
		TypedQuery<User> query = createNamedQuery("User.findByUserName", User.class);
		List<User> users = query.setParameter("userName", name).getResultList();
		if (users.isEmpty()) {
			String message = messageProcess.log(5, LogMessages.JPADAO_USER_NOT_EXIST_FOR_NAME.name(), new Object[] { className, name });
			XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
			exc.setType(DTOType.USER);
			throw exc;
		}
		return users.get(0);
	}

	@Override
	public final UserDTO readByName(String name) {
		UserDTO outDTO = new UserDTO();
		User user = findUserByName(name);
		// Mirrors read: the first credential's password and expiration are lifted onto the DTO,
		// then the entity fields are copied.
		List<CredentialDTO> credList = credentialDAOImpl.listCredentialsForResource(DTOType.USER.name(), user.getUserId());
		outDTO.setCredentials(credList);
		if (!credList.isEmpty()) {
			outDTO.setUserPassword(credList.get(0).getUserPassword());
			outDTO.setPasswordExpiration(credList.get(0).getPasswordExpiration());
		}
		convertToUserDTO(user, outDTO);
		return outDTO;
	}

	// list all user definitions as we know them. The list can be empty.
	@Transactional
	public final List<UserDTO> listAll() {
		List<UserDTO> userDTOs = new ArrayList<UserDTO>();
		// An empty table yields an empty list. Otherwise each user costs one extra credential
		// lookup.
		List<User> users = User.findAllUsers(currentSession());
		if (!users.isEmpty()) {
			for (User user : users) {
				UserDTO outDTO = new UserDTO();
				// Each DTO is filled like read: credentials first, then first-credential password
				// fields, then entity conversion.
				List<CredentialDTO> credList = credentialDAOImpl.listCredentialsForResource(DTOType.USER.name(), user.getUserId());
				outDTO.setCredentials(credList);
				if (!credList.isEmpty()) {
					outDTO.setUserPassword(credList.get(0).getUserPassword());
					outDTO.setPasswordExpiration(credList.get(0).getPasswordExpiration());
				}
				convertToUserDTO(user, outDTO);
				userDTOs.add(outDTO);
			}
		}
		return userDTOs;
	}

	@Transactional
	private User findUser(Long id) {
		// Behaves like find and is used by the role-assignment methods.
		User user = User.findUser(currentSession(), id);
		if (user == null) {
			String message = messageProcess.log(5, LogMessages.JPADAO_USER_NOT_EXIST_FOR_ID.name(), new Object[] { className, id });
			XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
			exc.setType(DTOType.USER);
			throw exc;
		}
		return user;
	}

	@Transactional
	private Role findRole(Long id) {
		// A missing role is tagged ROLE, unlike the user lookups.
		Role role = Role.findRole(currentSession(), id);
		if (role == null) {
			String message = messageProcess.log(5, LogMessages.JPADAO_ROLE_NOT_EXIST_FOR_ID.name(), new Object[] { className, id });
			XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException(message);
			exc.setType(DTOType.ROLE);
			throw exc;
		}
		return role;
	}

	/*
	 * ********************************************************************
     * Helper operations
     * ********************************************************************
	 */
	@Transactional
	public List<String> getRolesForUser(String userName) {
		// An unknown name throws. Otherwise role names are collected in the iteration order of the
		// user's link set; getRoleId returns the Role entity itself.
		User user = findUserByName(userName);
		Set<Userrole> userRoles = user.getUserroles();
		List<String> roleNames = new ArrayList<String>();
		for (Userrole userRole : userRoles) {
			Role role = userRole.getRoleId();
			roleNames.add(role.getRoleName());
		}
		return roleNames;
	}

	@Transactional
	public void assignRole(final Long userID, final Long roleID) {
		// Both the user and the role must exist before a link is built. A missing one throws
		// before anything is persisted.
		User user = findUser(userID);
		Role role = findRole(roleID);
		Userrole userRole = new Userrole();
		// The link's key is the (userID, roleID) pair, the same key unassignRole uses to find it.
		userRole.setId(new UserrolePK(userID, roleID));
		userRole.setUserId(user);
		userRole.setRoleId(role);
		persist(userRole);
		// The link row is written before it is added to the user's collection. That collection is
		// created if null, then the user is merged.
		flushCurrentSession();
		user = userRole.getUserId();
		Set<Userrole> userRoles = user.getUserroles();
		if (userRoles == null) {
			userRoles = new HashSet<Userrole>();
		}
		userRoles.add(userRole);
		user.setUserroles(userRoles);
		merge(user);
	}

	@Transactional
	public void unassignRole(Long userID, Long roleID) {
		User user = findUser(userID);
		// Fails if the role does not exist.
		findRole(roleID);
		Set<Userrole> userRoles = user.getUserroles();
		// A user and role that both exist but are not linked give a USERROLE-typed not-exist
		// exception with no logged message.
		Userrole userRole = Userrole.findUserrole(currentSession(), new UserrolePK(userID, roleID));
		if (userRole == null) {
			XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException();
			exc.setType(DTOType.USERROLE);
			throw exc;
		}
		// The link leaves the user's collection before it is deleted, so the collection no longer
		// holds it when the user is merged.
		userRoles.remove(userRole);
		user.setUserroles(userRoles);
		remove(userRole);
		flushCurrentSession();
		merge(user);
		flushCurrentSession();
	}

	public long getLastChangeTime() {
		// Always returns 0, whatever has changed.
		return 0L;
	}
}
