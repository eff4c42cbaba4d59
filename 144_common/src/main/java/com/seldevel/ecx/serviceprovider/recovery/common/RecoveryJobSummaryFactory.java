/*
 * Supplies the summary entries and the message pair that afterExecution prints when the context
 * asks for a summary.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import java.util.List;

public interface RecoveryJobSummaryFactory {
	
	public List<? extends RecoveryJobSummary> getRecoveryJobSummaryList();
	public RecoveryJobSummaryMessage getRecoveryJobSummaryMessage();

}
