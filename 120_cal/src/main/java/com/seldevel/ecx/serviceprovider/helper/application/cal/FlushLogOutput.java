/*
 * Result of a log flush that folds other results into one through addInstances, while counting how
 * many of the merged results failed.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

public class FlushLogOutput extends CommandOutput {
	
	private List<InstanceOutputInfo> instances;
	private int failedCount;
	
	public List<InstanceOutputInfo> getInstances() {
		return instances;
	}

    public void addInstances(FlushLogOutput output) {
        // The argument must be non-null. The first non-null list is taken over as an object rather
        // than copied, so later merges add to that same list.
        if (instances == null) {
            instances = output.instances;
        } else if (output.instances != null) {
            instances.addAll(output.instances);
        }
        
        // The success flag only ever moves to false here; failedCount counts failed merged
        // outputs, not instances.
        if (!output.isIssuccess()) {
            this.setIssuccess(false);
            failedCount++;
        }
        
        // allFailed is true when failedCount is zero, when no list is held, or when failedCount
        // equals the instance count. Example: merge two one-instance outputs where only the second
        // fails; failedCount is then 1 against 2 instances, so allFailed is false and partial is
        // set.
        boolean allFailed = ((failedCount == 0) || (this.instances == null) || (failedCount == this.instances.size()));
        if(output.isPartial() || !allFailed) {
            this.setPartial(true);
        }
    }
}
