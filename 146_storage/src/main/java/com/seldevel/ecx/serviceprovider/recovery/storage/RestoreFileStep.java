/*
 * Defines a Spring step bean that names itself by the restore-file log message and accepts the job
 * session, repositories, message source and status updater through its run method.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each lookup of this bean, so per-instance
 * flags such as isPartial start false and are not shared between jobs.
 */
@Component("restoreFileStep")
@Scope("prototype")
public class RestoreFileStep extends StorageJobStep {

   private static final Logger logger = LoggerFactory.getLogger(RestoreFileStep.class);

   private StorageContext sc;
   private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

   private static final int RESTOREFILE_STATUS_SLEEP = 5;
   private boolean isPartial = false;
   private boolean isStartedRestoreFile = false;

   /**
    * Returns a fixed enum constant, so every instance reports the same step ID.
    */
   public LogMessages getStepID() {
      return LogMessages.INFO_STEP_RESTOREFILE;
   }

   @Override
   public void run(JobsessionContext jc, StorageRecoveryRepositories srr, EnumMessageSource ems,
         RecoveryStatusUpdater recoveryStatusUpdater) {

   }

}
