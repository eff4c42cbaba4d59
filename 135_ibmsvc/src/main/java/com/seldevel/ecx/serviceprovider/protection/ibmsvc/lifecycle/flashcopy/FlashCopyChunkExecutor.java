package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.flashcopy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup its own executor, so the per-job state it reads (client,
 * subPolicyName, sourceNode) is not shared between jobs.
 */
@Component("ibmSvcFlashCopyChunkExecutor")
@Scope("prototype")
public class FlashCopyChunkExecutor extends FlashCopyChunkExecutorBase {
	private static final Logger logger = LoggerFactory.getLogger(FlashCopyChunkExecutor.class.getSimpleName());
	
	@Autowired
	private FlashCopyExecutorConfig flashCopyExecutorConfig;

	
	@Override
	protected FlashCopyExecutorConfig getFlashCopyExecutorConfig() {
		return flashCopyExecutorConfig;
	}
	
	
	/**
	 * Capability flags read by the base class: incremental and stretched snapshots are allowed,
	 * safeguarded ones are not.
	 */
	@Override
	protected boolean isIncrementalFcSupported() {
		return true;
	}

	@Override
	protected boolean isStretchingVolumeSupported() {
		return true;
	}
	
	@Override
	protected boolean isSafeguarded() {
		return false;
	}
	
	/**
	 * Returns the id of the storage pool to be used for creating a stretched or normal incremental FC snapshot.
	 * 
	 * - if source volume is stretched, use the ids of the storage pools of its first two copies. 
	 * - else use the pool specified by the user/policy, or the pool from the source volume if none is specified
	 */
	@Override
	protected String getIncMdiskGroupId(IBMSVCVolume source, boolean mirroredVolume) {
		// A pool id of "many" means the volume's copies sit in different pools, so the copies are
		// fetched from the controller only when they are missing. With two or more copies, the
		// first two pool ids are joined with ":", e.g. "3" and "7" give "3:7". With fewer copies,
		// the single-pool rules below apply.
		if(mirroredVolume) {
			//first make sure that we have the volume copy information
			if( source.getMdiskGrpId().equals("many")) {
				logger.info("Volume " + source.getName() + " has many mdiskGrpIds.");
				if(source.getCopies() == null) {
					logger.info("Copies are empty, reading them now.");
					source = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, source.getPrimaryKey());
				}
			}
			if(source.getCopies() != null && source.getCopies().length > 1) {
				//this is a mirrored volume. Find mdiscid of both copies of the volume
				String uid1 = source.getCopies()[0].getMdiskGrpId();
				String uid2 = source.getCopies()[1].getMdiskGrpId();
				return uid1+":"+uid2;
			}
		}
		//this is not a mirrored volume. 
		
		IBMProviderMdiskGroup sgpool = getIncFlashCopyTargetSGPool();
		// A storage pool in the policy's incremental destination wins over the source volume's own
		// pool.
		if( sgpool == null) {
			//if user has not specified a pool, use the pool from the source volume
			if( source.getMdiskGrpId().equals("many")) {
				//if the source volume is spread across multiple pools, then just use the first one of them
				if(source.getCopies() == null ) {
					source = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, source.getPrimaryKey());
				}
				return source.getCopies()[0].getMdiskGrpId();
			} else {
				return source.getMdiskGrpId();
			}
		}
		return sgpool.getId();
	}

	
	/**
	 * Returns the id of the storage pool to be used for creating a stretched or a normal FC snapshot.
	 * 
	 * - if source volume is stretched, use the ids of the storage pools of its first two copies. 
	 * - else use the pool specified by the user/policy, or the pool from the source volume if none is specified
	 */
	@Override
	protected String getMdiskGroupId(IBMSVCVolume source, boolean mirroredVolume) {
		IBMProviderMdiskGroup sgpool =null;
		
		// Same as the incremental variant, except that the pool comes from the policy's regular
		// flash copy destination.
		if(mirroredVolume) {
			//first make sure that we have the volume copy information
			if( source.getMdiskGrpId().equals("many")) {
				logger.info("Volume " + source.getName() + " has many mdiskGrpIds.");
				if(source.getCopies() == null) {
					logger.info("Copies are empty, reading them now.");
					source = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, source.getPrimaryKey());
				}
			}
			if(source.getCopies() != null && source.getCopies().length > 1) {
				//this is a mirrored volume
				String uid1 = source.getCopies()[0].getMdiskGrpId();
				String uid2 = source.getCopies()[1].getMdiskGrpId();
				return uid1+":"+uid2;
			}
		}
		
		sgpool = getFlashCopyTargetSGPool();
		if( sgpool == null) {
			//if user has not specified a pool, use the pool from the source volume
			if( source.getMdiskGrpId().equals("many")) {
				//if the source volume is spread across multiple pools, then just use the first one of them
				if( source.getCopies() == null ) {
					source = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, source.getPrimaryKey());
				}
				return source.getCopies()[0].getMdiskGrpId();
			} else {
				return source.getMdiskGrpId();
			}
		}
		return sgpool.getId();
	}

	@Override
	protected String getMdiskGroupName(IBMSVCVolume source) {
		IBMProviderMdiskGroup sgpool =null;
		
		// Names, unlike ids, are never paired for stretched volumes. When no policy pool applies,
		// only the first copy's pool name is used.
		if(isIncrementalFcEnabled()) {
			sgpool = getIncFlashCopyTargetSGPool();
		} else {
			sgpool = getFlashCopyTargetSGPool();
		}
		if( sgpool == null) {
			if( source.getMdiskGrpName().equals("many")) {
				if( source.getCopies() == null ) {
					source = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, source.getPrimaryKey());
				}
				return source.getCopies()[0].getMdiskGrpName();
			} else { 
				return source.getMdiskGrpName();
			}
		} 
		return sgpool.getName();
	}

	
	
	/**
	 * These checks and the parameter hooks below do nothing, so the base class's parameters are
	 * sent unchanged.
	 */
	@Override
	protected void checkPolicySpec() {
	}
	
	@Override
	protected void checkSourceVolumes() {
	}
	
	@Override
	protected void processVolumeCreateParam(IBMSVCVolume source, IBMSVCVolumeCreateParam param) {
	}
	
	
	@Override
	protected void processFlashCopyCreateParam(IBMSVCFlashCopyCreateParam param) {
		// nothing to do
	}
	
	@Override
	protected void processFCConsistGroupStartParam(IBMSVCFCConsistGroupStartParam param) {
		//nothing to do here 
	}

	
	/**
	 * Message keys the base class uses when it logs each step.
	 */
	@Override
	protected LogMessages getPolicyOptionsMessageEnum() {
		return LogMessages.SNAPSHOT_POLICY_OPTIONS;
	}

	@Override
	protected LogMessages getFcmapCreateMessageEnum() {
		return LogMessages.FCMAP_CREATE;
	}
	
	
	@Override
	protected LogMessages getSnapshotCreateMessageEnum() {
		return LogMessages.SNAPSHOT_CREATE;
	}
	
	@Override
	protected LogMessages getFcmapCreateFailedMessageEnum() {
		return LogMessages.FCMAPPING_CREATION_FAILED;
	}
	
	@Override
	protected LogMessages getFcmapFailedMessageEnum() {
		return LogMessages.FCMAPPING_FAILED_MSG;
	}
	
	@Override
	protected LogMessages getFccgCreateMessageEnum() {
		return LogMessages.FCCONSISTENCYGRP_CREATE;
	}
	
	
	@Override
	protected LogMessages getPrepareStartCcFailedMessageEnum() {
		return LogMessages.PREPARE_START_CC_FAILED;
	}
	
	@Override
	protected LogMessages getPrepareCcMessageEnum() {
		return LogMessages.PREPARE_CC;
	}
	
	@Override
	protected LogMessages getPrepareCcFailedMessageEnum() {
		return LogMessages.PREPARE_CC_FAILED;
	}
	
	@Override
	protected LogMessages getPrepareCcStateUpdateFailedMessageEnum() {
		return LogMessages.PREPARE_CC_STATE_UPDATE_FAILED;
	}

	@Override
	protected LogMessages getStartCcMessageEnum() {
		return LogMessages.START_CC;
	}
	
	@Override
	protected LogMessages getStartCcFailedMessageEnum() {
		return LogMessages.START_CC_FAILED;
	}
	
	@Override
	protected LogMessages getProtectedSnapshotNameMessageEnum() {
		return LogMessages.PROTECTION_SNAPSHOT_NAME;
	}


	/**
	 * Entries that are not storage pools are skipped. Each storage pool is fetched over REST, and
	 * the first one on the same controller as sourceNode is returned. The result is null when the
	 * destination is absent or has no match.
	 */
	private IBMProviderMdiskGroup getIncFlashCopyTargetSGPool() {
		List<Object> flashCopyDestination = jobHelper.getIncrementalFlashCopyDestination(subPolicyName);
		
		if( flashCopyDestination != null ) {
			for(Object destRes : flashCopyDestination) {
				String resType = jobHelper.getResourceType((Map<?, ?>) destRes);
				if( resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = jobHelper.getHref((Map<?, ?>) destRes);
					IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
					if( pool.getIbmId().equals(sourceNode.getId()))
						return pool;
				}
			}
		}
		
		return null;
	}

	/**
	 * Same rules as the incremental lookup, but over the regular flash copy destination.
	 */
	private IBMProviderMdiskGroup getFlashCopyTargetSGPool() {
		
		List<Object> flashCopyDestination = jobHelper.getFlashCopyDestination(subPolicyName);
		
		if( flashCopyDestination != null ) {
			for(Object destRes : flashCopyDestination) {
				String resType = jobHelper.getResourceType((Map<?, ?>) destRes);
				if( resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					String hRef = jobHelper.getHref((Map<?, ?>) destRes);
					IBMProviderMdiskGroup pool = getIBMProviderMdiskGroupFromController(hRef);
					if( pool.getIbmId().equals(sourceNode.getId()))
						return pool;
				}
			}
		}
		return null;
	}

	
	private URI getURI(String url) {
		try {
			// The scheme is switched from https to http before the URI is built. A syntax error
			// becomes the unchecked URLCreationFailedException.
			return new URI(HttpUtil.replaceHttpsWithHttp(url));
		} 
		catch (URISyntaxException e) {
			throw new URLCreationFailedException(e.getMessage());
		}
	}

	
	private IBMProviderMdiskGroup getIBMProviderMdiskGroupFromController(String url) {
		// The GET carries headers built from the platform session id, and each call uses a new
		// CustomRestTemplate.
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(platSession.getID());
		ResponseEntity<IBMProviderMdiskGroup> response = new CustomRestTemplate().exchange(getURI(url), HttpMethod.GET, request,
				IBMProviderMdiskGroup.class);			
		IBMProviderMdiskGroup mdiskGrp = response.getBody();
		return mdiskGrp;
	}

}
