/*
 * Loads vSphere Datastore managed objects and wraps them as VMwareVolume objects, using the base
 * loader with a single type description, VolumeType. VolumeType gives the managed-object type
 * name, the identity property (info.url) and the properties to fetch. Both createKey and
 * createHypervisorObject derive the key the same way: the datastore URL is turned into a UUID by
 * VMwareUtil and then encoded with the management server. The lookups by file path and by UUID use
 * the same key scheme, so they resolve the same volumes the loader creates.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareVolumeLoader extends ManagedObjectLoaderImpl<Datastore, VMwareVolume> {

    public VMwareVolumeLoader(VMwareManagementServer managementServer, ServiceInstance si) {
        super(managementServer, si);
    }

    @Override
    public Collection<Type<VMwareVolume>> getMolTypes() {
        // The loader knows only one type, so this list always holds exactly one VolumeType.
        Collection<Type<VMwareVolume>> molTypes = new ArrayList<>();
        molTypes.add(new VolumeType());
        return molTypes;
    }

    public static class VolumeType implements Type<VMwareVolume> {

        @Override
        public String getMoType() {
            return "Datastore";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            Set<String> names = new HashSet<String>();
            // info.url alone identifies a datastore, because createKey derives the key from it.
            names.add("info.url");
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            // The vCenterInfo argument is ignored, so every vCenter gets the same property set.
            Set<String> names = new HashSet<String>();
            names.add("name");
            names.add("parent");
            names.add("info");
            names.add("host");
            names.add("summary");
            names.add("vm");
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            // Reads the flattened info.url property, while createHypervisorObject reads the URL
            // from the full info object. Both must give the same key for an object to match its
            // key.
            String url = props.getString("info.url");
            String key = VMwareUtil.encodeKey(managementServer, VMwareUtil.urlToUuid(url));
            return key;
        }

        @Override
        public VMwareVolume createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            // The full DatastoreInfo is fetched through the "info" property, so the URL comes from
            // that object rather than from the info.url key property.
            DatastoreInfo dsInfo = (DatastoreInfo) props.getObject("info");
            String url = dsInfo.getUrl();
            String key = VMwareUtil.encodeKey(managementServer, VMwareUtil.urlToUuid(url));
            return new VMwareVolume(managementServer, key, props);
        }

        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
        }

    }

    public VMwareVolume getByFilePath(Datacenter datacenter, String filePath) throws InvalidProperty, RuntimeFault, RemoteException {
        // Takes the datastore name from the file path and looks it up by name within the given
        // datacenter only.
        String name = VMwareUtil.getDatastoreNameFromPath(filePath);
        return getObjectByName(datacenter, name);
    }

    public HypervisorVolume getObjectByUuid(String uuid) throws InvalidProperty, RuntimeFault, RemoteException {
        // The uuid must be in the form urlToUuid produces, since it is encoded the same way as a
        // key built from a URL.
        return getObject(VMwareUtil.encodeKey(getManagementServer(), uuid));
    }

    @Override
    public Class<VMwareVolume> getObjectClass() {
        return VMwareVolume.class;
    }
}
