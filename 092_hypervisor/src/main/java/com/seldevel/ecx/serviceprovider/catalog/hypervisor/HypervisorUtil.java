/*
 * Counts the hypervisor inventory below a given node, and counts virtual machines apart from
 * templates. countContent walks the parent references of a flat collection of managed objects. It
 * recurses from each child that names the current key as its parent and tallies every object it
 * finds by managed-object type into a ContentCounter. The other helpers turn a null collection
 * into a null count rather than zero.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareManagedObject;
import com.vmware.vim25.ManagedObjectReference;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class HypervisorUtil {

	/**
	 * Returns an empty counter for a null collection, and counts only descendants, not the node
	 * with nativeKey itself.
	 */
	static ContentCounter countContent(Collection<? extends VMwareManagedObject> hypervisorObjects, String nativeKey) {
		ContentCounter contentCounter = new ContentCounter();
		if(hypervisorObjects != null) {
			count(hypervisorObjects, nativeKey, contentCounter);
		}
		return contentCounter;
	}

	/**
	 * Each level rescans the whole collection, so the work grows with size times depth. For
	 * example, with datacenter d1 under root, folder f1 under d1 and vm v1 under f1, counting from
	 * root yields one datacenter, one folder and one virtual machine. Every object needs a parent
	 * reference and must be a HypervisorObject.
	 */
	private static void count(Collection<? extends VMwareManagedObject> hypervisorObjects, String nativeKey, ContentCounter contentCounter) {
		hypervisorObjects.stream()
		.forEach( hypervisorObject -> {
			ManagedObjectReference selfReference = hypervisorObject.getSelfReference();
			ManagedObjectReference managedObjectReference = hypervisorObject.getParentReference();
			String parentReference = managedObjectReference.getVal();
			if(parentReference.equals(nativeKey)) {
				String type=selfReference.getType();
				increaseNumberBasedOnType(contentCounter, type, hypervisorObject);
				count(hypervisorObjects, ( (HypervisorObject) hypervisorObject).getNativeKey(), contentCounter);
			}
		});
	}

	private static void increaseNumberBasedOnType(ContentCounter contentCounter, String type, VMwareManagedObject hypervisorObject) {
		// Types not listed here are ignored. A VirtualMachine flagged as a template is counted as
		// a template, the same as the Template type.
		switch ( type ) {
		case "Folder":
			contentCounter.increaseNumberOfFolders();
			break;
		case "VirtualMachine":
			if( ( (HypervisorVirtualMachine) hypervisorObject ).isTemplate()) {
				contentCounter.increaseNumberOfTemplates();
			} else {
				contentCounter.increaseNumberOfVirtualMachines();
			}
			break;
		case "Datacenter":
			contentCounter.increaseNumberOfDatacenters();
			break;
		case "Template":
			contentCounter.increaseNumberOfTemplates();
			break;
		case "Tag":
			contentCounter.increaseNumberOfTags();
			break;
		case "Host":
			contentCounter.increaseNumberOfHosts();
			break;
		case "Cluster":
			contentCounter.increaseNumberOfClusters();
			break;
		case "Volume":
			contentCounter.increaseNumberOfVolumes();
			// Volumes are kept in the counter as well as counted.
			contentCounter.addVolume( (HypervisorVolume) hypervisorObject);
			break;
		default:	
		}
	}
	
	static Integer filterTemplatesAndCount(Collection<HypervisorVirtualMachine> virtualMachines) {
		return Optional
		.ofNullable(virtualMachines)
		.map(vms -> vms
					.stream()
					.filter(vm -> vm.isTemplate())
					.collect(Collectors.toList()).size()
				)
		.orElse(null);
	}
	
	static Integer filterVirtualMachinesAndCount(Collection<HypervisorVirtualMachine> virtualMachines) {
		return Optional
			.ofNullable(virtualMachines)
			.map(vms -> vms
						.stream()
						.filter(vm -> !vm.isTemplate())
						.collect(Collectors.toList()).size()
					)
			.orElse(null);

	}
	
	static Integer safeSizeOfCollection(Collection<? extends Object> collection) {
		return Optional
		.ofNullable(collection)
		.map(Collection::size)
		.orElse(null);
	}


}
