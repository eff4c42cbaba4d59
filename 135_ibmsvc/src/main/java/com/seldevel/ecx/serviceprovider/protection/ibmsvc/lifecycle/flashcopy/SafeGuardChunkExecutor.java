/*
 * Safeguarded-copy flavour of the FlashCopy chunk executor, built by overriding hooks of
 * FlashCopyChunkExecutorBase. It places each target volume in a child pool of the source's pool
 * whose owner type is "safeguarded_copy". It requires the sub-policy to give a positive retention
 * day count and at least one destination volume group, and every source volume must belong to one
 * of those groups. It writes the retention days into FlashCopy and consistency group start
 * parameters. Retention days, destination volume groups, the array's pool list and the pool found
 * for each volume are loaded once and cached in instance fields.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.flashcopy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.SafeGuardedPoolNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.SourceVolumeNotInVolumeGroupException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the cached fields below are never shared
 * between executors.
 */
@Component("ibmSvcSafeGuardChunkExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SafeGuardChunkExecutor extends FlashCopyChunkExecutorBase {
  private static final Logger logger =
      LoggerFactory.getLogger(SafeGuardChunkExecutor.class.getSimpleName());

  @Autowired private FlashCopyExecutorConfig flashCopyExecutorConfig;

  /**
   * Zero means not yet loaded; checkRetentionDays fills it from the sub-policy and fails unless
   * the value is positive.
   */
  private int retentiondays = 0;
  
  private List<Object> destinationResources = null;
  /**
   * Null until checkVolumeGroups runs; after that it holds only IDs of destination resources whose
   * type is "volumegroup".
   */
  private Set<String> volumeGroupIds = null;
  
  /**
   * Fetched from the array on the first pool lookup and reused for every later volume in this
   * chunk.
   */
  private IBMSVCMDiskGroup[] mDiskGroups = null;
  
  /**
   * Keyed by source volume primary key, so getMdiskGroupId and getMdiskGroupName for the same
   * volume search the pool list only once.
   */
  private Map<String, IBMSVCMDiskGroup> targetPoolMap = new HashMap<String, IBMSVCMDiskGroup>();


  private static final String MANY = "many";
  private static final String POOL_TYPE_SAFEGUARDED = "safeguarded_copy";
  
  @Override
  protected FlashCopyExecutorConfig getFlashCopyExecutorConfig() {
    return flashCopyExecutorConfig;
  }
  
  @Override
  protected boolean isIncrementalFcSupported() {  // not support
    return false;
  }
  
  @Override
  protected boolean isStretchingVolumeSupported() {  // not support
    return false;
  }
  
  @Override
  protected String getMdiskGroupId(IBMSVCVolume source, boolean mirroredVolume) {
    IBMSVCMDiskGroup group = getTargetSafeGuardedPool(source);
    if (group == null) {
      String msg =
          flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
              LogMessages.FAILED_FIND_TARGET_SAFEGUARDED_POOL,
              new Object[] {source.getName()});
      logger.error(msg);
      throw new SafeGuardedPoolNotFoundException(msg);
    }
    return group.getPrimaryKey();
  }

  @Override
  protected String getMdiskGroupName(IBMSVCVolume source) {
    IBMSVCMDiskGroup group = getTargetSafeGuardedPool(source);
    if (group == null) {
      String msg =
          flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
              LogMessages.FAILED_FIND_TARGET_SAFEGUARDED_POOL,
              new Object[] {source.getName()});
      logger.error(msg);
      throw new SafeGuardedPoolNotFoundException(msg);
    }
    return group.getName();
  }

  @Override
  protected void checkPolicySpec() {
    // Retention days are checked before volume groups; either check can throw
    // InvalidPolicyDefinitionException.
    checkRetentionDays();
    checkVolumeGroups();
  }
  
  @Override
  protected void checkSourceVolumes() {
    Set<String> targetVGIDs = new HashSet<>();
    List<String> volumeNames = new ArrayList<>();
    boolean volumeNotInGrp = false;
    // volumeGroupIds must already be filled by checkPolicySpec, since the field starts as null.
    for (IBMSVCVolume volume : ibmVolumes) {
      String volVGId = volume.getVolumeGroupId();
      // The listed volume may lack its group ID, so it is reloaded from the array by primary key
      // before the volume is rejected.
      if (volVGId == null) {
        volume =
            flashCopyExecutorConfig.getIbmProv().getVolume(client, volume.getPrimaryKey());
        volVGId = volume.getVolumeGroupId();
        if (volVGId == null) {
          String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                  LogMessages.ERROR_NO_VOLUMEGROUP_ID_WITH_VOLUME, new Object[] {volume.getName()});
          logger.error(msg);
          throw new SourceVolumeNotInVolumeGroupException(msg);
        }
      }
      if (!volumeGroupIds.contains(volVGId)) {
        volumeNames.add(volume.getName());
        volumeNotInGrp = true;
      }
      // After a reload, volume points at the reloaded object, so the group ID added here is not
      // null.
      targetVGIDs.add(volume.getVolumeGroupId());
    }
    // Spanning groups only warns: sources in groups A and B, both named in the policy, log a
    // warning and pass.
    if (targetVGIDs.size() > 1) {
      // log warning
      LogUtil.jobLogWarn(logger, getFlashCopyExecutorConfig().getMessageSource().getMessage(
          XSBEnv.getLogLocale(), LogMessages.WARN_VOLUME_IN_MULTIPLE_VOLUME_GROUPS));
    }
    // Names are gathered across the whole loop first, so one error lists every volume outside the
    // policy's groups.
    if (volumeNotInGrp) {
      String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
              LogMessages.ERROR_VOLUME_NOT_IN_VOLUME_GROUP, new Object[] {volumeNames.toString(), swfName});
      logger.error(msg);
      throw new SourceVolumeNotInVolumeGroupException(msg);
    }
  }

  @Override
  protected void processVolumeCreateParam(IBMSVCVolume source, IBMSVCVolumeCreateParam param) {
    param.setRsize("2%");
    String node = source.getPreferredNodeId();
    // As with the group ID, a missing preferred node triggers one reload; a second miss aborts the
    // chunk.
    if (node == null) {
      source =
          flashCopyExecutorConfig.getIbmProv().getVolume(client, source.getPrimaryKey());
      node = source.getPreferredNodeId();
      if (node == null) {
        String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.ERROR_NO_VOLUMEGROUP_ID_WITH_VOLUME, new Object[] {source.getName()});
        logger.error(msg);
        throw new SourceVolumeNotInVolumeGroupException(msg);
      }
    }
    // The target volume is pinned to the source volume's preferred node.
    param.setNode(node);
  }
  
  @Override
  protected void processFlashCopyCreateParam(IBMSVCFlashCopyCreateParam param) {
    param.setIogrp(null);   // remove it
    // Loads retention days here too, so the value is set even if checkPolicySpec has not run on
    // this instance.
    checkRetentionDays();
    
    IBMSVCFlashCopyStartParam flashCopyStartParam = param.getStartParam();
    // A missing start parameter is created and attached, so retention days and prep always travel
    // with the create request.
    if (flashCopyStartParam == null) {
      flashCopyStartParam = new IBMSVCFlashCopyStartParam();
      param.setStartParam(flashCopyStartParam);
    }
    flashCopyStartParam.setRetentiondays(retentiondays);
    flashCopyStartParam.setPrep(true);
  }
  
  @Override
  protected void processFCConsistGroupStartParam(IBMSVCFCConsistGroupStartParam param) {
    // The consistency group start carries the same retention days as the single mappings.
    checkRetentionDays();
    param.setRetentiondays(retentiondays);
  }
  
  @Override
  protected boolean isSafeguarded() {
    return true;
  }
  
  @Override
  protected LogMessages getPolicyOptionsMessageEnum() {
    return LogMessages.SAFEGUARD_POLICY_OPTIONS;
  }

  @Override
  protected LogMessages getFcmapCreateMessageEnum() {
    return LogMessages.SAFEGUARD_FCMAP_CREATE;
  }

  @Override
  protected LogMessages getSnapshotCreateMessageEnum() {
    return LogMessages.SAFEGUARD_SNAPSHOT_CREATE;
  }

  @Override
  protected LogMessages getFcmapCreateFailedMessageEnum() {
    return LogMessages.SAFEGUARD_FCMAPPING_CREATION_FAILED;
  }

  @Override
  protected LogMessages getFcmapFailedMessageEnum() {
    return LogMessages.SAFEGUARD_FCMAPPING_FAILED_MSG;
  }

  @Override
  protected LogMessages getFccgCreateMessageEnum() {
    return LogMessages.SAFEGUARD_FCCONSISTENCYGRP_CREATE;
  }

  @Override
  protected LogMessages getPrepareStartCcFailedMessageEnum() {
    return LogMessages.SAFEGUARD_PREPARE_START_CC_FAILED;
  }

  @Override
  protected LogMessages getPrepareCcMessageEnum() {
    return LogMessages.SAFEGUARD_PREPARE_CC;
  }

  @Override
  protected LogMessages getPrepareCcFailedMessageEnum() {
    return LogMessages.SAFEGUARD_PREPARE_CC_FAILED;
  }

  @Override
  protected LogMessages getPrepareCcStateUpdateFailedMessageEnum() {
    return LogMessages.SAFEGUARD_PREPARE_CC_STATE_UPDATE_FAILED;
  }

  @Override
  protected LogMessages getStartCcMessageEnum() {
    return LogMessages.SAFEGUARD_START_CC;
  }

  @Override
  protected LogMessages getStartCcFailedMessageEnum() {
    return LogMessages.SAFEGUARD_START_CC_FAILED;
  }

  @Override
  protected LogMessages getProtectedSnapshotNameMessageEnum() {
    return LogMessages.SAFEGUARD_PROTECTION_SNAPSHOT_NAME;
  }
  
  /**
   * Finds the source's pool ID, then returns the first pool whose parent is that ID and whose
   * owner type is "safeguarded_copy". Example: a source in pool 3 with child pools 7 (other type)
   * and 9 (safeguarded_copy), both under 3, yields pool 9.
   */
  private IBMSVCMDiskGroup getTargetSafeGuardedPool(IBMSVCVolume volume) {
    IBMSVCMDiskGroup result = targetPoolMap.get(volume.getPrimaryKey());
    if (result != null) {
      return result;
    }
    // get mdiskGroupId for source volume
    String mDiskGrpId = volume.getMdiskGrpId();
    // mDiskGrpId could be null or "many" for mirrored volume
    if (mDiskGrpId == null || mDiskGrpId.equalsIgnoreCase(MANY)) {
      if (volume.getCopies() != null && volume.getCopies().length != 0) {
        mDiskGrpId = volume.getCopies()[0].getMdiskGrpId();
      } else {
        // copies are missing, reload the volume to get them
        IBMSVCVolume vol1 = flashCopyExecutorConfig.getIbmProv().getVolume(client, volume.getPrimaryKey());
        if (vol1.getCopies() == null || vol1.getCopies().length == 0) {
          logger.error("No copies found for IBM Volume " + volume.getName());
          // A null result makes the calling getter throw SafeGuardedPoolNotFoundException.
          return null;
        }
        mDiskGrpId = vol1.getCopies()[0].getMdiskGrpId();
      }
      if (mDiskGrpId == null) {
        logger.error("No resource pool id found for IBM Volume " + volume.getName());
        return null;
      }
    }
    if (mDiskGroups == null) {
      mDiskGroups = flashCopyExecutorConfig.getIbmProv().getMDiskGroups(client);
    }
    
    // Only hits are cached; a volume with no matching pool rescans the cached list on every call.
    for (IBMSVCMDiskGroup group : mDiskGroups) {
      if (mDiskGrpId.equals(group.getParentMdiskGrpId()) && 
          POOL_TYPE_SAFEGUARDED.equals(group.getOwnerType())) {
        targetPoolMap.put(volume.getPrimaryKey(), group);
        return group;
      }
    }
    
    return null;
  }
  
  /**
   * Once a positive value is stored the sub-policy is not read again; zero or negative from the
   * policy fails the job.
   */
  private void checkRetentionDays() {
    if (retentiondays <= 0) {
      retentiondays = jobHelper.getRetentionAgeOption(subPolicyName);
      if (retentiondays <= 0) {
        String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.ERROR_NO_RETENTIONDAY_WITH_SAFEGUARD_SLA, new Object[] {swfName});
        logger.error(msg);
        throw new InvalidPolicyDefinitionException(msg);
      }
    }
  }
  
  private void checkVolumeGroups() {
    // Null from the helper means the sub-policy has no destination list at all, which is rejected
    // at once.
    if (destinationResources == null) {
      destinationResources = jobHelper.getDestinationResources(subPolicyName);
      if (destinationResources == null) {
        String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.ERROR_NO_DESTINATION_RESOURCES_WITH_SAFEGUARD_SLA, new Object[] {swfName});
        logger.error(msg);
        throw new InvalidPolicyDefinitionException(msg);
      }
    }
    if (volumeGroupIds == null) {
      volumeGroupIds = new HashSet<String>();
      for (Object destRes : destinationResources) {
        // Each entry is treated as a raw Map, and entries of any other type are skipped.
        String resType = jobHelper.getResourceType((Map)destRes);
        if (resType.equals("volumegroup")) {
          volumeGroupIds.add(jobHelper.getResourceId((Map)destRes));
        }
      }
      // A policy whose destinations contain no volume group, for example only pools, is rejected
      // here.
      if (volumeGroupIds.isEmpty()) {
        String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.ERROR_NO_DESTINATION_VOLUMEGROUPS_WITH_SAFEGUARD_SLA, new Object[] {swfName});
        logger.error(msg);
        throw new InvalidPolicyDefinitionException(msg);
      }
    }
  }
  
  @Override
  protected String getIncMdiskGroupId(IBMSVCVolume source, boolean mirroredVolume) {
    String msg = flashCopyExecutorConfig.getMessageSource().getMessage(XSBEnv.getLogLocale(),
            LogMessages.ERROR_SAFEGUARD_NOT_SUPPORT_INCFC, new Object[] {swfName});
    logger.error(msg);
    throw new InvalidPolicyDefinitionException(msg);
  }
}
