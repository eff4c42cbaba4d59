/*
 * Base for vSphere inventory objects whose state is a property map fetched from the server,
 * holding at least the name, the parent reference and the object's own managed object reference.
 * Identity and path keys come from those references combined with the owning management server.
 * The path parent is resolved lazily: a stored parent reference is mapped to a type-specific
 * loader and looked up through the server's cache, while an object with no parent reference hangs
 * directly under the management server. Each remote lookup opens a service instance and logs it
 * out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;

public abstract class VMwareManagedObject extends VMwareObject implements HypervisorPathObject {
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_PARENT = "parent";
    public static final String MANAGED_OBJECT_REFERENCE = "mor";

    private final VMwareManagementServer managementServer;
    private final Properties props;

    public VMwareManagedObject(VMwareManagementServer managementServer, String key,
            final Properties props) {
        super(managementServer, key);
        this.managementServer = managementServer;
        // Null-valued entries are purged once at construction, and every getter below reads this
        // purged copy.
        this.props = props.withPurgedNulls();
    }

    @Override
    VMwareObject getParent() {
        // The parent is always the management server, so getManagementServer() in the base class
        // resolves in a single step.
        return managementServer;
    }

    public String getName() {
        final Properties props = getProps();
        return props.getString(PROPERTY_NAME);
    }

    public Properties getProps() {
        return props;
    }

    public Object getNativeObject() {
        return props.getMap();
    }

    public ManagedObjectReference getMor() {
        return props.getManagedObjectReference(MANAGED_OBJECT_REFERENCE);
    }

    public <ManagedObjectType extends ManagedObject> ManagedObjectType getManagedObject(
            ServiceInstance si) {
        final ManagedObjectReference mor = props
                .getManagedObjectReference(MANAGED_OBJECT_REFERENCE);
        return VMwareUtil.<ManagedObjectType> getManagedObject(si, mor);
    }

    @Override
    public String getPathKey() {
        // The object's own reference must be present here; its value, such as vm-42, is combined
        // with the server to form the path key.
        return VMwareUtil.getPathKey(managementServer,
                props.getManagedObjectReference(MANAGED_OBJECT_REFERENCE).getVal());
    }

    @Override
    public String getParentPathKey() {
        final ManagedObjectReference parentMor = props
                .getManagedObjectReference(PROPERTY_PARENT);
        // A missing parent reference is passed as an empty string instead of null.
        return VMwareUtil.getPathKey(managementServer,
                parentMor != null ? parentMor.getVal() : "");
    }

    public ManagedObjectReference getParentReference() {
        return props.getManagedObjectReference(PROPERTY_PARENT);
    }

    public ManagedObjectReference getSelfReference() {
        return props
                .getManagedObjectReference(MANAGED_OBJECT_REFERENCE);
    }

    @Override
    public boolean isInPath() {
        return true;
    }

    @Override
    public HypervisorPathObject getPathParent() {
        final ManagedObjectReference parentMor = props
                .getManagedObjectReference(PROPERTY_PARENT);
        if (parentMor == null) {
            return managementServer;
        } else {
            return getPathParent(parentMor);
        }
    }

    public HypervisorPathObject getPathParent(final ManagedObjectReference mor) {
        ServiceInstance si = null;
        try {
            si = managementServer.getServiceInstance();
            final ManagedObjectLoader<?, ?> mol = getManagedObjectLoader(si, mor);
            // The cache lookup takes the reference plus a loader matched to its type; any failure
            // here, including an unsupported type, is rethrown as a hypervisor exception with no
            // specific exception class.
            final HypervisorPathObject parent = managementServer.cache().get(mor, mol);
            return parent;
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, null);
        } finally {
            getManagementServer().logout(si);
        }
    }

    private ManagedObjectLoader<?, ?> getManagedObjectLoader(ServiceInstance si,
            ManagedObjectReference mor) {
        // Maps the parent's vSphere type name to its loader: a Datacenter parent gets a
        // VMwareDatacenterLoader, a VirtualApp gets the VM group loader and a StoragePod gets the
        // datastore cluster loader, while any other type throws.
        switch (mor.getType()) {
            case "ClusterComputeResource":
                return new VMwareClusterLoader(managementServer, si);
            case "ComputeResource":
                return new VMwareComputeResourceLoader(managementServer, si);
            case "Folder":
                return new VMwareFolderLoader(managementServer, si);
            case "Datacenter":
                return new VMwareDatacenterLoader(managementServer, si);
            case "VirtualApp":
                return new VMwareVirtualMachineGroupLoader(managementServer, si);
            case "StoragePod":
                return new VMwareDatastoreClusterLoader(managementServer, si);
            default:
                throw new RuntimeException("Unsupported managed object type: " + mor.getType());
        }
    }

    @Override
    public String getNativeKey() {
        final ManagedObjectReference mor = props
                .getManagedObjectReference(MANAGED_OBJECT_REFERENCE);
        return mor.getVal();
    }
}
