/*
 * Memoizes, per primary key, the last recovery object that the protection catalog provider returns
 * for one job, and shares one cache per job session. The static get looks up the cache under a
 * caller-chosen property key in the job session context, creating and storing it on first use, so
 * later callers in the same session with the same key reuse earlier lookups.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of last recovery objects, kept in the job session context.
 *
 * @param <T>
 *            DTO
 */
public class LastRecoveryObjectCache<T extends DTOProviderBase> {

    /** This is the logger instance. */
    private static final Logger logger = LoggerFactory.getLogger(LastRecoveryObjectCache.class);

    private final ProtectionCatalogProviderContext protectionCatalogProvider;
    private final String jobId;
    private final T dto;
    /**
     * Keyed by primary key; holds every value the provider returned, null included.
     */
    private final Map<String, T> cache = new HashMap<>();

    public LastRecoveryObjectCache(ProtectionCatalogProviderContext protectionCatalogProvider, String jobId,
            Class<T> clazz) {
        this.protectionCatalogProvider = protectionCatalogProvider;
        this.jobId = jobId;
        T dto = null;
        try {
            dto = clazz.newInstance();
        } catch (Exception e) {
            // instantiation failure leaves the DTO null
        }
        this.dto = dto;
    }

    @SuppressWarnings("unchecked")
    public T getObject(String pk) {
        // containsKey is used rather than a null check on get, so a key whose lookup returned null
        // stays cached and is not queried again.
        if (!cache.containsKey(pk)) {
            // The reflectively created DTO instance is passed along with the key and job id; it is
            // created once in the constructor and reused for every key.
            T obj = protectionCatalogProvider.getLastRecoveryObjectForPolicy(dto, pk, jobId);
            cache.put(pk, obj);
            return obj;
        } else {
            return cache.get(pk);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends DTOProviderBase> LastRecoveryObjectCache<T> get(
            ProtectionCatalogProviderContext protectionCatalogProvider, TaskContext taskContext, Class<T> clazz, String key) {
        LastRecoveryObjectCache<T> cache = (LastRecoveryObjectCache<T>) taskContext.getJobsessionContext().getProperty(key);
        if (cache == null) {
            cache = new LastRecoveryObjectCache<T>(protectionCatalogProvider, taskContext.getJobsessionContext().getJobId(),
                    clazz);
            taskContext.getJobsessionContext().setProperty(key, cache);
        }
        return cache;
    }
}
