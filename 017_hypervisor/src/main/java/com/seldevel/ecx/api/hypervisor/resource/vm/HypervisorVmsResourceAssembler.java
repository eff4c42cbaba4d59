/*
 * Builds REST collection resources of hypervisor VMs, from either live hypervisor VM objects or
 * catalog DTOs. Each VM goes through HypervisorVmResourceAssembler to become one resource. The
 * list is then narrowed by equality filters, protection state or storage profile name. Next,
 * sorter properties in the passed query options are rewritten with a "vm." prefix, self links are
 * built, and ResourceUtility wraps the list into a CollectionResource. A VM whose conversion
 * throws MetadataPathMissingException is logged and left out, and the rest of the collection is
 * still returned.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.query.ProfileQueries;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.Queries;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVmsResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorVmsResourceAssembler.class);
	/**
	 * Converts a single VM into a HypervisorVmResource; every path in this class goes through it.
	 */
	@Autowired
	private HypervisorVmResourceAssembler hypervisorVmResourceAssembler;
	/**
	 * Used only by the disk-based lookup, to turn a storage profile name into an id and to find
	 * profile associations.
	 */
	@Autowired
	private HypervisorResourceAssociationManager hypervisorAssociations;
	@Autowired
	RelatedObjectsCache relatedObjCache;
	/**
	 * Resolves virtual disks and virtual machines by key for the disk-based lookup.
	 */
	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;
    
	/**
	 * Unscoped variant: null parentType and parentId give a self link of the form
	 * {hypervisorId}/vm.
	 */
	public HypervisorVmsResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId,
			Collection<HypervisorVirtualMachine> vms, BaseQueryOptions queryOptions) {
		return 	toResource(client, builder, hypervisorId, null, null, vms, queryOptions);		
	}
	
	/**
	 * Live-client path. Each VM becomes a catalog DTO built from the client's hypervisor and
	 * server plus the path builder. EQUAL filters are applied afterwards and no explicit total is
	 * set.
	 */
	public HypervisorVmsResource toResource(HypervisorClient client, HypervisorPathBuilder builder, String hypervisorId, 
			String parentType, String parentId, Collection<HypervisorVirtualMachine> vms, BaseQueryOptions queryOptions) {
        List<HypervisorVmResource> resources = new ArrayList<>();
        
        for (HypervisorVirtualMachine vm : vms) {
    		try {
    			HypervisorVirtualMachineDTO catalogVM = HypervisorVirtualMachineDTO.from(vm, client.getHypervisor(), client.getServer(), builder);
                HypervisorVirtualMachineConfigInfo configDTO = vm.getConfig();
                HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = null;
            	// A VM without config still gets an empty config DTO, so the assembler never
            	// receives null here.
            	if (configDTO != null) {
        	    	vmConfigInfo = new HypervisorVirtualMachineConfigInfoDTO(configDTO);
        	    } else {
        	    	vmConfigInfo = new HypervisorVirtualMachineConfigInfoDTO();
        	    }
                
            	HypervisorVmResource resource = hypervisorVmResourceAssembler.toResource(hypervisorId, catalogVM, vmConfigInfo, null, false, queryOptions);
                resources.add(resource);
    		} catch (MetadataPathMissingException e) {
    			logger.error(e.getMessage(), e);
    		}
        }
        
        // Filtering runs after conversion because it compares against the JSON form of the
        // finished resource.
        resources = filterHypervisorVmResources(queryOptions,resources);
        
    	// Prefixing turns a sort on "name" into "vm.name", which addresses the nested VM object of
    	// each resource.
    	wrapSorters(queryOptions);
        HypervisorVmsResourceLinks links = new HypervisorVmsResourceLinks();
        links.buildLinks(hypervisorId, parentType, parentId);
        
        CollectionResource<HypervisorVmResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        return new HypervisorVmsResource(cRes);
	}	

	/**
	 * Returns the list unchanged when queryOptions or its filters are null. Only filters whose
	 * operator equals FilterOperator.EQUAL count; all others are ignored. If no EQUAL filter
	 * exists, allMatch on an empty stream is true and every resource is kept.
	 */
	private List<HypervisorVmResource> filterHypervisorVmResources(BaseQueryOptions queryOptions, List<HypervisorVmResource> vmResources) {
		if(queryOptions!=null && queryOptions.getFilters()!=null) {
			vmResources = vmResources.stream()
					.filter(vmResource->{
						// Serialized once per resource and shared by all of its filter checks.
						JSONObject vmResourceAsJSONObject = parseResourceToJSONObject(vmResource);
						return Arrays.stream(queryOptions.getFilters().getFilters())
								.filter(filter->filter.getOp().equals(FilterOperator.EQUAL.toString()))
								.allMatch(filter->{
									String property = filter.getProperty();
									String value = filter.getValue();
									// The property is looked up as one top-level key, so "vm.name"
									// is not resolved into nested objects. The comparison is
									// case-sensitive on toString: a JSON number 4 parses to a Long
									// and matches "4", while 4.0 becomes "4.0" and does not.
									return vmResourceAsJSONObject.get(property) != null
											&& vmResourceAsJSONObject.get(property).toString().equals(value);
								});
						})
					.collect(Collectors.toList());
		}
		return vmResources;		
	}
	
	/**
	 * Round-trips the resource through a fresh Jackson ObjectMapper and json-simple to get a map
	 * view of its properties. Exceptions from either step are printed, not thrown.
	 */
	private JSONObject parseResourceToJSONObject(HypervisorVmResource vmResource) {
		String vmAsJSON = null;
		try {
			vmAsJSON = new ObjectMapper().writeValueAsString(vmResource);
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}
		
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = null;
		
		try {
			jsonObject = (JSONObject) parser.parse(vmAsJSON);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return jsonObject; 
		
	}
	
	/**
	 * A total of 0 means the collection total is not overridden, because toCollectionResource only
	 * applies positive totals.
	 */
	public HypervisorVmsResource toResource(String hypervisorId, List<HypervisorVirtualMachineDTO> vms,
			BaseQueryOptions queryOptions, String state) {
		return toResource(hypervisorId, null, null, vms, queryOptions, state, 0);
	}
	
	public HypervisorVmsResource toResource(String hypervisorId, List<HypervisorVirtualMachineDTO> vms,
			BaseQueryOptions queryOptions, String state, boolean isIncludeChildStorageProfiles) {
		return toResource(hypervisorId, null, null, vms, queryOptions, state, isIncludeChildStorageProfiles, 0);
	}
	
	public HypervisorVmsResource toResource(String hypervisorId, List<HypervisorVirtualMachineDTO> vms,
			BaseQueryOptions queryOptions, String state, int total) {
		return toResource(hypervisorId, null, null, vms, queryOptions, state, total);
	}
	
	public HypervisorVmsResource toResource(String hypervisorId, String parentType, String parentId, List<HypervisorVirtualMachineDTO> vms,
    		BaseQueryOptions queryOptions,String state, int total) {
		return toResource(hypervisorId, parentType, parentId, vms, queryOptions, state, false, total);
	}
	
	
	/**
	 * Catalog path. storageProfileName comes from a "storageProfileName" filter in the query
	 * options, and addVmResources drops VMs by state and profile. A positive total replaces the
	 * collection total, so a caller can report more items than vms holds.
	 */
	public HypervisorVmsResource toResource(String hypervisorId, String parentType, String parentId, List<HypervisorVirtualMachineDTO> vms,
    		BaseQueryOptions queryOptions,String state, boolean isIncludeChildStorageProfiles, int total) {
        List<HypervisorVmResource> resources = new ArrayList<>();
        String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
        addVmResources(hypervisorId, vms, queryOptions, state, isIncludeChildStorageProfiles, resources, storageProfileName);

    	wrapSorters(queryOptions);
        
        HypervisorVmsResourceLinks links = createLinks(hypervisorId, parentType, parentId, queryOptions);      
        
        CollectionResource<HypervisorVmResource> cRes = toCollectionResource(queryOptions, total, resources, links);
        return new HypervisorVmsResource(cRes);
	}

	
    
    /**
     * Search variant with no hypervisorId. Each resource takes its VM's own providerNodeId, and
     * the self link points at the controller's search path.
     */
    public HypervisorVmsResource toResourceWithDisks(List<HypervisorVirtualMachineDTO> vms,
   		 BaseQueryOptions queryOptions,String state, boolean fromHlo) {
    	
      String hypervisorId = null;
      List<HypervisorVmResource> resources = new ArrayList<>();
      String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");

      // The state and storage profile checks apply only to the VMs passed in.
      addVmResources(hypervisorId, vms, queryOptions, state, resources, storageProfileName);

       
	  // VMs reached through associated disks skip the state and profile checks and are added only
	  // when no collected resource has the same primary key. A VM found through several disks is
	  // therefore added once, because resources grows inside this loop.
	  for (HypervisorVirtualMachineDTO vm : findVmsAssociatedByDisk(storageProfileName, fromHlo)) {
		   try {
			   if (noVmWithPkInResources(resources, vm.getPrimaryKey())) {
				   resources.add(toVmResource(hypervisorId, queryOptions, vm));
			   }
		   } catch (MetadataPathMissingException e) {
			   logger.error(e.getMessage(), e);
		   }
	   }
       
	   wrapSorters(queryOptions);
	   
	   HypervisorVmsResourceLinks links = createLinks(hypervisorId, null, null, queryOptions);
	   
	   CollectionResource<HypervisorVmResource> cRes = toCollectionResource(queryOptions, 0, resources, links);
	   return new HypervisorVmsResource(cRes);
	}
	
	private void addVmResources(String hypervisorId, List<HypervisorVirtualMachineDTO> vms, BaseQueryOptions queryOptions, 
			String state,List<HypervisorVmResource> resources, String storageProfileName) {
		addVmResources(hypervisorId, vms, queryOptions, state, false, resources, storageProfileName);	
	}
	
	/**
	 * Keeps a resource only if it passes the state check and then the profile-name check.
	 * "unprotected" keeps resources with no storage profiles, "protected" and "failed" keep those
	 * with at least one, and null or any other state keeps all. Example: state "protected",
	 * profiles [Gold], name "Silver" passes the state check but fails the name check, so the VM is
	 * dropped.
	 */
	private void addVmResources(String hypervisorId, List<HypervisorVirtualMachineDTO> vms, BaseQueryOptions queryOptions,
			String state, boolean isIncludeChildStorageProfiles, List<HypervisorVmResource> resources, String storageProfileName) {
		for (HypervisorVirtualMachineDTO vm : vms) {
            try {
                HypervisorVmResource resource = toVmResource(hypervisorId, queryOptions, isIncludeChildStorageProfiles, vm);
                if (state != null) {
                    switch (state) {
                        case "unprotected":
                            if (resource.getStorageProfiles().size() > 0) {
                                // continue moves on to the next VM without adding this resource.
                                continue;
                            }
                            break;
                        case "protected":
                        case "failed":
                            if (resource.getStorageProfiles().size() == 0) {
                                continue;
                            }
                            break;
                        default:
                        	break;
                    }
                }

             	if (vmHasStorageProfile(storageProfileName, resource)) {
            		resources.add(resource);            		
            	}
            } catch (MetadataPathMissingException e) {
            	logger.error(e.getMessage(), e);
            }
        }	
	}

	/**
	 * queryOptions must be non-null. The Sorter objects it returns are modified in place.
	 */
	private void wrapSorters(BaseQueryOptions queryOptions) {
		Sorters sorters = queryOptions.getSorters();
        if (sorters != null) {
        	for (Sorter sorter : sorters.getSorters()) {
        		sorter.setProperty("vm." + sorter.getProperty());
        	}
        }        
	}

	private CollectionResource<HypervisorVmResource> toCollectionResource(BaseQueryOptions queryOptions, int total,
			List<HypervisorVmResource> resources, HypervisorVmsResourceLinks links) {
		
        CollectionResource<HypervisorVmResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
        // Zero or a negative total leaves the total computed by ResourceUtility.
        if (total > 0) {
        	cRes.setTotal(total);
        }
		return cRes;
	}

	/**
	 * With a hypervisorId the catalog links are built under that hypervisor. Without one, the self
	 * link is the controller base plus "search" plus the non-pagination parameter string as a path
	 * segment. queryOptions must be non-null.
	 */
	private HypervisorVmsResourceLinks createLinks(String hypervisorId, String parentType, String parentId,
			BaseQueryOptions queryOptions) {
		HypervisorVmsResourceLinks links = new HypervisorVmsResourceLinks();
        if (hypervisorId != null) {
        	// Build CatalogLinks
        	links.buildCatalogLinks(hypervisorId, parentType, parentId, queryOptions.getNonPaginationParamsStr());
        } else {
        	WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
            Link self = builder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();			
            links.setSelf(self);
        }
		return links;
	}

	private HypervisorVmResource toVmResource(String hypervisorId, BaseQueryOptions queryOptions, HypervisorVirtualMachineDTO vm)
			throws MetadataPathMissingException {	
		return toVmResource(hypervisorId, queryOptions, false, vm);
	}
	
	/**
	 * A missing config is only logged, and the resource is still built with a null config. A null
	 * hypervisorId falls back to the VM's providerNodeId.
	 */
	private HypervisorVmResource toVmResource(String hypervisorId, BaseQueryOptions queryOptions, boolean isIncludeChildStorageProfiles, HypervisorVirtualMachineDTO vm)
			throws MetadataPathMissingException {
		HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = vm.getConfigInfo();

		if (vmConfigInfo == null) {
			logger.error(String.format("VMConfig information is not found for VM: %s vmId: %s", vm.getPrimaryKey(), vm.getName()));
		}

		HypervisorVmResource resource = hypervisorVmResourceAssembler.toResource(
				hypervisorId != null ? hypervisorId : vm.getProviderNodeId(), vm,
				vmConfigInfo, HypervisorHelper.getFromParam(queryOptions), false, isIncludeChildStorageProfiles, 0, queryOptions);
		return resource;
	}

	/**
	 * A null name puts no restriction on the VM; otherwise the resource's profile list must
	 * contain the name.
	 */
	private static boolean vmHasStorageProfile(String storageProfileName, HypervisorVmResource resource) {
		return (storageProfileName == null) || (resource.getStorageProfiles() != null && resource.getStorageProfiles().contains(storageProfileName));		
	}
	
	/**
	 * Resolves the profile name to an id; an unknown name gives a null id to the query. It then
	 * finds disk associations of type VDSK or VDISK with that profile and maps each disk to its
	 * VM. A VM with several matching disks appears once per disk.
	 */
	private List<HypervisorVirtualMachineDTO> findVmsAssociatedByDisk(String storageProfileName, boolean fromHlo) {		
		Long storageProfileId = hypervisorAssociations.findStorageProfileIdByName(storageProfileName).orElse(null);
		Query<? super AssociatedProfile> query = diskQuery(storageProfileId);
		List<AssociatedProfile> associatedDisks = hypervisorAssociations.findStorageProfileAssociations(query);
		return findVmsFromDisks(associatedDisks, fromHlo);		
	}
	
	private static Query<? super AssociatedProfile> diskQuery(Long storageProfileId) {
		return Queries.and(ProfileQueries.includesStorageProfileId(storageProfileId), ProfileQueries.hasResourceType("VDSK", "VDISK"));
	}
	
	private List<HypervisorVirtualMachineDTO> findVmsFromDisks(List<AssociatedProfile> associatedDisks, boolean fromHlo) {
		return associatedDisks.stream()
			.map(diskAssociation -> hypervisorProviderCatalog.getVirtualDisk(null, diskAssociation.getPrimaryKey(), fromHlo))
		    .map(disk -> disk.getVmId())
		    .map(vmId -> hypervisorProviderCatalog.getVirtualMachine(null, vmId, fromHlo))
		    .collect(Collectors.toList());		
	}

	/**
	 * Case-insensitive, so "VM-1" and "vm-1" count as the same key.
	 */
	private static boolean noVmWithPkInResources(List<HypervisorVmResource> vms, String pk) {
		return !vms.stream().anyMatch(vm -> vm.getVm().getPrimaryKey().equalsIgnoreCase(pk));
	}

}
