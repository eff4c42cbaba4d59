/*
 * Contract for tenant operations: listing, lookup by id, creation and update from a domain Tenant,
 * deletion with a force flag, and fetching a tenant's admin user.
 */
package com.seldevel.ecx.api.security.service;

import com.seldevel.ecx.api.security.domain.Tenant;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

public interface TenantService {
	List<TenantDTO> list();
	TenantDTO get(long id);
	TenantDTO create(Tenant newTenant);
	TenantDTO update(long id, Tenant tenantToUpdate);
	void delete(long id, boolean forceDelete);
	UserDTO getTenantAdmin(long tenantId);
}
