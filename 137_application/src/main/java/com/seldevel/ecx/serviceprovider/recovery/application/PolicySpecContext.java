/*
 * Keeps a PolicySpec in a job session context, so one step can store it with set and a later step
 * can read it with get.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class PolicySpecContext implements RecoveryContextObject {
	private PolicySpec policySpec;

	public PolicySpec getPolicySpec() {
		return this.policySpec;
	}

	public void setPolicySpec(PolicySpec policySpec) {
		this.policySpec = policySpec;
	}

	@Override
	public String getKey() {
		return "APPLICATION_RECOVERY_POLICY_SPEC";
	}

	/**
	 * Empty on purpose: this holder has nothing to do after execution.
	 */
	@Override
	public void afterExecution (JobsessionContext jc) { }
	
	// =========================================================================
    // Public static methods
    // =========================================================================    	
    
	public static PolicySpec get (JobsessionContext jc) {
		PolicySpecContext context = RecoveryContextUtil.get 
				(jc,false,PolicySpecContext.class);
		// When no context object is found, get returns null instead of throwing.
		if ( context!=null )
			return context.getPolicySpec();
		return null;
	}
	
	public static void set (JobsessionContext jc, 
			PolicySpec policySpec) {
		// Each call builds a fresh wrapper rather than changing one already stored.
		PolicySpecContext context = new PolicySpecContext();
		context.setPolicySpec(policySpec);
		RecoveryContextUtil.set (jc,context);
	}
}
