/*
 * Builds HypervisorVmResource objects for one virtual machine, filling in its config, version
 * copies, storage profile names and links. The first overload turns a live VM from a
 * HypervisorClient into catalog DTOs and hands them to the catalog overloads. Those overloads
 * query HypervisorProviderCatalog for copies and HypervisorResourceAssociationManager for storage
 * profiles, depending on fromParam and isVersion. The links are chosen by the same two values, and
 * getDestinationVolumeKey supplies the volume key used in version links.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVmResourceAssembler {
	/**
	 * Resolves storage profile ids for a metadata path and maps those ids to display names.
	 */
	@Autowired
	private HypervisorResourceAssociationManager hypervisorAssociations;
	
	@Autowired
	private VersionCopyResourceAssembler copyAssembler;
	
	@Autowired
	HypervisorProviderCatalog hypervisorProviderCatalog;
	
	/**
	 * Supplies the related paths for a VM's metadata path and linked keys, which are used to find
	 * included storage profiles.
	 */
	@Autowired
	RelatedObjectsCache relatedObjCache;

	/**
	 * Passes fromParam as null and isVersion as false, so no copies or storage profiles are
	 * fetched and only the basic links are built. A VM with no config gets an empty config DTO
	 * instead of null.
	 */
	public HypervisorVmResource toResource(HypervisorClient client, HypervisorPathBuilder builder, HypervisorVirtualMachine vm, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
		HypervisorVirtualMachineDTO catalogVM = HypervisorVirtualMachineDTO.from(vm, client.getHypervisor(), client.getServer(), builder);
		HypervisorVirtualMachineConfigInfo vmConfig = vm.getConfig();
		HypervisorVirtualMachineConfigInfoDTO vmConfigInfo = vmConfig != null ? new HypervisorVirtualMachineConfigInfoDTO(vmConfig) : new HypervisorVirtualMachineConfigInfoDTO();
		return toResource(client.getHypervisor().getId(), catalogVM, vmConfigInfo, null, false, queryOptions);
	}
	
	/**
	 * Delegates with child storage profiles left out of the merged list.
	 */
	public HypervisorVmResource toResource(String hypervisorId, HypervisorVirtualMachineDTO vm, HypervisorVirtualMachineConfigInfoDTO vmConfigInfo, String fromParam, boolean isVersion, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
		return toResource(hypervisorId, vm, vmConfigInfo, fromParam, isVersion, false, 0, queryOptions);
	}
	
	/**
	 * Storage profiles are looked up only when fromParam contains "hlo", and version copies only
	 * when isVersion is true. Otherwise those fields stay unset on the resource.
	 */
	public HypervisorVmResource toResource(String hypervisorId, HypervisorVirtualMachineDTO vm, HypervisorVirtualMachineConfigInfoDTO vmConfigInfo, String fromParam, boolean isVersion, boolean isIncludeChildStorageProfiles, int foo, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
		Collection<String> linkedPks=CommonUtil.getLinkedPks(vm);
		List<VersionCopy> copies = null;
		HypervisorVmResource resource = new HypervisorVmResource();
		resource.setVm(vm);
		resource.setConfig(vmConfigInfo);
		
		if (isVersion) {
			// The version id joins the type, primary key and session id with dots, so primary key
			// "42" and session 7 give "vm.42.7". The session id must be non-null here.
			String versionId="vm."+vm.getPrimaryKey()+"."+vm.getSessionId().toString();
			copies = hypervisorProviderCatalog.getVersionCopies(versionId, new HypervisorLocationParams(vm.getSiteId()), null);
			resource.setCopies(copyAssembler.toResources(copies, hypervisorId, versionId, fromParam, queryOptions));
		}
		// An empty default means buildStorageProfileLink below receives an empty list whenever the
		// "hlo" branch is skipped.
		List<Long> storageProfileIds = Collections.emptyList();
		
		// This is a substring test, so any fromParam that contains "hlo" anywhere takes this
		// branch.
		if(fromParam != null && fromParam.contains("hlo"))
		{
		    storageProfileIds=hypervisorAssociations.getIncludedStorageProfileIds(vm.getMetadataPath(), relatedObjCache.getRelPaths(vm.getMetadataPath(), linkedPks));
		    List<String> storageProfileNames=hypervisorAssociations.getStorageProfileNames(storageProfileIds);
		    resource.setStorageProfiles(storageProfileNames);

		    // Profiles tied to the VM's children are kept apart from its own. The set is copied
		    // into a list because getStorageProfileNames takes a list.
		    Set<Long> childStorageProfileIds = hypervisorAssociations.findStorageProfilesAssociatedWithChildren(vm.getMetadataPath());
			List<Long> childStorageProfileIdsList = new ArrayList<Long>(childStorageProfileIds);
			List<String> childStorageProfileNames = hypervisorAssociations.getStorageProfileNames(childStorageProfileIdsList);
			resource.setChildStorageProfiles(childStorageProfileNames);
			
			if(isIncludeChildStorageProfiles) {
				// A HashSet drops names that appear in both lists, so the merged list has no
				// duplicates but no defined order. It replaces the list set above.
				Set<String> mergedProfileNames = new HashSet<String>();
				mergedProfileNames.addAll(storageProfileNames);
				mergedProfileNames.addAll(childStorageProfileNames);
				List<String> mergedProfileNamesList = new ArrayList<String>(mergedProfileNames);
				resource.setStorageProfiles(mergedProfileNamesList);
			}
		}
		
		String destVolumeId = getDestinationVolumeKey(vm);
		HypervisorVmResourceLinks links = new HypervisorVmResourceLinks();
		if (fromParam != null) {
			if (isVersion) {
			  	links.buildVersionLinks(hypervisorId, vm.getPrimaryKey(), vm.getSessionId().toString(),fromParam, destVolumeId );
			} else {
				// The flag is true when the VM has no attachments, either a null list or an empty
				// one.
				boolean hasContents = vm.getAttachments() == null || vm.getAttachments().isEmpty();
				links.buildCatalogLinks(hypervisorId, vm.getPrimaryKey(), hasContents, fromParam);
			}
			// In this overload the storage profile link and the delete-from-catalog link are added
			// for both the version and the catalog views.
			links.buildStorageProfileLink(storageProfileIds);

			links.buildDeleteFromCatalogLink(hypervisorId, vm.getPrimaryKey());
		} else {
			links.buildLinks(hypervisorId, vm.getPrimaryKey());
		}	
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Unlike the "hlo" overload, this one fetches storage profiles for any non-null fromParam in
	 * the catalog view. It always fetches copies unless isKeepFailedRecordOnly is true, and in the
	 * non-version case it reads protection points instead of version copies.
	 */
	public HypervisorVmResource toResource(String hypervisorId, HypervisorVirtualMachineDTO vm, HypervisorVirtualMachineConfigInfoDTO config, String fromParam, boolean isVersion, boolean isKeepFailedRecordOnly, BaseQueryOptions queryOptions) throws MetadataPathMissingException {
		HypervisorVmResource resource = new HypervisorVmResource();
		resource.setVm(vm);
		resource.setConfig(config);
		
		List<Long> storageProfileIds = Collections.emptyList();
		if (fromParam != null && !isVersion) {
			Collection<String> linkedPks=CommonUtil.getLinkedPks(vm);
			storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(
					vm.getMetadataPath(), relatedObjCache.getRelPaths(vm.getMetadataPath(), linkedPks));

			List<String> storageProfileNames = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
			resource.setStorageProfiles(storageProfileNames);
			
			Set<Long> childStorageProfileIds = hypervisorAssociations.findStorageProfilesAssociatedWithChildren(vm.getMetadataPath());
			List<Long> childStorageProfileIdsList = new ArrayList<Long>(childStorageProfileIds);
			List<String> childStorageProfileNames = hypervisorAssociations.getStorageProfileNames(childStorageProfileIdsList);
			resource.setChildStorageProfiles(childStorageProfileNames);
			
			
		}
		// Stays null when isKeepFailedRecordOnly is true, so the resource then carries null copies
		// rather than an empty list.
		List<VersionCopyResource> copyResources = null;
		if(!isKeepFailedRecordOnly)
		{
			if (isVersion) {
				String versionId = "vm."
						+ vm.getPrimaryKey() + "." + vm.getSessionId().toString();
				List<VersionCopy> copies = hypervisorProviderCatalog.getVersionCopies(versionId,
						new HypervisorLocationParams(vm.getSiteId()), null);
				copyResources = copyAssembler.toResources(copies, hypervisorId, versionId, fromParam, queryOptions);
			} else {
				// Protection points are looked up by the "vm" type and primary key, so no version
				// id exists and null is passed to the copy assembler.
				List<VersionCopy> copies = hypervisorProviderCatalog.getProtectionPoints("vm",
						vm.getPrimaryKey(), null, null);
				copyResources = copyAssembler.toResources(copies, hypervisorId, null, fromParam, queryOptions);
			}
		}
		
		resource.setCopies(copyResources);

		String destVolumeId = getDestinationVolumeKey(vm);
		HypervisorVmResourceLinks links = new HypervisorVmResourceLinks();
		if (fromParam != null) {
			if (isVersion) {
			  	links.buildVersionLinks(hypervisorId, vm.getPrimaryKey(), vm.getSessionId().toString(),fromParam, destVolumeId );
			} else {
				boolean hasContents = vm.getAttachments() == null || vm.getAttachments().isEmpty();
				links.buildCatalogLinks(hypervisorId, vm.getPrimaryKey(), hasContents, fromParam);
				// Here the storage profile link is added only in the catalog view, and no
				// delete-from-catalog link is built.
				links.buildStorageProfileLink(storageProfileIds);
			}
		} else {
			links.buildLinks(hypervisorId, vm.getPrimaryKey());
		}
		
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * Returns the destination volume key only when protection info, its destination info and its
	 * group id are all non-null. Otherwise it returns null, and that null is what
	 * buildVersionLinks receives.
	 */
	public static String getDestinationVolumeKey(HypervisorVirtualMachineDTO vm)
	{
		String destVolumeKey=null;
		if(vm.getProtectionInfo() != null && vm.getProtectionInfo().getDestinationInfo() != null)
			if(vm.getProtectionInfo().getGroupId() != null)
				destVolumeKey = vm.getProtectionInfo().getDestinationInfo().getDestinationVolumeKey();
		return destVolumeKey;
	}
}
