/*
 * Resolves an application or file recovery policy into job context and picks the task that runs
 * it. parsePolicy must run first, because it loads the hypervisor context and the parsed spec into
 * fields that fillContext reads, and it publishes the spec in PolicySpecContext. fillContext turns
 * the first subpolicy, the service ID, the options and the destination into settings on the shared
 * Options for the session and on the HypervisorJobContext. getNextTask then reads those Options
 * back from the session and chooses the task executor type.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryResolveChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_ResolveChunkExecutor")
@Scope("prototype")
public class ApplicationResolveChunkExecutor extends RecoveryResolveChunkExecutor {

	private static final Logger logger 
			= LoggerFactory.getLogger(ApplicationResolveChunkExecutor.class);

	private HypervisorJobContext hjc;
    private PolicySpec policySpec;
    
    /**
     * An invalid policy is logged and rethrown before PolicySpecContext.set runs, so the session
     * never holds a half-parsed spec.
     */
    public void parsePolicy() {
        hjc = (HypervisorJobContext) HypervisorJobContext.getContext(getTaskContext());
        try {
            policySpec = PolicySpec.parse(getTaskContext().getJobsessionContext());
        } catch (InvalidPolicyDefinitionException e) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_DEFN, 
            		e.getMessage());
            throw e;
        }
        PolicySpecContext.set(getTaskContext().getJobsessionContext(), policySpec);
    }
    
    public void fillContext() {
    	// Only the first subpolicy is used; any others are ignored.
    	PolicySpec.Subpolicy subpolicy = policySpec.getSubpolicy().get(0);
    	// The context type is always IA, whatever the subpolicy type is.
    	hjc.setType(HypervisorJobContext.Type.IA);
        Options opt = OptionsContext.get(getTaskContext()
        		.getJobsessionContext());
    	String type = subpolicy.getType();
    	String mode = subpolicy.getMode();
    	String sourceType = subpolicy.getSourceType();
        // RESTORE gives GRANULAR when the mode is "granular" and RA otherwise. IA_OSVOLUME is
        // treated as IA, and an unmatched type leaves the subpolicy type unchanged.
        if ("RESTORE".equalsIgnoreCase(type)) {
            if ("granular".equalsIgnoreCase(mode)) {
                opt.setSubpolicyType(Options.SubpolicyType.GRANULAR);
            } else {
            	opt.setSubpolicyType(Options.SubpolicyType.RA);
            }
        } else if ("DEVOPS".equalsIgnoreCase(type)) {
            opt.setSubpolicyType(Options.SubpolicyType.DEVOPS);
        } else if ("IA".equalsIgnoreCase(type) || "IA_OSVOLUME".equalsIgnoreCase(type)) {
            opt.setSubpolicyType(Options.SubpolicyType.IA);
        } else if ("SEED".equalsIgnoreCase(type)) {
            opt.setSubpolicyType(Options.SubpolicyType.SEEDING);
        }
        
        if ("snapshot".equalsIgnoreCase(sourceType)) {
        	opt.setSubpolicySourceType(Options.SubpolicySourceType.SNAPSHOT);
        }
        
        // Any mode other than "production", including null, gives TEST; for example, a granular
        // restore runs in TEST mode.
        if ("production".equalsIgnoreCase(mode)) {
        	opt.setMode(HypervisorJobContext.Mode.RECOVERY);
        } else {
        	opt.setMode(HypervisorJobContext.Mode.TEST);
        }
        
        String appType = policySpec.getApplicationType();
        if ( appType != null) {
            opt.setApplicationType(appType.toUpperCase());
        }
        
        String serviceId = getTaskContext().getJobsessionContext()
        		.getPolicySnapshot().getServiceId();
        // Only the file service renames mount points to "default"; a service ID that matches
        // neither branch leaves the type unchanged.
        if ("serviceprovider.recovery.file".equalsIgnoreCase(serviceId)) {
            opt.setMountPointRename("default");
            opt.setType(com.seldevel.ecx.serviceprovider.recovery.application.domain.Options.Type.FILE);
        } else if ("serviceprovider.recovery.application".equalsIgnoreCase(serviceId)) {
        	opt.setType(com.seldevel.ecx.serviceprovider.recovery.application.domain.Options.Type.APP);
        }
        
        PolicySpec.Subpolicy.Option options  = subpolicy.getOption();
        // When options are present, power-on and make-permanent are switched off. FC is used only
        // when its flag is set, and ISCSI is used otherwise. When options are absent, only
        // auto-cleanup and IR are set, and the other context flags keep their values.
        if ( options != null) {
	        hjc.setPowerOn(false);
	        hjc.setAutoCleanup(options.isAutoCleanUp());
	        hjc.setAllowsessoverwrite(options.isAllowsessoverwrite());
	        hjc.setContinueOnError(options.isContinueonerror());
	        hjc.setOverwriteVDisk(options.isOverwriteVDisk());
	        if (options.isProtocolPriorityFc())
	        	hjc.setStorageProtocolPriority(HypervisorJobContext.StorageProtocolPriorty.FC);
	        else 
	        	hjc.setStorageProtocolPriority(HypervisorJobContext.StorageProtocolPriorty.ISCSI);
	        hjc.setMakePermanent(HypervisorJobContext.MakePermanent.DISABLED);
	        
	        // applicationOption specific
	        opt.setCreateRmanEntries(options.getCreateRmanEntries());
	        opt.setOverwriteDb(options.getOverwriteExistingDb());
	        opt.setFullLogRecovery(isFullLogRecovery(options.getApplicationOption()));
	        // The application option is stored as a JSON string, and "{}" is stored when it is
	        // null.
	        opt.setApplicationOption(options.getApplicationOption() != null 
	        		? Util.jsonStringFromObject(options.getApplicationOption()) : "{}");
	        opt.setRecoveyMode(options.getRecoveryMode());
	        
	        // granular restore specific
	        opt.setFilePath(options.getFilePath());
	        opt.setOverwriteFile(options.getOverwriteExistingFile());
        } else {
            hjc.setAutoCleanup(true);
            hjc.setIR(false);
        }

        PolicySpec.Subpolicy.Destination dest = subpolicy.getDestination();
        if (dest != null) {
            com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
            List<com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Destination.Target> targets = dest.getTargets();
            // A single target or a non-empty target list counts as specified, but only the single
            // target is checked for the datacenter resource type.
            if ( target != null || (targets != null && !targets.isEmpty())) {
        		hjc.setTargetSpecified(true);
        		if ( target != null && target.getResourceType().equalsIgnoreCase("datacenter")) {
        		    hjc.setTargetIsDatacenter(true);
        		}
            }
            
	        // Using the source primary instance applies only when no explicit target was given and
	        // the location is the original primary.
	        if (!hjc.isTargetSpecified()) {
		        if (PolicySpec.Subpolicy.Destination.TARGET_LOCATION_ORIGINAL_PRIMARY.equalsIgnoreCase(dest.getTargetLocation())) {
		        	opt.setUseSourcePrimaryInstance(true);
		        }
	        }
        }
        
        PolicySpecTypes.SubPolicySource source = subpolicy.getSource();
        Options opts = OptionsContext.get(getTaskContext().getJobsessionContext());
        // An existing point in time is kept, so the subpolicy source fills it only when the value
        // is still null.
        if ( opts.getPointInTime() == null && source != null) {
        	opts.setPointInTime(source.getPointInTime());
        }
    	hjc.setStatisticsUpdater(new ApplicationStatisticsUpdater(getTaskContext()
        		.getJobsessionContext(), hjc));
    }

    /**
     * True only for a map whose "recoveryType" is a String equal to "fullrecovery" in any case.
     * For example, {"recoveryType":"FullRecovery"} gives true, while a non-map value, a missing
     * key or a non-String value gives false.
     */
    public static boolean isFullLogRecovery(Object applicationOption) {
        if (!(applicationOption instanceof Map<?,?>)) {
            return false;
        }
        @SuppressWarnings("rawtypes")
		Map map = (Map)applicationOption;
        Object recoveryType = map.get("recoveryType");
        if (!(recoveryType instanceof String)) {
            return false;
        }
        String str = (String)recoveryType;
        return "fullrecovery".equalsIgnoreCase(str);
    }
    
	/**
	 * The file service maps only RA to the RF task. For other services the checks run in the order
	 * RA, DEVOPS, SEED, GRANULAR, IA, and the first match wins. When nothing matches, parameters
	 * with no task type or executor type set are returned.
	 */
	public JobTaskParameters getNextTask() {
	    JobTaskParameters jp = new JobTaskParameters();
	    JobsessionContext jobsessionContext = getTaskContext().getJobsessionContext();
	    Options opt = OptionsContext.get(jobsessionContext);
        // The policy "metadata" map is only logged here and does not affect which task is chosen.
        Map<String, Object> policyOptions = (Map<String, Object>) (jobsessionContext.getPolicySnapshot().getSpec().get("metadata")); 
        printRecoveryPolicyOptions(policyOptions);
	    String serviceId = jobsessionContext.getPolicySnapshot().getServiceId();
	    if ("serviceprovider.recovery.file".equalsIgnoreCase(serviceId)) {
	        if (opt.isRA()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_RESTORE);
		        jp.setTaskType(LogUtil.getMessage(null,
		        		LogMessages.INFO_TASK_NAME_RF_START));
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_RF_RECOVERY_TASK");
		        return jp;
	        }
	    } else {
	        if (opt.isRA()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_RESTORE);
		        jp.setTaskType(LogUtil.getMessage(null,
		        		LogMessages.INFO_TASK_NAME_RA_START));
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_RA_RECOVERY_TASK");
		        return jp;
	        }
	        if (opt.isDevOps()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_DEVOPS);
		        jp.setTaskType(LogUtil.getMessage(null,
		        		LogMessages.INFO_TASK_NAME_DEVOPS_START));
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_DEVOPS_RECOVERY_TASK");
		        return jp;
	        }
	        if (opt.isSeeding()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_SEED);
		        jp.setTaskType(LogUtil.getMessage(null,
		        		LogMessages.INFO_TASK_NAME_SEED_START));
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_SEED_RECOVERY_TASK");
		        return jp;
	        }
	        if (opt.isGranular()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_GRANULAR);
	        	// For granular restores the subtype changes only the task name; both names use the
	        	// same granular executor.
	        	if (jobsessionContext.getPolicySnapshot().getSubType().equals("file")) {
	        		jp.setTaskType(LogUtil.getMessage(null,
	        				LogMessages.INFO_TASK_NAME_FILE_RESTORE_START));			
	        	} else {
	        		jp.setTaskType(LogUtil.getMessage(null,
	        				LogMessages.INFO_TASK_NAME_GRANULAR_START));
	        	}
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_GRANULAR_RECOVERY_TASK");
		        return jp;
	        }
	        if (opt.isIA()) {
	        	LogUtil.jobLogDebug(logger, LogMessages.LOG_RESOLVED_POLICY_IA);
		        jp.setTaskType(LogUtil.getMessage(null,
		        		LogMessages.INFO_TASK_NAME_APP_IA_START));
		        jp.setTaskExecutorType("RECOVERY_APPLICATION_IA_RECOVERY_TASK");
		        return jp;
	        }
	    }
	    return jp;
	}

    /**
     * Logs the map as "{key=value, ...}" in the map's iteration order, for example "{a=1,
     * b=true}", and logs nothing when the map is null.
     */
    private void printRecoveryPolicyOptions(Map<String, Object> policyOptions) {
        if ( policyOptions != null ) {
            String options = policyOptions.keySet().stream()
                    .map(key -> key + "=" + policyOptions.get(key))
                    .collect(Collectors.joining(", ", "{", "}"));
            LogUtil.jobLogDetail(logger,
                    com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.RECOVERY_POLICY_OPTIONS.name(),
                    options);
        }
    }
}
