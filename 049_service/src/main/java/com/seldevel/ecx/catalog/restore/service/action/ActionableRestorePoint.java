/*
 * Wraps a restore point so that a fixed list of restore actions runs before the wrapped point's
 * own restore. The getters delegate to the wrapped point unchanged. restore runs each action in
 * list order and then delegates. The first failing action aborts the call, so no later action and
 * no restore runs.
 */
package com.seldevel.ecx.catalog.restore.service.action;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.service.RestoreFailedException;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionableRestorePoint implements RestorePoint {
	private final static Logger logger = LoggerFactory.getLogger(ActionableRestorePoint.class);

	private final RestorePoint restorePoint;
	private final List<RestoreAction> actions;

	public ActionableRestorePoint(RestorePoint restorePoint, List<RestoreAction> actions) {
		this.restorePoint = Objects.requireNonNull(restorePoint);
		this.actions = Objects.requireNonNull(actions);
	}

	@Override
	public String getId() {
		return restorePoint.getId();
	}

	@Override
	public String getName() {
		return restorePoint.getName();
	}

	@Override
	public Date getDate() {
		return restorePoint.getDate();
	}

	@Override
	public String getSlaName() {
		return restorePoint.getSlaName();
	}

	@Override
	public void restore(RestoreOptions options) {
		Objects.requireNonNull(options);

		// Actions run strictly before the restore; an empty list gives a plain delegated restore.
		for (RestoreAction action : actions) {
			executeAction(options, action);
		}

		// Any exception from the wrapped restore is rethrown as RestoreFailedException, with the
		// original kept as the cause.
		try {
			restorePoint.restore(options);
		} catch (Exception e) {
			throw new RestoreFailedException("Failed to perform restore.", e);
		}
	}

	/**
	 * Logs the start, the success or the failure of one action. Any exception is rethrown as
	 * RestoreActionFailedException naming the action, which ends restore() early.
	 */
	private void executeAction(RestoreOptions options, RestoreAction action) {
		try {
			logger.info("Executing action \"" + action.getName() + "\"...");
			action.execute(options);
			logger.info("Successfully completed action \"" + action.getName() + "\".");
		} catch (Exception e) {
			logger.error("Action \"" + action.getName() + "\" failed.", e);
			throw new RestoreActionFailedException("Failed to perform restore action \"" + action.getName() + "\".", e);
		}
	}
}
