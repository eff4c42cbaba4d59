/*
 * Tells the generic loader how to fetch vSphere objects of type "ComputeResource" and turn each
 * property set into a VMwareComputeResource. It follows the same steps as the cluster loader but
 * requests only name and parent. Keys come from the managed object reference through
 * VMwareUtil.encodeKey.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareComputeResourceLoader extends ManagedObjectLoaderImpl<ClusterComputeResource, VMwareComputeResource>{
  
    public VMwareComputeResourceLoader(VMwareManagementServer managementServer, ServiceInstance si) {
        super(managementServer, si);
    }

    @Override
    public Collection<Type<VMwareComputeResource>> getMolTypes() {
        Collection<Type<VMwareComputeResource>> molTypes = new ArrayList<>();
        molTypes.add(new ComputeType());
        return molTypes;
    }

    public static class ComputeType implements Type<VMwareComputeResource> {
    
        @Override
        public String getMoType() {
            // The type name sent to the server is "ComputeResource", whatever the class's generic
            // parameter.
            return "ComputeResource";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            Set<String> names = new HashSet<>();
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            Set<String> names = new HashSet<>();
            // Unlike clusters, no DRS configuration is fetched; only name and parent are needed.
            names.add("name");
            names.add("parent");
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            ManagedObjectReference mor = props.getManagedObjectReference("mor");
            // The key combines the management server with the reference's value.
            String key = VMwareUtil.encodeKey(managementServer, mor.getVal());
            return key;
        }


        @Override
        public VMwareComputeResource createHypervisorObject(VMwareManagementServer managementServer, 
        	ServiceInstance si, 
        	Properties props) {
            // Recomputing the key keeps it identical to createKey for the same properties.
            String key = createKey(managementServer, si, props);
            return new VMwareComputeResource(managementServer, key, props);
        }

        @Override
        public void loadExtraPropsForAll(ServiceInstance si)  { }
        
    }

    
    @Override
    public Class<VMwareComputeResource> getObjectClass() {
        return VMwareComputeResource.class;
    }
}
