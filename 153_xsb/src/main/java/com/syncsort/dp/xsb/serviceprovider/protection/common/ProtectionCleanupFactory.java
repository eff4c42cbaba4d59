/*
 * Spring injects the five collaborators into this component, and each call to getProtectionCleanup
 * passes them to a new ProtectionCleanup, so tasks share the collaborators but never one cleanup
 * object.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;

/** Gives each maintenance task its own {@link ProtectionCleanup}. */
@Component
public class ProtectionCleanupFactory {

	/**
	 * Field injection fills these after construction; a call to getProtectionCleanup before that
	 * would pass nulls.
	 */
	@Autowired
	private PolicyUtils policyUtils;

	@Autowired
	private JobStore jobStore;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private EnumMessageSource messageSource;

	public ProtectionCleanup getProtectionCleanup() {
		return new ProtectionCleanup(policyUtils, jobStore, jobStorageServerLoader, catalogFactory, messageSource);
	}
}
