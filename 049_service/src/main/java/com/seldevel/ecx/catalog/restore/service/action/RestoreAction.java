/*
 * Named step run with the restore options before a restore.
 */
package com.seldevel.ecx.catalog.restore.service.action;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;

public interface RestoreAction {
	public String getName();

	public void execute(RestoreOptions options);
}
