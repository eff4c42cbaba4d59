/*
 * Supplies the OS-volume recovery workflow with its step bean names and feature flags through
 * ApplicationOptionsHelper. Each non-null string names a Spring step component, as the cleanup
 * name matches the @Component value on OsVolumeCleanupStep. Phases with no OS-volume step return
 * null. Load balancing of vdisks is off, revert is reported as supported, and postFillContext adds
 * nothing to the options.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsVolumeApplicationOptionsHelper implements ApplicationOptionsHelper
{
    private static final Logger logger = LoggerFactory.getLogger(OsVolumeApplicationOptionsHelper.class);
    
    @Override
	public boolean isLoadBalanceVdisk() {
		return false;
	}
	
	/**
	 * Logs at info level on every call before answering true.
	 */
	public boolean isRevertSupported()
	{
	    logger.info("[OSVolume Helper] isRevertSupported - true.");
		return true;
	}
	
	public String getLoadDataBeanName() {
		return "RECOVERY_APPLICATION_OsVolumeLoadDataStep";
	}
	
	public String getMountBeanName() {
		return "RECOVERY_APPLICATION_OsVolumeMountStep";
	}
	
	public String getCleanupBeanName() {
		return "RECOVERY_APPLICATION_OsVolumeCleanupStep";
	}
	
	public String getRescanBeanName() {
		return "RECOVERY_APPLICATION_OsVolumeRescanStep";
	}
	
	public String getVerifyShutdownBeanName() {
	    return null;
	}
	
	public String getShutdownBeanName() {
	    return null;
	}

	/**
	 * This and the four revert methods below name the production-side steps used around a revert;
	 * only the restore-after-revert step is absent.
	 */
	public String getRescanBeforeRevertBeanName() {
        return "RECOVERY_APPLICATION_OsVolumeProdRescanBeforeRevertStep";
    }
    
	public String getRescanAfterRevertBeanName() {
        return "RECOVERY_APPLICATION_OsVolumeProdRescanAfterRevertStep";
    }

    public String getRestoreAfterRevertBeanName() {
        return null;
    }
    
    public String getDismountBeforeRevertBeanName() {
        return "RECOVERY_APPLICATION_OsVolumeProdPreRevertDismountStep";
    }
    
    public String getMountAfterRevertBeanName() {
        return "RECOVERY_APPLICATION_OsVolumeProdPostRevertMountStep";
    }

	public String getRescanBeforeRestoreBeanName() {
        return null;
    }

	public String getRestoreBeanName() {
        return null;
    }

	public String getSeedBeanName() {
		return null;
	}
	
	public String getResignatureBeanName() {
		return null;
	}
	
	public String getRescanProxyBeanName() {
		return null;
	}
	
	/**
	 * Intentionally empty: OS volumes need no extra context filled from the policy.
	 */
	public void postFillContext(PolicySpec policySpec, Options options) {
	}

	public String getInstancesPath() {
		return null;
	}
}
