package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;

/**
 * Gives the protection tasks the recorder of their start and end.
 */
@Component
public class LifeCyclePolicyHelperFactory {

	public LifeCyclePolicyHelper getLifeCyclePolicyHelper(Object policy, Object options) {
		return new LifeCyclePolicyHelper();
	}
}
