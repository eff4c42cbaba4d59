/*
 * Builds persona REST resources from PersonaService personas, either as a list wrapped in a
 * collection resource or as single items, optionally with member users attached. Every item passes
 * through the private process method, which copies the persona's fields, converts its permissions
 * through the pool and role assemblers, and adds links. PersonaRbac decides which links appear:
 * create on the collection, delete on each item, and edit plus add-user and remove-user actions on
 * each item. The pool, role and user assemblers are injected beans, so output for nested pools,
 * roles and members is whatever those assemblers produce.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.PersonaController;
import com.seldevel.ecx.api.security.controller.PersonaRbac;
import com.seldevel.ecx.api.security.service.PersonaService.Permission;
import com.seldevel.ecx.api.security.service.PersonaService.Persona;
import com.seldevel.ecx.api.security.service.PersonaService.ResourcePool;
import com.seldevel.ecx.api.security.service.PersonaService.Role;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class PersonaResourceAssembler {

	@Autowired private RoleResourceAssembler roleAssembler;
	@Autowired private PoolResourceAssembler poolAssembler;
	@Autowired private UserResourceAssembler userAssembler;

	@Autowired private PersonaRbac personaRbac;

	public PersonasResource toResource(HttpServletRequest request, List<Persona> personas) {
		PersonasResource retVal = new PersonasResource();
		retVal.setPersonas(toPersonaResources(request, personas));
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(PersonaController.class).slash("persona");
		// Links are collected in a LinkHash built from the persona collection URI and the
		// controller's base URI.
		LinkHash links = new LinkHash(linkBuilder.toUri().toString(), WebMvcLinkBuilder.linkTo(PersonaController.class).toUri().toString());

		if (personaRbac.hasCreatePermission()){
			// The create link reuses the collection URI with an action query, for example
			// ".../persona?action=create", and the string is encoded before it is stored.
			links.add("create")
			.withHref(
					linkBuilder
					.toUriComponentsBuilder()
					.queryParam("action", "create").build().encode().toUriString()
					)
			.with("rel", "create");
		}

		retVal.setLinks(links);

		return retVal;
	}

	public List<PersonaResource> toPersonaResources(HttpServletRequest request, List<Persona> personas) {
		List<PersonaResource> retVal = new ArrayList<PersonaResource>();
		for (Persona p : personas) {
			retVal.add(toPersonaResource(request, p));
		}

		return retVal;
	}

	public PersonaResource toPersonaResource(HttpServletRequest request, Persona persona) {
		PersonaResource retVal = new PersonaResource();

		return process(retVal, request, persona);
	}

	/**
	 * The cast is safe because process fills and returns the same instance it receives; members
	 * are appended in the order of the users list.
	 */
	public PersonaWithMembersResource toPersonaWithMembersResource(HttpServletRequest request, Persona persona, List<UserDTO> users) {
		PersonaWithMembersResource retVal = new PersonaWithMembersResource();
		retVal = (PersonaWithMembersResource) process(retVal, request, persona);
		
		for (UserDTO user : users) {
			retVal.addMember(userAssembler.toUserResource(request, user));
		}

		return retVal;
	}

	/**
	 * Shared filler for plain and with-members persona resources, so both get identical fields,
	 * permissions and links.
	 */
	private PersonaResource process(PersonaResource retVal, HttpServletRequest request, Persona persona) {
		retVal.setDisplayName(persona.displayName);
		retVal.setId(persona.id);
		retVal.setName(persona.name);
		retVal.setPermissions(toPermissionsResource(request, persona.permissions));

		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(PersonaController.class).slash("persona");
		// Here the LinkHash gets the persona item URI, such as ".../persona/42", together with the
		// collection URI.
		LinkHash links = new LinkHash(linkBuilder.slash(persona.id).toUri().toString(), linkBuilder.toUri().toString());


		// Permission checks take the persona id as a string and a permission name; for id 42 this
		// asks about "42" with "persona.delete".
		if (personaRbac.hasPermission(Long.toString(persona.id), "persona.delete")) {
			links.add("delete")
			.withHref(linkBuilder.slash(persona.id).toUri().toString())
			.with("rel", "delete");
		}

		// Edit permission unlocks three links at once: the update link on the item URI and two
		// action links, such as ".../persona/42?action=adduser" and "...?action=removeuser".
		if (personaRbac.hasPermission(Long.toString(persona.id), "persona.edit")) {
			links.add("edit")
			.withHref(linkBuilder.slash(persona.id).toUri().toString())
			.with("rel", "update");

			links.add("adduser")
			.withHref(
					linkBuilder
					.slash(persona.id)
					.toUriComponentsBuilder()
					.queryParam("action", "adduser").build().encode().toUriString()
					)
			.with("rel", "action");
			
			links.add("removeuser")
			.withHref(
					linkBuilder
					.slash(persona.id)
					.toUriComponentsBuilder()
					.queryParam("action", "removeuser").build().encode().toUriString()
					)
			.with("rel", "action");
					
		}

		retVal.setLinks(links);
		return retVal;
	}

	/**
	 * Maps each permission to a pool-and-roles assignment, keeping input order.
	 */
	public List<PermissionAssignmentResource> toPermissionsResource(HttpServletRequest request, List<Permission> permissions) {
		List<PermissionAssignmentResource> retVal = new ArrayList<PermissionAssignmentResource>();
		for (Permission p : permissions) {
			retVal.add(toPermissionResource(request, p));
		}

		return retVal;
	}

	/**
	 * Each assignment pairs the converted pool with its converted roles; path and id sets stay
	 * empty.
	 */
	public PermissionAssignmentResource toPermissionResource(HttpServletRequest request, Permission permission) {
		PermissionAssignmentResource retVal = PermissionAssignmentResource.toResource(
				toResourcePoolResource(request, permission.resourcePool),
				toRolesResource(request, permission.roles));

		return retVal;
	}

	/**
	 * Delegates to the pool assembler using the persona pool's underlying dto.
	 */
	public ResourcePoolResource toResourcePoolResource(HttpServletRequest request, ResourcePool pool) {
		return poolAssembler.toResource(request, pool.dto);
	}

	public List<RoleResource> toRolesResource(HttpServletRequest request, List<Role> roles) {
		List<RoleResource> retVal = new ArrayList<RoleResource>();
		for (Role role : roles) {
			retVal.add(toRoleResource(request, role));
		}

		return retVal;
	}

	/**
	 * Delegates to the role assembler using the role's underlying dto.
	 */
	private RoleResource toRoleResource(HttpServletRequest request, Role role) {
		return roleAssembler.toResource(request, role.dto);
	}
}
