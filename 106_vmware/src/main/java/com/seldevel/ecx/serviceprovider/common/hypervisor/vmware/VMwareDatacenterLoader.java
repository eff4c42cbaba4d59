/*
 * Supplies ManagedObjectLoaderImpl with one type descriptor for vSphere "Datacenter" objects. The
 * descriptor says which properties to fetch, how to derive a key from the object's reference, and
 * how to build a VMwareDatacenter from the fetched properties.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareDatacenterLoader extends ManagedObjectLoaderImpl<Datacenter, VMwareDatacenter> {

  public VMwareDatacenterLoader(VMwareManagementServer managementServer, ServiceInstance si) {
    super(managementServer, si);
  }

  @Override
  public Collection<Type<VMwareDatacenter>> getMolTypes() {
    Collection<Type<VMwareDatacenter>> molTypes = new ArrayList<>();
    molTypes.add(new DatacenterType());
    return molTypes;
  }

  public static class DatacenterType implements Type<VMwareDatacenter> {
    @Override
    public String getMoType() {
      return "Datacenter";
    }

    @Override
    public Set<String> getKeyPropertyNames() {
      // No key properties are requested; the key comes only from the object reference in
      // createKey.
      Set<String> names = new HashSet<String>();
      return names;
    }

    @Override
    public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
      // The three folder names must stay in step with the PROPERTY_ constants in VMwareDatacenter,
      // which read these values back as managed object references.
      Set<String> names = new HashSet<String>();
      names.add("name");
      names.add("parent");
      names.add("datastoreFolder");
      names.add("vmFolder");
      names.add("hostFolder");
      return names;
    }

    @Override
    public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
      // Expects the props to carry the object's reference under "mor"; if it is absent, the getVal
      // call fails. The key combines the management server with the reference value.
      ManagedObjectReference mor = props.getManagedObjectReference("mor");
      String key = VMwareUtil.encodeKey(managementServer, mor.getVal());
      return key;
    }

    @Override
    public VMwareDatacenter createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
      String key = createKey(managementServer, si, props);
      return new VMwareDatacenter(managementServer, key, props);
    }

    @Override
    public void loadExtraPropsForAll(ServiceInstance si) {
      // nothing to load
    }
  }

  @Override
  public Class<VMwareDatacenter> getObjectClass() {
    return VMwareDatacenter.class;
  }
}
