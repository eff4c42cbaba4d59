package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import java.util.List;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;

/**
 * Gives the jobs the resolver of a policy's source selection for their workload.
 */
public interface ProtectionSourceSpecResolutionFactory {

	ProtectionSourceSpecResolver getLifeCyclePolicyHelper(List<Object> sourceSelection, String sessionId, UserContext userContext);
}
