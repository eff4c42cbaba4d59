/*
 * Represents one vSphere cluster (a ClusterComputeResource) by key and by a set of cached
 * properties. Each live query opens a session from the management server, resolves the managed
 * object, hands related objects to the matching loader on that same session, and logs out in a
 * finally block. Failures become hypervisor exceptions whose type depends on the query. getType
 * needs no server call because it reads the DRS configuration that VMwareClusterLoader fetched
 * with the other properties.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.vmware.vim25.ClusterDrsConfigInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class VMwareCluster extends VMwareManagedObject implements HypervisorCluster {
	
	/**
	 * Property path that VMwareClusterLoader asks for, so getType can read it from the cached
	 * properties.
	 */
	public static final String PROPERTY_DRSCONFIG = "configuration.drsConfig";
	
    public VMwareCluster(VMwareManagementServer managementServer, String key, Properties props) {
        super(managementServer, key, props);
    }
    
    /**
     * Opens its own session and passes it to the overload below; use the overload when a session
     * is already held.
     */
    public HypervisorVirtualDatacenter getDatacenter() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            return getDatacenter(si);
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorClusterGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Asks VMwareUtil.getAncestor for the cluster's nearest ancestor of type Datacenter and
     * returns null when there is none. The datacenter is loaded on the caller's session, which
     * this method does not log out.
     */
    public VMwareDatacenter getDatacenter(ServiceInstance si) 
            throws RemoteException {
        ClusterComputeResource clusterComputeResource = (ClusterComputeResource) getManagedObject(si);
        Datacenter datacenter = (Datacenter)VMwareUtil.getAncestor(clusterComputeResource,
                "Datacenter");
        if (datacenter == null) {
            return null;
        }
        VMwareDatacenterLoader mol = new VMwareDatacenterLoader(getManagementServer(), si);
        return mol.getObject(datacenter);
    }
    
    public Collection<HypervisorHost> getHosts() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            ClusterComputeResource ccr = (ClusterComputeResource) getManagedObject(si);
			VMwareHostLoader mol = new VMwareHostLoader(getManagementServer(), si);
            Collection<HypervisorHost> hosts = new ArrayList<>();
            // The loader's results are copied into a new ArrayList, which is what the caller
            // receives.
            hosts.addAll(mol.getObjects(ccr.getHosts()));
            return hosts;
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorHostGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }
    
    public Collection<HypervisorVirtualMachine> getVMs() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            ClusterComputeResource ccr = (ClusterComputeResource) getManagedObject(si);
            VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(), si);
            Collection<HypervisorVirtualMachine> vms = new ArrayList<>();
            // Starting from the cluster's root resource pool also picks up virtual machines that
            // sit in nested pools.
            getVertualMachinesFromResourcePools(ccr.getResourcePool(), vms, mol);
            return vms;
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }
    
    /**
     * Depth first: a pool's own VMs are added, then each non-null child pool is walked in turn. A
     * RemoteException inside a child's subtree is logged and the remaining children are still
     * visited, so the result can be partial. The lambda cannot throw the checked exception, which
     * is why it is caught there. An exception at the top pool still reaches getVMs. Example: root
     * pool with VM A, child P1 with B, and P1's child P2 with C gives A, B, C.
     */
    private void getVertualMachinesFromResourcePools(ResourcePool resourcePool, Collection<HypervisorVirtualMachine> vms, VMwareVirtualMachineLoader mol) throws RemoteException {    	
    	vms.addAll(mol.getObjects(resourcePool.getVMs()));
        Arrays.stream(resourcePool.getResourcePools())
                        .filter(Objects::nonNull)
                        .forEach(resourcePool1 -> {
                    		try {
								getVertualMachinesFromResourcePools(resourcePool1, vms, mol);
							} catch (RemoteException e) {
								Logger logger = LoggerFactory.getLogger(VMwareCluster.class);
								logger.error(e.getMessage());
							}
                        });
    }
    
    public Collection<HypervisorVolume> getVolumes() {
        return null;
    }

    public HypervisorVolume createVolume(HypervisorScsiDisk disk, String name, Integer blockSize) {
        return null;
    }

    public Collection<HypervisorScsiDisk> getDisks() {
        return null;
    }

    public void checkAndRemoveInvalidVolume(String resourceId) throws Exception {

    }

    public void removeClusterVolume(HypervisorScsiDisk disk, Map<String, String> xOpts) throws Exception {

    }

	/**
	 * DRS only when the cached drsConfig is a ClusterDrsConfigInfo whose enabled flag is
	 * Boolean.TRUE. A missing property, a null flag or false all give HA. The null check comes
	 * first because unboxing a null flag would throw.
	 */
	public HypervisorCluster.Type getType() {
		Object obj = getProps().getObject(PROPERTY_DRSCONFIG);
		if (obj instanceof ClusterDrsConfigInfo) {
			ClusterDrsConfigInfo cdci = (ClusterDrsConfigInfo) obj;
			if (cdci.getEnabled() != null && cdci.getEnabled()) {
				return HypervisorCluster.Type.DRS;
			}
		}
		return HypervisorCluster.Type.HA;
	}
	
	@Override
    public Collection<String> getHostContentChildTypes() {
        Set<String> childTypes = new HashSet<String>();
        childTypes.add("HOST");
        return childTypes;
    }
    
    @Override
    public boolean hasContents(ContentType contType) {
    	return true;
    }
}
