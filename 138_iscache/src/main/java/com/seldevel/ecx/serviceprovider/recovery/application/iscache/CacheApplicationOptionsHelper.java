/*
 * Tells the generic recovery flow which step beans and settings apply to cache applications. Only
 * load-data, mount, cleanup, rescan and restore have beans; every other step name is null. Revert
 * and vdisk load balancing are reported as unsupported, and the instance lookup goes through a
 * fixed API path.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheApplicationOptionsHelper implements ApplicationOptionsHelper {
	private static final Logger logger = LoggerFactory.getLogger(CacheApplicationOptionsHelper.class);
	
	public boolean isLoadBalanceVdisk() {
		return false;
	}

	/**
	 * Revert is always reported as unsupported, so the revert-related bean names below are all
	 * null.
	 */
	public boolean isRevertSupported() {
		logger.info("[CACHE Helper] isRevertSupported - false."  );
		return false;
	}

	public String getLoadDataBeanName() {
		return CacheAppConstants.ISCACHE_LOAD_DATA_STEP_BEAN_NAME;
	}

	public String getMountBeanName() {
		return CacheAppConstants.ISCACHE_MOUNT_STEP_BEAN_NAME;
	}

	public String getCleanupBeanName() {
		return CacheAppConstants.ISCACHE_CLEANUP_STEP_BEAN_NAME;
	}

	public String getRescanBeanName() {
		return CacheAppConstants.ISCACHE_RESCAN_STEP_BEAN_NAME;
	}

	/**
	 * Null here means this application names no bean for the step.
	 */
	public String getVerifyShutdownBeanName() {
		return null;
	}

	public String getShutdownBeanName() {
		return null;
	}

	public String getRescanBeforeRevertBeanName() {
		return null;
	}

	public String getRescanAfterRevertBeanName() {
		return null;
	}

	public String getRestoreAfterRevertBeanName() {
		return null;
	}

	public String getDismountBeforeRevertBeanName() {
		return null;
	}

	public String getMountAfterRevertBeanName() {
		return null;
	}

	public String getRescanBeforeRestoreBeanName() {
		return null;
	}

	public String getRestoreBeanName() {
		return CacheAppConstants.ISCACHE_RESTORE_STEP_BEAN_NAME;
	}

	public String getSeedBeanName() {
		return null;
	}

	/**
	 * No cache-specific options are added to the context.
	 */
	public void postFillContext(PolicySpec policySpec, Options options) {		
	}
	
	public String getResignatureBeanName() {
		return null;
	}	

	public String getRescanProxyBeanName() {
		return null;
	}

	/**
	 * Relative API path used to look up cache instances.
	 */
	public String getInstancesPath() {
		return "/api/application/iscache/instance";
	}
}
