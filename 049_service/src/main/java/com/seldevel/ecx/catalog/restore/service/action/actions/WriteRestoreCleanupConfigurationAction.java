/*
 * Restore action that writes a cleanup configuration through CatalogRestoreCleanupService on every
 * run, copying the expireInPlaceContainerSnapshots flag from the restore options. No option gates
 * it.
 */
package com.seldevel.ecx.catalog.restore.service.action.actions;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.service.action.RestoreAction;
import com.seldevel.ecx.catalog.restore.service.action.RestoreActionFailedException;
import com.seldevel.ecx.catalog.restore.service.cleanup.CatalogRestoreCleanupConfiguration;
import com.seldevel.ecx.catalog.restore.service.cleanup.CatalogRestoreCleanupService;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class WriteRestoreCleanupConfigurationAction implements RestoreAction {
	private final CatalogRestoreCleanupService service;

	public WriteRestoreCleanupConfigurationAction(CatalogRestoreCleanupService service) {
		this.service = Objects.requireNonNull(service);
	}

	@Override
	public String getName() {
		return "Write restore cleanup configuration";
	}

	@Override
	public void execute(RestoreOptions options) {
		Objects.requireNonNull(options);

		try {
			// A new configuration is built on each run, so what is written holds only the flag
			// from the current options.
			CatalogRestoreCleanupConfiguration config = new CatalogRestoreCleanupConfiguration();
			config.setExpireInPlaceContainerSnapshots(options.expireInPlaceContainerSnapshots());
			service.writeConfiguration(config);
		} catch (Exception e) {
			// Any failure, whether in reading the option or in the write, surfaces as
			// RestoreActionFailedException.
			throw new RestoreActionFailedException("Failed to write cleanup configuration.", e);
		}
	}
}
