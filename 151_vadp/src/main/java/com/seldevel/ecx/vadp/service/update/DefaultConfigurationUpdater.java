/*
 * Applies a configuration update to a registered Vadp. Every configured validator checks the
 * request in list order, then the repository stores the change, references are updated from the
 * stored Vadp, and an audit entry records the update. Because validation runs first, a validator
 * that throws stops the update before anything is written.
 */
package com.seldevel.ecx.vadp.service.update;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.message.Messages;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.seldevel.ecx.vadp.service.ref.ReferenceManager;
import com.seldevel.ecx.vadp.service.update.validation.ConfigurationUpdateValidator;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConfigurationUpdater implements ConfigurationUpdater {

	private static final Logger logger = LoggerFactory.getLogger(DefaultConfigurationUpdater.class);

	private final VadpRepository repository;
	private final HttpAuditLogger auditLogger;
	private final List<ConfigurationUpdateValidator> validators;
	private final ReferenceManager referenceManager;

	public DefaultConfigurationUpdater(VadpRepository repository, HttpAuditLogger auditLogger,
			List<ConfigurationUpdateValidator> validators, ReferenceManager referenceManager) {
		this.repository = Objects.requireNonNull(repository);
		this.auditLogger = Objects.requireNonNull(auditLogger);
		this.validators = InputUtils.requireContainsNonNull(validators);
		this.referenceManager = Objects.requireNonNull(referenceManager);

		// Each validator's name is logged once at construction, so the startup log shows which
		// checks are active.
		validators.forEach(validator -> logger.info("Added validator: " + validator.getName()));
	}

	@Override
	public UpdatedRegisteredVadp update(long id, UpdateRequest request) {
		validate(id, request);

		UpdatedRegisteredVadp updatedVadp = repository.update(id, request);
		// References are updated from the Vadp the repository returns, not from the request. If
		// this call throws, the repository change has already been made and no audit entry is
		// written.
		this.referenceManager.updateReferences(updatedVadp.getVadp());

		auditLogger.logByKeyWithParameters(
				Operation.UPDATE,
				Messages.AUDIT_LOG_VADP_UPDATED,
				new Object[] { updatedVadp.getVadp().getDisplayName() });

		return updatedVadp;
	}

	private void validate(long id, UpdateRequest request) {
		for (ConfigurationUpdateValidator validator : validators) {
			validator.validate(id, request);
		}
	}
}
