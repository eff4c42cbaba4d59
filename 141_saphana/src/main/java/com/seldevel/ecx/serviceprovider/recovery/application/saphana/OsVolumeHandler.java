/*
 * Maps a STEPOPERATION to a newly created OS volume or SAP HANA job step, gives it the stored
 * RemoteExecutorFactory, and runs it. execute returns the step's JSON output when the step
 * implements HasJsonOutput, and null otherwise. When the step is an OsVolumeRestorer, its restore
 * exception is copied into restoreException, which getRestoreException returns later. Each call
 * creates a new step, so restoreException is the only state kept between calls.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeCleanupStep;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeProdPostRevertMountStep;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeProdPreRevertDismountStep;
import com.seldevel.ecx.serviceprovider.recovery.application.steps.OsVolumeRescanStep;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the OS volume job step that matches a step operation.
 */
public   class OsVolumeHandler {

  private static final Logger logger = LoggerFactory.getLogger(OsVolumeHandler.class);
  
  /**
   * Passed to every step this handler creates, because those steps are built with new and get no
   * Spring injection.
   */
  RemoteExecutorFactory remoteExecutorFactory;
  
  
  
  /**
   * Each constant has a case in getJobStepBasedOnOperation, which decides the step class and its
   * settings.
   */
  public enum STEPOPERATION {
	  MOUNT, MOUNT_PROD, MOUNT_PROD_POSTREVERT, DISMOUNT_PROD_PREREVERT, RESCAN,RESCAN_BEFOREREVERT, RESCAN_AFTERREVERT, CLEANUP, APPCLEANUP 
  }

  /**
   * Only set when the executed step is an OsVolumeRestorer; otherwise it keeps the value from an
   * earlier execute call.
   */
  HypervisorJobException restoreException = null; 
  
  HypervisorJobException getRestoreException () { 
	  return restoreException;
  }

  public OsVolumeHandler(RemoteExecutorFactory remoteExecutorFactory) {
	  this.remoteExecutorFactory = remoteExecutorFactory; 
  }
  
  private ApplicationJobStep getJobStepBasedOnOperation(STEPOPERATION operation) {
	  switch (operation) {
	  	case MOUNT: 
	  		SaphanaOsVolumeMountStep ostep = new SaphanaOsVolumeMountStep();
			ostep.setRemoteExecutorFactory(remoteExecutorFactory);
			return ostep;
	  	case MOUNT_PROD:
	  		SaphanaOsVolumeMountProdStep mountProdStep = new SaphanaOsVolumeMountProdStep(); 
	  		mountProdStep.setRemoteExecutorFactory(remoteExecutorFactory);
	  		return mountProdStep;
	  	case DISMOUNT_PROD_PREREVERT:
	  		OsVolumeProdPreRevertDismountStep preRevertStep = new  OsVolumeProdPreRevertDismountStep();
	  		preRevertStep.setRemoteExecutorFactory(remoteExecutorFactory);
	  		return preRevertStep; 
		 case MOUNT_PROD_POSTREVERT: 
			OsVolumeProdPostRevertMountStep postRevertMountStep = new  OsVolumeProdPostRevertMountStep();
			postRevertMountStep.setRemoteExecutorFactory(remoteExecutorFactory);
			return postRevertMountStep;
	  	case RESCAN: 
	  		OsVolumeRescanStep orsstep = new OsVolumeRescanStep();
			orsstep.setRemoteExecutorFactory(remoteExecutorFactory);
			return orsstep; 
	 	// The before-revert and after-revert rescans both force a rescan and differ only in the
	 	// step id shown in status messages; plain RESCAN keeps the step's default.
	 	case RESCAN_BEFOREREVERT: 
	 		OsVolumeRescanStep orsstep1 = new OsVolumeRescanStep();
			orsstep1.setForceRescan(true);
			orsstep1.setCustomerStepId(LogMessages.INFO_STEP_PROD_OSVOLUMERESCAN_BEFOREREVERT);
			orsstep1.setRemoteExecutorFactory(remoteExecutorFactory);
			return orsstep1; 
	 	case RESCAN_AFTERREVERT:
	 		OsVolumeRescanStep orsstep2 = new OsVolumeRescanStep();
	 		orsstep2.setForceRescan(true);
	 		orsstep2.setCustomerStepId(LogMessages.INFO_STEP_PROD_OSVOLUMERESCAN_AFTERREVERT);
			orsstep2.setRemoteExecutorFactory(remoteExecutorFactory);
			return orsstep2; 
	 	case CLEANUP: 
	 		OsVolumeCleanupStep ocstep = new OsVolumeCleanupStep();
	 		ocstep.setRemoteExecutorFactory(remoteExecutorFactory); 
			return ocstep; 
	 	case APPCLEANUP: 
	 		HanaAppCleanupStep hacstep = new HanaAppCleanupStep();
	 		hacstep.setRemoteExecutorFactory(remoteExecutorFactory);
	 		return hacstep;
	  }
	  // Every current constant returns above, so this is reached only for a constant added without
	  // a case.
	  return null;
  }
  
  public JSONObject execute(STEPOPERATION operation, JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) { 
	// A null operation throws NullPointerException here, before any step is built.
	logger.info (" Performing operation : " + operation.toString() + "  on osvolume "); 
    ApplicationJobStep jobStep = getJobStepBasedOnOperation(operation);
    jobStep.run(jc, vnajc, statusUpdater);
    // Only restorer steps update restoreException, so after other operations it keeps its earlier
    // value.
    if (jobStep instanceof OsVolumeRestoreUtil.OsVolumeRestorer) { 
  	  restoreException = (( OsVolumeRestoreUtil.OsVolumeRestorer ) jobStep).getRestoreException(); 
    }
    // Steps without HasJsonOutput make execute return null.
    if ( jobStep instanceof HasJsonOutput ) { 
      JSONObject output =   ((HasJsonOutput) jobStep).getRestoreOutput();
      return output; 
    }
    return null; 
  }
}
