/*
 * Supplies ManagedObjectLoaderImpl with one type descriptor for vSphere "StoragePod" objects,
 * which become VMwareDatastoreCluster instances. Only name and parent are fetched, and each key is
 * derived from the object's reference, in the same way as the datacenter loader.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.StoragePod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareDatastoreClusterLoader extends ManagedObjectLoaderImpl<StoragePod, VMwareDatastoreCluster> {
  

  public VMwareDatastoreClusterLoader(VMwareManagementServer managementServer, ServiceInstance si) {
    super(managementServer, si);
  }

  @Override
  public Collection<Type<VMwareDatastoreCluster>> getMolTypes() {
    Collection<Type<VMwareDatastoreCluster>> molTypes = new ArrayList<>();
    molTypes.add(new DatastoreClusterType());
    return molTypes;
  }

  public static class DatastoreClusterType implements Type<VMwareDatastoreCluster> {
    @Override
    public String getMoType() {
      return "StoragePod";
    }

    @Override
    public Set<String> getKeyPropertyNames() {
      // No key properties; the key is built from the "mor" reference alone.
      Set<String> names = new HashSet<String>();
      return names;
    }

    @Override
    public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
      Set<String> names = new HashSet<String>();
      names.add("name");
      names.add("parent");
      return names;
    }

    @Override
    public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
      // The reference must be present under "mor"; the encoded key ties its value to the
      // management server.
      ManagedObjectReference mor = props.getManagedObjectReference("mor");
      String key = VMwareUtil.encodeKey(managementServer, mor.getVal());
      return key;
    }

    @Override
    public VMwareDatastoreCluster createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
      String key = createKey(managementServer, si, props);
      return new VMwareDatastoreCluster(managementServer, key, props);
    }

    @Override
    public void loadExtraPropsForAll(ServiceInstance si) {
      // nothing to load
    }
  }
  @Override
  public Class<VMwareDatastoreCluster> getObjectClass() {
    return VMwareDatastoreCluster.class;
  }

}
