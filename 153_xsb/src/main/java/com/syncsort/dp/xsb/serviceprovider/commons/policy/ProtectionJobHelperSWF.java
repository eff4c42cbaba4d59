/*
 * Collects the sub-policies from every storage workflow in the spec, so that each inherited lookup
 * in ProtectionJobHelper, which goes through subPolicyList(), sees them. Only when no workflow
 * yields any sub-policy does it fall back to the spec's own "subpolicy" list.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;

/**
 * The job helper of an SLA policy whose sub-policies sit in storage workflows
 * ("storageworkflow": [{"subpolicy": […]}]) rather than directly in the spec.
 */
public class ProtectionJobHelperSWF extends ProtectionJobHelper {

	private final StorageWorkFlowHelperFactory storageWorkFlowHelperFactory;

	public ProtectionJobHelperSWF(JobEvent jobEvent, StorageWorkFlowHelperFactory storageWorkFlowHelperFactory,
			EnumMessageSource messageSource) {
		super(jobEvent, messageSource);
		this.storageWorkFlowHelperFactory = storageWorkFlowHelperFactory;
	}

	@Override
	protected List<Map<String, Object>> subPolicyList() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> spec = getSpec();
		// Workflows that are not maps are dropped by maps(). The order follows the workflows, so a
		// name repeated across workflows resolves to the first one it meets.
		for (Map<String, Object> swf : maps(spec == null ? null : spec.get("storageworkflow"))) {
			result.addAll(maps(swf.get("subpolicy")));
		}
		// An empty result triggers the fallback, whether the spec has no workflows or its
		// workflows have no sub-policies.
		if (result.isEmpty()) {
			result.addAll(super.subPolicyList());
		}
		return result;
	}

	public StorageWorkFlowHelper getStorageWorkFlowHelper() {
		return storageWorkFlowHelperFactory.getStorageWorkflowHelper(getSpec(), null);
	}
}
