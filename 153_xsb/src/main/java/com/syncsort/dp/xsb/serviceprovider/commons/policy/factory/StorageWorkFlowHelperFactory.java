package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import java.util.Map;

import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;

/**
 * Gives the jobs a reader of the storage workflows of an SLA policy spec.
 */
@Component
public class StorageWorkFlowHelperFactory {

	public StorageWorkFlowHelper getStorageWorkflowHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		return new StorageWorkFlowHelper(spec, jobInfo);
	}
}
