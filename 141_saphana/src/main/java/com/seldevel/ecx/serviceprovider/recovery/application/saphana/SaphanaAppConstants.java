/*
 * Spring bean names for the SAP HANA recovery steps. Each value must match the name the bean is
 * registered under. HanaAppCleanupStep's @Component uses SAPHANA_APPCLEANUP_STEP_BEAN_NAME, and
 * SaphanaApplicationOptionsHelper returns several of these names for step lookup. Changing a value
 * changes which bean the lookup finds.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

public class SaphanaAppConstants {

	  /**
	   * Every value is the prefix "RECOVERY_APPLICATION_" followed by the step's name.
	   */
	  public final static String SAPHANA_LOAD_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaLoadDataStep";
	  
	  public final static String SAPHANA_RESTORE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaRestoreStep";

	  public final static String SAPHANA_RESTORE_AFTER_REVERT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaRestoreAfterRevertStep"; 
	  
	  public final static String SAPHANA_CLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaCleanupStep";
	  
	  public final static String SAPHANA_RESCAN_VERIFYSHUTDOWN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaVerifyShutdownStep";
	  
	  public final static String SAPHANA_RESCAN_SHUTDOWN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaShutdownStep";
	  
	  public final static String SAPHANA_RESCAN_BEFORE_REVERT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaRescanBeforeRevertStep";
	  
	  public final static String SAPHANA_RESCAN_AFTER_REVERT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaRescanAfterRevertStep";
	  
	  public final static String SAPHANA_PREREVERT_DISMOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaPreRevertDismountStep";
  
	  public final static String SAPHANA_POSTREVERT_MOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaPostRevertMountStep";
	  
	  public final static String SAPHANA_RESCAN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaRescanStep";

	  public final static String SAPHANA_MOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaMountStep";
	  
	  public final static String SAPHANA_PPS_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaPrePostSnapshotter";

	  /**
	   * Also the component name of HanaAppCleanupStep, so both sides change together.
	   */
	  public final static String SAPHANA_APPCLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_SaphanaAppCleanupStep";


}
