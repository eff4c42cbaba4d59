/*
 * Restores each volume of a recovery job from its snapshot, starts all the restores, then polls
 * them until they finish. run stores the repositories, message source and storage context in
 * fields and builds the name generator and status message manager; restoreVolume reads those
 * fields, so they must be set before its first call. restoreVolume configures a
 * StorageVolumeRestore for each Volume and returns its task, or null when the volume failed or was
 * skipped. run keeps the returned tasks and, every few seconds, refreshes them through
 * getRestoreVolumeStatus and reports progress, dropping those that are no longer running. At the
 * end, isPartial and the count of restored volumes decide between failure, PARTIAL and success.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException;
import com.seldevel.ecx.serviceprovider.recovery.common.NewNameGenerator;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A storage job step for restoring volumes.
 */
@Component("restoreVolumeStep")
@Scope("prototype")
public class RestoreVolumeStep extends StorageJobStep {

	/**
	 * Used by LogUtil.jobLogError when an FCM volume is asked for an original restore.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(RestoreVolumeStep.class);

	/**
	 * Assigned in run; supplies the volumes, the continue-on-error option, the storage naming
	 * options and the job session used for cancel checks.
	 */
	private StorageRecoveryRepositories srr;
	/**
	 * Taken from the job context in run; turns recovery-point entries into live StorageVolume,
	 * StorageSnapshot and StorageServer objects.
	 */
	private StorageContext sc;
	/**
	 * Built in run with this step's ID; every progress, percentage and error message of the step
	 * goes through it.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	private EnumMessageSource messageSource;
	
    /**
     * Seconds between polling passes; run multiplies it by 1000L for Thread.sleep, so 5 gives 5000
     * ms.
     */
    private static final int RESTOREVOLUME_STATUS_SLEEP = 5;
    
    /**
     * Set on every failure or skip; run reads it to choose between failure, PARTIAL and success.
     */
    private boolean isPartial = false;
    /**
     * Set once any restoreVolume call returns a task; the polling loop in run only runs while it
     * is true.
     */
    private boolean isStartedRestoreVolume = false;
	
	/**
	 * Built in run with the prefix "RST_"; consulted only for a new volume whose name is not given
	 * by a naming rule.
	 */
	private NewNameGenerator newNameGenerator;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RESTOREVOLUME;
	}
	
	/**
	 * Start restoration to the volume
	 */
	private StorageVolumeRestoreTask restoreVolume(Volume volume) {

		// Returns the restore task, or null when this volume failed or was skipped and
		// continue-on-error is on; otherwise a failure is rethrown as StorageJobException.
		RecoveryPoint.Snapshot snapshot = volume.getSnapshot(srr, messageSource);
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		TargetVolume VolToRestore = volume.getTargetVolume();

		// The source volume comes from the snapshot entry and the copy volume from its target; one
		// of them is chosen below to build the restore request.
		StorageVolume srcVolume = snapshot.getStorageVolume(sc);		
		StorageVolume mirVolume = target.getStorageVolume(sc);
		StorageSnapshot srcSnapshot = target.getStorageSnapshot(sc);
		
		StorageVolume destVolume = VolToRestore.getDestStorageVolume(srr, sc, messageSource);		
		// Starts as an empty string so the create-volume and storage-pool error messages below
		// still have an argument if they fail before a name is chosen.
		String newVolumeName = "";
		
		
		try {
		    //Note: this can be null	
	        StorageVolume rstVolume;
	        // Prefers the source volume and falls back to the target's volume when the source
	        // cannot be resolved.
	        rstVolume = srcVolume != null? srcVolume:mirVolume;
	        StorageVolumeRestore restore = rstVolume.getStorageVolumeRestore();
	        
			// The snapshot always comes from the target, whichever volume the restore object was
			// taken from.
			restore.setSnapshot(srcSnapshot);
			restore.setStorageSession(sc.getStorageSession());
			
			
			// With an explicit destination the restore goes to a new or an existing volume;
			// otherwise it goes back to where the snapshot came from.
			if ((VolToRestore != null) && VolToRestore.isDestVolSpecified()) {
				
                if (VolToRestore.isNew()) {
                    // restore to a new volume
                    newVolumeName = VolToRestore.getTargetVolumeName(srr,
                            srr.getStorageOptions().isAll2one(), srr.getStorageOptions().isUseSourceName());
					// If dest naming rule is not specified, generate name
                    if (newVolumeName == null) {
						// The generated name is bounded by the chosen volume's maximum name length
						// and based on the source volume name.
						newVolumeName = newNameGenerator.getName(
								rstVolume.getMaxNameLength(), VolToRestore.getSourceVolumeName());
					}
					// The relationship type follows the target kind; if the target is none of
					// primary, mirror or vault, no type is set.
					if (target.isPrimary()) {
						recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.INFO_RESTORE_VOL_NEW_PRIMARY,
									new Object[] { snapshot.getVolumeName(), target.getName(), 
													newVolumeName, VolToRestore.getTargetVserverName()}));
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.PRIMARY);
					}else if (target.isMirror()) {
						recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.INFO_RESTORE_VOL_NEW_MIRROR,
									new Object[] { snapshot.getVolumeName(), target.getVolumeName(), 
													target.getName(),
													newVolumeName, VolToRestore.getTargetVserverName()}));
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.MIRROR);
					}else if (target.isVault()) {
						recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.INFO_RESTORE_VOL_NEW_VAULT,
									new Object[] { snapshot.getVolumeName(), target.getVolumeName(), 
													target.getName(),
													newVolumeName, VolToRestore.getTargetVserverName()}));
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.VAULT);
					}
					
					// The new volume is created on the destination server, resolved through the
					// storage context.
					restore.setNewStorageServer(VolToRestore.getServer().getStorageServer(sc));
					restore.setNewName(newVolumeName);
					
					// Destination aggregates become the restore's storage pool IDs; with a null or
					// empty list no pool IDs are set.
					if (VolToRestore.getDestAggregates() != null
							&& !VolToRestore.getDestAggregates().isEmpty()) {
						String aggIds[] = new String[VolToRestore
								.getDestAggregates().size()];
						if (aggIds != null) {
							int count = 0; 
							for(String aggr: VolToRestore.getDestAggregates()) {
								// Order is kept, so a list [a1, a2] becomes {"a1", "a2"}.
								aggIds[count++] =  aggr;
							}
							restore.setStoragePoolIds(aggIds);
						}
					}
                } else {
                	// restore to an existing volume
                	recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), 
                		LogMessages.INFO_RESTORE_VOL_EXISTING, new Object[] {
                    				target.getVolumeName(), target.getName() }));
					// The existing volume's name is used only in the status text below.
					String existingVolumeName = VolToRestore.getdestVolume(srr).getName();
					// For a primary target no destination volume is set here, unlike the mirror
					// and vault branches.
					if (target.isPrimary()) {
						String Status = "Restoring volume ("
								+ snapshot.getVolumeName()
								+ ") from snapshot (" + target.getName()
								+ ") to existing volume ("
								+ existingVolumeName + ") on ("
								+ VolToRestore.getTargetVserverName() + ")";
						recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.PRIMARY);
					}else if (target.isMirror()) {
						String Status = "Restoring volume ("
								+ snapshot.getVolumeName()
								+ ") from mirror volume ("
								+ target.getVolumeName() + ") snapshot ("
								+ target.getName() + ") to existing ("
								+ existingVolumeName + ") on ("
								+ VolToRestore.getTargetVserverName() + ")";
						recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.MIRROR);
						// Mirror and vault restores to an existing volume pass the resolved
						// destination volume explicitly.
						restore.setDestinationVolume(destVolume);
					}else if (target.isVault()) {
						String Status = "Restoring volume ("
								+ snapshot.getVolumeName()
								+ ") from vault volume ("
								+ target.getVolumeName() + ") snapshot ("
								+ target.getName() + ") to existing volume ("
								+ existingVolumeName + ") on ("
								+ VolToRestore.getTargetVserverName() + ")";
						recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
						restore.setRelationshipType(StorageVolumeRestore.RelationshipType.VAULT);
						restore.setDestinationVolume(destVolume);
					}
                }
			} else {
				/*
				 * Destination not specified for a target volume or when restore is to original.  We need to 
				 * figure out where to restore to: original, primary, mirror or vault. Order is primary, mirror, vault
				 */
				//This is the Original restore, which is not supported for FCM
				if (volume.isFcm()) {
					// An original restore of an FCM volume is rejected: it is logged, marked
					// partial, and either aborts the step or returns null so run skips this
					// volume.
					LogUtil.jobLogError(logger,messageSource.getMessage(XSBEnv.getLogLocale(), 
							LogMessages.ERROR_RESTORE_VOL_FCM_ORIGINAL, 
							new Object[] {snapshot.getVolumeName(), volume.getName()}));
					isPartial = true;
					if (!srr.getRecoveryOptions().isContinueOnError()) {
						throw new StorageJobException();
					} else {
						return null;
					}
				}
				
				// In an original restore the destination is the volume resolved from the target
				// volume entry.
				restore.setDestinationVolume(destVolume);
				if (target.isPrimary()) {
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_VOL_SOURCE_PRIMARY,
							new Object[] { snapshot.getVolumeName(), target.getName()}));
					restore.setRelationshipType(StorageVolumeRestore.RelationshipType.PRIMARY);
				}else if (target.isMirror()) {
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_VOL_SOURCE_MIRROR,
							new Object[] { snapshot.getVolumeName(), target.getVolumeName(), 
										   target.getName()}));
					restore.setRelationshipType(StorageVolumeRestore.RelationshipType.MIRROR);
				}else if (target.isVault()) {
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_VOL_SOURCE_VAULT,
							new Object[] { snapshot.getVolumeName(), target.getVolumeName(), 
										   target.getName()}));
					restore.setRelationshipType(StorageVolumeRestore.RelationshipType.VAULT);
				}
			}
			
            // A restore is started only if this Volume has not started one yet; otherwise the
            // existing task is fetched, so a volume is not started twice.
            StorageVolumeRestoreTask status = (!(volume.isRestoreStarted())) ? restore.start() : restore.getVolumeRestoreTask();
            
            volume.setRestoreStarted(true);
            
            // For a restore to a new volume, the name reported by the task is stored on the target
            // volume entry.
            if(status.isRestoreToNewVolume()) {
                VolToRestore.setNewRestoreVolumeName(status.getDestinationVolume().getName());
            } //if status restore to new volume is set
            // Enables the polling loop in run.
            isStartedRestoreVolume = true;
            return status;
            
        } catch (StorageConnectionException e) {
            // Each catch block follows one pattern: post the general restore error and a
            // storage-specific one, mark the step partial, and rethrow unless continue-on-error is
            // set, in which case the method returns null.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, 
                    snapshot.getVolumeName(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        } catch (StorageVolumeRestoreException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, 
                    snapshot.getVolumeName(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUME, snapshot.getVolumeName());
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        } catch (StorageVolumeCreateException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, 
                    snapshot.getVolumeName(), target.getName(), e.getClass().getSimpleName());
            // Carries the chosen new name, or an empty string if creation failed before one was
            // picked.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATEVOLUMEFORRESTORE, newVolumeName);
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        }catch (StoragePoolGetException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, 
                    snapshot.getVolumeName(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_FINDAGGREGATESFORRESTORE, 
            		newVolumeName);
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        }catch (StorageVolumeMountException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, 
                    snapshot.getVolumeName(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MOUNT_VOLUME, 
            		snapshot.getVolumeName());
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        }		        
        // Reached only after a caught failure with continue-on-error set; null tells run not to
        // track this volume.
        return null;
	}

	/**
	 * Refreshes one task and, when it has stopped without error, runs its post-operation step;
	 * failures are reported and, with continue-on-error, swallowed so run judges the task by its
	 * running state afterwards.
	 */
	private void getRestoreVolumeStatus(StorageVolumeRestoreTask status) {
        try {
            status.update();
            // Post-operation runs only for a task that has stopped and is not in error.
            if(!status.isRunning() && !status.isError()) {
                status.postOperation();
                
            }            
        } catch (StorageConnectionException e) {
            // Same pattern as in restoreVolume: generic status error, storage-specific error,
            // partial flag, and a rethrow unless continue-on-error is set.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS, 
                    status.getVolume().getName(), status.getSnapshot().getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        } catch (StorageTaskUpdateException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS, 
                    status.getVolume().getName(), status.getSnapshot().getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUMESTATUS, status.getVolume().getName());
            isPartial = true;
            if(!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        }		
	}

	/* (non-Javadoc)
	 * @see com.seldevel.ecx.serviceprovider.recovery.storage.StorageJobStep#run(com.syncsort.dp.xsb.job.JobsessionContext, com.seldevel.ecx.serviceprovider.recovery.storage.StorageRecoveryRepositories, com.syncsort.dp.xsb.commons.context.EnumMessageSource, com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater)
	 */
	@Override
	public void run(JobsessionContext jc, StorageRecoveryRepositories srr,
			EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater) {
		// These fields are read by restoreVolume and getRestoreVolumeStatus, so they are assigned
		// before any volume is processed.
		this.srr = srr;
		this.messageSource = messageSource;
		sc = StorageContext.get(jc);  
		newNameGenerator = new NewNameGenerator(srr,"RST_");
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, this.messageSource);		
		// volumeCount counts every volume, including skipped or failed ones; restored counts only
		// tasks that stopped without error.
		int volumeCount = 0, restored = 0;
		List<StorageVolumeRestoreTask> statuses = new ArrayList<StorageVolumeRestoreTask>();
		
		try {
			// All restores are started first, then tracked together by the polling loop below.
			if (!srr.getVolumes().isEmpty()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for (Volume volume: srr.getVolumes()) {
					volumeCount++;
					StorageVolumeRestoreTask status; 
					// A null result means the volume failed or was skipped, so there is nothing to
					// poll.
					if((status=restoreVolume(volume)) != null) {
						statuses.add(status);
					}
				}
			}
			recoveryStepStatusMsgMgr.SetStepPercentageMessage(-1);//NOPERCENT
		
			// Polling stops when the job is cancelling, when no task is left, or when no restore
			// was ever started.
			while (!srr.getJobSession().isCancelling() && !statuses.isEmpty() && isStartedRestoreVolume) {
				try {
		            // An interrupt is ignored and the next pass runs normally.
		            Thread.sleep(RESTOREVOLUME_STATUS_SLEEP * 1000L);
				} catch(InterruptedException e) {}

				// Only tasks still running after this pass go into inProgress, which replaces the
				// list at the end, so finished tasks are not polled again.
				List<StorageVolumeRestoreTask> inProgress = new ArrayList<StorageVolumeRestoreTask>();
				for(StorageVolumeRestoreTask status: statuses) {	
					StorageSnapshot snapshot = status.getSnapshot();
					StorageVolume volume = status.getVolume();
					StorageVolume srcVolume = status.getSourceVolume();
					StorageVolume dstVolume = status.getDestinationVolume();
					
		            String msg = null;
					// The message is picked by restore kind (new volume, existing other volume, or
					// same volume) and then by relationship type; primary messages leave out the
					// source volume.
					if (status.isRestoreToDifferentVolume()) {
						if (status.isRestoreToNewVolume()) {
							if (status.isPrimary()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_STATUS_PRIMARY, 
										new Object [] {volume.getName(), snapshot.getName(), dstVolume.getName(), dstVolume.getStorageName()});
							}else if (status.isMirror()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_STATUS_MIRROR, 
										new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName(), 
														dstVolume.getName(), dstVolume.getStorageName()});								
							}else if (status.isVault()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_STATUS_VAULT, 
										new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName(), 
														dstVolume.getName(), dstVolume.getStorageName()});
							}
						}else {
							if (status.isPrimary()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_PRIMARY, 
										new Object [] {volume.getName(), snapshot.getName(), dstVolume.getName(), dstVolume.getStorageName()});										
							}else if (status.isMirror()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_MIRROR, 
										new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName(), 
														dstVolume.getName(), dstVolume.getStorageName()});								
							}else if (status.isVault()) {
								msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_VAULT, 
										new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName(), 
														dstVolume.getName(), dstVolume.getStorageName()});
							}
						}
					} else {
						if (status.isPrimary()) {
							msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_PRIMARY, 
									new Object [] {volume.getName(), snapshot.getName()});								
						}else if (status.isMirror()) {
							msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_MIRROR, 
									new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName()});								
						}else if (status.isVault()) {
							msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_VAULT, 
									new Object [] {volume.getName(), srcVolume.getName(), snapshot.getName()});	
						}
					}

					// The task is refreshed after the message is built; its running and error
					// state after this refresh decides how it is reported.
					getRestoreVolumeStatus(status);
					
                    // A running task reports its own percentage, a finished task 100, and a task
                    // in error -100.
                    if(status.isRunning()) {
                        recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, 
                                status.getPercentageComplete().intValue());
                        inProgress.add(status);
                    } else {
                        if(!status.isError()) {
                            restored++;
                            recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, 100);
                        } else {
                            recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, -100);
                        }
		            }
					// On cancel the pass stops early; tasks not yet checked are not added to
					// inProgress, so the outer loop ends as well.
					if (srr.getJobSession().isCancelling()) {
						break;
					}
				}
				statuses = inProgress;
			}
			
            recoveryStepStatusMsgMgr.SetStepPercentageMessage(100);//DONE
            // With isPartial set, no restored volume means plain failure and at least one means
            // PARTIAL; for example 3 volumes with one failure under continue-on-error and two
            // completed gives PARTIAL.
            if (isPartial) {
                if (restored == 0) {
                    throw new StorageJobException();
                }
                throw new StorageJobException(XSBStatus.PARTIAL,XSBStatus.PARTIAL);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumeCount);
		}finally {
			// Runs on success and on every exception thrown above, so the closing count message is
			// always posted.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumeCount);
		}
	}
}
