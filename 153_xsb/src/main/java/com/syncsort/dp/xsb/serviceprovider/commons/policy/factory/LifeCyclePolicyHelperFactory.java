package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

public class LifeCyclePolicyHelperFactory {
}
