/*
 * Checks through SiteManager that a site ID named in an update request exists; a request without a
 * site ID passes unchecked.
 */
package com.seldevel.ecx.vadp.service.update.validation;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.error.InvalidSiteException;
import com.seldevel.ecx.vadp.service.site.SiteManager;

import java.util.Objects;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Component;

@Component
public class SiteIdConfigurationUpdateValidator implements ConfigurationUpdateValidator {

	/**
	 * Uses the JBoss logging API, unlike the SLF4J loggers in the other classes here.
	 */
	private static final Logger logger = Logger.getLogger(SiteIdConfigurationUpdateValidator.class);

	private final SiteManager siteManager;

	public SiteIdConfigurationUpdateValidator(SiteManager siteManager) {
		this.siteManager = Objects.requireNonNull(siteManager);
	}

	@Override
	public String getName() {
		return "Site ID Validator";
	}

	@Override
	public void validate(long id, UpdateRequest request) {
		if (request.getSiteId() == null) {
			logger.info("No site ID update provided...skipping site ID validation.");
		} else {
			Long siteId = request.getSiteId();

			logger.info("Validating site ID " + siteId + "...");
			// An unknown site ID throws InvalidSiteException, which stops
			// DefaultConfigurationUpdater before the repository is touched.
			if (!siteManager.isValidSiteId(siteId)) {
				logger.error("Site ID " + siteId + " is invalid.");
				throw new InvalidSiteException("Cannot find site ID " + siteId);
			}
			logger.info("Site ID " + siteId + " is valid.");
		}
	}
}
