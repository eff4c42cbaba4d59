/*
 * Tells the generic loader how to fetch vSphere ClusterComputeResource objects and turn each
 * fetched property set into a VMwareCluster. It names the properties to request, including the DRS
 * configuration that VMwareCluster.getType reads, and builds each object's key from its managed
 * object reference through VMwareUtil.encodeKey.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareClusterLoader extends ManagedObjectLoaderImpl<ClusterComputeResource, VMwareCluster>{
  
	public VMwareClusterLoader(VMwareManagementServer managementServer, ServiceInstance si) {
        super(managementServer, si);
    }

    @Override
    public Collection<Type<VMwareCluster>> getMolTypes() {
        Collection<Type<VMwareCluster>> molTypes = new ArrayList<>();
        molTypes.add(new ClusterType());
        return molTypes;
    }

    public static class ClusterType implements Type<VMwareCluster> {
    
        @Override
        public String getMoType() {
            return "ClusterComputeResource";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            Set<String> names = new HashSet<>();
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            Set<String> names = new HashSet<>();
            names.add("name");
            names.add("parent");
            names.add(VMwareCluster.PROPERTY_DRSCONFIG);
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            // The key combines the management server with the reference's value through
            // VMwareUtil.encodeKey.
            ManagedObjectReference mor = props.getManagedObjectReference("mor");
            String key = VMwareUtil.encodeKey(managementServer, mor.getVal());
            return key;
        }


        @Override
        public VMwareCluster createHypervisorObject(VMwareManagementServer managementServer, 
        	ServiceInstance si, 
        	Properties props) {
            // Reusing createKey keeps the object's key identical to one computed on its own from
            // the same properties.
            String key = createKey(managementServer, si, props);
            return new VMwareCluster(managementServer, key, props);
        }

        @Override
        public void loadExtraPropsForAll(ServiceInstance si)  { }
        
    }

    
    @Override
    public Class<VMwareCluster> getObjectClass() {
        return VMwareCluster.class;
    }
}
