/*
 * Wraps one vSphere folder whose properties were already loaded from the server. The constructor
 * reads the childType list to derive a folder type and a set of short child type codes, and each
 * content accessor answers only for matching folder types, returning null otherwise. Children are
 * loaded lazily from the childEntity property on the first request and cached under the object's
 * lock. Each method that talks to the server gets a service instance from the management server
 * and logs it out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorFolderRemoveException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A VMware folder is a _path_ of the MoRef of Folder objects from the hierarchy of folders in a datacenter
 * directly under the datacenter in the inventory hierarchy.
 */
public class VMwareFolder extends VMwareManagedObject implements HypervisorFolder {
	/**
	 * VCenter PROPERTY_CHILDENTITY.
	 */
	public static final String PROPERTY_CHILDENTITY = "childEntity";
	public static final String PROPERTY_CHILDTYPE = "childType";
	/**
	 * Not a server property: the loaders store the computed folder path under this name before
	 * construction, and getFolderPath reads it back.
	 */
	public static final String PROPERTY_FOLDER_PATH = "folderPath";

	private Properties prop;

	/**
	 * Overwritten for each matching entry in getChildTypes, so the last match wins; it stays
	 * UNKOWN when only Folder or VirtualApp entries are present.
	 */
	private FolderType type;
	/**
	 * Keeps codes in insertion order; a Network entry sets the type but adds no code.
	 */
	private Set<String> childTypes;
	private List<HypervisorObject> children;

	/**
	 * Build the class to retrieve data from the hypervisor and cache local values.
	 *
	 * @param managementServer
	 *            VMwareManagementServer with connection to Hypervisor
	 * @param key
	 *            String key of the folder
	 * @param prop
	 *            Properties object that has attributes loaded from hypervisor
	 */
	public VMwareFolder(VMwareManagementServer managementServer, String key, Properties prop) {
		super(managementServer, key, prop);
		this.prop = prop;
		// Must run after prop is assigned, because it reads the childType property and sets the
		// type and childTypes that every content accessor depends on.
		getChildTypes();
	}

	/**
	 * Returns the current folder type.
	 *
	 * @return the folder type derived from the child types
	 */
	public FolderType getType() {
		return type;
	}

	/**
	 * Returns the datacenter if found for this folder.
	 */
	public Optional<HypervisorVirtualDatacenter> getDatacenter() {
		ServiceInstance si = null;
		try {
			si = getManagementServer().getServiceInstance();
			// An empty Optional means no Datacenter ancestor was found.
			return Optional.ofNullable(getDatacenter(si));
		} catch (Exception e) {
			// Any failure, including a remote one, is rethrown as a HypervisorClusterGetException.
			throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
		} finally {
			// Runs on every exit path, including when si was never assigned.
			getManagementServer().logout(si);
		}
	}

	/**
	 * Walks up from this folder's entity to the nearest Datacenter ancestor and converts it
	 * through a datacenter loader on the caller's service instance, which the caller must still
	 * log out.
	 */
	public VMwareDatacenter getDatacenter(ServiceInstance si) throws RemoteException {
		ManagedEntity clusterComputeResource = (ManagedEntity) getManagedObject(si);
		Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(clusterComputeResource, "Datacenter");
		if (datacenter == null) {
			return null;
		}
		VMwareDatacenterLoader mol = new VMwareDatacenterLoader(getManagementServer(), si);
		return mol.getObject(datacenter);

	}

	/**
	 * Example: ["Folder", "Datacenter"] gives type DATACENTER and codes [FLDR, DC];
	 * ["ComputeResource"] gives HOST and [CLUST, HOST].
	 */
	private void getChildTypes() {
		String[] types = (String[]) prop.getObject(PROPERTY_CHILDTYPE);
		childTypes = new LinkedHashSet<>();
		type = FolderType.UNKOWN;
		for (String childType : types) {
			if (childType.equals("Folder")) {
				childTypes.add("FLDR");
			} else if (childType.equals("Datacenter")) {
				type = FolderType.DATACENTER;
				childTypes.add("DC");
			} else if (childType.equals("VirtualMachine")) {
				type = FolderType.VM;
				childTypes.add("VM");
			} else if (childType.equals("VirtualApp")) {
				childTypes.add("VMGRP");
			} else if (childType.equals("Datastore")) {
				type = FolderType.DATASTORE;
				childTypes.add("VOL");
			} else if (childType.equals("ComputeResource")) {
				type = FolderType.HOST;
				childTypes.add("CLUST");
				childTypes.add("HOST");
			} else if (childType.equals("Network")) {
				type = FolderType.NETWORK;
			}
		}
	}

	private List<HypervisorObject> getChildren() {
		synchronized (this) {
			// children is assigned before the load starts, so later calls return whatever list was
			// built, even if loading stopped early.
			if (children == null) {
				children = new ArrayList<>();
				VMwareManagementServer server = this.getManagementServer();
				ServiceInstance si = server.getServiceInstance();
				try {
					Object object = prop.getObject(PROPERTY_CHILDENTITY);
					// Only an actual array of references is loaded; the collector's NULL marker
					// leaves the list empty.
					if (object != PropertyCollectorUtil.NULL && object.getClass().isArray()) {
						ManagedObjectReference[] mos = (ManagedObjectReference[]) object;

						for (ManagedObjectReference mo : mos) {
							ManagedObjectLoader<?, ?> loader = VMwareUtil.getLoader(mo.getType(), server, si);
							try {
								// A child that throws a RemoteException is left out, so the list
								// can be shorter than the childEntity array.
								children.add(loader.getObject(mo));
							} catch (RemoteException e) {
								// not handled and skip this one if it fails to load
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
	public boolean isInPath() {
		// True only when the parent is a Folder; folders directly under a datacenter, or with no
		// parent, give false.
		ManagedObjectReference parentMor = getProps().getManagedObjectReference("parent");
		if (parentMor == null) {
			return false;
		}
		return "Folder".equals(parentMor.getType());
	}

	public void remove(boolean deleteFiles) {
		ServiceInstance si = null;

		try {
			si = getManagementServer().getServiceInstance();
			// With deleteFiles set the folder is destroyed, otherwise it is unregistered and
			// destroyed; either way this blocks until the task finishes.
			Folder folder = (Folder) getManagedObject(si);
			TaskHelper taskHelper = null;
			if (deleteFiles) {
				taskHelper = new TaskHelper(folder.destroy_Task());
			} else {
				taskHelper = new TaskHelper(folder.unregisterAndDestroy_Task());
			}
			taskHelper.waitForTask();
		} catch (Exception e) {

			// Failures from lookup, task start or waiting are rethrown as
			// HypervisorFolderRemoveException.
			throw VMwareException.getHypervisorException(this, e, HypervisorFolderRemoveException.class);
		} finally {
			getManagementServer().logout(si);
		}
	}

	@Override
	public Collection<HypervisorObject> getVmContents() {
		// Returns null rather than an empty collection for any other folder type, so callers must
		// check.
		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.VM)) {
			return null;
		}
		return getChildren();

	}

	@Override
	public Collection<HypervisorObject> getStorageContents() {
		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.DATASTORE)) {
			return null;
		}
		return getChildren();
	}

	@Override
	public boolean hasContents(ContentType contType) {
		// Mirrors the type checks in the content accessors; a DATACENTER folder reports every
		// listed kind.
		switch (contType) {
		case VM:
			return (type.equals(FolderType.DATACENTER) || type.equals(FolderType.VM));
		case STORAGE:
			return (type.equals(FolderType.DATACENTER) || type.equals(FolderType.DATASTORE));
		case HOST:
			return (type.equals(FolderType.DATACENTER) || type.equals(FolderType.HOST));
		default:
			return false;
		}
	}

	@Override
	public Collection<String> getTagContentChildTypes() {
		// Every child-type getter returns the same childTypes set, so the kind asked for only
		// decides whether it is returned at all.
		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.VM)) {
			return null;
		}
		return childTypes;
	}

	@Override
	public Collection<String> getHostContentChildTypes() {
		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.HOST)) {
			return null;
		}
		return childTypes;
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.VM)) {
			return null;
		}
		return childTypes;
	}

	@Override
	public Collection<String> getStorageContentChildTypes() {

		if (!type.equals(FolderType.DATACENTER) && !type.equals(FolderType.DATASTORE)) {
			return null;
		}
		return childTypes;
	}

	public String getFolderPath() {

		// Returns the path the loader stored, not a value fetched from the server.
		return getProps().getString(PROPERTY_FOLDER_PATH);
	}

}
