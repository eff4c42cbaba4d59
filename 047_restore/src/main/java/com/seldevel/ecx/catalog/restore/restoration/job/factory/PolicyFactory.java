/*
 * Builds a named Policy that restores data from a RestorePointSource to a destination
 * RestorePoint, applying the given RestoreOptions.
 */
package com.seldevel.ecx.catalog.restore.restoration.job.factory;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

public interface PolicyFactory {
	Policy create(String policyName, RestorePointSource source, RestorePoint destination, RestoreOptions restoreOptions);
}
