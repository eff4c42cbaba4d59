package com.syncsort.dp.xsb.serviceprovider.commons;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Names the protection jobs give to what they create on storage (snapshots, replicas, target
 * volumes), and the policies' resource exclusion patterns.
 * <p>
 * A snapshot name is its prefix plus a unique id; the prefix ({@code spp_<policyId>_<label or
 * sub-policy id>_}) is what the condense and cleanup steps look snapshots up by, so every name of a
 * policy's sub-policy starts with it. Names are cut to the length the storage type allows.
 */
public final class ProtectionServiceProviderUtils {

	/** Storage (and hypervisor) types, by the type names the storage servers report. */
	public enum StorageTypeForUniquetId {
		vsnap(128), ibmsvc(63), emcvnx(63), netapp(128), pure(63), ibmxiv(63), sp(128), cloud(128), archive(128),
		vmware(80), hyperv(80);

		private final int maxNameLength;

		StorageTypeForUniquetId(int maxNameLength) {
			this.maxNameLength = maxNameLength;
		}

		public int getMaxNameLength() {
			return maxNameLength;
		}
	}

	private static final String PREFIX = ServiceProviderConstants.SNAPSHOT_NAME_PREX;
	private static final AtomicLong LAST_ID = new AtomicLong();

	private ProtectionServiceProviderUtils() {
	}

	// ---------------------------------------------------------------- unique ids

	/** Time based, strictly increasing, base 36. */
	private static String uniqueId() {
		long now = System.currentTimeMillis();
		long id = LAST_ID.updateAndGet(last -> Math.max(last + 1, now));
		return Long.toString(id, 36);
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	/** Keeps the lookup prefix of a name too long for the storage type whole, and the end of its unique tail. */
	private static String fit(String prefix, String tail, StorageTypeForUniquetId type) {
		int max = type == null ? 128 : type.getMaxNameLength();
		String head = clean(prefix);
		String name = head + tail;
		if (name.length() <= max) {
			return name;
		}
		int room = max - head.length();
		return room > 0 ? head + tail.substring(tail.length() - room)
				: name.substring(0, Math.max(0, max - tail.length())) + tail;
	}

	private static StorageTypeForUniquetId type(String storageType) {
		try {
			return storageType == null ? null : StorageTypeForUniquetId.valueOf(storageType.toLowerCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static StorageTypeForUniquetId getStorageTypeForSnapshotName(String storageType) {
		return type(storageType);
	}

	public static String getReplicationNameUniqueId(StorageTypeForUniquetId type) {
		return fit(PREFIX + "_r_", uniqueId(), type);
	}

	public static String getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId type) {
		return fit(PREFIX + "_vol_", uniqueId(), type);
	}

	public static String getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId type) {
		return fit(PREFIX + "_ds_", uniqueId(), type);
	}

	// ---------------------------------------------------------------- snapshot names

	public static String getSnapshotPrefix(String subPolicyId, String label, Object policyId) {
		return PREFIX + "_" + policyId + "_" + (label != null ? clean(label) : clean(subPolicyId)) + "_";
	}

	/** The prefix followed by the id of one replication task (e.g. a consistency group name). */
	public static String getSnapshotPrefix(String subPolicyId, String label, Object policyId, String taskId) {
		return getSnapshotPrefix(subPolicyId, label, policyId) + clean(taskId);
	}

	/** The prefix of snapshots named before sub-policy ids were part of the names. */
	public static String getBackwardSnapshotPrefix(String subPolicyId, String label, Object policyId) {
		return PREFIX + "_" + policyId + "_" + (subPolicyId != null ? clean(subPolicyId) + "_" : "")
				+ (label != null ? clean(label) + "_" : "");
	}

	public static String getIncSnapshotPrefix(String subPolicyId, Object policyId) {
		return PREFIX + "_inc_" + policyId + "_" + clean(subPolicyId) + "_";
	}

	/** The prefix of snapshots named by label, policy and sub-policy name. */
	public static String getLegacySnapshotPrefix(String label, Object policyId, String subPolicyName, String policyName) {
		return clean(label != null ? label : PREFIX) + "_" + clean(policyName) + "_" + clean(subPolicyName) + "_";
	}

	public static String getSnapshotName(String subPolicyId, String label, Object policyId, String policyName,
			StorageTypeForUniquetId type) {
		return fit(getSnapshotPrefix(subPolicyId, label, policyId), uniqueId(), type);
	}

	public static String getSnapshotName(String subPolicyId, String label, Object policyId, String policyName,
			String storageType) {
		return getSnapshotName(subPolicyId, label, policyId, policyName, type(storageType));
	}

	/** A snapshot of one volume of a multi-volume copy. */
	public static String getSnapshotName(String subPolicyId, String label, Object policyId, String policyName,
			String volumeId, StorageTypeForUniquetId type) {
		return fit(getSnapshotPrefix(subPolicyId, label, policyId), clean(volumeId) + "_" + uniqueId(), type);
	}

	/** A new snapshot name starting with a given prefix (e.g. the flash copy prefix of a replica). */
	public static String getSnapshotName(String prefix, StorageTypeForUniquetId type) {
		return fit(prefix, uniqueId(), type);
	}

	/** A snapshot taken by an application job (named after the job instead of the policy). */
	public static String getSnapshotName(String subPolicyId, String label, String jobId) {
		return fit(getSnapshotPrefix(subPolicyId, label, jobId), uniqueId(), null);
	}

	public static String getIncrementalSnapshotName(String subPolicyId, String label, Object policyId, String policyName,
			StorageTypeForUniquetId type) {
		return fit(getIncSnapshotPrefix(subPolicyId, policyId), uniqueId(), type);
	}

	public static String getIncrementalSnapshotName(String subPolicyId, String label, Object policyId, String policyName,
			String storageType) {
		return getIncrementalSnapshotName(subPolicyId, label, policyId, policyName, type(storageType));
	}

	public static String getReplicaGroupName(String subPolicyId, String label, String jobId, String policyName,
			String sourceStorageId, String targetStorageId, StorageTypeForUniquetId type) {
		return fit(PREFIX + "_rg_" + jobId + "_" + clean(sourceStorageId) + "_" + clean(targetStorageId) + "_",
				uniqueId(), type);
	}

	public static String getCatalogBackupSnapshotName(String prefix, Long sessionId, String subPolicyId, String volumeId,
			String subPolicyName) {
		return clean(prefix) + "_" + sessionId + "_" + clean(subPolicyId) + "_" + clean(volumeId) + "_" + clean(subPolicyName);
	}

	// ---------------------------------------------------------------- exclusion patterns

	/**
	 * Turns a policy's exclusion list ("*test*, vm1; db?") into one case-insensitive regular
	 * expression over resource names; "" when there is nothing (valid) to exclude.
	 */
	public static String compileExclusionPattern(Object patternObj) {
		if (patternObj == null) {
			return "";
		}
		List<String> parts = new ArrayList<String>();
		for (String glob : patternObj.toString().split("[,;]")) {
			String g = glob.trim();
			if (g.isEmpty()) {
				continue;
			}
			StringBuilder re = new StringBuilder();
			for (char c : g.toCharArray()) {
				if (c == '*') {
					re.append(".*");
				} else if (c == '?') {
					re.append('.');
				} else {
					re.append(Pattern.quote(String.valueOf(c)));
				}
			}
			parts.add(re.toString());
		}
		if (parts.isEmpty()) {
			return "";
		}
		String pattern = "(?i)^(" + String.join("|", parts) + ")$";
		try {
			Pattern.compile(pattern);
		} catch (PatternSyntaxException e) {
			return "";
		}
		return pattern;
	}

	private static boolean matches(String pattern, String name) {
		return pattern != null && !pattern.isEmpty() && name != null && Pattern.matches(pattern, name);
	}

	/** Whether the resource's name (its getName()) matches the compiled exclusion pattern. */
	public static boolean isResourceExcluded(String pattern, Object resource) {
		if (resource == null || pattern == null || pattern.isEmpty()) {
			return false;
		}
		try {
			Method getName = resource.getClass().getMethod("getName");
			Object name = getName.invoke(resource);
			return matches(pattern, name == null ? null : name.toString());
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	public static boolean isResourceExcludedByTag(String pattern, String tagName) {
		return matches(pattern, tagName);
	}

	// ---------------------------------------------------------------- text

	public static String formatBytes(Number bytes) {
		return bytes == null ? null : formatBytes(bytes.longValue());
	}

	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String units = "KMGTPE";
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length() - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.2f %sB", value, units.charAt(unit));
	}

	/**
	 * The text of a message an agent returned, for the job log. The agent sends text already; the
	 * translator and locale are kept for message ids.
	 */
	public static String getTranslatedMessage(Object translator, String locale, Object message) {
		return message == null ? null : message.toString();
	}
}
