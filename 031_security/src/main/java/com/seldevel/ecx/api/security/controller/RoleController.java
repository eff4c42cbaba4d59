/*
 * Serves REST endpoints under /role to list, read, create, update and delete roles. Each handler
 * hands the work to RoleControllerHelper and turns the returned RoleDTO into a RoleResource
 * through RoleResourceAssembler, which uses the current request. The list endpoint parses the
 * filter string into operator filters and passes the sort and the remaining query parameters on
 * unchanged. Its results are wrapped in a RolesResource together with the permission DAO and
 * RoleRbac. In this controller only POST runs the request body through validateRole before the
 * helper is called.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.Role;
import com.seldevel.ecx.api.security.domain.XSBRoleNameNotValidException;
import com.seldevel.ecx.api.security.resource.RoleResource;
import com.seldevel.ecx.api.security.resource.RoleResourceAssembler;
import com.seldevel.ecx.api.security.resource.RolesResource;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class RoleController {

	@Autowired
	private RoleControllerHelper roleControllerHelper;
	@Autowired
	RbacPermissionDAO rbacPermissionDAO;
	@Autowired
	private RoleRbac rbac;
	@Autowired
	private RoleResourceAssembler roleResourceAssembler;

	//GET /role
	@RequestMapping(method = RequestMethod.GET, value = "/role")
	public HttpEntity<RolesResource> getRoles(HttpServletRequest request,
		@RequestParam(value = "filter", required = false) String filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(required = false) Map<String, Object> params){

		// op stays null when no filter parameter is given, and XSBFilters is still built from it;
		// the helper skips filtering when the filter array is null.
		XSBFilterWithOp[] op = null;

		if (null != filters){
			op = XSBFilterWithOp.deSerialize(filters);
		}

		List<RoleResource> roleResources = new ArrayList<>();
		// params is the whole query-parameter map. The helper reads pageSize and pageStartIndex
		// from it and removes them.
		List<RoleDTO> roles = roleControllerHelper.listRoles(new XSBFilters(op), sorters, params);
		for (RoleDTO role: roles) {
			roleResources.add(roleResourceAssembler.toResource(request, role));
		}

		RolesResource resource = RolesResource.toResource(roleResources, rbacPermissionDAO, rbac);
		// The total is the number of roles on this page, after the helper has applied paging and
		// dropped roles the caller may not see, so it is not a count of every matching role.
		resource.setTotal(roles.size());

		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	//GET /role/{roleId}
	@RequestMapping(method = RequestMethod.GET, value = "/role/{roleId}")
	public HttpEntity<RoleResource> getRole(HttpServletRequest request, @PathVariable Long roleId) {
		RoleDTO role = roleControllerHelper.get(roleId);
		RoleResource resource = roleResourceAssembler.toResource(request, role);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	//POST /role
	@RequestMapping(method = RequestMethod.POST, value = "/role")
	public ResponseEntity<RoleResource> createRole(HttpServletRequest request, @RequestBody Role role){

		// Validation runs before anything is stored, so a bad name or permission id rejects the
		// request without creating a role.
		validateRole(role);

		RoleDTO roleDTO = roleControllerHelper.create(role.toRoleDTO());
		RoleResource resource = roleResourceAssembler.toResource(request, roleDTO);
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link plus /role/{id}, using the id the
		// helper assigned at creation.
		URI location = WebMvcLinkBuilder.linkTo(RoleController.class).slash("role").slash(roleDTO.getId()).toUri();
		headers.setLocation(location);
		return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
	}

	// PUT /role/{roleId}
	@RequestMapping(method = RequestMethod.PUT, value = "/role/{roleId}")
	public ResponseEntity<RoleResource> createRole(HttpServletRequest request, @RequestBody Role role, @PathVariable("roleId") Long roleId){
		// Unlike POST, this body does not go through validateRole. The helper's update rejects an
		// empty name, checks each supplied permission id, and keeps the stored value for every
		// null field.
		RoleDTO roleDTO = roleControllerHelper.update(roleId, role.toRoleDTO());
		RoleResource resource = roleResourceAssembler.toResource(request, roleDTO);
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}

	//DELETE /role/{roleId}
	@RequestMapping(method = RequestMethod.DELETE, value = "/role/{roleId}")
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteRole(@PathVariable Long roleId){
		// The response is 204 with no body. Any exception from the helper (missing role, built-in
		// role, no permission, role still assigned) ends the request instead.
		roleControllerHelper.delete(roleId);
	}

	/**
	 * A null role, or a name that fails Role.validString, throws XSBRoleNameNotValidException. A
	 * null permission-id list counts as none; otherwise each id is checked against the permission
	 * DAO by Role.validatePermissionId.
	 */
	private void validateRole(Role role){
		//Validate role name
		if(role == null || !Role.validString(role.getName()))
			throw new XSBRoleNameNotValidException();

		if(role.getPermissionIds() == null)
			return;

		for (String permissionIdStr : role.getPermissionIds()) {

			Role.validatePermissionId(permissionIdStr, rbacPermissionDAO);
		}
	}

}
