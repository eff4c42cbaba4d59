/*
 * Contract for hypervisor registrations: looking them up singly, by filter or as a map keyed by
 * id, creating one or several, updating, reading and deleting them, and getting clients and
 * connection details for a registered hypervisor. Several lookups have overloads that take an
 * isAdmin flag alongside the plain form.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCreateParams;
import com.syncsort.dp.xsb.api.commons.base.BaseFilters;

import java.util.List;
import java.util.Map;

public interface HypervisorRegistar {

	public HypervisorCommon getHypervisor(String id);

  public HypervisorConnectionInfo getConenctionInfo(HypervisorCommon hypervisor);
  public HypervisorConnectionInfo getConenctionInfo(HypervisorCommon hypervisor, boolean isAdmin);

	public List<HypervisorCommon> getHypervisors(BaseFilters filters);
	
  public Map<String, HypervisorCommon> getAllHypervisorsById();

  public HypervisorCommon create(HypervisorCreateParams createParams);
	
	public HypervisorCommon update(String hypervisorId, HypervisorCreateParams updateParams);
	
	public HypervisorCommon read(String hypervisorId);

	/**
	 * Clients can be got either by hypervisor id, with an isAdmin flag, or from an already loaded
	 * hypervisor object.
	 */
	public HypervisorClient getClient(String id, boolean isAdmin);
	public HypervisorClient getClient(HypervisorCommon hypervisor);
	
	public List<HypervisorCommon> getDeletedHypervisors();

	public List<HypervisorCommon> createmulti(HypervisorCreateParams createParams);
	
	public void delete(String id);

	public void deleteNow(String id);
	
	
	
}
