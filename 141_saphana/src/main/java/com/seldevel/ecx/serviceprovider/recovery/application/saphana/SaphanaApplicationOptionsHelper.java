/*
 * Answers the recovery framework's SAP HANA questions: which Spring bean name serves each step,
 * whether revert and vdisk load balancing apply, and the REST path for instances. The bean names
 * come from SaphanaAppConstants. Six getters return null: rescan before and after revert, rescan
 * before restore, seed, resignature and rescan proxy.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides application options specific to SAPHANA applications.
 */
public class SaphanaApplicationOptionsHelper implements
		ApplicationOptionsHelper {

	private static final Logger logger = LoggerFactory.getLogger(SaphanaApplicationOptionsHelper.class);

	public SaphanaApplicationOptionsHelper() {
	}

	@Override
	public boolean isLoadBalanceVdisk() {
		// Vdisk load balancing is always reported off for SAP HANA.
		return false;
	}

	@Override
	public boolean isRevertSupported() {
		// Logs on every call, and always reports revert as supported.
		logger.info ("[SAPHANA Helper] isRevertSupported - true.");
		return true;
	}

	@Override
	public String getLoadDataBeanName() {

		return SaphanaAppConstants.SAPHANA_LOAD_DATA_STEP_BEAN_NAME;
	}

	@Override
	public String getMountBeanName() {
		return SaphanaAppConstants.SAPHANA_MOUNT_STEP_BEAN_NAME;
	}

	@Override
	public String getCleanupBeanName() {
		return SaphanaAppConstants.SAPHANA_CLEANUP_STEP_BEAN_NAME;
	}

	@Override
	public String getRescanBeanName() {
		return SaphanaAppConstants.SAPHANA_RESCAN_STEP_BEAN_NAME;
	}

	@Override
	public String getVerifyShutdownBeanName() {
		return SaphanaAppConstants.SAPHANA_RESCAN_VERIFYSHUTDOWN_STEP_BEAN_NAME;
	}

	@Override
	public String getShutdownBeanName() {
		return SaphanaAppConstants.SAPHANA_RESCAN_SHUTDOWN_STEP_BEAN_NAME;
	}

	@Override
	public String getRescanBeforeRevertBeanName() {
		return null;
	}

	@Override
	public String getRescanAfterRevertBeanName() {
		return null;
	}

	@Override
	public String getRestoreAfterRevertBeanName() {
		
		// One of three revert-related names: restore after revert, dismount before revert and
		// mount after revert.
		return SaphanaAppConstants.SAPHANA_RESTORE_AFTER_REVERT_STEP_BEAN_NAME;
	}

	@Override
	public String getDismountBeforeRevertBeanName() {
		
		return SaphanaAppConstants.SAPHANA_PREREVERT_DISMOUNT_STEP_BEAN_NAME;
	}

	@Override
	public String getMountAfterRevertBeanName() {
		return SaphanaAppConstants.SAPHANA_POSTREVERT_MOUNT_STEP_BEAN_NAME;
	}

	@Override
	public String getRescanBeforeRestoreBeanName() {
		
		return null;
	}

	@Override
	public String getRestoreBeanName() {
		return SaphanaAppConstants.SAPHANA_RESTORE_STEP_BEAN_NAME;
	}

	@Override
	public String getSeedBeanName() {
		return null;
	}



	@Override
	public String getResignatureBeanName() {
		return null;
	}

	@Override
	public String getRescanProxyBeanName() {
		return null;
	}

	/**
	 * Leaves the policy spec and options as they are.
	 */
	@Override
	public void postFillContext(PolicySpec policySpec, Options options) {
		// Nothing to do.
	}

	@Override
	public String getInstancesPath() {
		// Fixed path, with no host or parameters built in.
		return "/api/application/saphana/instance";
	}

}
