/*
 * Declares three static tables for the recovery framework: the job types this module handles, the
 * chunk executor bean that runs each task and chunk type pair, and the class behind each
 * persistent context key. The tables are built from ApplicationConstants and from the KEY
 * constants of the context and domain classes. The arrays are fixed in their initializers, and the
 * map is filled once, in a static block, when the class loads.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextDatabaseGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextDatabaseRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextFileRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextInstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextOsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.ResultsContext;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApplicationExecutorTypes {
    /**
     * The two policy types from ApplicationConstants, in declaration order.
     */
    public static final String[] JOB_TYPES = new String[] {
        ApplicationConstants.POLICY_TYPE,
        ApplicationConstants.POLICY_TYPE_FILE
    };

    /**
     * Each entry binds a task type to a chunk type and to the bean name of that chunk's executor,
     * passed in that order. Of the twenty-one entries, the two maintenance task types share one
     * chunk type and one executor. The end-session entry uses literal RECOVERY_COMMON_ names
     * instead of ApplicationConstants, so its executor lies outside this module's
     * RECOVERY_APPLICATION_ prefix. The RA, RF, DevOps, Seed, Granular and IA groups each list
     * their recovery entry first.
     */
    public static final RecoveryTaskChunkType[] TASK_CHUNK_TYPES = new RecoveryTaskChunkType[] {
        // Resolve task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RESOLVE, ApplicationConstants.CHUNK_TYPE_RESOLVE, ApplicationConstants.RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME),

        // Maintenance task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_MAINTENANCE,ApplicationConstants.CHUNK_TYPE_MAINTENANCE,  ApplicationConstants.RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_MAINTENANCE_FILE,ApplicationConstants.CHUNK_TYPE_MAINTENANCE,  ApplicationConstants.RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME),

        // End session task/chunk executors
        new RecoveryTaskChunkType("RECOVERY_COMMON_TASK_END_SESSION", "RECOVERY_COMMON_CHUNK_END_SESSION", "RECOVERY_COMMON_EndSessionChunkExecutor"),

        // RA Recovery task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RA_RECOVERY, ApplicationConstants.CHUNK_TYPE_RA_RECOVERY, ApplicationConstants.RA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RA_CANCEL, ApplicationConstants.CHUNK_TYPE_RA_CANCEL, ApplicationConstants.RA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RA_IR, ApplicationConstants.CHUNK_TYPE_RA_IR, ApplicationConstants.RA_IR_CHUNK_EXECUTOR_BEAN_NAME),

        // RF task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RF_RECOVERY, ApplicationConstants.CHUNK_TYPE_RF_RECOVERY, ApplicationConstants.RF_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_RF_CANCEL, ApplicationConstants.CHUNK_TYPE_RF_CANCEL, ApplicationConstants.RF_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),

        // DevOps task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_DEVOPS_RECOVERY, ApplicationConstants.CHUNK_TYPE_DEVOPS_RECOVERY, ApplicationConstants.DEVOPS_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_DEVOPS_CANCEL, ApplicationConstants.CHUNK_TYPE_DEVOPS_CANCEL, ApplicationConstants.DEVOPS_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_DEVOPS_IR, ApplicationConstants.CHUNK_TYPE_DEVOPS_IR, ApplicationConstants.DEVOPS_IR_CHUNK_EXECUTOR_BEAN_NAME),

        // Seed task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_SEED_RECOVERY, ApplicationConstants.CHUNK_TYPE_SEED_RECOVERY, ApplicationConstants.SEED_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_SEED_CANCEL, ApplicationConstants.CHUNK_TYPE_SEED_CANCEL, ApplicationConstants.SEED_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_SEED_IR, ApplicationConstants.CHUNK_TYPE_SEED_IR, ApplicationConstants.SEED_IR_CHUNK_EXECUTOR_BEAN_NAME),

        // Granular recovery task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_GRANULAR_RECOVERY, ApplicationConstants.CHUNK_TYPE_GRANULAR_RECOVERY, ApplicationConstants.GRANULAR_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_GRANULAR_CANCEL, ApplicationConstants.CHUNK_TYPE_GRANULAR_CANCEL, ApplicationConstants.GRANULAR_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),

        // IA task/chunk executors
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_IA_RECOVERY, ApplicationConstants.CHUNK_TYPE_IA_RECOVERY, ApplicationConstants.IA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_IA_END, ApplicationConstants.CHUNK_TYPE_IA_END, ApplicationConstants.IA_END_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_IA_CANCEL, ApplicationConstants.CHUNK_TYPE_IA_CANCEL, ApplicationConstants.IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME),
        new RecoveryTaskChunkType(ApplicationConstants.TASK_TYPE_IA_IR, ApplicationConstants.CHUNK_TYPE_IA_IR, ApplicationConstants.IA_IR_CHUNK_EXECUTOR_BEAN_NAME),


    };

    /**
     * Maps each context key to the class stored under it. LinkedHashMap keeps insertion order, so
     * iteration yields AppHostContext first and ResultsContext last. Because put replaces an
     * existing key, two classes sharing a KEY would leave only the later one in the map.
     */
    public static final Map<String, Class<? extends RecoveryContextPersistentObject>> PERSISTENT_OBJECTS = new LinkedHashMap<>();

    static {
        // The order of these puts is the map's iteration order: host context, then options, then
        // the five repositories, then results.
        PERSISTENT_OBJECTS.put(AppHostContext.KEY, AppHostContext.class);
        // OptionsContext is written with its full package name because it is not among the
        // imports.
        PERSISTENT_OBJECTS.put(com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext.KEY, com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext.class);
        PERSISTENT_OBJECTS.put(ContextOsVolumeRepository.KEY, ContextOsVolumeRepository.class);
        PERSISTENT_OBJECTS.put(ContextFileRepository.KEY, ContextFileRepository.class);
        PERSISTENT_OBJECTS.put(ContextDatabaseRepository.KEY, ContextDatabaseRepository.class);
        PERSISTENT_OBJECTS.put(ContextInstanceRepository.KEY, ContextInstanceRepository.class);
        PERSISTENT_OBJECTS.put(ContextDatabaseGroupRepository.KEY, ContextDatabaseGroupRepository.class);
        PERSISTENT_OBJECTS.put(ResultsContext.KEY, ResultsContext.class);
    }
}
