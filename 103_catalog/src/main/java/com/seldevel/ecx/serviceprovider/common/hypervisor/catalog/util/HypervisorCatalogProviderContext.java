/*
 * Looks up hypervisor inventory records in a catalog through one DTOCatalogProvider that is kept
 * for the life of the object. Most lookups build a one-element list holding a map of property, op
 * and value, with each value already wrapped in double quotes. The list's toString text is passed
 * as the filter, together with a new empty DTO that picks the record type. Single-record lookups
 * return the first row or null, and list lookups cap the row count. The IP and MAC lookups chain
 * two queries: they find a guest-info or NIC record, derive a VM key from it, then call getVM.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineApplianceDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the provider, so one instance can serve any number of lookups, and its
 * methods can be called in any order.
 */
public class HypervisorCatalogProviderContext {

	/**
	 * Set once in the constructor and used by every query below; getCatalogProvider hands out this
	 * same instance.
	 */
	private final DTOCatalogProvider catalogProvider;

	/**
	 * Pairs a virtual disk's backing UUID with the key of the volume it sits on, as filled in by
	 * getBackingInfo; the constructor is package-private, so only code in this package can create
	 * one, though anyone can read or change the fields.
	 */
	static public class BackingInfo {
		String uuid;
		String volumeId;

		BackingInfo(String _uuid,String _volumeId) {
			uuid = _uuid;
			volumeId= _volumeId;
		}
		
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getVolumeId() {
			return volumeId;
		}
		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}
		
	}

	/**
	 * Stores the provider before initTypes runs, so any setup placed in initTypes can already
	 * query the catalog.
	 */
	public HypervisorCatalogProviderContext(DTOCatalogProvider prov,
			JobsessionContext ctx, EnumMessageSource _messageSource) {

		catalogProvider = prov;
		initTypes();

	}

	void initTypes() {
	}

	/**
	 * A null pks list leaves the filter empty, so the filter text is just "[]".
	 */
	public List<HypervisorVirtualMachineDTO> getVMs(List<String> pks) {
		List<Object> filter = new ArrayList<Object>();
		if(pks != null)
		{
			Map<String,Object> obj = new HashMap<String,Object>();
			obj.put("property","\"pk\"");
			// The whole list goes in through its toString, so pks ["vm1","vm2"] gives the quoted
			// value "[vm1, vm2]", tested with IN.
			obj.put("value","\""+pks+"\"");
			obj.put("op","\"IN\"");
			filter.add(obj);
		}

		// Asks for up to 4096 rows; a null reply becomes an immutable empty list, so callers can
		// iterate without a null check but must not add to it.
		List<HypervisorVirtualMachineDTO> vms = catalogProvider.query(new HypervisorVirtualMachineDTO(),filter.toString(),null,0,4096,FilterCriteria.CollectionCriteria.BASEONLY.name());
		if(vms == null)
		{
			return Collections.emptyList();
		}
		return vms;
	}
	/**
	 * Looks the key up as a plain VM first and, only when nothing is found, runs the same filter
	 * against the appliance type, so an appliance record comes back under the VM type. A null key
	 * leaves the filter list empty, giving the filter text "[]".
	 */
	public HypervisorVirtualMachineDTO getVM(String key)
	{
		List<Object> filter = new ArrayList<Object>();

		if(key != null)
		{
			Map<String,Object> obj = new HashMap<String,Object>();
			obj.put("property","\"pk\"");
			// Each map value carries its own quotes because the filter is only the list's
			// toString, which prints map entries as key=value without quoting anything.
			obj.put("value", "\""+key+"\"");
			obj.put("op","\"=\"");
			filter.add(obj);
		}

		// Requests a single row and uses only the first element; a null or empty reply falls
		// through to the appliance query.
		List<HypervisorVirtualMachineDTO> rps = catalogProvider.query(new HypervisorVirtualMachineDTO(),filter.toString(),null,0,1,FilterCriteria.CollectionCriteria.BASEONLY.name());
		if(rps != null && rps.size() > 0)
		{
			return rps.get(0);
		}

		// Same filter string with a different DTO, so only the record type changes between the two
		// queries.
		List<HypervisorVirtualMachineDTO> rpsAppl = catalogProvider.query(new HypervisorVirtualMachineApplianceDTO(),filter.toString(),null,0,1,FilterCriteria.CollectionCriteria.BASEONLY.name());
		if(rpsAppl != null && rpsAppl.size() > 0)
		{
			return rpsAppl.get(0);
		}
		
		return null;
	}
	/**
	 * Same single-record pattern as getVM but with no second record type; returns null when no
	 * datacenter matches.
	 */
	public HypervisorVirtualDatacenterDTO getDC(String key) {
		List<Object> filter = new ArrayList<Object>();
		if(key != null)
		{
			Map<String,Object> obj = new HashMap<String,Object>();
			obj.put("property","\"pk\"");
			obj.put("value", "\""+key+"\"");
			obj.put("op","\"=\"");
			filter.add(obj);
		}
		
		List<HypervisorVirtualDatacenterDTO> rps = catalogProvider.query(new HypervisorVirtualDatacenterDTO(), filter.toString(), null,0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}

	/**
	 * Returns the first management server whose pk equals the key, or null.
	 */
	public HypervisorManagementServerDTO getHypervisorManagementServer(String key) {
		List<Object> filter = new ArrayList<Object>();
		if(key != null)
		{
			Map<String,Object> obj = new HashMap<String,Object>();
			obj.put("property","\"pk\"");
			obj.put("value", "\""+key+"\"");
			obj.put("op","\"=\"");
			filter.add(obj);
		}
		
		List<HypervisorManagementServerDTO> rps = catalogProvider.query(new HypervisorManagementServerDTO(), filter.toString(), null,0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}
	/**
	 * Sends a null filter rather than "[]" and caps the result at 1000 servers; a null reply
	 * becomes an empty list.
	 */
	public List<HypervisorManagementServerDTO> getHypervisorManagementServers() {
		List<HypervisorManagementServerDTO> rps = catalogProvider.query(new HypervisorManagementServerDTO(),
				null, null,0, 1000, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if(rps != null)
		{ 
			return rps;
		}
		return Collections.<HypervisorManagementServerDTO>emptyList();
	}

	/**
	 * Returns the first VM group whose pk matches, or null when the query finds nothing.
	 */
	public HypervisorVirtualMachineGroupDTO getVirtualMachineGroup(String key) {
		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualMachineGroupDTO> rps = catalogProvider.query(
				new HypervisorVirtualMachineGroupDTO(), filter.toString(),
				null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}

		return null;
	}
	
	/**
	 * Same pk lookup for folders; null when absent.
	 */
	public HypervisorFolderDTO getFolder(String key) {

		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorFolderDTO> rps = catalogProvider.query(new HypervisorFolderDTO(),
				filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}

	/**
	 * Matches on vmId rather than pk, so the key here is a VM's key and the result is the config
	 * record tied to that VM.
	 */
	public HypervisorVirtualMachineConfigInfoDTO getMachineConfigInfo(String key) {

		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"vmId\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualMachineConfigInfoDTO> rps = catalogProvider.query(
				new HypervisorVirtualMachineConfigInfoDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}
	
	/**
	 * Tag categories and tags below use the same pk lookup and return null when nothing matches.
	 */
	public HypervisorTagCategoryDTO getTagCategory(String key) {

		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorTagCategoryDTO> rps = catalogProvider.query(
				new HypervisorTagCategoryDTO(), filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}

	public HypervisorTagDTO getTag(String key) {

		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorTagDTO> rps = catalogProvider.query(
				new HypervisorTagDTO(), filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}

	/**
	 * Matches the given address against guestNetworkInfo.ipAddresses and returns the first config
	 * record found, or null.
	 */
	public HypervisorVirtualMachineConfigInfoDTO getMachineConfigByIP(String ip) {

		List<Object> filter = new ArrayList<Object>();
		if (ip != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"guestNetworkInfo.ipAddresses\"");
			obj.put("value", "\"" + ip + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualMachineConfigInfoDTO> rps = catalogProvider.query(
				new HypervisorVirtualMachineConfigInfoDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}

	/**
	 * Resolves an IP to a VM in two steps: first the guest config record, then the VM derived from
	 * that record's key.
	 */
	public HypervisorVirtualMachineDTO getVMByIP(String ip) {
		HypervisorVirtualMachineConfigInfoDTO config = getMachineConfigByIP(ip);
		if (config == null) {
			return null;
		}
		// The VM key is taken to be the config key without ":GUESTINFO", so "vm-42:GUESTINFO"
		// becomes "vm-42"; replace removes every occurrence, not only a trailing one.
		String vmPK = config.getPrimaryKey().replace(":GUESTINFO", "");
		
		return getVM(vmPK);	  
		  
	}

	/**
	 * Finds the first NIC whose macAddress equals the argument; the value is compared exactly as
	 * passed, with no case or separator change.
	 */
	public HypervisorVirtualNicDTO getVirtualNicByMacAddress(String macAddress) {
		List<Object> filter = new ArrayList<Object>();
		if (macAddress != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"macAddress\"");
			obj.put("value", "\"" + macAddress + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualNicDTO> rps = catalogProvider.query(
				new HypervisorVirtualNicDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}
	
	/**
	 * Resolves a MAC address through its NIC record to the owning VM, returning null when no NIC
	 * matches.
	 */
	public HypervisorVirtualMachineDTO getVMByMacAddress(String macAddress)
	{
		HypervisorVirtualNicDTO vNic = getVirtualNicByMacAddress(macAddress);
		if(vNic != null)
		{
			// A null vmId on the NIC is still passed to getVM, which then queries with the filter
			// "[]" instead of returning null here.
			String vmPK = vNic.getVmId();
			return  getVM(vmPK); 	
		}
		return null;		
	}
	/**
	 * Returns the provider's reply unchanged, capped at 4096 rows, so the result may be null;
	 * getVolumesByHost handles that case.
	 */
	public List<HypervisorVolumeDTO> getVolumesByManagementServerID(String hypervisorManagementServerID)
	{
		List<Object> filter = new ArrayList<Object>();
		if (hypervisorManagementServerID != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"hypervisorManagementServerID\"");
			obj.put("value", "\"" + hypervisorManagementServerID + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVolumeDTO> rps = catalogProvider.query(
				new HypervisorVolumeDTO(),
				filter.toString(), null, 0, 4096,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		return rps;
	}
	
	/**
	 * Loads every volume of the management server and keeps those whose mounted host keys contain
	 * hostPk, so a volume mounted on several hosts appears in the result for each of them. A null
	 * volume list yields an empty result, and the returned list is always a new modifiable
	 * ArrayList.
	 */
	public List<HypervisorVolumeDTO> getVolumesByHost(String mgmtServerId,String hostPk)
	{
	     List<HypervisorVolumeDTO> allVolumes = getVolumesByManagementServerID(mgmtServerId);
	     List<HypervisorVolumeDTO> volumes = new ArrayList<HypervisorVolumeDTO>();
	     if(allVolumes == null)
	     {
	          return volumes;
	     }
	     for(HypervisorVolumeDTO vol : allVolumes)
	     {
	          if(vol.getMountedHostKeys().contains(hostPk))
	          {
	               volumes.add(vol);
	          }
	     }
	     return volumes;
	}
	/**
	 * Returns the first virtual disk whose pk matches, or null.
	 */
	public HypervisorVirtualDiskDTO getVirtualDisk(String key) {
		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualDiskDTO> rps = catalogProvider.query(
				new HypervisorVirtualDiskDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}
	/**
	 * Finds disks by vmId, up to 1024 of them, and unlike getVirtualDisk hands back the raw reply,
	 * which may be null.
	 */
	public List<HypervisorVirtualDiskDTO> getVMVirtualDisks(String key) {
		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"vmId\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVirtualDiskDTO> rps = catalogProvider.query(
				new HypervisorVirtualDiskDTO(),
				filter.toString(), null, 0, 1024,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		
		return rps;
	}

	/**
	 * Returns the first volume whose pk matches, or null.
	 */
	public HypervisorVolumeDTO getVolume(String key) {
		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorVolumeDTO> rps = catalogProvider.query(
				new HypervisorVolumeDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}	
	
	/**
	 * Returns the first host whose pk matches, or null.
	 */
	public HypervisorHostDTO getHost(String key) {

		List<Object> filter = new ArrayList<Object>();
		if (key != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"pk\"");
			obj.put("value", "\"" + key + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<HypervisorHostDTO> rps = catalogProvider.query(
				new HypervisorHostDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (rps != null && rps.size() > 0) {
			return rps.get(0);
		}
		return null;
	}
	
	/**
	 * Builds its filter through ApiFilterUtils instead of a hand-made map, and a null key sends a
	 * null filter rather than "[]".
	 */
	public HypervisorClusterDTO getHostCluster(String key) {
		String filterString = null;

		if (key != null) {
			filterString = ApiFilterUtils.getFilterString(ApiFilterUtils
					.getFilterSpec("pk", "=", key));
		}
		List<HypervisorClusterDTO> cls = catalogProvider.query(
				new HypervisorClusterDTO(), filterString, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (cls != null && cls.size() > 0) {
			return cls.get(0);
		}
		return null;
	}
	/**
	 * Queries up to 4096 virtual disks whose pk exists and turns each one into a BackingInfo
	 * holding its backing UUID and volume key, keeping the order of the reply. The list is empty,
	 * never null, when the query returns nothing.
	 */
	public Collection<BackingInfo> getBackingInfo() {
		List<BackingInfo> backingInfo = new ArrayList<BackingInfo>();
		List<Object> filter = new ArrayList<Object>();
		Map<String,Object> obj2 = new HashMap<String,Object>();
		obj2.put("property","\"pk\"");
		obj2.put("op","\"EXISTS\"");
		obj2.put("value","\"\"");
		
		filter.add(obj2);
		
		List<HypervisorVirtualDiskDTO> rps = catalogProvider.query(new HypervisorVirtualDiskDTO(),
				filter.toString(),null, 0, 4096, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if(rps != null && rps.size() > 0)
		{
			for(HypervisorVirtualDiskDTO virtualDisk : rps) {
				backingInfo.add(new BackingInfo(virtualDisk.getBackingUuid(),virtualDisk.getVolumeKey()));
			}
		}
		return backingInfo;
	}	
	
	/**
	 * Exposes the same provider that every lookup here uses, so callers can run queries that have
	 * no method in this class.
	 */
	public DTOCatalogProvider getCatalogProvider() {
		return catalogProvider;
	}


}
