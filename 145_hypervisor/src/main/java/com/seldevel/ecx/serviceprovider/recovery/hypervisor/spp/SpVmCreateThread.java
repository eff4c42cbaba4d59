package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadRecoveryProvider;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Purpose : This is a thread which calls the provider's restore method to restore a set of VMs
 */

public class SpVmCreateThread implements Runnable {
	
	private SPPOffLoadRecoveryProvider sppRecoveryProvider = null;
	private VeAndTsmConfig vatc = null;
	private Set<SPPOffLoadVmInfo> vmSet = null;
	private SPPOffLoadRecoveryProvider.RestoreType restoreType = null;
	private JobsessionContext jc;
	/**
	 * Captured while the constructor runs on the creating thread, so the worker thread later logs
	 * with the creator's diagnostic context.
	 */
	private Map<String, String> contextMap = MDC.getCopyOfContextMap();
	private static final Logger logger = LoggerFactory.getLogger(SpVmCreateThread.class);
	
	public SpVmCreateThread(SPPOffLoadRecoveryProvider sppRecoveryProvider, VeAndTsmConfig vatc, Set<SPPOffLoadVmInfo> vmListSet, 
			SPPOffLoadRecoveryProvider.RestoreType rt, JobsessionContext jc){
		
		this.sppRecoveryProvider = sppRecoveryProvider;
		this.vatc = vatc;
		this.vmSet = vmListSet;
		this.restoreType = rt;
		this.jc = jc;
	}
	
	// Any exception raised by restore() is caught here and logged as a job error.
	@Override
	public void run() {

		// Only Exception is caught; an Error still ends the thread uncaught.
		try {
			// MDC is per thread, so it must be installed before restore() runs for its log lines
			// to carry the context.
			MDC.setContextMap(contextMap);
			sppRecoveryProvider.restore(vatc, vmSet, restoreType, jc);
		} catch(Exception e) {
			//catch any exception and log an error and don't rethrow the exception.
			String datacenter = null;
			String datamover = null;
			// Only the first VM returned by the set's iterator supplies the datacenter and
			// datamover. For an empty set, both are logged as null.
			if (vmSet.size() > 0){
				SPPOffLoadVmInfo oldvm = vmSet.iterator().next(); 
				datacenter = oldvm.getSppoDataCenter();
				datamover = oldvm.getSppoDataMover();
			}
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_SPECTRUM_RESTORE_FAILED, 
					new Object[] {datacenter, datamover, e});
		}

	}	
	

}
