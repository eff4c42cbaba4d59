/*
 * Holds the fixed names that link hypervisor recovery to the shared recovery framework: one job
 * type string and a table of task, chunk and executor name triples.
 * HypervisorJobExecutorInstanceFactory returns JOB_TYPES. HypervisorMaintenanceChunkExecutor
 * returns the same job-type text as its service id, so the two must be changed together. The
 * maintenance triple's third string equals the @Component name of
 * HypervisorMaintenanceChunkExecutor.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

/**
 * Has only static constants and no run-time state, so creating an instance gains nothing.
 */
public class HypervisorExecutorTypes {
    
    /**
     * This is the single job type the hypervisor module registers under. The factory's getJobTypes
     * returns this same array object rather than a copy, so writing to one of its elements changes
     * what every caller of the factory sees.
     */
    public static final String[] JOB_TYPES = new String[] { "serviceprovider.recovery.hypervisor" };
    
    /**
     * Each row holds three strings: a task name, a chunk name and an executor name, in that order.
     * For example, the maintenance row pairs RECOVERY_HYPERVISOR_MAINTENANCE_TASK with
     * RECOVERY_HYPERVISOR_MaintenanceChunkExecutor, which is the bean name declared on
     * HypervisorMaintenanceChunkExecutor. If that bean were renamed without editing this row, the
     * two names would no longer match. Rows appear in the order written, grouped by flavour:
     * resolve, maintenance, IA, IA attachment, IV, LDIV, cluster rescan and disk replace.
     */
    public static final RecoveryTaskChunkType[] TASK_CHUNK_TYPES = new RecoveryTaskChunkType[] {
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_RESOLVE_TASK", 
                "RECOVERY_HYPERVISOR_RECOVERY_RESOLVE_CHUNK", 
                "RECOVERY_HYPERVISOR_recoveryResolveChunkExecutor"), 
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_MAINTENANCE_TASK", 
                "RECOVERY_HYPERVISOR_VMWARE_RECOVERY_MAINTENANCE_CHUNK", 
                "RECOVERY_HYPERVISOR_MaintenanceChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_RECOVERY_TASK", 
                "RECOVERY_HYPERVISOR_IA RECOVERY_CHUNK", 
                "RECOVERY_HYPERVISOR_IArecoveryChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_END_TASK", 
                "RECOVERY_HYPERVISOR_IA END_CHUNK", 
                "RECOVERY_HYPERVISOR_IAendChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_CANCEL_TASK", 
                "RECOVERY_HYPERVISOR_IA CLEANUP_CANCEL", 
                "RECOVERY_HYPERVISOR_IAcancelChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_IR_TASK", 
                "RECOVERY_HYPERVISOR_IA_IR_CHUNK", 
                "RECOVERY_HYPERVISOR_IAIRChunkExecutor"),
        
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_ATTACHMENT_RECOVERY_TASK", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT RECOVERY_CHUNK", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT_recoveryChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_ATTACHMENT_END_TASK", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT END_CHUNK", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT_endChunkExecutor"),
                
       new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_ATTACHMENT_CANCEL_TASK", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT CLEANUP_CANCEL", 
                "RECOVERY_HYPERVISOR_IA_ATTACHMENT_cancelChunkExecutor"),
       
       new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_TASK", 
               "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_CHUNK", 
               "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IRChunkExecutor"),
       
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IV_RECOVERY_TASK", 
                "RECOVERY_HYPERVISOR_IV RECOVERY_CHUNK", 
                "RECOVERY_HYPERVISOR_IVrecoveryChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IV_END_TASK", 
                "RECOVERY_HYPERVISOR_IV END_CHUNK", 
                "RECOVERY_HYPERVISOR_IVendChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IV_CANCEL_TASK", 
                "RECOVERY_HYPERVISOR_IV CANCEL_CHUNK", 
                "RECOVERY_HYPERVISOR_IVcancelChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IV_RRP_TASK", 
                "RECOVERY_HYPERVISOR_IV RRP_CHUNK", 
                "RECOVERY_HYPERVISOR_IVrrpChunkExecutor"),

        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_IV_CLONE_TASK",
                "RECOVERY_HYPERVISOR_IV CLONE_CHUNK",
                "RECOVERY_HYPERVISOR_IVcloneChunkExecutor"),

        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_LDIV_RECOVERY_TASK", 
                "RECOVERY_HYPERVISOR_LDIV RECOVERY_CHUNK", 
                "RECOVERY_HYPERVISOR_LDIVrecoveryChunkExecutor"),
        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_LDIV_RRP_TASK", 
                "RECOVERY_HYPERVISOR_LDIV RRP_CHUNK", 
                "RECOVERY_HYPERVISOR_LDVrrpChunkExecutor"),

        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_LDIV_CLONE_TASK",
                "RECOVERY_HYPERVISOR_LDIV CLONE_CHUNK",
                "RECOVERY_HYPERVISOR_LDIVcloneChunkExecutor"),

        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK", 
                                  "RECOVERY_HYPERVISOR_CLUSTER_RESCAN_CHUNK", 
                                  "RECOVERY_HYPERVISOR_ClusterRescanChunkExecutor"),

        new RecoveryTaskChunkType("RECOVERY_HYPERVISOR_DISK_REPLACE_RECOVERY_TASK",
                "RECOVERY_HYPERVISOR_DISK_REPLACE RECOVERY_CHUNK",
                "RECOVERY_HYPERVISOR_DiskReplaceChunkExecutor"),
    };

}
