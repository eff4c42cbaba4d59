/*
 * Persists one cleanup configuration as JSON in a single file, using Jackson's ObjectMapper; the
 * path comes from the catalog.restore.service.cleanup.config.file property. A missing file means
 * no cleanup is pending: reads then return empty and deletes only log. Writes replace the whole
 * file. Every I/O or parse failure is rethrown as the matching Failed*ConfigurationException, with
 * the absolute path in its message.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup.json;

import com.seldevel.ecx.catalog.restore.service.cleanup.CatalogRestoreCleanupConfiguration;
import com.seldevel.ecx.catalog.restore.service.cleanup.CatalogRestoreCleanupService;
import com.seldevel.ecx.catalog.restore.service.cleanup.FailedToDeleteConfigurationException;
import com.seldevel.ecx.catalog.restore.service.cleanup.FailedToReadConfigurationException;
import com.seldevel.ecx.catalog.restore.service.cleanup.FailedToWriteConfigurationException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads and writes a configuration to indicate restores that need to be cleaned up.
 *
 */
@Component("catalogRestoreCleanupService")
public class JsonCatalogRestoreCleanupService implements CatalogRestoreCleanupService {
	private static final Logger logger = LoggerFactory.getLogger(JsonCatalogRestoreCleanupService.class);

	/**
	 * Fixed at construction, so read, write and delete all act on this one file and share state
	 * only through the file system.
	 */
	private final File configFile;
	private final ObjectMapper mapper;

	@Autowired
	public JsonCatalogRestoreCleanupService(@Value ("${catalog.restore.service.cleanup.config.file}") String configFilePath) {
		this.configFile = InputUtils.requireValidPath(configFilePath).toFile();
		this.mapper = new ObjectMapper();
	}

	@Override
	public Optional<CatalogRestoreCleanupConfiguration> readConfiguration() {
		try {
			if (this.configFile.exists() == true) {
				// Parse and mapping errors as well as I/O failures fall into the catch below and
				// are wrapped, so callers never see a raw Jackson or IO exception.
				CatalogRestoreCleanupConfiguration config = this.mapper.readValue(this.configFile, CatalogRestoreCleanupConfiguration.class);
				return Optional.of(config);
			}
			else {
				return Optional.empty();
			}
		}
		catch (Exception e) {
			throw new FailedToReadConfigurationException("Failed to load catalog restore cleanup configuraiton file: " + this.configFile.getAbsolutePath() + ".", e);
		}
	}

	@Override
	public void writeConfiguration(CatalogRestoreCleanupConfiguration config) {
		// Checked before the try, so a null config surfaces as a NullPointerException rather than
		// being wrapped as a write failure.
		Objects.requireNonNull(config);

		try {
			this.mapper.writeValue(this.configFile, config);
		}
		catch (Exception e) {
			throw new FailedToWriteConfigurationException("Failed to create restore configuration file: " + this.configFile.getAbsolutePath(), e);
		}
	}

	@Override
	public void deleteConfiguration() {
		try {
			if (this.configFile.exists() == true) {
				boolean wasDeleted = this.configFile.delete();
				if (wasDeleted == false) {
					throw new FailedToDeleteConfigurationException("Failed to delete configuration file: " + this.configFile.getAbsolutePath());
				}
			}
			else {
				logger.info("Configuration does not exists...skipping deletion.");
			}
		}
		catch (FailedToDeleteConfigurationException e) {
			throw e;
		}
		catch (Exception e) {
			throw new FailedToDeleteConfigurationException("Failed to delete configuration file: " + this.configFile.getAbsolutePath(), e);
		}
	}

}
