/*
 * Serves read-only REST views of virtual resources built from RBAC permission records, plus a
 * fixed greeting at the root and one OPTIONS reply for every path. Both virtual-resource endpoints
 * go through getPermissions, which fetches permission DTOs from the DAO and groups them into a map
 * keyed by virtual resource name. The resource classes and the Translator then turn those groups
 * into response bodies.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.resource.VirtualResource;
import com.seldevel.ecx.api.security.resource.VirtualResources;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class SecurityController {
	@Autowired
	RbacPermissionDAO rbacPermissionDAO;

	@Autowired
	private Translator translator;

	@RequestMapping(method = RequestMethod.GET, value = "/virtualresource")
	public HttpEntity<VirtualResources> getVirtualResources(@RequestParam(value = "sort", required = false) Sorters sorters) {		
		// get virtual resources 
		VirtualResources vresources = VirtualResources.toResource(getPermissions(null), sorters, translator);

		return new ResponseEntity<VirtualResources>(vresources, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/virtualresource/{resourcename}")
	public HttpEntity<VirtualResource> getVirtualResource(@PathVariable String resourcename) {
		// get virtual resource
		VirtualResource vresource = VirtualResource.toResource(resourcename, 
				getPermissions(resourcename).get(resourcename), translator);

		return new ResponseEntity<VirtualResource> (vresource, HttpStatus.OK);
	}

	/**
	 * A null resourceName selects listAll and any other value a per-resource query; each
	 * non-system DTO is appended to the list for its name, keeping DAO order within each list.
	 */
	private Map<String, List<RbacPermissionDTO>> getPermissions(String resourceName) {
		Map<String, List<RbacPermissionDTO>> result = new HashMap<String, List<RbacPermissionDTO>> ();
		List<RbacPermissionDTO> permissions = null;

		if (resourceName != null) {
			permissions = rbacPermissionDAO.getPermissionsForVirtualResource(resourceName);
		} else {
			permissions = rbacPermissionDAO.listAll();
		}

		// group permissions by virtual resource, skipping system permissions
		for (RbacPermissionDTO dto : permissions) {
			String virtResName = dto.getVirtResName();
			// The check ignores case, so "System" and "SYSTEM" are dropped as well.
			if (virtResName.equalsIgnoreCase("system")) {
				continue;
			}

			// A list is created only for the first DTO with a given name, so every key ends up
			// mapped to a non-empty list.
			if (!result.containsKey(virtResName)) {
				result.put(virtResName, new ArrayList<RbacPermissionDTO>());
			}

			result.get(virtResName).add(dto);
		}

		return result;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/")
	public ResponseEntity<String> get() {
		return new ResponseEntity<String>("{\"Hello\": \"World\"}", HttpStatus.OK);
	}

	/**
	 * Matches any path, and the Allow header names the same five methods whatever the path
	 * actually supports.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity<Object> handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, PUT, POST, DELETE, OPTIONS");
		return new ResponseEntity<Object>(headers, HttpStatus.OK);
	}
}
