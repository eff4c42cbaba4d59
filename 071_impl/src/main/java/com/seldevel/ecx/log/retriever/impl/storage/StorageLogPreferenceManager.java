/*
 * Reads one boolean job-log preference through a PreferenceService obtained from the injected
 * factory and turns every failure into false. The factory is asked for the service again on each
 * call, so nothing is cached between calls. A missing service, a missing value and any exception
 * all give the same false result, each with its own info-level log line.
 */
package com.seldevel.ecx.log.retriever.impl.storage;

import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageLogPreferenceManager {

    private static final Logger logger = LoggerFactory.getLogger(StorageLogPreferenceManager.class);

    static final String DOWNLOAD_STORAGE_LOGS_ONLY_ON_UNSUCCESSFUL_KEY = "pref.job.log.downloadStorageLogsOnlyOnUnsuccessful";
    private final PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Constructor.
     *
     */
    @Autowired
    public StorageLogPreferenceManager(final PreferenceServiceFactory preferenceServiceFactory) {
        super();
        // Fails fast at construction with a NullPointerException, so the later null checks only
        // need to cover the service and the value.
        this.preferenceServiceFactory = Objects.requireNonNull(preferenceServiceFactory);
    }

    public boolean shouldSkipDownloadOnSuccess() {

        try {

            // A missing service counts as "not set" rather than an error.
            final PreferenceService preferenceService = preferenceServiceFactory.getService();
            if (preferenceService == null) {

                logger.info("Failed to determine if the download storage logs only on success preference is enabled: "
                        + "Preference service not found...defaulting to false.");

                return false;
            }

            final Object value = preferenceService.getValue(DOWNLOAD_STORAGE_LOGS_ONLY_ON_UNSUCCESSFUL_KEY);
            if (value == null) {

                logger.info("Failed to determine if the download storage logs only on success preference is enabled: "
                        + "Preference value not found...defaulting to false.");

                return false;
            }

            // Boolean.valueOf(String) is true only for "true" in any letter case, so "TRUE" gives
            // true while "yes" or "1" give false without throwing.
            return Boolean.valueOf(value.toString());

        } catch (final Exception e) {

            // Any exception from the factory, the service or toString ends here, so the method
            // itself never throws.
            logger.info(
                    "Failed to determine if the download storage logs only on success preference is enabled...defaulting to false.",
                    e);

            return false;
        }
    }
}
