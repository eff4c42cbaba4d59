/*
 * Moves a Vadp into one of four states. Each transition first saves the new state through the
 * repository and then writes an audit entry that names the Vadp, so a repository call that throws
 * leaves no audit entry.
 */
package com.seldevel.ecx.vadp.service.state.updater;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.message.Messages;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.Objects;

public class AuditLoggedStateUpdater implements StateUpdater {

	private final VadpRepository repository;
	private final HttpAuditLogger auditLogger;

	/**
	 * Both collaborators are required, so a null argument fails at construction rather than at the
	 * first transition.
	 */
	public AuditLoggedStateUpdater(VadpRepository repository, HttpAuditLogger auditLogger) {
		this.repository = Objects.requireNonNull(repository);
		this.auditLogger = Objects.requireNonNull(auditLogger);
	}

	@Override
	public Vadp toEnabled(Vadp vadp) {
		// The display name in the audit message is read from the Vadp the repository returns, not
		// from the argument.
		Vadp resumedVadp = repository.updateState(vadp, VadpDTO.State.ENABLED);

		auditLogger.logByKeyWithParameters(
				Operation.UPDATE,
				Messages.AUDIT_LOG_VADP_RESUMED,
				new Object[] { resumedVadp.getDisplayName() });

		return resumedVadp;
	}

	@Override
	public Vadp toSuspended(Vadp vadp) {
		// Suspending and resuming are both logged as Operation.UPDATE; only the message key tells
		// the audit entries apart.
		Vadp suspendedVadp = repository.updateState(vadp, VadpDTO.State.SUSPENDED);

		auditLogger.logByKeyWithParameters(
				Operation.UPDATE,
				Messages.AUDIT_LOG_VADP_SUSPENDED,
				new Object[] { suspendedVadp.getDisplayName() });

		return suspendedVadp;
	}

	@Override
	public Vadp toUpdating(Vadp vadp) {
		Vadp updatedVadp = repository.updateState(vadp, VadpDTO.State.UPDATING);

		auditLogger.logByKeyWithParameters(
				Operation.UPDATE,
				Messages.AUDIT_LOG_VADP_UPDATING,
				new Object[] { updatedVadp.getDisplayName() });

		return updatedVadp;
	}

	@Override
	public Vadp toUpdateFailed(Vadp vadp) {
		Vadp updatedVadp = repository.updateState(vadp, VadpDTO.State.UPDATE_FAILED);

		auditLogger.logByKeyWithParameters(
				Operation.UPDATE,
				Messages.AUDIT_LOG_VADP_UPDATE_FAILED,
				new Object[] { updatedVadp.getDisplayName() });

		return updatedVadp;
	}
}
