/*
 * Manages personas, which are named sets of permission assignments (a resource pool id plus role
 * ids), and which users belong to them. Request objects become inner-class models (Persona,
 * Permission, Role, ResourcePool, User), and those become PersonaDTO and PermissionAssignment for
 * the DAOs. Reads convert DTOs back, resolving each pool and role id through getResourcePool and
 * getRole, which assert view permission. Membership lives on the user side, since UserDTO holds
 * persona ids, so adding, removing or deleting a persona rewrites UserDTOs. Most public methods
 * check permissions through the injected Rbac helpers before touching the DAOs, but the DTO list
 * getters and getAllPermissionAssignment do not.
 */
package com.seldevel.ecx.api.security.service;

import com.seldevel.ecx.api.security.controller.PersonaRbac;
import com.seldevel.ecx.api.security.controller.ResourcePoolRbac;
import com.seldevel.ecx.api.security.controller.RoleRbac;
import com.seldevel.ecx.api.security.controller.UserRbac;
import com.seldevel.ecx.api.security.domain.PersonaPermissionRequest;
import com.seldevel.ecx.api.security.domain.PersonaRequest;
import com.seldevel.ecx.api.security.domain.PersonaUsersRequest;
import com.seldevel.ecx.api.security.exception.XSBInvalidPersonaException;
import com.seldevel.ecx.api.security.exception.XSBInvalidResourcePoolException;
import com.seldevel.ecx.api.security.exception.XSBInvalidRoleException;
import com.seldevel.ecx.api.security.exception.XSBInvalidUserException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dao.PersonaDAO;
import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.RoleDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PersonaService  {

	private static final Logger logger = LoggerFactory.getLogger( PersonaService.class);
	
//needs to be injected
	@Autowired
	private PersonaDAO personaDAO;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private ResourcePoolDAO resourcePoolDAO;
	
	@Autowired
	private RoleDAO roleDAO;
	
	@Autowired
	private UserRbac userRbac;
	
	@Autowired
	private RoleRbac roleRbac;
	
	@Autowired
	private ResourcePoolRbac resourcePoolRbac;
	
	@Autowired
	private PersonaRbac personaRbac;
	
	/**
	 * Unwraps the request's user ids and defers to the collection overload, which does all the
	 * checks.
	 */
	public void addUsersToPersona( Long personaId, PersonaUsersRequest request ) {
		addUsersToPersona(personaId, request.getUserIds());
	}
	
	/**
	 * Every check runs before any user is written: the persona exists, each user exists, the
	 * caller has user.view on each user, and persona.edit on the persona. A missing user or
	 * refused permission therefore throws before any membership changes.
	 */
	public void addUsersToPersona( Long personaId, Collection<Long> userIds ) {
		assertPersona(personaId);
		assertUsers(userIds);
		assertUserRbac(userIds, "user.view");
		personaRbac.assertPermission(personaId.toString(), "persona.edit");
		for (Long userId : userIds) {
			addPersonaToUserDTO(personaId, userId);
		}
	}
	
	/**
	 * This overload requires persona.delete before the collection overload adds its own
	 * persona.edit check, so a request-based removal needs both permissions. Here the permission
	 * check runs before the persona's existence is asserted.
	 */
	public void removeUsersFromPersona( Long personaId, PersonaUsersRequest request ) {
		personaRbac.assertPermission(personaId.toString(), "persona.delete");
		removeUsersFromPersona(personaId, request.getUserIds());
	}
	
	/**
	 * Uses the same all-checks-first order as addUsersToPersona. A user who is not a member is
	 * left unwritten, because removePersonaFromUserDTO updates only when removePersona returns
	 * true.
	 */
	public void removeUsersFromPersona( Long personaId, Collection<Long> userIds ) {
		assertPersona(personaId);
		assertUsers(userIds);
		assertUserRbac(userIds, "user.view");
		personaRbac.assertPermission(personaId.toString(), "persona.edit");
		for (Long userId : userIds) {
			removePersonaFromUserDTO(personaId, userId);
		}
	}
	
	/**
	 * The request is first turned into a model holding only ids; their validity is checked during
	 * the create.
	 */
	public Persona createPersona( PersonaRequest request ) {
		return createPersona(toPersona(request));
	}
	
	/**
	 * Requires create permission, then builds one PermissionAssignment per permission.
	 * createPermissionAssignment throws XSBInvalidResourcePoolException or XSBInvalidRoleException
	 * for an unknown pool or role, before addPersona is called. The result is rebuilt from the DTO
	 * returned by addPersona, so it carries the stored id. Rebuilding resolves pools and roles, so
	 * it also needs view permission on each of them.
	 */
	public Persona createPersona( Persona persona ) {
		personaRbac.assertCreatePermission();
		PersonaDTO dto = new PersonaDTO(); 
		dto.setName(persona.name);
		dto.setDisplayName(persona.displayName);
		List<PermissionAssignment> pa = new ArrayList<PermissionAssignment>();
		for (Permission p : persona.permissions) {
			pa.add(createPermissionAssignment(p));
		}
		dto.setPermissions(pa);
		PersonaDTO retVal = personaDAO.addPersona(dto);
		return toPersona(retVal);
	}
	
	/**
	 * Detaches the persona from every user before deleting it, so no UserDTO is left pointing at a
	 * missing persona id.
	 */
	public void removePersona( long personaId ) {
		personaRbac.assertPermission(Long.toString(personaId), "persona.delete");
		assertPersona(personaId);
		List<UserDTO> users = userDAO.listAll();
		for (UserDTO dto : users) {
			// A user is written back only when removePersona returns true, which skips users who
			// never had this persona.
			if (dto.removePersona(personaId)) {
				userDAO.update(dto);
			}
		}
		personaDAO.delete(personaId);
	}
	
	/**
	 * The request's name is ignored and a null or empty display name keeps the stored one.
	 * Permissions are merged per pool: pools missing from the request stay unchanged, and a
	 * request entry with no roles deletes that pool's assignment. The permission check happens
	 * inside updatePermissions, after the persona has been read.
	 */
	public Persona updatePersona( Long personaId, PersonaRequest request ) {
		Persona persona = toPersona(request);
		PersonaDTO dto = personaDAO.getPersona(personaId);
		if (persona.displayName != null && ! persona.displayName.isEmpty()) {
			dto.setDisplayName(persona.displayName);
		}
		return updatePermissions(dto, persona.permissions);
	}
	
	public Persona updatePermission( long personaId, Permission permission ) {
		PersonaDTO dto = personaDAO.getPersona(personaId);
		return updatePermission(dto, permission);
	}
	
	/**
	 * updateDTOPermission changes the DTO's own permission list, and that changed DTO is what gets
	 * persisted.
	 */
	public Persona updatePermission( PersonaDTO dto, Permission permission ) {
		personaRbac.assertPermission(dto, "persona.edit");
		return toPersona(personaDAO.updatePersona(updateDTOPermission(dto, permission)));
	}
	
	public Persona updatePermissions( long personaId, List<Permission> permissions ) {
		PersonaDTO dto = personaDAO.getPersona(personaId);
		return updatePermissions(dto, permissions);
	}
	
	/**
	 * Each permission replaces the assignment for its pool, and all of them go out in one
	 * updatePersona call. Example: stored pool 5 roles {1} and pool 7 roles {2}, with input pool 5
	 * roles [3] and pool 7 roles [], gives pool 5 {3} with pool 7 removed.
	 */
	public Persona updatePermissions( PersonaDTO dto, List<Permission> permissions ) {
		personaRbac.assertPermission(dto, "persona.edit");
		for (Permission p: permissions) {
			updateDTOPermission(dto, p);
		}
		return toPersona(personaDAO.updatePersona(dto));
	}
	
	/**
	 * Merges a user's direct assignments with those of all their personas. The list from
	 * userDTO.getPermissions() is appended to directly rather than replaced by a new list. For a
	 * pool that is already present, the role ids are unioned. Example: direct pool 5 {1}, with
	 * personas giving pool 5 {2} and pool 9 {4}, yields pool 5 {1,2} plus a pool 9 {4} entry.
	 */
	public List<PermissionAssignment> getAllPermissionAssignment( UserDTO userDTO ) {
		List<PermissionAssignment> retVal = userDTO.getPermissions();
		Collection<PermissionAssignment> personaPerms = getAllPersonaPermissions(userDTO.getPersonas());
		for (PermissionAssignment pa : personaPerms) {
			PermissionAssignment p = findPermissionAssignment(Long.parseLong(pa.getResourcePoolId()), retVal);
			if (p == null) {
				retVal.add(pa);
			} else {
				p.setRoleIds( processRoles(p,pa) );
			}
		}
		return retVal;
	}
	
		
	/**
	 * Each single-item getter asserts view permission on the id before reading, so a refused
	 * caller never reaches the DAO.
	 */
	public Role getRole( long id ) {
		roleRbac.assertPermission(Long.toString(id), "role.view");
		RoleDTO dto = roleDAO.read(id);
		return toRole(dto);
	}
	
	public ResourcePool getResourcePool( long id ) {
		resourcePoolRbac.assertPermission(Long.toString(id), "resourcepool.view");
		ResourcePoolDTO dto = resourcePoolDAO.read(id);
		return toResourcePool(dto);
	}
	
	public Persona getPersona( long id ) {
		personaRbac.assertPermission(Long.toString(id), "persona.view");
		PersonaDTO dto = personaDAO.getPersona(id);
		return toPersona(dto);
	}
	
	/**
	 * Uses hasPermission instead of assert, so personas the caller cannot view are left out of the
	 * list instead of raising an error.
	 */
	public List<Persona> getPersonas() {
		List<Persona> retVal = new ArrayList<Persona>();
		List<PersonaDTO> dtos = personaDAO.listAll();
		for (PersonaDTO dto : dtos) {
			if (personaRbac.hasPermission(dto, "persona.view")) {
				retVal.add(toPersona(dto));
			}
		}
		return retVal;
	}
	
	/**
	 * Returns raw DTOs with no permission filtering at all.
	 */
	public List<PersonaDTO> getPersonaDTOs() {
		return personaDAO.listAll();
	}
	
	/**
	 * The pool match is tested first, and && short-circuits, so hasPermission runs only for
	 * personas that reference the pool.
	 */
	public List<PersonaDTO> getPersonaDTOsByResourcePool( long resourcePoolId ) {
		List<PersonaDTO> retVal = new ArrayList<PersonaDTO>();
		List<PersonaDTO> dtos = personaDAO.listAll();
		for (PersonaDTO dto : dtos) {
			if ( ! getPermissionAssignmentByResourcePool(dto, resourcePoolId).isEmpty()
				    && personaRbac.hasPermission(dto, "persona.view")) {
				retVal.add(dto);
			}
		}
		return retVal;
	}
	
	/**
	 * The role id is compared as its decimal string against each pool-based assignment's role ids.
	 */
	public List<PersonaDTO> getPersonaDTOsByRole( long roleId ) {
		List<PersonaDTO> retVal = new ArrayList<PersonaDTO>();
		List<PersonaDTO> dtos = personaDAO.listAll();
		for (PersonaDTO dto : dtos) {
			if ( ! getPermissionAssignmentByRole(dto, roleId).isEmpty()
				&& personaRbac.hasPermission(dto, "persona.view")) {
				retVal.add(dto);
			}
		}
		return retVal;
	}
	
	public User getUser( long id ) {
		userRbac.assertPermission(Long.toString(id), "user.view");
		UserDTO dto = userDAO.getUser(id);
		return toUser(dto);
	}
	
	/**
	 * Membership is read from the user side: a user counts when their persona-id set contains
	 * personaId and the caller has user.view on them. toUser then resolves each of that user's
	 * personas through getPersona, which asserts persona.view.
	 */
	public List<User> getMemberUsers( long personaId ) {
		List<UserDTO> users = userDAO.listAll();
		List<User> retVal = new ArrayList<User>();
		for (UserDTO dto : users) {
			if ( dto.getPersonas() != null && dto.getPersonas().contains(personaId)
				&& userRbac.hasPermission(dto, "user.view")) {
				retVal.add(toUser(dto));
			}
		}
		return retVal;
	}
	
	/**
	 * Uses the same filter as getMemberUsers but returns DTOs, so no persona resolution or
	 * persona.view check happens.
	 */
	public List<UserDTO> getMemberUserDTOs( long personaId ) {
		List<UserDTO> users = userDAO.listAll();
		List<UserDTO> retVal = new ArrayList<UserDTO>();
		for (UserDTO dto : users) {
			if ( dto.getPersonas() != null && dto.getPersonas().contains(personaId)
					&& userRbac.hasPermission(dto, "user.view")) {
				retVal.add(dto);
			}
		}
		return retVal;
	}
	
	private ResourcePool toResourcePool( ResourcePoolDTO dto ) {
		ResourcePool retVal = new ResourcePool();
		retVal.name = dto.getName();
		retVal.id = dto.getId();
		retVal.dto = dto;
		return retVal;
	}
	
	private ResourcePoolDTO readResourcePoolDTO( ResourcePool resourcePool ) {
		return resourcePoolDAO.read(resourcePool.id);
	}
	
	private Role toRole( RoleDTO dto ) {
		Role retVal = new Role();
		retVal.name = dto.getName();
		retVal.displayName = dto.getDisplayName();
		retVal.id = dto.getId();
		retVal.dto = dto;
		return retVal;
	}
	
	private RoleDTO readRoleDTO( Role role ) {
		return roleDAO.read(role.id);
	}
	
	/**
	 * Handles two shapes of assignment. When a pool id is set, the pool and each role id are
	 * resolved through getResourcePool and getRole, each asserting view permission, so reading a
	 * persona can fail on one unviewable pool or role. Otherwise the permission ids and resource
	 * path are copied across unchanged.
	 */
	private Permission toPermission( PermissionAssignment pa ){
		Permission retVal = new Permission();
		if (pa.getResourcePoolId() != null ) {
			ResourcePool resourcePool = getResourcePool(Long.parseLong(pa.getResourcePoolId()));
			List<Role> roles = new ArrayList<Role>();
			if (pa.getRoleIds() != null) {
				for (String roleId : pa.getRoleIds()) {
					roles.add(getRole(Long.parseLong((roleId))));
				}
			}
			retVal.resourcePool = resourcePool;
			retVal.roles = roles;
		} else {
			retVal.setPermissionIds(pa.getPermissionIds());
			retVal.setResourcePath(pa.getResourcePath());
		}
		return retVal;
	}
	
	/**
	 * Produces only pool-based assignments. The pool and every role must exist; duplicate role ids
	 * collapse in the HashSet, so roles [3, 3] store {"3"}.
	 */
	private PermissionAssignment createPermissionAssignment( Permission permission ) {
		PermissionAssignment retVal = new PermissionAssignment();
		assertResourcePool(permission.resourcePool);
		retVal.setResourcePoolId(permission.resourcePool.id.toString());
		Set<String> roleIds = new HashSet<String>();
		for (Role r : permission.roles) {
			assertRole(r);
			roleIds.add(r.id.toString());
		}
		retVal.setRoleIds(roleIds);
		return retVal;
	}
	
	private void assertRole( Role role ) {
		if ( ! isRole(role) ) {
			throw new XSBInvalidRoleException(); 
		}
	}
	
	private void assertResourcePool( ResourcePool resourcePool ) {
		if (! isResourcePool(resourcePool)) {
			throw new XSBInvalidResourcePoolException();
		}
	}
	
	/**
	 * An XSBException from the read is logged and treated as a missing role, so callers see
	 * XSBInvalidRoleException instead of the DAO error.
	 */
	private boolean isRole( Role role ) {
		try {
			if (readRoleDTO(role) == null) return false;
		} catch (XSBException e) {
			logger.error(String.format("Exception while reading role (id=%s): %s", 
					role.id.toString(), e.getMessage()));
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the same rule as isRole: a null read or an XSBException both mean the pool does not
	 * exist.
	 */
	private boolean isResourcePool( ResourcePool resourcePool ) {
		try {
			if (readResourcePoolDTO(resourcePool) == null) return false;
		} catch (XSBException e) {
			logger.error(String.format("Exception while reading resource pool (id=%s): %s", 
					resourcePool.id.toString(), e.getMessage()));
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps the source DTO on the model. A null permission list becomes an empty list.
	 */
	private Persona toPersona( PersonaDTO dto ) {
		Persona retVal = new Persona();
		retVal.name = dto.getName();
		retVal.displayName = dto.getDisplayName();
		retVal.id = dto.getId();
		retVal.dto = dto;
		List<Permission> permissions = new ArrayList<Permission>();
		if (dto.getPermissions() != null) {
			for (PermissionAssignment p : dto.getPermissions()) {
				permissions.add(toPermission(p));
			}
		}
		retVal.permissions = permissions;
		return retVal;
	}
	
	/**
	 * Resolving personas through getPersona means converting a user needs persona.view on each of
	 * their personas.
	 */
	private User toUser( UserDTO dto ) {
		User retVal = new User();
		retVal.name = dto.getName();
		retVal.id = dto.getId();
		retVal.dto = dto;
		List<Persona> personas = new ArrayList<Persona>();
		if (dto.getPersonas() != null) {
			for (Long personaId : dto.getPersonas()) {
				personas.add(getPersona(personaId));
			}
		}
		retVal.personas = personas;
		List<Permission> permissions = new ArrayList<Permission>();
		if (dto.getPermissions() != null) {
			for (PermissionAssignment p : dto.getPermissions()) {
				permissions.add(toPermission(p));
			}
		}
		retVal.permissions = permissions;
		return retVal;
	}

	/**
	 * Entries without a pool id are skipped, as in findPermissionAssignment.
	 */
	private PermissionAssignment findPermission( List<PermissionAssignment> permissions, long resourcePoolId ) {
		for (PermissionAssignment p : permissions) {
			if (p.getResourcePoolId() != null && Long.parseLong(p.getResourcePoolId()) == resourcePoolId) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Builds a model holding only ids: pool and role names stay null, and existence is checked
	 * later by createPermissionAssignment.
	 */
	private Persona toPersona( PersonaRequest request ) {
		Persona retVal = new Persona();
		retVal.displayName = request.getDisplayName();
		retVal.name = request.getName();
		retVal.permissions = new ArrayList<Permission>();
		for (PersonaPermissionRequest p : request.getPermissions()) {
			retVal.permissions.add(toPermission(p));
		}
		return retVal;
	}
	
	private Permission toPermission( PersonaPermissionRequest permission ) {
		Permission retVal = new Permission();
		ResourcePool pool = new ResourcePool();
		pool.id = permission.getResourcePoolId();
		retVal.resourcePool = pool;
		List<Role> roles = new ArrayList<Role>();
		for (Long roleId : permission.getRoles()) {
			Role role = new Role();
			role.id = roleId;
			roles.add(role);
		}
		retVal.roles = roles;
		return retVal;
	}
	
	/**
	 * Throws XSBInvalidPersonaException when the DAO returns null for the id.
	 */
	private void assertPersona( Long personaId ) {
		PersonaDTO dto = personaDAO.getPersona(personaId);
		if (dto == null) {
			throw new XSBInvalidPersonaException();
		}
	}
	
	private void assertUsers( Collection<Long> userIds ) {
		for (Long userId : userIds) {
			assertUser(userId);
		}
	}
	
	/**
	 * Throws XSBInvalidUserException when the DAO returns null for the id.
	 */
	private void assertUser( Long userId ) {
		UserDTO dto = userDAO.getUser(userId);
		if (dto == null) {
			throw new XSBInvalidUserException();
		}
	}
	
	/**
	 * The caller has already asserted the user exists. The DTO is written only when addPersona
	 * returns true.
	 */
	private void addPersonaToUserDTO( Long personaId, Long userId ) {
		UserDTO dto = userDAO.getUser(userId);
		if (dto.addPersona(personaId)) {
			userDAO.update(dto);
		}
	}
	
	private void removePersonaFromUserDTO( Long personaId, Long userId ) {
		UserDTO dto = userDAO.getUser(userId);
		if (dto.removePersona(personaId)) {
			userDAO.update(dto);
		}
	}
	
	/**
	 * Removes the existing entry for the pool first, then adds a fresh one only when roles are
	 * given. Example: for pool 7 with roles [] the old entry is dropped and nothing replaces it.
	 */
	private PersonaDTO updateDTOPermission( PersonaDTO dto, Permission permission ) {
		List<PermissionAssignment> pas = dto.getPermissions();
		PermissionAssignment p = findPermission(pas, permission.resourcePool.id);
		if (p != null) {
			pas.remove(p);
		}
		if (permission.roles != null && ! permission.roles.isEmpty()) {
			pas.add(createPermissionAssignment(permission));
		}
		return dto;
	}
	
	/**
	 * Matches the same way as findPermission, with the parameter order reversed; entries without a
	 * pool id are skipped.
	 */
	private PermissionAssignment findPermissionAssignment( Long resourcePoolId, Collection<PermissionAssignment> pas ) {
		for (PermissionAssignment p : pas) {
			if (p.getResourcePoolId() != null && Long.parseLong(p.getResourcePoolId()) == resourcePoolId ) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Unions both role-id sets. Example: {1,2} and {2,3} give {1,2,3}.
	 */
	private Collection<String> processRoles( PermissionAssignment pa1, PermissionAssignment pa2 ) {
		Set<String> retVal = new HashSet<String>();
		Collection<String> roles1 = pa1.getRoleIds();
		Collection<String> roles2 = pa2.getRoleIds();
		retVal.addAll(roles1);
		retVal.addAll(roles2);
		return retVal;
	}
	
	/**
	 * A null id set gives an empty list. Assignments from several personas for the same pool are
	 * all appended here and merged later by the caller's loop.
	 */
	private List<PermissionAssignment> getAllPersonaPermissions( Set<Long> personaIds ) {
		List<PermissionAssignment> retVal = new ArrayList<PermissionAssignment>();
		if (personaIds == null) return retVal;
		for (Long id : personaIds) {
			retVal.addAll(personaDAO.getPersona(id).getPermissions());
		}
		return retVal;
	}
	
	private List<PermissionAssignment> getPermissionAssignmentByResourcePool( PersonaDTO dto, long resourcePoolId ) {
		List<PermissionAssignment> retVal = new ArrayList<PermissionAssignment>();
		List<PermissionAssignment> pas = dto.getPermissions(); 
		for (PermissionAssignment p : pas) {
			if (p.getResourcePoolId() != null && Long.parseLong(p.getResourcePoolId()) == resourcePoolId) {
				retVal.add(p);
			}
		}
		return retVal;
	}
	
	/**
	 * Only pool-based entries are tested; path-based entries are skipped even if they match.
	 */
	private List<PermissionAssignment> getPermissionAssignmentByRole( PersonaDTO dto, long roleId ) {
		List<PermissionAssignment> retVal = new ArrayList<PermissionAssignment>();
		List<PermissionAssignment> pas = dto.getPermissions(); 
		for (PermissionAssignment p : pas) {
			if (p.getResourcePoolId() != null && p.getRoleIds().contains(Long.toString(roleId))) {
				retVal.add(p);
			}
		}
		return retVal;
	}
	
	/**
	 * Asserts the permission on each user id in turn, so the first refusal throws.
	 */
	private void assertUserRbac( Collection<Long> userIds, String permission ) {
		for (Long userId : userIds) {
			userRbac.assertPermission(userId.toString(), permission);
		}
	}
	
	
	
	/**
	 * Role model. dto holds the RoleDTO it was read from, and is null when the role was built from
	 * a request.
	 */
	public class Role {
		public String name;
		public String displayName;
		public Long id;
		public RoleDTO dto;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public RoleDTO getDto() {
			return dto;
		}
		public void setDto(RoleDTO dto) {
			this.dto = dto;
		}
	}
	
	/**
	 * ResourcePool model. Request-built instances carry only an id.
	 */
	public class ResourcePool {
		public String name;
		public Long id;
		public ResourcePoolDTO dto;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Long getId() { 
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public ResourcePoolDTO getDto() {
			return dto;
		}
		public void setDto(ResourcePoolDTO dto) {
			this.dto = dto;
		}
	}
	
	/**
	 * Holds either a resource pool with roles, or a resource path with permission ids, depending
	 * on which kind of PermissionAssignment it came from.
	 */
	public class Permission {
		public ResourcePool resourcePool;
		public List<Role> roles = new ArrayList<Role>();
		public String resourcePath;
		public Set<String> permissionIds = new HashSet<String>();
		public ResourcePool getResourcePool() {
			return resourcePool;
		}
		public void setResourcePool(ResourcePool resourcePool) {
			this.resourcePool = resourcePool;
		}
		public List<Role> getRoles() {
			return roles;
		}
		public void setRoles(List<Role> roles) {
			this.roles = roles;
		}
		public String getResourcePath() {
			return resourcePath;
		}
		public void setResourcePath(String resourcePath) {
			this.resourcePath = resourcePath;
		}
		public Set<String> getPermissionIds() {
			return permissionIds;
		}
		public void setPermissionIds(Set<String> permissionIds) {
			this.permissionIds = permissionIds;
		}
	}
	
	/**
	 * Persona model. id and dto are null when the persona was built from a request.
	 */
	public class Persona {
		public String name;
		public String displayName;
		public List<Permission> permissions;
		public Long id;
		public PersonaDTO dto;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public List<Permission> getPermissions() {
			return permissions;
		}
		public void setPermissions(List<Permission> permissions) {
			this.permissions = permissions;
		}
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public PersonaDTO getDto() {
			return dto;
		}
		public void setDto(PersonaDTO dto) {
			this.dto = dto;
		}
	}
	
	/**
	 * User model, with personas and permissions already resolved into models by toUser.
	 */
	public class User {
		public String name;
		public Long id;
		public List<Permission> permissions;
		public List<Persona> personas;
		public UserDTO dto;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}
		public List<Permission> getPermissions() {
			return permissions;
		}
		public void setPermissions(List<Permission> permissions) {
			this.permissions = permissions;
		}
		public List<Persona> getPersonas() {
			return personas;
		}
		public void setPersonas(List<Persona> personas) {
			this.personas = personas;
		}
		public UserDTO getDto() {
			return dto;
		}
		public void setDto(UserDTO dto) {
			this.dto = dto;
		}
		
	}

	/**
	 * The DAO getters and setters allow the DAOs to be set by hand as well as injected.
	 */
	public PersonaDAO getPersonaDAO() {
		return personaDAO;
	}

	public void setPersonaDAO(PersonaDAO personaDAO) {
		this.personaDAO = personaDAO;
	}

	public UserDAO getUserDAO() {
		return userDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public ResourcePoolDAO getResourcePoolDAO() {
		return resourcePoolDAO;
	}

	public void setResourcePoolDAO(ResourcePoolDAO resourcePoolDAO) {
		this.resourcePoolDAO = resourcePoolDAO;
	}

	public RoleDAO getRoleDAO() {
		return roleDAO;
	}

	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}
}
