package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;

/**
 * Reads the storage workflows of an SLA policy spec: {"storageworkflow": [{"id", "name", "subpolicy":
 * [{"name", "type", "source", "spec": {"option", "destination": {"target", "option"}}}]}]}. A sub-policy
 * whose "source" names another sub-policy runs after it; one without a source is a root of its
 * workflow.
 */
public class StorageWorkFlowHelper {

	private final Map<String, Object> spec;
	private final PolicyJobInfo jobInfo;

	public StorageWorkFlowHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		this.spec = spec;
		this.jobInfo = jobInfo;
	}

	public PolicyJobInfo getJobInfo() {
		return jobInfo;
	}

	/** The workflows by id, with their names. */
	public Map<String, String> getStorageWorkFlows() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map<String, Object> swf : workflows()) {
			result.put(str(swf.get("id")), str(swf.get("name")));
		}
		return result;
	}

	/** The workflows that have sub-policies to run, by id, with their names. */
	public Map<String, String> getEligibleSWFs() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map<String, Object> swf : workflows()) {
			if (!subPolicies(swf).isEmpty()) {
				result.put(str(swf.get("id")), str(swf.get("name")));
			}
		}
		return result;
	}

	public String getStorageWorkFlowName(String swfId) {
		Map<String, Object> swf = workflow(swfId);
		return swf == null ? null : str(swf.get("name"));
	}

	/** All sub-policies of all workflows: name to type. */
	public Map<String, String> getSubPolicies() {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map<String, Object> swf : workflows()) {
			for (Map<String, Object> sp : subPolicies(swf)) {
				result.put(str(sp.get("name")), str(sp.get("type")));
			}
		}
		return result;
	}

	/** The sub-policies of the workflow that copy from no other sub-policy. */
	public List<Object> getRootSubPoliciesForTrigger(String swfId) {
		List<Object> result = new ArrayList<Object>();
		Map<String, Object> swf = workflow(swfId);
		if (swf != null) {
			for (Map<String, Object> sp : subPolicies(swf)) {
				Object source = sp.get("source");
				if (source == null || source.toString().isEmpty()) {
					result.add(sp);
				}
			}
		}
		return result;
	}

	/** All sub-policies of the workflow. */
	public List<Object> getAssociatedSubPoliciesForTrigger(String swfId) {
		Map<String, Object> swf = workflow(swfId);
		return swf == null ? new ArrayList<Object>() : new ArrayList<Object>(subPolicies(swf));
	}

	/** The type of the sub-policy the named sub-policy copies from, null for a root. */
	public String getParentSubPolicyType(String subPolicyName) {
		Map<String, Object> sp = subPolicy(subPolicyName);
		Object source = sp == null ? null : sp.get("source");
		Map<String, Object> parent = source == null ? null : subPolicy(source.toString());
		return parent == null ? null : str(parent.get("type"));
	}

	/** The sub-policy's destination target ({"href", "wormProtected" …}), null when it has none. */
	public Map<String, Object> getDestinationTarget(String subPolicyName) {
		Map<String, Object> sp = subPolicy(subPolicyName);
		Map<String, Object> spSpec = sp == null ? null : map(sp.get("spec"));
		Map<String, Object> destination = spSpec == null ? null : map(spSpec.get("destination"));
		return destination == null ? null : map(destination.get("target"));
	}

	/** All sub-policies grouped by type. */
	public Map<String, List<?>> getSubpoliciesGrouped() {
		Map<String, List<?>> result = new LinkedHashMap<String, List<?>>();
		for (Map<String, Object> swf : workflows()) {
			for (Map<String, Object> sp : subPolicies(swf)) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) result.get(str(sp.get("type")));
				if (list == null) {
					list = new ArrayList<Object>();
					result.put(str(sp.get("type")), list);
				}
				list.add(sp);
			}
		}
		return result;
	}

	/** Each sub-policy with the status its newest protection task record of the job gives. */
	public List<SubPolicyStatistics> getSubPolicyStatistics(String jobId, ProtectionCatalogProviderContext catalogProvider) {
		List<SubPolicyStatistics> result = new ArrayList<SubPolicyStatistics>();
		for (Map.Entry<String, String> sp : getSubPolicies().entrySet()) {
			SubPolicyStatistics statistics = new SubPolicyStatistics();
			statistics.setName(sp.getKey());
			statistics.setType(sp.getValue());
			ProtectionTaskInfo task = catalogProvider.getLatestProtectionTaskInstance(jobId, sp.getKey(), null, null);
			statistics.setStatus(task == null ? null : task.getPolicyStatus());
			result.add(statistics);
		}
		return result;
	}

	private Map<String, Object> subPolicy(String name) {
		for (Map<String, Object> swf : workflows()) {
			for (Map<String, Object> sp : subPolicies(swf)) {
				if (name != null && name.equals(sp.get("name"))) {
					return sp;
				}
			}
		}
		return null;
	}

	private Map<String, Object> workflow(String swfId) {
		for (Map<String, Object> swf : workflows()) {
			if (swfId != null && swfId.equals(str(swf.get("id")))) {
				return swf;
			}
		}
		return null;
	}

	private List<Map<String, Object>> workflows() {
		return maps(spec == null ? null : spec.get("storageworkflow"));
	}

	private static List<Map<String, Object>> subPolicies(Map<String, Object> swf) {
		return maps(swf.get("subpolicy"));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object value) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (value instanceof List) {
			for (Object o : (List<Object>) value) {
				if (o instanceof Map) {
					result.add((Map<String, Object>) o);
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	private static String str(Object value) {
		return value == null ? null : value.toString();
	}
}
