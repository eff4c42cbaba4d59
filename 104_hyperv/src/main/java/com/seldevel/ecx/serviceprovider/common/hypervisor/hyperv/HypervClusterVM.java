/*
 * Extends a Hyper-V virtual machine with the cluster resource that makes it clustered. Rename and
 * delete touch the cluster as well as the VM: rename renames the VM, its resource group and its
 * two resources, and delete removes the resource group before deleting the VM through the parent
 * class.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMDeleteException;

/**
 * Hyper-V cluster VM implementation. 
 *
 */
public class HypervClusterVM extends HypervVirtualMachine {
	private static final String VM_CONF_RES_PREFIX = "Virtual Machine Configuration ";
	private static final String VM_RES_PREFIX="Virtual Machine ";
	private HypervCluster cluster;
    private MSCluster_Resource cvm;

	public HypervClusterVM(HypervCluster hypervCluster, HypervHost host, MSVM_ComputerSystem vm,  MSCluster_Resource cvm) {
		super(host, vm);
		cluster = hypervCluster;
		this.cvm = cvm;
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return cluster.getServer();
	}
	
	@Override
	HypervObject getParent() {
		return cluster;
	}
	
	public MSCluster_Resource getResource() {
		return cvm;
	}

	@Override
	public boolean isClustered() {
		return true;
	}
	
	@Override
	public void reName(String newName) throws Exception {
		// The VM itself is renamed first, then the cluster group and resources. Exceptions from
		// the cluster steps are passed on, and steps already done stay done.
		super.reName(newName);
		HyperVClient client = getClient();
		client.renameResourceGroup(cvm.OwnerGroup, newName);
		String newResName = VM_RES_PREFIX + newName;
		// Must be built before OwnerGroup is overwritten below, since the configuration resource
		// still carries the old group name; renaming group old to vm1 renames Virtual Machine
		// Configuration old to Virtual Machine Configuration vm1.
		String confResName = VM_CONF_RES_PREFIX + cvm.OwnerGroup;
		String newConfResName = VM_CONF_RES_PREFIX + newName;
		cvm.OwnerGroup = newName;
		client.renameResource(cvm.Name, newResName);
		cvm.Name = newResName;
		client.renameResource(confResName, newConfResName);
	}
	
	/**
	 * Removal failures surface as HypervisorVMDeleteException; on success the same host and native
	 * VM are rewrapped as a plain, non-clustered machine.
	 */
	protected HypervVirtualMachine removeFromCluster() {
		HyperVClient client = cluster.getClient();
		try {
			client.removeResourceGroup(cvm.OwnerGroup);
		} catch(Exception e) {
			throw new HypervisorVMDeleteException(getServer(), e.getMessage(), e);
		}
		return new HypervVirtualMachine((HypervHost) getHost(), (MSVM_ComputerSystem) getNativeObject());
	}

	@Override
	public void delete(boolean destroy) {
		// If removal from the cluster throws, the VM itself is not deleted.
		removeFromCluster();
		super.delete(destroy);
	}

}
