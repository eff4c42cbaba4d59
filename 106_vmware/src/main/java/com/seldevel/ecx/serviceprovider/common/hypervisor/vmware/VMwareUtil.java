/*
 * Static helpers for working with a vSphere server through the vim25 managed-object API and for
 * handling its datastore path strings. Property retrieval creates a recursive container view under
 * a given entity, or under the root folder when none is given. It then reads the view's objects
 * and fetches the requested properties with PropertyCollectorUtil. The results are returned as a
 * map keyed by reference value, and each Properties also holds its own reference under "mor".
 * searchManagedEntity runs each result through a PropertyComparer and turns the first match back
 * into a typed managed object. Further helpers parse and compare versions, format bytes and WWNs
 * as hex, pick unused directory names and extract fault messages.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.LocalizableMessage;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ContainerView;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.View;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;
import com.vmware.vim25.ws.WSClient;

import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(VMwareUtil.class);

	public static String TYPE = "vmware";
	public static int PORT = 443;

	public static final String PROPERTY_MOR = "mor";
	public static final String KEY_DELIM = ":";
	public static final String DATASTORE_BEGIN_TOKEN = "[";
	public static final String DATASTORE_END_TOKEN = "] ";
	public static final String FILE_PATH_SEPERATOR = "/";
	public static final String UNKNOWN_DS_PATH = "[] /vmfs/volumes/";

	/**
	 * Joins the server's unique id and each part with ":" and then MD5-hashes the whole string.
	 * For example, id "s1" with parts "vm" and "42" hashes "s1:vm:42". The order of parts changes
	 * the key, and with no parts only the id is hashed.
	 */
	public static String encodeKey(VMwareManagementServer server, String... parts) {
		String key = server.getUniqueId();
		for (String part : parts) {
			key += KEY_DELIM + part;
		}

		String hashedKey = StringUtils.getMD5Hash(key);
		return hashedKey;
	}

	/**
	 * Unlike encodeKey, the result is not hashed and uses "_" as the separator, so id "s1" with
	 * suffix "disk" gives "s1_disk".
	 */
	public static String getPathKey(VMwareManagementServer managementServer, String suffix) {
		String key = managementServer.getUniqueId() + "_" + suffix;
		return key;
	}

	/**
	 * The value is cast to String, so an option whose value has another type throws
	 * ClassCastException.
	 */
	public static String getString(OptionValue[] optionValues, String key) {
		Object value = getValue(optionValues, key);
		if (value == null) {
			return null;
		}
		return (String) value;
	}

	/**
	 * Returns the value of the first option whose key matches, or null when the array is null or
	 * nothing matches. A null key throws, because key.equals is called.
	 */
	public static Object getValue(OptionValue[] optionValues, String key) {
		if (optionValues == null) {
			return null;
		}
		for (OptionValue optionValue : optionValues) {
			if (key.equals(optionValue.getKey())) {
				return optionValue.getValue();
			}
		}
		return null;
	}

	/**
	 * Any exception from either call is swallowed, so logging out of an expired or broken session
	 * never reaches the caller.
	 */
	public static void logout(ServiceInstance si) {
		if (si == null) {
			return;
		}

		try {
			si.currentTime();
			si.getServerConnection().logout();
		} catch (Exception e) {
		}
	}

	public static Map<String, Properties> getManagedObjectProperties(ServiceInstance si, String moType,
			Set<String> propertyNames) throws RuntimeFault, RemoteException {
		return getManagedObjectProperties(si, null, moType, propertyNames);
	}

	/**
	 * A null entity means the root folder, and the recursive flag makes the view cover the whole
	 * subtree, so every object of moType is collected.
	 */
	public static Map<String, Properties> getManagedObjectProperties(ServiceInstance si, ManagedEntity me,
			String moType, Set<String> propertyNames) throws RuntimeFault, RemoteException {
		if (me == null) {
			me = si.getRootFolder();
		}
		ContainerView containerView = si.getViewManager()
				.createContainerView(me, new String[] { moType }, true);
		try {
			ManagedObject[] mos = containerView.getView();

			return getManagedObjectProperties(mos, moType, propertyNames);
		} finally {
			// Destroying the view in finally releases it even when property retrieval throws.
			destoryView(containerView);
		}
	}

	/**
	 * Failures are only logged, so a cleanup error inside a caller's finally never hides that
	 * caller's own result or exception.
	 */
	public static void destoryView(View view) {
		if (view == null) {
			return;
		}

		try {
			view.destroyView();
		} catch (Exception e) {
			logger.info("Failed to destroy view", e);
		}
	}

	/**
	 * Entries of props line up with mos by index, and null entries are skipped. Each kept
	 * Hashtable gets its reference stored under "mor", so callers can rebuild the object later.
	 * The map is keyed by reference value, so duplicate objects collapse to one entry.
	 */
	public static Map<String, Properties> getManagedObjectProperties(ManagedObject[] mos, String moType,
			Set<String> propertyNames) throws RuntimeFault, RemoteException {
		Map<String, Properties> map = new HashMap<>();
		Hashtable[] props = PropertyCollectorUtil.retrieveProperties(mos, moType,
				propertyNames.toArray(new String[propertyNames.size()]));
		for (int i = 0; i < props.length; ++i) {
			if (props[i] == null) {
				continue;
			}
			ManagedObjectReference mor = mos[i].getMOR();
			props[i].put(PROPERTY_MOR, mor);
			map.put(mos[i].getMOR().getVal(), new Properties(props[i]));
		}

		return map;
	}

	/**
	 * The type comes from the object's own reference. If retrieval returns a null entry, the map
	 * is empty and next() throws NoSuchElementException.
	 */
	public static Properties getManagedObjectProperties(ManagedObject mo, Set<String> propertyNames)
			throws RuntimeFault, RemoteException {
		Map<String, Properties> map = getManagedObjectProperties(new ManagedObject[] { mo },
				mo.getMOR().getType(), propertyNames);
		return map.values().iterator().next();
	}

	public static <ManagedObjectType extends ManagedObject> ManagedObjectType getManagedObject(ServiceInstance si,
			ManagedObjectReference mor) {
		// The cast is unchecked, so a type argument that does not match the real object fails with
		// ClassCastException where the caller assigns the result.
		return (ManagedObjectType) MorUtil.createExactManagedObject(si.getServerConnection(), mor);
	}

	/**
	 * Never returns null: null or empty input gives an empty array. Array.newInstance with clazz
	 * gives the array the correct runtime component type, so the cast to ManagedObjectType[]
	 * succeeds.
	 */
	public static <ManagedObjectType extends ManagedObject> ManagedObjectType[] getManagedObjects(ServiceInstance si,
			ManagedObjectReference[] mors, Class<ManagedObjectType> clazz) {
		if (mors == null || mors.length == 0) {
			return (ManagedObjectType[]) Array.newInstance(clazz, 0);
		}

		ManagedObjectType[] mos = (ManagedObjectType[]) Array.newInstance(clazz, mors.length);
		for (int i = 0; i < mors.length; ++i) {
			mos[i] = (ManagedObjectType) MorUtil.createExactManagedObject(si.getServerConnection(), mors[i]);
		}

		return mos;
	}

	public static <ManagedEntityType extends ManagedEntity> ManagedEntityType getAncestor(ServiceInstance si,
			ManagedObjectReference mor, String type) {
		ManagedEntity me = getManagedObject(si, mor);
		return getAncestor(me, type);
	}

	/**
	 * The search starts at the parent, so me itself is never returned even when its own type
	 * matches. It climbs until a parent's reference type equals type, for example "Datacenter",
	 * and returns null once there is no parent.
	 */
	public static <ManagedEntityType extends ManagedEntity> ManagedEntityType getAncestor(ManagedEntity me, String type) {
		ManagedEntity parent = me.getParent();
		if (parent == null) {
			return null;
		}
		if (parent.getMOR().getType().equals(type)) {
			return ((ManagedEntityType) parent);
		}
		return getAncestor(parent, type);
	}

	/**
	 * Unlike getAncestor, this includes me itself. Entities are compared only by reference value,
	 * not by type.
	 */
	public static boolean isAncestor(ManagedEntity me, ManagedEntity ancestor) {
		if (me == null || ancestor == null) {
			return false;
		}
		if (me.getMOR().getVal().equals(ancestor.getMOR().getVal())) {
			return true;
		}
		return isAncestor(me.getParent(), ancestor);
	}

	public static <ManagedEntityType extends ManagedEntity> ManagedEntityType searchManagedEntity(
			VMwareManagementServer server,
			ServiceInstance si, String moType, Set<String> propertyNames, PropertyComparer propComparer)
			throws InvalidProperty,
			RuntimeFault, RemoteException {
		ManagedEntity me = null;

		return searchManagedEntity(server, si, me, moType, propertyNames, propComparer);
	}

	public static <ManagedEntityType extends ManagedEntity> ManagedEntityType searchManagedEntity(
			VMwareManagementServer server,
			ServiceInstance si, ManagedEntity me, String moType, Set<String> propertyNames,
			PropertyComparer propComparer) throws InvalidProperty,
					RuntimeFault, RemoteException {
		// Passing a null entity here makes the search start from the root folder.
		Map<String, Properties> map = getManagedObjectProperties(si, me, moType, propertyNames);
		// HashMap order is unspecified, so when several entities match, which one is returned is
		// not defined. Null is returned when none match.
		for (Properties props : map.values()) {
			if (propComparer.isEqual(server, si, props)) {
				return VMwareUtil.getManagedObject(si, props.getManagedObjectReference(PROPERTY_MOR));
			}
		}

		return null;
	}

	public static <ManagedEntityType extends ManagedEntity> ManagedEntityType searchManagedEntity(
			VMwareManagementServer server,
			ServiceInstance si, ManagedObject[] mos, String moType, Set<String> propertyNames,
			PropertyComparer propComparer) throws InvalidProperty,
					RuntimeFault, RemoteException {
		// Same search as above, but over the given objects instead of a container view, so there
		// is no view to destroy.
		Map<String, Properties> map = getManagedObjectProperties(mos, moType, propertyNames);
		for (Properties props : map.values()) {
			if (propComparer.isEqual(server, si, props)) {
				return VMwareUtil.getManagedObject(si, props.getManagedObjectReference(PROPERTY_MOR));
			}
		}

		return null;
	}

	/**
	 * Keeps only the first two dot-separated numbers. For example, "6.7.0" gives major 6 and minor
	 * 7. "6" gives a null minor, which makes isVersionOrGreater always false. A null string leaves
	 * both parts null, and non-numeric parts throw NumberFormatException.
	 */
	public static class Version {
		private final Integer major;
		private final Integer minor;

		public Version(String version) {
			String[] versions = version != null ? version.split("\\.") : new String[] {};
			this.major = versions.length >= 1 ? Integer.parseInt(versions[0])
					: null;
			this.minor = versions.length >= 2 ? Integer.parseInt(versions[1])
					: null;
		}

		/**
		 * Minor is set to 0, so new Version(6) satisfies isVersionOrGreater(6, 0).
		 */
		public Version(int version) {
			this.major = version;
			this.minor = 0;
		}

		public Integer getMajor() {
			return major;
		}

		public Integer getMinor() {
			return minor;
		}

		public boolean isVersionOrGreater(int major, int minor) {
			return VMwareUtil.isVersionGreaterOrEqual(this.major, this.minor, major, minor);
		}
	}

	/**
	 * Majors are compared first, and minors only when the majors are equal. For example, 7.0
	 * against 6.7 is true, 6.5 against 6.7 is false, and 6.7 against 6.7 is true. A null component
	 * always gives false.
	 */
	public static boolean isVersionGreaterOrEqual(Integer major1, Integer minor1, int major2, int minor2) {
		if (major1 == null || minor1 == null) {
			return false;
		}

		if (major1 > major2) {
			return true;
		} else if (major1 >= major2) {
			if (minor1 >= minor2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * "[ds1] vm/vm.vmx" gives "ds1". Both "[" and "] " (with its space) must be present, otherwise
	 * substring gets a -1 index and throws.
	 */
	public static String getDatastoreNameFromPath(String path) {
		final String name = path.substring(path.indexOf(DATASTORE_BEGIN_TOKEN)
				+ DATASTORE_BEGIN_TOKEN.length(), path.indexOf(DATASTORE_END_TOKEN));
		return name;
	}

	public static String getDatastorePath(String datastoreName) {
		return DATASTORE_BEGIN_TOKEN + datastoreName + DATASTORE_END_TOKEN;
	}

	/**
	 * "[ds1] vm/vm.vmx" gives "vm/vm.vmx". A path without "] " is returned unchanged.
	 */
	public static String getFilePath(String path) {
		int begin = path.indexOf(DATASTORE_END_TOKEN);
		if (begin != -1) {
			return path.substring(begin + DATASTORE_END_TOKEN.length());
		}
		return path;
	}

	/**
	 * "vm/vm.vmx" gives "vm". A path with no slash is returned as is.
	 */
	public static String getDirPath(String filePath) {
		int i = filePath.lastIndexOf('/');
		if (i != -1) {
			return filePath.substring(0, i);
		}
		return filePath;
	}

	/**
	 * The result keeps the slash, so "vm/vm.vmx" gives "/vm.vmx". A name with no slash is returned
	 * unchanged.
	 */
	public static String getFileName(String filePath) {
		int i = filePath.lastIndexOf('/');
		if (i != -1) {
			return filePath.substring(i, filePath.length());
		}
		return filePath;
	}

	/**
	 * Each byte becomes two uppercase hex digits joined by "-", so {0x0A, 0xFF} gives "0A-FF". An
	 * empty array gives "".
	 */
	public static String binaryToStr(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		String result = "";
		for (byte b : bytes) {
			if (!result.isEmpty()) {
				result += "-";
			}
			result += String.format("%02X", b);
		}

		return result;
	}

	/**
	 * Maps a vSphere type name to a loader. For example, VirtualApp uses the group loader and
	 * Datastore uses the volume loader. Any other type returns null.
	 */
	public static ManagedObjectLoader<?, ?> getLoader(String type, VMwareManagementServer server, ServiceInstance si) {
		if (type.equals("Folder")) {
			return new VMwareFolderLoader(server, si);
		} else if (type.equals("Datacenter")) {
			return new VMwareDatacenterLoader(server, si);
		} else if (type.equals("VirtualMachine")) {
			return new VMwareVirtualMachineLoader(server, si);
		} else if (type.equals("VirtualApp")) {
			return new VMwareVirtualMachineGroupLoader(server, si);
		} else if (type.equals("Datastore")) {
			return new VMwareVolumeLoader(server, si);
		} else if (type.equals("HostSystem")) {
			return new VMwareHostLoader(server, si);
		} else if (type.equals("Network")) {
			return new VMwareNetworkLoader(server, si);
		}

		return null;
	}

	/**
	 * Moves a file path onto datastore ds while keeping the path inside the datastore. For
	 * example, "[ds1] vm/a.vmdk" with ds "ds2" gives "[ds2] vm/a.vmdk".
	 */
	public static String newFileName(String ds, String file) {
		String newFileName = null;
		if (file.startsWith(UNKNOWN_DS_PATH)) {
			// Skip the volume id segment following the unknown datastore prefix
			int i = file.indexOf(FILE_PATH_SEPERATOR, UNKNOWN_DS_PATH.length());
			// Searching from i finds that same slash again, so adding 1 starts the remainder just
			// after the volume id.
			i = file.indexOf(FILE_PATH_SEPERATOR, i) + 1;
			newFileName = DATASTORE_BEGIN_TOKEN + ds + DATASTORE_END_TOKEN + file.substring(i);
		} else {
			// If file has no "] ", indexOf gives -1 and the start becomes 1, so only the first
			// character is dropped.
			int i = file.indexOf(DATASTORE_END_TOKEN) + DATASTORE_END_TOKEN.length();
			newFileName = DATASTORE_BEGIN_TOKEN + ds + DATASTORE_END_TOKEN + file.substring(i);
		}
		return newFileName;
	}

	/**
	 * Builds "[ds] seg1/seg2/...". For example, "ds1" with "vm/" and "disk.vmdk" gives "[ds1]
	 * vm/disk.vmdk". A null ds omits the prefix entirely.
	 */
	public static String newFileName2(String ds, String... segments) {
		final StringBuilder sb = new StringBuilder();
		if (ds != null) {
			sb.append(DATASTORE_BEGIN_TOKEN);
			sb.append(ds);
			sb.append(DATASTORE_END_TOKEN);
		}

		if (segments != null) {
			for (int i = 0; i < segments.length; ++i) {
				String segment = segments[i];
				// A slash goes before every segment except the first, unless the segment already
				// starts with one. A single trailing slash is also removed from each segment, so
				// segments never produce "//".
				if (i > 0 && !segment.startsWith(FILE_PATH_SEPERATOR)) {
					sb.append(FILE_PATH_SEPERATOR);
				}
				if (segment.endsWith(FILE_PATH_SEPERATOR)) {
					segment = segment.substring(0, segment.length() - 1);
				}
				sb.append(segment);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the last path component after removing one trailing slash, so "a/b/c/" gives "c".
	 * Input with no slash is returned whole.
	 */
	public static String urlToUuid(String url) {
		String uuid = url;
		if (uuid.endsWith("/")) {
			uuid = uuid.substring(0, uuid.length() - 1);
		}
		final int i = uuid.lastIndexOf('/');
		if (i != -1) {
			uuid = uuid.substring(i + 1, uuid.length());
		}

		return uuid;
	}

	public static String getServerThumbprint(ServiceInstance si) {
		// The cast assumes the connection's web-service client is a WSClient.
		WSClient wsc = (WSClient) si.getServerConnection().getVimService()
				.getWsc();
		final String thumbprint = wsc.getServerThumbprint();
		return thumbprint;
	}

	/**
	 * Lowercase hex of the value, padded to an even length and split into byte pairs joined by
	 * ":". For example, 0x1A2B3 becomes "1a2b3", then "01a2b3", then "01:a2:b3". Negative values
	 * use all 16 hex digits of the two's complement.
	 */
	public static String wwnLongToString(long wwn) {
		String hex = Long.toHexString(wwn);
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		String result = "";
		for (int i = 0; i < hex.length(); i += 2) {
			if (!result.isEmpty()) {
				result += ":";
			}
			result += hex.substring(i, i + 2);
		}

		return result;
	}

	/**
	 * The locale is fixed to "en", and failures are only logged.
	 */
	public static void setLocale(ServiceInstance si) {
		String locale = "en";
		try {
			si.getSessionManager().setLocale(locale);
		} catch (Exception e) {
			logger.info("Error setting ServiceInstance locale: " + locale, e);
		}
	}

	/**
	 * Prefers the first localized fault message and falls back to the exception message when there
	 * is none or when it is null.
	 */
	public static String getErrorMessage(MethodFault e) {
		String message = null;
		LocalizableMessage[] faultMessages = e.getFaultMessage();
		if (faultMessages != null && faultMessages.length > 0) {
			message = faultMessages[0].getMessage();
		}
		if (message == null) {
			message = e.getMessage();
		}
		return message;
	}

	/**
	 * Tries dir, then dir_0, dir_1 and so on, comparing case-insensitively against each file's
	 * path and friendly name. For example, with "vm" and "vm_0" taken, the result is "vm_1". A
	 * null i means the bare name is tried first, and recursion depth grows by one for each taken
	 * name.
	 */
	public static String getDirectoryName(FileInfo[] files, String dir, Integer i) {
		if (files == null) {
			return dir;
		}
		String newDir = dir;
		if (i != null) {
			newDir = newDir + "_" + i;
		}
		for (FileInfo file : files) {
			if (newDir.equalsIgnoreCase(file.getPath()) || newDir.equalsIgnoreCase(file.getFriendlyName())) {
				return getDirectoryName(files, dir, i != null ? i + 1 : 0);
			}
		}
		return newDir;
	}

	public static boolean isDirectoryExist(String path, FileInfo[] files) {
		if (files == null) {
			return false;
		}
		// The datastore prefix is stripped first, so "[ds1] vm" is checked as "vm",
		// case-insensitively against each file's path or friendly name.
		String dir = VMwareUtil.getFilePath(path);
		for (FileInfo file : files) {
			if (dir.equalsIgnoreCase(file.getPath()) || dir.equalsIgnoreCase(file.getFriendlyName())) {
				return true;
			}
		}
		return false;
	}
}
