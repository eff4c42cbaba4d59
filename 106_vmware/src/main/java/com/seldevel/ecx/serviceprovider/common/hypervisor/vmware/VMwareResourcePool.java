/*
 * Wraps a vSphere resource pool as a hypervisor container whose VM contents are its child resource
 * pools and virtual machines. At construction it climbs the parent chain to find an enclosing vApp
 * and keeps that group, which then decides isInVmGroup and getFolder. getVmContents loads children
 * lazily from the cached resourcePool and vm properties, building one loader per managed object
 * type. createVmGroup creates a new vApp inside this pool. Each server call opens a service
 * instance and logs it out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMwareResourcePool extends VMwareManagedObject
	implements HypervisorResourcePool {

	public static final String PROPERTY_RESOURCEPOOL ="resourcePool";
	public static final String PROPERTY_VM = "vm";

	/**
	 * Returned unchanged by getVmContentChildTypes, so every pool reports the same three child
	 * kinds.
	 */
	private static List<String> childTypes = Arrays.asList("VM", "VMGRP", "RESPOOL");
	/**
	 * Property names read by getVmContents, in this order, so child pools are added before virtual
	 * machines; the loader must request both.
	 */
	private static List<String> childProps = Arrays.asList(PROPERTY_RESOURCEPOOL, PROPERTY_VM);

	/**
	 * Filled on the first getVmContents call and reused afterwards under the object's monitor, so
	 * later changes on the server are not picked up.
	 */
	private List<HypervisorObject> children;

	private VMwareVirtualMachineGroup parentGroup = null;

	public VMwareResourcePool(VMwareManagementServer managementServer, String key, Properties props) {
		super(managementServer, key, props);
		// Resolved once here, which costs a server round trip for every pool constructed;
		// isInVmGroup and getFolder read only this field.
		this.parentGroup = getParentGroup();
	}

	public boolean isVmGroup() {
		return false;
	}

	private VMwareVirtualMachineGroup getParentGroup() {
		ServiceInstance si = null;
		try {
			ManagedObjectReference parent = getProps().getManagedObjectReference("parent");
			si = getManagementServer().getServiceInstance();
			VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(getManagementServer(), si);
			// Starts from the immediate parent, so the pool itself is never tested as a vApp.
			ManagedEntity parentMe = MorUtil.createExactManagedEntity(si.getServerConnection(), parent);
			// Walk up the parent chain until a vApp is found
			while (true) {

				// The first VirtualApp found going up is the nearest enclosing one; e.g. pool,
				// then pool, then VirtualApp returns that VirtualApp's group.
				if (parentMe.getMOR().getType().equals("VirtualApp")) {
					return mol.getObject((VirtualApp) parentMe);
				}
				parentMe = parentMe.getParent();
				// The top of the inventory was reached without a vApp, so the pool belongs to no
				// group.
				if (parentMe == null) {
					return null;
				}
			}
		} catch (Exception e) {
			// No parent group could be determined
		} finally {
			// Runs on every exit path, including the returns inside the loop and the swallowed
			// exception.
			getManagementServer().logout(si);
		}
		return null;
	}

	public boolean isInVmGroup() {
		return parentGroup != null;
	}

	public VMwareVirtualMachineGroup createVmGroup(String name, ResourceConfigSpec resSpec, VAppConfigSpec configSpec, Folder folder) {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			// Fetches the live pool through the new session so the vApp is created on the server
			// under this pool.
			ResourcePool rp = (ResourcePool)getManagedObject(si);
			VirtualApp vApp = rp.createVApp(name, resSpec, configSpec, folder);
			VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(getManagementServer(), si);
			return mol.getObject(vApp);
		} catch (Exception e) {
			// Any failure is rethrown as a hypervisor exception of the VM-get kind, so callers see
			// no checked exceptions.
			throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}


	public HypervisorFolder getFolder() {
		if (parentGroup != null) {
			return parentGroup.getFolder();
		} else {
			return null;
		}
	}

	@Override
	public Collection<HypervisorObject> getVmContents() {
		synchronized(this) {
			if (children == null) {
				children = new ArrayList<HypervisorObject>();
				VMwareManagementServer server = getManagementServer();
				ServiceInstance si = server.getServiceInstance();
				try {
				Map<String, ManagedObjectLoader<?, ?>> loaders = new HashMap<String, ManagedObjectLoader<?, ?>>();
				for(String prop : childProps) {
					Object object = getProps().getObject(prop);
					// Unset properties come back as the NULL marker rather than an empty array;
					// only array values are treated as reference lists.
					if (object != PropertyCollectorUtil.NULL && object.getClass().isArray()) {
						ManagedObjectReference[] mos = (ManagedObjectReference[]) object;
						for (ManagedObjectReference mo : mos) {
							// Loaders are reused per managed object type within this call, e.g.
							// two VirtualMachine references share one loader.
							ManagedObjectLoader<?, ?> loader = loaders.get(mo.getType());
							if (loader == null) {
								loader = VMwareUtil.getLoader(mo.getType(), server, si);
								loaders.put(mo.getType(), loader);
							}
							try {
								// A child that fails with RemoteException is left out, so the list
								// may hold fewer entries than there are references.
								children.add(loader.getObject(mo));
							} catch (RemoteException e) {
								// Children that cannot be loaded are skipped
							}
						}
					}
				}
				} finally {
					server.logout(si);
				}
			}
			return children;
		}
	}

	@Override
	public boolean hasContents(ContentType type) {
		// Only VM content is reported; every other type gives false.
		if (ContentType.VM.equals(type)) {
			return true;
		}
		return false;
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		return childTypes;
	}


}
