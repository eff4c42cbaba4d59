/*
 * Holds a named resource pool whose entries are RBAC paths, checks those paths, and converts the
 * pool into a ResourcePoolDTO. validate reads each path as slash-separated type:id pairs and
 * rewrites it in canonical form, so it changes the entries it checks; validateForCreate checks the
 * name first. Conversion copies each entry and can append a trigger entry for "root:0/trigger:0".
 */
package com.seldevel.ecx.api.security.domain;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourcePool {

	private String name;
	private String description;
	private List<PoolEntity> resources;

	public ResourcePool() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PoolEntity> getResources() {
		return resources;
	}

	public void setResources(List<PoolEntity> resources) {
		this.resources = resources;
	}

	/**
	 * If the resource list is null, the DTO's resources stay unset and includeInternal has no
	 * effect. An empty list gives an empty DTO list, plus the trigger entry when includeInternal
	 * is true.
	 */
	public ResourcePoolDTO toResourcePoolDTO(boolean includeInternal) {
		ResourcePoolDTO resourcePoolDTO = new ResourcePoolDTO();
		resourcePoolDTO.setResourcePoolName(getName());
		resourcePoolDTO.setComment(getDescription());

		if (resources != null) {
			List<PoolEntityDTO> resourceDTOs = new ArrayList<PoolEntityDTO>();
			for (PoolEntity resource : resources) {
				PoolEntityDTO resourceDTO = new PoolEntityDTO(resource.getPath(), resource.isInclude(), resource.getMetadata());			
				resourceDTOs.add(resourceDTO);
			}
			if ( includeInternal ) {
				addInternalSecurityEntities(resourceDTOs);
			}
			resourcePoolDTO.setResources(resourceDTOs);
		}

		return resourcePoolDTO;
	}

	public ResourcePoolDTO toResourcePoolDTO() {
		return toResourcePoolDTO(false);
	}
	
	private void addInternalSecurityEntities(List<PoolEntityDTO> dtos) {
		if (containsSecurityTriggerEntity(dtos) == false) {
			dtos.add(createSecurityTriggerEntity());
		}	
	}

	/**
	 * This is a substring match, so a path such as "root:0/trigger:0/x:5" also counts and stops
	 * the extra entry from being added.
	 */
	private boolean containsSecurityTriggerEntity(List<PoolEntityDTO> dtos) {
		for (PoolEntityDTO dto : dtos) {
			if (dto.getPath().contains("root:0/trigger:0")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Built with include set to true and metadata in which href_host, href_path, id and name are
	 * empty strings.
	 */
	private PoolEntityDTO createSecurityTriggerEntity() {
		Map<String, String> metadata = new HashMap<String, String>();
		// TODO: Is href_host ever non-null?
		metadata.put("href_host", "");
		// TODO: Does href_path ever have a value?
		metadata.put("href_path", "");
		metadata.put("id", "");
		metadata.put("name", "");
		// TODO: these constants should be shared with portal (or have a
	    //       well known translation)
		metadata.put("nameTranslationKey", "RESOURCE_POOL_DISPLAY_NAME_ALL_SCHEDULES");
		metadata.put("path", "Schedule/All");
		return new PoolEntityDTO("root:0/trigger:0", true, metadata);
	}
	
	private static boolean validString(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        return true;
	}
	
	public void validateForCreate() {
		if (!validString(name)) {
			throw new XSBResourcePoolNameNotValidException();
		}
		validate();
	}
	
	/**
	 * Null resources pass, and an empty path throws before parsing. Every parsing error, including
	 * the XSBException below and the index error from a segment with no colon, is wrapped into one
	 * path exception that carries the path as its parameter. For example, in "root:0/site:" the
	 * segment "site:" splits to just ["site"], so comps[1] fails.
	 */
	public void validate() {
		if (resources == null) {
			return;
		}
		for (PoolEntity resource : resources) {
			String path = resource.getPath();
			if (!validString(path)) {
				throw new XSBPoolEntityPathNotValidException();
			}
			try {
				String entities[] = path.split("/");
				for (String entityStr : entities) {
					String comps[] = entityStr.split(":");
					String type = comps[0];
					if (!validString(type)) {
						throw new XSBException("Type ("+type+") is invalid");
					}
					// Parts after a second colon are ignored, so "site:1:2" passes.
					String id = comps[1];
					if (!validString(id)) {
						throw new XSBException("Id ("+id+") is invalid");						
					}
				}
			} catch (Exception e) {
				String message = "path ("+path+") is invalid";
				XSBPoolEntityPathNotValidException exc = new XSBPoolEntityPathNotValidException(message, e);
				exc.setParams(new String[]{path});
				throw exc;
			}
			// Runs only after the whole path passes, so an entry that fails keeps its original
			// path while earlier entries are already rewritten.
			resource.setPath(PermissionAssignment.getCanonicalResourcePath(path));
		}
	}

}
