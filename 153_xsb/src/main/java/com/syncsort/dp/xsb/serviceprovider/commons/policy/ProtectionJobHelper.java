package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;

/**
 * Reads the sub-policies of a protection job's policy: {"name", "id", "type", "subtype", "source"
 * (the sub-policy it copies from), "trigger", "spec": {"option": {"label", "retention": {"age",
 * "numsnapshots"}, "enableincrflashcopy", "autodelete", "accesstype", "maxtasks", "skip…" …},
 * "destination": {"target": {"href", "id", "name", "resourceType"}, "option"}}} and the policy's
 * source selection ("source"). A sub-policy is found by name; its id is its "id", else its name.
 */
public class ProtectionJobHelper {

	protected final JobEvent jobEvent;
	protected final EnumMessageSource messageSource;

	public ProtectionJobHelper(JobEvent jobEvent, EnumMessageSource messageSource) {
		this.jobEvent = jobEvent;
		this.messageSource = messageSource;
	}

	/** The policy's spec. */
	protected Map<String, Object> getSpec() {
		return jobEvent == null || jobEvent.getPolicy() == null ? null : jobEvent.getPolicy().getSpec();
	}

	/** All sub-policies of the policy. */
	protected List<Map<String, Object>> subPolicyList() {
		return maps(getSpec() == null ? null : getSpec().get("subpolicy"));
	}

	/** The sub-policies: id to type (its callers read the values as types, such as LOGBACKUP). */
	public Map<String, String> getSubPolicies() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map<String, Object> sp : subPolicyList()) {
			result.put(idOf(sp), str(sp.get("type")));
		}
		return result;
	}

	public Map<String, Object> getSubPolicyObject(String subPolicyName) {
		for (Map<String, Object> sp : subPolicyList()) {
			if (subPolicyName != null && subPolicyName.equals(sp.get("name"))) {
				return sp;
			}
		}
		return null;
	}

	public String getSubPoilicyId(String subPolicyName) {
		Map<String, Object> sp = getSubPolicyObject(subPolicyName);
		return sp == null ? null : idOf(sp);
	}

	public String getSubPolicyName(String subPolicyId) {
		for (Map<String, Object> sp : subPolicyList()) {
			if (subPolicyId != null && subPolicyId.equals(idOf(sp))) {
				return str(sp.get("name"));
			}
		}
		return null;
	}

	public String getSubPolicyType(String subPolicyName) {
		return str(value(subPolicyName, "type"));
	}

	public String getSubPolicySubType(String subPolicyName) {
		return str(value(subPolicyName, "subtype"));
	}

	/** The sub-policy's label option, else its name. */
	public String getSubPolicyLabel(String subPolicyName) {
		String label = getLabel(subPolicyName);
		return label != null ? label : subPolicyName;
	}

	/** The sub-policy's "label" option. */
	public String getLabel(String subPolicyName) {
		return str(getOptions(subPolicyName).get("label"));
	}

	/** The name of the sub-policy this one copies from, null for a root. */
	public String getSubPolicySource(String subPolicyName) {
		return str(value(subPolicyName, "source"));
	}

	public String getParentSubPolicyName(String subPolicyName) {
		return getSubPolicySource(subPolicyName);
	}

	/** The sub-policies that copy from this one: id to name. */
	public Map<String, String> getChildren(String subPolicyName) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map<String, Object> sp : subPolicyList()) {
			if (subPolicyName != null && subPolicyName.equals(sp.get("source"))) {
				result.put(idOf(sp), str(sp.get("name")));
			}
		}
		return result;
	}

	/** Whether the sub-policy runs after the one it copies from (it has a source and no trigger of its own). */
	public boolean isRunAfterParent(String subPolicyName) {
		return getSubPolicySource(subPolicyName) != null && value(subPolicyName, "trigger") == null;
	}

	/** The sub-policy's schedule ("trigger"), null when it has none. */
	public Object getSubPolicySchedule(String subPolicyName) {
		return value(subPolicyName, "trigger");
	}

	/** The sub-policy's options (an empty map when it has none). */
	public Map<String, Object> getOptions(String subPolicyName) {
		Map<String, Object> options = map(subSpec(subPolicyName).get("option"));
		return options == null ? Collections.<String, Object>emptyMap() : options;
	}

	public Object getOption(String subPolicyName, String optionName) {
		return getOptions(subPolicyName).get(optionName);
	}

	public Map<String, Object> getDestinationOptions(String subPolicyName) {
		Map<String, Object> destination = map(subSpec(subPolicyName).get("destination"));
		return destination == null ? null : map(destination.get("option"));
	}

	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		Map<String, Object> destination = map(subSpec(subPolicyName).get("destination"));
		return destination == null ? null : map(destination.get("target"));
	}

	/** Whether flash copy target volumes are left out ("skipflashcopytargets" option). */
	public boolean getSkipFCTargetVolumeOption(String subPolicyName) {
		return flag(subPolicyName, "skipflashcopytargets");
	}

	/** Whether global mirror change volumes are left out ("skipgmcvsourcevolumes" option). */
	public boolean getSkipGMCVVolumeOption(String subPolicyName) {
		return flag(subPolicyName, "skipgmcvsourcevolumes");
	}

	/** Whether copies keep the source volume's name ("keepsourcevolumename" option). */
	public boolean getKeepSourceVolumeNameOption(String subPolicyName) {
		return flag(subPolicyName, "keepsourcevolumename");
	}

	/** Whether unsupported volumes are skipped instead of failing the job ("skipunsupportedvolumes" option). */
	public boolean getSkipUnsupportedVolumeOption(String subPolicyName) {
		return flag(subPolicyName, "skipunsupportedvolumes");
	}

	/** Whether flash copies are incremental ("enableincrflashcopy" option). */
	public boolean getIncrementalFlashCopyOption(String subPolicyName) {
		return flag(subPolicyName, "enableincrflashcopy");
	}

	public boolean isIncrementalFlashCopy(String subPolicyName) {
		return getIncrementalFlashCopyOption(subPolicyName);
	}

	/** Whether flash copies are deleted by the storage when done ("autodelete" option). */
	public boolean getAutoDeleteOption(String subPolicyName) {
		return flag(subPolicyName, "autodelete");
	}

	/** The access type of the snapshots ("accesstype" option), null when not set. */
	public String getSnapshotAccessType(String subPolicyName) {
		return str(getOption(subPolicyName, "accesstype"));
	}

	/** The limit of parallel tasks ("maxtasks" option), 0 when not set. */
	public int getMaxTasksOption(String subPolicyName) {
		return number(getOption(subPolicyName, "maxtasks"));
	}

	/** The retention at the source: the sub-policy's own retention option. */
	public int getSourceRetentionAgeOption(String subPolicyName) {
		return getRetentionAgeOption(subPolicyName);
	}

	public int getSourceRetentionInstanceOption(String subPolicyName) {
		return getRetentionInstanceOption(subPolicyName);
	}

	/** The retention at the destination: the destination's retention option. */
	public int getTargetRetentionAgeOption(String subPolicyName) {
		return number(destinationRetention(subPolicyName).get("age"));
	}

	public int getTargetRetentionInstanceOption(String subPolicyName) {
		return number(destinationRetention(subPolicyName).get("numsnapshots"));
	}

	private Map<String, Object> destinationRetention(String subPolicyName) {
		Map<String, Object> options = getDestinationOptions(subPolicyName);
		Map<String, Object> retention = options == null ? null : map(options.get("retention"));
		return retention == null ? Collections.<String, Object>emptyMap() : retention;
	}

	private boolean flag(String subPolicyName, String optionName) {
		Object value = getOption(subPolicyName, optionName);
		return Boolean.TRUE.equals(value) || value instanceof String && Boolean.parseBoolean((String) value);
	}

	private static int number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String && ((String) value).trim().matches("\\d+")) {
			return Integer.parseInt(((String) value).trim());
		}
		return 0;
	}

	/** The "retention" "age" option (days), 0 when not set. */
	public int getRetentionAgeOption(String subPolicyName) {
		return retention(subPolicyName, "age");
	}

	/** The "retention" "numsnapshots" option, 0 when not set. */
	public int getRetentionInstanceOption(String subPolicyName) {
		return retention(subPolicyName, "numsnapshots");
	}

	private int retention(String subPolicyName, String key) {
		Map<String, Object> retention = map(getOptions(subPolicyName).get("retention"));
		return retention == null ? 0 : number(retention.get(key));
	}

	/** The policy's source selection ("source"). */
	public List<Object> getSourceSelection() {
		return list(getSpec() == null ? null : getSpec().get("source"));
	}

	/** The sub-policy's own source selection (its spec's "source"), else the policy's. */
	public List<Object> getSourceSelection(String subPolicyName) {
		List<Object> own = list(subSpec(subPolicyName).get("source"));
		return own.isEmpty() ? getSourceSelection() : own;
	}

	public String getHref(Map<?, ?> resource) {
		return resource == null ? null : str(resource.get("href"));
	}

	public String getResourceId(Map<?, ?> resource) {
		return resource == null ? null : str(resource.get("id"));
	}

	public String getResourceName(Map<?, ?> resource) {
		return resource == null ? null : str(resource.get("name"));
	}

	public String getResourceType(Map<?, ?> resource) {
		return resource == null ? null : str(resource.get("resourceType"));
	}

	// ---------------------------------------------------------------- job events

	/**
	 * The job engine has stored the job before it sends CREATED, and stores updates and removes
	 * jobs itself around UPDATE and DELETE; the helper has nothing of its own to keep, so these
	 * leave the schedules to the caller.
	 */
	public void create() {
	}

	public void update(String adminSessionId) {
	}

	public void delete(String adminSessionId) {
	}

	// ---------------------------------------------------------------- names of snapshots and copies

	private String policyName() {
		return jobEvent == null || jobEvent.getPolicy() == null ? null : jobEvent.getPolicy().getName();
	}

	/** The prefix of the snapshots the sub-policy makes (its label, else its id). */
	public String getSnapshotPrefix(String subPolicyId, String subPolicyName, Long policyId) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getLabel(subPolicyName), policyId);
	}

	/** The prefix of the snapshots of one replication task. */
	public String getSnapshotPrefix(String subPolicyId, String subPolicyName, Long policyId, String taskId) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getLabel(subPolicyName), policyId, taskId);
	}

	/** The prefix of snapshots named by label, policy and sub-policy name. */
	public String getLegacySnapshotPrefix(String subPolicyName, Long policyId) {
		return ProtectionServiceProviderUtils.getLegacySnapshotPrefix(getLabel(subPolicyName), policyId, subPolicyName,
				policyName());
	}

	/** A new snapshot name of the sub-policy, fitting the storage type's name rules. */
	public String getSnapshotName(String subPolicyId, String subPolicyName, Long policyId, String storageType) {
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getLabel(subPolicyName), policyId, policyName(),
				storageType);
	}

	/** A new snapshot name of one replication task of the sub-policy. */
	public String getSnapshotName(String subPolicyId, String subPolicyName, Long policyId, String storageType,
			String taskId) {
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getLabel(subPolicyName), policyId, policyName(),
				taskId, ProtectionServiceProviderUtils.getStorageTypeForSnapshotName(storageType));
	}

	/** Whether the sub-policy leaves instant-access mounts out of its protection ("skipIAMounts" option). */
	public boolean isSkipIAMountsPolicyOption(String subPolicyName) {
		return flag(subPolicyName, "skipIAMounts");
	}

	/** The prefix of the backup volumes the VM copy sub-policy makes: its snapshot prefix. */
	public String getVmCopyPolicyPrefix(String subPolicyId, String subPolicyName, Long policyId) {
		return getSnapshotPrefix(subPolicyId, subPolicyName, policyId);
	}

	/** The prefix of the incremental snapshots the sub-policy makes. */
	public String getIncSnapshotPrefix(String subPolicyId, Long policyId) {
		return ProtectionServiceProviderUtils.getIncSnapshotPrefix(subPolicyId, policyId);
	}

	/** A new incremental snapshot name of the sub-policy, fitting the storage type's name rules. */
	public String getIncrSnapshotName(String subPolicyId, String subPolicyName, Long policyId, String storageType) {
		return ProtectionServiceProviderUtils.getIncrementalSnapshotName(subPolicyId, getLabel(subPolicyName), policyId,
				policyName(), storageType);
	}

	/** The replication cycle (RPO) of the sub-policy ("rpo" option), 0 when not set. */
	public int getReplCyclePeriodOption(String subPolicyName) {
		return number(getOption(subPolicyName, "rpo"));
	}

	/** The label of the volumes the sub-policy creates ("volumelabel" option), null when not set. */
	public String getVolumeLabelOption(String subPolicyName) {
		return str(getOption(subPolicyName, "volumelabel"));
	}

	/** The storage resources the sub-policy's destination names ("resources"), else its target alone. */
	public List<Object> getDestinationResources(String subPolicyName) {
		Map<String, Object> destination = map(subSpec(subPolicyName).get("destination"));
		List<Object> resources = list(destination == null ? null : destination.get("resources"));
		if (resources.isEmpty() && destination != null && destination.get("target") != null) {
			resources = new ArrayList<Object>();
			resources.add(destination.get("target"));
		}
		return resources;
	}

	/** Where flash copy targets go (the destination's "flashcopy" option: pools by node). */
	public List<Object> getFlashCopyDestination(String subPolicyName) {
		Map<String, Object> options = getDestinationOptions(subPolicyName);
		return list(options == null ? null : options.get("flashcopy"));
	}

	/** Where incremental flash copy targets go (the destination's "incrflashcopy" option). */
	public List<Object> getIncrementalFlashCopyDestination(String subPolicyName) {
		Map<String, Object> options = getDestinationOptions(subPolicyName);
		return list(options == null ? null : options.get("incrflashcopy"));
	}

	private Object value(String subPolicyName, String key) {
		Map<String, Object> sp = getSubPolicyObject(subPolicyName);
		return sp == null ? null : sp.get(key);
	}

	private Map<String, Object> subSpec(String subPolicyName) {
		Map<String, Object> spec = map(value(subPolicyName, "spec"));
		return spec == null ? Collections.<String, Object>emptyMap() : spec;
	}

	protected static String idOf(Map<String, Object> sp) {
		return sp.get("id") != null ? str(sp.get("id")) : str(sp.get("name"));
	}

	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> maps(Object value) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object o : list(value)) {
			if (o instanceof Map) {
				result.add((Map<String, Object>) o);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	protected static String str(Object value) {
		return value == null ? null : value.toString();
	}

	/** Whether a mirrored (stretched) source gets single-copy targets ("disablestretching" option). */
	public boolean isStretchingDisabled(String subPolicyName) {
		return flag(subPolicyName, "disablestretching");
	}

	/** The Global Mirror cycle period of the sub-policy: its replication cycle ("rpo" option). */
	public int getCyclePeriodIntervalOption(String subPolicyName) {
		return getReplCyclePeriodOption(subPolicyName);
	}

	/** The prefix of the flash copies the sub-policy takes on a Global Mirror target: its snapshot prefix. */
	public String getFlashCopyTargetName(String subPolicyId, String subPolicyName, Long policyId) {
		return getSnapshotPrefix(subPolicyId, subPolicyName, policyId);
	}

	/** The prefix of the flash copies the sub-policy took on a Global Mirror target. */
	public String getFlashCopyTargetPrefix(String subPolicyId, String subPolicyName, Long policyId) {
		return getSnapshotPrefix(subPolicyId, subPolicyName, policyId);
	}

	/** The target flash copy prefix of the older naming (label, policy and sub-policy name). */
	public String getOlderConventionTargetPrefix(String subPolicyName, Long policyId, String policyName) {
		return ProtectionServiceProviderUtils.getLegacySnapshotPrefix(getLabel(subPolicyName), policyId, subPolicyName,
				policyName);
	}
}
