package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sub-policies a protection job session runs (kept in the session under
 * "JOB_CONTEXT_SWF_POLICY_INFO"): each with its id, type and sub-type. Types: VMCOPY (backup to a
 * backup storage server), SNAPSHOT (array snapshot; sub-type the array type, e.g. netapp, ibmsvc,
 * pure), SAFEGUARD (IBM safeguarded copy), MIRROR (IBM global mirror), REPLICATION (sub-type
 * REPLICATION, or an array type for array replication), SPPOFFLOAD and SPPARCHIVE (copy and archive
 * to object storage), SP (copy to Spectrum Protect) and LOGBACKUP.
 */
public class SWFPolicyInfo {

	public static final String VMCOPY = "VMCOPY";
	public static final String SNAPSHOT = "SNAPSHOT";
	public static final String SAFEGUARD = "SAFEGUARD";
	public static final String MIRROR = "MIRROR";
	public static final String REPLICATION = "REPLICATION";
	public static final String SPPOFFLOAD = "SPPOFFLOAD";
	public static final String SPPARCHIVE = "SPPARCHIVE";
	public static final String SP = "SP";
	public static final String LOGBACKUP = "LOGBACKUP";

	/** One sub-policy of the session. */
	public static class SubPolicy {
		private final String id;
		private final String type;
		private final String subType;
		private final String name;

		public SubPolicy(String id, String type, String subType, String name) {
			this.id = id;
			this.type = type;
			this.subType = subType;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getSubType() {
			return subType;
		}

		public String getName() {
			return name;
		}
	}

	/** By name, in the order added. */
	private final Map<String, SubPolicy> subPolicies = new LinkedHashMap<String, SubPolicy>();

	private Object restPluginDAO;

	public void addSubPolicy(String id, String type, String subType, String name) {
		subPolicies.put(name, new SubPolicy(id, type, subType, name));
	}

	public List<SubPolicy> getSubPolicies() {
		return new ArrayList<SubPolicy>(subPolicies.values());
	}

	public void setRestPluginDAO(Object restPluginDAO) {
		this.restPluginDAO = restPluginDAO;
	}

	public Object getRestPluginDAO() {
		return restPluginDAO;
	}

	private SubPolicy first(String type) {
		for (SubPolicy sp : subPolicies.values()) {
			if (type.equalsIgnoreCase(sp.type)) {
				return sp;
			}
		}
		return null;
	}

	private String nameOf(String type) {
		SubPolicy sp = first(type);
		return sp == null ? null : sp.name;
	}

	private String typeOf(String type) {
		SubPolicy sp = first(type);
		return sp == null ? null : sp.type;
	}

	private static boolean isNetApp(String subType) {
		return "netapp".equalsIgnoreCase(subType);
	}

	private static boolean isIbm(String subType) {
		return subType != null && subType.toLowerCase().startsWith("ibm");
	}

	// ---------------------------------------------------------------- names and types

	/** The first sub-policy's name (a session usually runs one), null when there is none. */
	public String getAnySubPolicyName() {
		return subPolicies.isEmpty() ? null : subPolicies.values().iterator().next().name;
	}

	public String getAnySubPolicyType() {
		return subPolicies.isEmpty() ? null : subPolicies.values().iterator().next().type;
	}

	public String getSubPolicyIdFromSubPolicyName(String name) {
		SubPolicy sp = name == null ? null : subPolicies.get(name);
		return sp == null ? null : sp.id;
	}

	public String getSubPolicyTypeByName(String name) {
		SubPolicy sp = name == null ? null : subPolicies.get(name);
		return sp == null ? null : sp.type;
	}

	public String getSubPolicySubType(String name) {
		SubPolicy sp = name == null ? null : subPolicies.get(name);
		return sp == null ? null : sp.subType;
	}

	public String getVMCopySubPolicyName() {
		return nameOf(VMCOPY);
	}

	public String getVMCopySubPolicyType() {
		return typeOf(VMCOPY);
	}

	public String getSnapshotSubPolicyName() {
		return nameOf(SNAPSHOT);
	}

	public String getSnapshotSubPolicyType() {
		return typeOf(SNAPSHOT);
	}

	public String getStoragePrimarySnapshotSubPolicyName() {
		return nameOf(SNAPSHOT);
	}

	public String getBaseStorageSnapshotSubpolicyType() {
		SubPolicy sp = first(SNAPSHOT);
		if (sp == null) {
			sp = first(SAFEGUARD);
		}
		return sp == null ? null : sp.type;
	}

	public String getNetAppPrimarySnapshotSubPolicyName() {
		for (SubPolicy sp : subPolicies.values()) {
			if (SNAPSHOT.equalsIgnoreCase(sp.type) && isNetApp(sp.subType)) {
				return sp.name;
			}
		}
		return null;
	}

	public String getIbmSvcSafeGuardSubPolicyname() {
		return nameOf(SAFEGUARD);
	}

	public String getIbmSvcGlobalMirrorSubPolicyName() {
		return nameOf(MIRROR);
	}

	public String getReplicationSubPolicyName() {
		return nameOf(REPLICATION);
	}

	public String getSPPOffloadSubPolicyName() {
		String name = nameOf(SPPOFFLOAD);
		return name != null ? name : nameOf(SPPARCHIVE);
	}

	public String getSpectrumProtectOffLoadSubPolicyName() {
		return nameOf(SP);
	}

	/** The array snapshot or replication sub-policy of an array other than NetApp. */
	public String getCommonStorageSubpolicyName() {
		for (SubPolicy sp : subPolicies.values()) {
			if ((SNAPSHOT.equalsIgnoreCase(sp.type) || SAFEGUARD.equalsIgnoreCase(sp.type)) && !isNetApp(sp.subType)) {
				return sp.name;
			}
		}
		return null;
	}

	public String getCommonStorageReplicationSubPolicyName() {
		for (SubPolicy sp : subPolicies.values()) {
			if ((REPLICATION.equalsIgnoreCase(sp.type) || MIRROR.equalsIgnoreCase(sp.type))
					&& sp.subType != null && !REPLICATION.equalsIgnoreCase(sp.subType) && !isNetApp(sp.subType)) {
				return sp.name;
			}
		}
		return null;
	}

	/** The sub-types (array types) of the snapshot sub-policies. */
	public List<String> getStorageSubPolicySubTypes() {
		List<String> result = new ArrayList<String>();
		for (SubPolicy sp : subPolicies.values()) {
			if (SNAPSHOT.equalsIgnoreCase(sp.type) && sp.subType != null && !result.contains(sp.subType)) {
				result.add(sp.subType);
			}
		}
		return result;
	}

	public List<String> getCommonStorageSubPolicySubTypes() {
		List<String> result = new ArrayList<String>();
		for (String subType : getStorageSubPolicySubTypes()) {
			if (!isNetApp(subType)) {
				result.add(subType);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- kinds of run

	public boolean isCbtBackup() {
		return first(VMCOPY) != null;
	}

	public boolean isPrimarySnapshotBackup() {
		return first(SNAPSHOT) != null;
	}

	/** A sub-policy of the given type runs on an array. */
	public boolean isStorageBackup(String type) {
		SubPolicy sp = type == null ? null : first(type);
		return sp != null && isStorageSubType(sp);
	}

	public boolean isNetAppBackup(String type) {
		for (SubPolicy sp : subPolicies.values()) {
			if ((type == null || type.equalsIgnoreCase(sp.type)) && isNetApp(sp.subType)) {
				return true;
			}
		}
		return false;
	}

	public boolean isIbmBackup() {
		for (SubPolicy sp : subPolicies.values()) {
			if (isIbm(sp.subType)) {
				return true;
			}
		}
		return false;
	}

	public boolean isIbmSafeGuardBackup() {
		return first(SAFEGUARD) != null;
	}

	public boolean isIbmGlobalMirrorBackup() {
		return first(MIRROR) != null;
	}

	public boolean isCommonStorageBackup() {
		return getCommonStorageSubpolicyName() != null;
	}

	/**
	 * A sub-policy of the type runs on a storage other than NetApp (its sub-type names the storage
	 * type; REPLICATION and SP carry their own type as sub-type and name none).
	 */
	public boolean isCommonStorageBackup(String type) {
		return getCommonStorageSubpolicyName(type) != null;
	}

	public String getCommonStorageSubpolicyName(String type) {
		for (SubPolicy sp : subPolicies.values()) {
			if (type != null && type.equalsIgnoreCase(sp.type) && isStorageSubType(sp) && !isNetApp(sp.subType)) {
				return sp.name;
			}
		}
		return null;
	}

	/** The name of the snapshot sub-policy on the given storage type. */
	public String getCommonStorageSnapshotSubPolicyName(String storageType) {
		for (SubPolicy sp : subPolicies.values()) {
			if (SNAPSHOT.equalsIgnoreCase(sp.type) && sp.subType != null && sp.subType.equalsIgnoreCase(storageType)) {
				return sp.name;
			}
		}
		return null;
	}

	/** The storage types (sub-types) of the sub-policies of the given types. */
	public List<String> getStorageSubPolicySubTypes(List<String> types) {
		List<String> result = new ArrayList<String>();
		for (SubPolicy sp : subPolicies.values()) {
			if (types != null && types.stream().anyMatch(t -> t.equalsIgnoreCase(sp.type)) && isStorageSubType(sp)
					&& !result.contains(sp.subType)) {
				result.add(sp.subType);
			}
		}
		return result;
	}

	public List<String> getCommonStorageSubPolicySubTypes(List<String> types) {
		List<String> result = new ArrayList<String>();
		for (String subType : getStorageSubPolicySubTypes(types)) {
			if (!isNetApp(subType)) {
				result.add(subType);
			}
		}
		return result;
	}

	private static boolean isStorageSubType(SubPolicy sp) {
		return sp.subType != null && !sp.subType.equalsIgnoreCase(sp.type);
	}

	public boolean isCommonStorageReplicationBackup() {
		return getCommonStorageReplicationSubPolicyName() != null;
	}

	/** Array replication is the only sub-policy that runs. */
	public boolean isCommonStorageReplicationOnlyBackup() {
		return isCommonStorageReplicationBackup() && first(SNAPSHOT) == null && first(SAFEGUARD) == null;
	}

	public boolean isReplicationBackup() {
		return first(REPLICATION) != null;
	}

	public boolean isReplicationOnlyBackup() {
		return isReplicationBackup() && first(VMCOPY) == null && first(SNAPSHOT) == null;
	}

	public boolean isSppOffloadBackup() {
		return first(SPPOFFLOAD) != null;
	}

	public boolean isSppArchiveOffloadBackup() {
		return first(SPPARCHIVE) != null;
	}

	public boolean isSpectrumProtectOffLoad() {
		return first(SP) != null;
	}

	public boolean isLogBackup() {
		return first(LOGBACKUP) != null;
	}
}
