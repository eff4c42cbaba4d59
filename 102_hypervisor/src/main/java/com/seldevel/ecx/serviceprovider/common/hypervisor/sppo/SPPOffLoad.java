/*
 * Contract for reading backup-server configuration for a given remote server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import com.syncsort.dp.xsb.job.JobsessionContext;

public interface SPPOffLoad {
	VeAndTsmConfig getVeAndTsmConfig(SpectrumProtectVEServerInfo vsi, JobsessionContext jc);
}
