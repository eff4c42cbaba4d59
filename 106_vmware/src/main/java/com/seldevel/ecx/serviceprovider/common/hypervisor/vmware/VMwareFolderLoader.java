package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.vmware.vim25.DuplicateName;
import com.vmware.vim25.InvalidName;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a collection of VMwareFolder objects which map into path of folders in the datacenter. It has to study all the
 * folders and build a mapping using the MoRefs to return the complete path of the folder. Folders without a parent or
 * directly under a datacenter are not put into the set of returned folders.
 */
public class VMwareFolderLoader implements ManagedObjectLoader<Folder, VMwareFolder> {
	private static final Logger logger = LoggerFactory.getLogger(VMwareFolderLoader.class);
	private final VMwareManagementServer managementServer;
	private final ServiceInstance si;
	private Collection<VMwareFolder> folderCache = null;

	/**
	 * Constructor.
	 *
	 * @param managementServer
	 * @param si
	 */
	public VMwareFolderLoader(VMwareManagementServer managementServer, ServiceInstance si) {
		this.managementServer = managementServer;
		this.si = si;
	}

	@Override
	public VMwareFolder getObject(Folder folder) throws RuntimeFault, RemoteException {
		// A null parent makes buildPath fetch the folder's parent from the server.
		Path path = buildPath(folder, null);
		Set<String> propertyNames = new HashSet<>();
		propertyNames.add("name");
		propertyNames.add("parent");
		propertyNames.add(VMwareFolder.PROPERTY_CHILDENTITY);
		propertyNames.add(VMwareFolder.PROPERTY_CHILDTYPE);
		Properties props = VMwareUtil.getManagedObjectProperties(folder, propertyNames);
		// folderPath holds only the names below the datacenter-level folder, while the key holds
		// the full MoRef-rooted path.
		props.setValue(VMwareFolder.PROPERTY_FOLDER_PATH, path.folder);

		String key = VMwareUtil.encodeKey(managementServer, path.key);
		return new VMwareFolder(managementServer, key, props);
	}

	@Override
	public VMwareFolder getObject(String key) throws InvalidProperty, RuntimeFault, RemoteException {
		// The cache is filled only on the first lookup. Folders added later are found only after
		// getObjects runs again.
		if (folderCache == null) {
			// Load all folders to fill the cache.
			this.getObjects();
		}
		for (VMwareFolder folder : folderCache) {
			// Keys are compared ignoring case.
			if (folder.getKey().equalsIgnoreCase(key)) {
				return folder;
			}
		}
		// An unknown key throws instead of returning null.
		throw new RuntimeException("Failed to find folder: " + key);
	}

	@Override
	public Folder getManagedObject(String key) throws InvalidProperty, RuntimeFault, RemoteException {
		VMwareFolder folder = getObject(key);
		return (Folder) folder.getManagedObject(si);
	}

	@Override
	public VMwareFolder getObject(ManagedObjectReference mor) throws InvalidProperty, RuntimeFault, RemoteException {
		Folder folder = (Folder) VMwareUtil.getManagedObject(si, mor);
		return getObject(folder);
	}

	@Override
	public Collection<VMwareFolder> getObjects() throws RuntimeFault, RemoteException {
		Set<String> propertyNames = new HashSet<>();
		propertyNames.add("name");
		propertyNames.add("parent");
		propertyNames.add(VMwareFolder.PROPERTY_CHILDENTITY);
		propertyNames.add(VMwareFolder.PROPERTY_CHILDTYPE);
		// buildPath looks parents up in this map by MoRef value.
		Map<String, Properties> morsProps = VMwareUtil.getManagedObjectProperties(si, "Folder", propertyNames);
		Collection<VMwareFolder> folders = new ArrayList<>();
		for (Properties props : morsProps.values()) {
			ManagedObjectReference parentMor = (ManagedObjectReference) props.getObject("parent");
			// Skip the root folder and the folders directly under a datacenter.
			if (parentMor != null && !parentMor.getType().equals("Datacenter")) {
				Path path = buildPath(morsProps, props);
				String key = VMwareUtil.encodeKey(managementServer, path.key);
				props.setValue(VMwareFolder.PROPERTY_FOLDER_PATH, path.folder);
				folders.add(new VMwareFolder(managementServer, key, props));
			}
		}
		// The cache keeps its own copy, so callers changing the returned collection do not affect
		// lookups.
		this.folderCache = new ArrayList<>(folders);
		return folders;
	}

	@Override
	public Collection<VMwareFolder> getObjects(ManagedObject[] mos) throws RuntimeFault, RemoteException {
		return null;
	}

	@Override
	public VMwareFolder getObject(ManagedObject[] mos, String key) throws InvalidProperty, RuntimeFault,
			RemoteException {
		return null;
	}

	@Override
	public Class<VMwareFolder> getObjectClass() {
		return VMwareFolder.class;
	}

	/**
	 * A path of folder with both relative path and actual path names.
	 */
	public static class Path {
		public String key = "";
		public String folder = "";
	}

	/**
	 * Outputs the complete path of the managed entity in terms of MoRefs which is also has an unique folder path.
	 *
	 * @param me
	 * @param parent
	 * @return Unique folder path string
	 */
	public Path buildPath(ManagedEntity me, ManagedEntity parent) {
		if (me == null) {
			return new Path();
		}
		if (!"Folder".equals(me.getMOR().getType())) {
			Path path = new Path();
			path.key = me.getMOR().getVal();
			return path;
		}
		if (parent == null) {
			parent = me.getParent();
		}
		if (parent == null) {
			// A folder with no parent, such as the root folder, yields an empty key and folder.
			return new Path();
		}
		Path path = buildPath(parent, null);
		if (!path.key.isEmpty()) {
			path.key += "/" + me.getName();
		} else {
			path.key = me.getName();
		}
		// Only names whose parent is a Folder go into folder, which drops the datacenter-level
		// folder.
		if (parent == null || "Folder".equals(parent.getMOR().getType())) {
			if (!path.folder.isEmpty()) {
				path.folder += "/" + me.getName();
			} else {
				path.folder = me.getName();
			}
		}
		return path;
	}

	/**
	 * Outputs the complete path of the managed entity in terms of MoRefs which is also has an unique folder path.
	 *
	 * @param morsProps
	 * @param props
	 * @return Unique folder path string
	 */
	public Path buildPath(Map<String, Properties> morsProps, Properties props) {
		if (props == null) {
			return new Path();
		}
		ManagedObjectReference mor = props.getManagedObjectReference("mor");
		if (!"Folder".equals(mor.getType())) {
			Path path = new Path();
			path.key = mor.getVal();
			return path;
		}
		ManagedObjectReference parentMor = props.getManagedObjectReference("parent");
		Properties parentProps = null;
		if (parentMor != null) {
			parentProps = morsProps.get(parentMor.getVal());
		}
		// A parent missing from the loaded folders, such as a datacenter, gets a stub holding only
		// its MoRef. The recursion then ends on its MoRef value.
		if (parentProps == null && parentMor != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("mor", parentMor);
			parentProps = new Properties(map);
		}
		Path path = buildPath(morsProps, parentProps);
		String name = props.getString("name");
		if (name == null) {
			// A missing name adds an empty segment rather than failing.
			name = "";
		}
		if (!path.key.isEmpty()) {
			path.key += "/" + name;
		} else {
			path.key = name;
		}
		if (parentMor == null || "Folder".equals(parentMor.getType())) {
			if (!path.folder.isEmpty()) {
				path.folder += "/" + name;
			} else {
				path.folder = name;
			}
		}
		return path;
	}

	public Properties buildProps(Folder folder, ManagedEntity parent, String folderPath) throws InvalidProperty,
			RuntimeFault, RemoteException {
		Map<String, Object> map = new HashMap<>();
		map.put("mor", folder.getMOR());
		map.put("name", folder.getName());
		map.put(VMwareFolder.PROPERTY_CHILDENTITY, folder.getChildEntity());
		map.put(VMwareFolder.PROPERTY_CHILDTYPE, folder.getChildType());
		if (parent == null) {
			parent = folder.getParent();
		}
		// A folder without a parent is stored with a null parent.
		map.put("parent", parent != null ? parent.getMOR() : null);
		map.put(VMwareFolder.PROPERTY_FOLDER_PATH, folderPath);
		return new Properties(map);
	}

	/**
	 * Finds the folder at the given slash separated path below the folder, creating missing folders if isCreate is
	 * set.
	 *
	 * @param me
	 * @param folder
	 * @param path
	 * @param isCreate
	 * @return the folder, or null if it does not exist and isCreate is not set
	 * @throws InvalidName
	 * @throws DuplicateName
	 * @throws RuntimeFault
	 * @throws RemoteException
	 */
	public HypervisorFolder getOrCreateFolder(ManagedEntity me, Folder folder, String path, boolean isCreate)
			throws InvalidName, DuplicateName, RuntimeFault, RemoteException {
		// Starts the key at me's MoRef value plus the folder name, for example "datacenter-2/vm",
		// the same shape as Path.key.
		String keyPath = me.getMOR().getVal() + "/" + folder.getName();
		return getOrCreateFolder(me, folder, path, keyPath, isCreate);
	}

	/**
	 * Walks the path one folder at a time below the parent, extending keyPath with each folder name.
	 *
	 * @param me
	 * @param parent
	 * @param path
	 * @param keyPath
	 * @param isCreate
	 * @return the folder, or null if it does not exist and isCreate is not set
	 * @throws InvalidName
	 * @throws DuplicateName
	 * @throws RuntimeFault
	 * @throws RemoteException
	 */
	public HypervisorFolder getOrCreateFolder(ManagedEntity me, Folder parent, String path, String keyPath,
			boolean isCreate) throws InvalidName, DuplicateName, RuntimeFault, RemoteException {
		// An empty path returns the starting folder itself, with an empty folderPath.
		if (path.isEmpty()) {
			Properties props = buildProps(parent, me, path);
			String key = VMwareUtil.encodeKey(managementServer, keyPath);
			return new VMwareFolder(managementServer, key, props);
		}
		String childName;
		String childPath;
		// Takes the first segment, for example "A/B/C" gives childName "A" and childPath "B/C".
		int slashIndex = path.indexOf('/');
		if (-1 != slashIndex) {
			childName = path.substring(0, slashIndex);
			childPath = path.substring(slashIndex + 1);
		} else {
			childName = path;
			childPath = "";
		}
		Folder childFolder = null;
		for (ManagedEntity child : parent.getChildEntity()) {
			try {
				// Only Folder children match, names are compared ignoring case, and the first
				// match wins.
				if (child.getMOR().getType().equalsIgnoreCase("Folder") && child.getName().equalsIgnoreCase(childName)) {
					childFolder = (Folder) child;
					break;
				}
			} catch (Exception e) {
				// A child whose name cannot be read is logged and skipped, and the search
				// continues.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_GET_NAME_FOLDER.toString(),
						new Object[] { child.getMOR().getVal(), e });
			}
		}
		if (childFolder == null) {
			if (!isCreate) {
				return null;
			}
			// Creates only this segment, and deeper segments are created by the recursive call.
			childFolder = parent.createFolder(childName);
		}
		// Appends the requested name, so the key keeps the caller's casing even when the server
		// name differs.
		keyPath += "/" + childName;
		if (childPath.isEmpty()) {
			// folderPath is built from the server the same way getObjects builds it.
			Properties props = buildProps(childFolder, parent, buildPath(childFolder, parent).folder);
			String key = VMwareUtil.encodeKey(managementServer, keyPath);
			return new VMwareFolder(managementServer, key, props);
		}
		return getOrCreateFolder(me, childFolder, childPath, keyPath, isCreate);
	}

	@Override
	public VMwareFolder getObjectByName(String name) throws InvalidProperty, RuntimeFault, RemoteException {
		return null;
	}

	@Override
	public VMwareFolder getObjectByName(ManagedEntity me, String name) throws InvalidProperty, RuntimeFault,
			RemoteException {
		return null;
	}

}
