/*
 * Declares the role operations the controller calls: plain and filtered listing with sort and
 * paging, and read, create, update and delete by numeric role id.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;

import java.util.List;
import java.util.Map;

public interface RoleControllerHelper {
	List<RoleDTO> list();
	List<RoleDTO> listRoles(XSBFilters filters, Sorters sorters, Map<String, Object> params);
	RoleDTO get(long roleId);
	RoleDTO create(RoleDTO role);
	RoleDTO update(long roleId, RoleDTO role);
	void delete(long roleId);
}
