/*
 * Read, write and delete operations for the stored cleanup configuration; a read returns an
 * Optional that may be empty.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup;

import java.util.Optional;

public interface CatalogRestoreCleanupService {
	public Optional<CatalogRestoreCleanupConfiguration> readConfiguration();

	public void writeConfiguration(CatalogRestoreCleanupConfiguration configuration);

	public void deleteConfiguration();
}
