/*
 * Applies flash-copy retention on an IBM SVC system for one job: it removes old copies on storage,
 * then removes catalog entries whose copies storage no longer holds. A CondenseInfo carries the
 * inputs, and the constructor copies them into fields; Spring injects the provider, the helper
 * factories and the message source. call() condenses either one source volume, or every selected
 * volume and then their consistency group. For each volume it goes through condense(), which
 * resolves the label prefixes, sends a condense request with the cataloged copies, and then runs
 * the catalog sweep. A per-worker cache keeps the resolved prefixes by volume name.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.catalogcondense;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBFilterCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * worker thread for condensing.
 * 
 */
@Component("ibmsvcfcCondenseWorker")
@Scope(value = "prototype")
public class CondenseWorker implements Callable<String> {
	/**
	 * Compared case-insensitively with a consistency group's storage status to find empty groups
	 * while safeguarding is on.
	 */
	private final static String EMPTY = "empty";
	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;

	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private IBMSVCProvider ibmProv;

	@Autowired
	private AuthService authService;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

	/**
	 * Job inputs copied from CondenseInfo in the constructor; nothing in this class changes them
	 * after that.
	 */
	private TaskContext taskContext;
	private String jobId;
	private String subPolicyName;
	private String subPolicyId;
	/**
	 * Both retention limits go into every condense request; when both are 0, condense() does
	 * nothing.
	 */
	private int retentionAge;
	private int retentionInstances;
	private boolean consistencyGrpEnabled;
	private boolean incrementalFcEnabled;
	/**
	 * When true, condense() skips the storage condense for volumes, and condenseConsistencyGroup()
	 * touches storage only for groups whose status is empty. The catalog sweeps still run.
	 */
	private boolean safeGuarded;
	/**
	 * Lets condenseConsistencyGroup() remove the catalog entry of a group that storage reports as
	 * not found.
	 */
	private boolean cleanupEmptyConsistencyGroup;
	/**
	 * Incremental-copy record for sourceVol, used only on the single-volume path; in
	 * consistency-group mode one is looked up per volume instead.
	 */
	private IBMIncFlashCopyVolume incfcVolumeInfo;
	private ProtectionJobHelper jobHelper;

	private IBMProviderNode sourceNode;
	/**
	 * Volumes condensed one by one when consistency groups are enabled; sourceVol is used
	 * otherwise.
	 */
	private List<IBMSVCVolume> sourceSelection;
	private IBMSVCClient client;
	/**
	 * Cache of resolved label prefixes keyed by volume name, filled by getSnapPrefixes(Helper,
	 * Volume). A prototype-scoped bean gets a new instance per lookup, so the cache lives only as
	 * long as this worker.
	 */
	private Map<String, Set<String>> snapLabels = new HashMap<String, Set<String>>();
	private ProtectionCatalogProviderContext catalogProvider;
	/**
	 * Group condensed after all selected volumes; null makes condenseConsistencyGroup() log and
	 * return.
	 */
	private IBMSVCFCConsistGroup fcConsistencyGrp;
	private IBMSVCVolume sourceVol;

	private List<String> consistencyGroupPrefixes;
	/**
	 * Configured snapshot label prefixes. When set, they replace the cataloged and generated
	 * labels in prefix resolution; when null, the policy's generated snapshot prefix is used.
	 */
	private List<String> snapPrefixes;

	private static final Logger logger = LoggerFactory
			.getLogger(CondenseWorker.class.getSimpleName());

	/**
	 * Copies twenty of CondenseInfo's fields; condenseType and jobsessionId are not read here.
	 */
	public CondenseWorker(CondenseInfo condenseInfo) {
		this.catalogProvider = condenseInfo.getCatalogProvider();
		this.client = condenseInfo.getClient();
		this.consistencyGrpEnabled = condenseInfo.isConsistencyGrpEnabled();
		this.incrementalFcEnabled = condenseInfo.isIncrementalFcEnabled();
		this.fcConsistencyGrp = condenseInfo.getFcConsistencyGrp();
		this.jobId = condenseInfo.getJobId();
		this.subPolicyName = condenseInfo.getSubPolicyName();
		this.subPolicyId = condenseInfo.getSubPolicyId();
		this.retentionAge = condenseInfo.getRetentionAge();
		this.retentionInstances = condenseInfo.getRetentionInstances();
		this.jobHelper = condenseInfo.getJobHelper();
		this.incfcVolumeInfo = condenseInfo.getIncFcVolumeInfo();
		this.sourceVol = condenseInfo.getSourceVol();
		this.sourceSelection = condenseInfo.getSourceSelection();
		this.sourceNode = condenseInfo.getSourceNode();
		this.taskContext = condenseInfo.getTaskContext();
		this.consistencyGroupPrefixes = condenseInfo.getConsistencyGroupPrefixes();
		this.snapPrefixes = condenseInfo.getSnapPrefixes();
		this.safeGuarded = condenseInfo.isSafeGuarded();
		this.cleanupEmptyConsistencyGroup = condenseInfo.isCleanupEmptyConsistencyGroup();
	}

	/**
	 * Never throws from its own work: any exception in the condense steps is printed, logged to
	 * the job log, and turned into the result "Failed"; otherwise the result is "Success". In
	 * consistency-group mode the volumes are condensed in selection order before the group, so the
	 * group's own pass runs last.
	 */
	@Override
	public String call() throws Exception {
		String status = null;
		try {
			if (this.consistencyGrpEnabled) {
				LogUtil.jobLog(logger, "Condensing flashcopies for Consistency Group ");
			} else {
				LogUtil.jobLog(logger, "Condensing flashcopies for src volume " + sourceVol.getName());
			}
			if (this.consistencyGrpEnabled) {
				// Each volume's incremental record is looked up by the job session's job id and
				// the volume's primary key.
				for (IBMSVCVolume srcVolume : sourceSelection) {
					IBMIncFlashCopyVolume incVolInfo = getIncFcVolumeForSourceVolume(
							taskContext.getJobsessionContext().getJobId(), srcVolume.getPrimaryKey());
					// With incremental copies enabled, a volume that has no incremental record is
					// skipped entirely here, unlike the single-volume path below.
					if (this.incrementalFcEnabled) {
						if (incVolInfo != null) {
							IBMSVCVolume incVolume = ibmProv.getVolume(client, incVolInfo.getIncVolumePk());
							condense(srcVolume, incVolume);
						}
					} else {
						condense(srcVolume, null);
					}
				}
				// Runs even when sourceSelection is empty, as long as the loop itself does not
				// throw.
				condenseConsistencyGroup(fcConsistencyGrp);
			} else {
				if (this.incrementalFcEnabled) {
					// A missing incremental record falls back to condensing against the source
					// volume itself.
					if (incfcVolumeInfo == null) {
						condense(sourceVol, null);
					} else {
						IBMSVCVolume incFcVolume = ibmProv.getVolume(client, incfcVolumeInfo.getIncVolumePk());
						condense(sourceVol, incFcVolume);
					}
				} else {
					condense(sourceVol, null);
				}
			}
			status = "Success";
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.jobLog(logger, "Condense Flashcopy failed " + e.getMessage());
			logger.info("condense failed " + e);
			status = "Failed";
		}

		return status;
	}

	/**
	 * Resolves the label prefixes used to select copies for a volume and returns a new list each
	 * time. A null volume gives an empty list. A cache hit returns the stored set. On a miss,
	 * configured prefixes are kept after dropping blank ones, for example ["daily", "  "] gives
	 * {"daily"}; with none configured, the generated snapshot prefix is added to the cataloged
	 * label set. The result is cached under the volume name.
	 */
	private List<String> getSnapPrefixes(IBMVolumeHelper volHelper, IBMSVCVolume volume) {
		Set<String> prefixes = null;
		if (volume != null) {
			if (snapLabels.containsKey(volume.getName())) {
				prefixes = snapLabels.get(volume.getName());
			} else {
				// Cataloged labels for the job session and sub-policy; this set is kept only when
				// no prefixes are configured.
				prefixes = volHelper.getCatalogedFlashCopyLabels(
						taskContext.getJobsessionContext().getJobId(), subPolicyName);
				// A non-null but empty configured list produces an empty prefix set, not the
				// generated prefix.
				if (snapPrefixes != null) {
					prefixes = new HashSet<String>();
					if (snapPrefixes.size() > 0) {
						for (String prefix : snapPrefixes) {
							if (prefix.trim().length() > 0)
								prefixes.add(prefix);
						}
					}
				} else {
					prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName,
							taskContext.getJobsessionContext().getPolicySnapshot().getId()));
				}
				snapLabels.put(volume.getName(), prefixes);
			}
		}

		// Only reachable as null when volume is null, since a cache miss always stores a set.
		if (prefixes == null) {
			return Collections.emptyList();
		}
		return new ArrayList<String>(prefixes);
	}

	/**
	 * Condenses one volume and returns the time reported by the provider, or "" when nothing is
	 * sent to storage. The target is the incremental volume when incremental copies are enabled
	 * and one is given, otherwise the source volume. The catalog sweep always runs afterwards,
	 * even for safeguarded volumes that skip the storage call.
	 */
	private String condense(IBMSVCVolume srcVol, IBMSVCVolume incFcVol) {
		String lastCondenseTime = "";
		// Both limits at 0 means no retention is set, so neither storage nor catalog is touched.
		// Age 0 with 3 instances still proceeds.
		if (retentionAge == 0 && retentionInstances == 0) {
			return lastCondenseTime;
		}
		IBMSVCVolume vol = (incrementalFcEnabled && incFcVol != null) ? incFcVol : srcVol;
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(sourceNode, vol);
		// Prefixes are resolved, and cached, under the target volume's name, so an incremental
		// volume gets its own cache entry.
		List<String> snapPrefixes = getSnapPrefixes(volHelper, vol);
		IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
		cReq.setAgeInDays(retentionAge);
		cReq.setNumInstances(retentionInstances);
		cReq.setFlashCopyPrefixes(snapPrefixes);
		// Uses the jobId field rather than the job session's id. The cataloged copies are passed
		// to the provider along with the request, which holds both retention limits and the
		// prefixes.
		IBMSVCFlashCopy[] catalogedCopies = volHelper
				.getCatalogedFlashCopys(null, cReq.getFlashCopyPrefixes(), subPolicyName, jobId).toArray(
						new IBMSVCFlashCopy[0]);
		// log for debug
		logger.info("IbmSvc:CondenseInfo: RetentionAge            = " + retentionAge);
		logger.info("IbmSvc:CondenseInfo: Retentioninstances      = " + retentionInstances);
		logger.info("IbmSvc:CondenseInfo: CatalogCopies           = " + catalogedCopies.length);
		logger.info("IbmSvc:CondenseInfo: Prefixes                = " + snapPrefixes.toString());
		logger.info("IbmSvc:CondenseInfo: SrcVolName              = " + srcVol.getName());
		logger.info("IbmSvc:CondenseInfo: SrcVolPrimaryKey        = " + srcVol.getPrimaryKey());
		logger.info("IbmSvc:CondenseInfo: SafeGuarded             = " + safeGuarded);

		// Only the target's primary key differs between the two branches; the request and the
		// cataloged copies are the same.
		if (incrementalFcEnabled && incFcVol != null) {
			// log for debug
			logger.info("IbmSvc:CondenseInfo: IncVolName              = " + incFcVol.getName());
			logger.info("IbmSvc:CondenseInfo: IncVolPrimaryKey        = " + incFcVol.getPrimaryKey());
			// end for debug

			if (safeGuarded == false){
				// log for debug
				logger.info("IbmSvc:CondenseInfo: non-SafeGuarded Volume  = " + incFcVol.getPrimaryKey());
				// end for debug
				lastCondenseTime = ibmProv.condense(this.client, incFcVol.getPrimaryKey(), cReq, catalogedCopies);
				// log for debug
				logger.info("IbmSvc:CondenseInfo: LastCondenseTime        = " + lastCondenseTime);
				// end for debug
			} else {
				// log for debug
				logger.info("IbmSvc:CondenseInfo: (Skip)SafeGuarded Volume= " + incFcVol.getPrimaryKey());
				// end for debug
			}
		} else {
			// log for debug
			logger.info("IbmSvc:CondenseInfo: IncVolName              = null");
			logger.info("IbmSvc:CondenseInfo: IncVolPrimaryKey        = null");
			// end for debug
			if (safeGuarded == false){
				// log for debug
				logger.info("IbmSvc:CondenseInfo: non-SafeGuarded Volume  = " + srcVol.getPrimaryKey());
				// end for debug
				lastCondenseTime = ibmProv.condense(this.client, srcVol.getPrimaryKey(), cReq, catalogedCopies);
				// log for debug
				logger.info("IbmSvc:CondenseInfo: LastCondenseTime        = " + lastCondenseTime);
				// end for debug
			} else {
				// log for debug
				logger.info("IbmSvc:CondenseInfo: (Skip)SafeGuarded Volume= " + srcVol.getPrimaryKey());
				// end for debug
			}
		}
		// Gets the source volume even when the storage call used the incremental volume; the
		// incremental volume is passed on separately.
		condenseCatalog(srcVol, incFcVol, snapPrefixes);
		return lastCondenseTime;
	}

	/**
	 * Removes catalog entries for flash copies that match the prefixes but are no longer on
	 * storage. The helper is built for the source volume after its host is set to the source
	 * node's name, so the passed volume object is changed.
	 */
	private void condenseCatalog(IBMSVCVolume volume, IBMSVCVolume incFcVol, List<String> snapPrefixes) {
		volume.setHost(sourceNode.getName());
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
		IBMSVCVolume ibmFcVol = (incFcVol != null) ? incFcVol : null;
		// Queried by prefixes, sub-policy and the job session's job id; the incremental volume,
		// possibly null, is passed as given.
		List<IBMSVCFlashCopy> ibmFlashCopies = volHelper.getFlashCopiesNotInStorage(snapPrefixes, subPolicyName,
				taskContext.getJobsessionContext().getJobId(), incFcVol);

		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of snapshots for condensing:" + ibmFlashCopies.size());
		for (IBMSVCFlashCopy flashCopy : ibmFlashCopies) {
			logger.info("IbmSvc:CondenseInfo: CondenseCatFlashCopy = " + flashCopy.getName());
			// Each entry is condensed from the catalog through the shared catalog provider.
			catCondense.condenseFlashCopy(flashCopy, catalogProvider, true);
		}
	}

	/**
	 * Condenses one consistency group, working on its current storage copy rather than the object
	 * passed in. It returns a map from each member's source volume to its flash copy, empty when
	 * the group is null or cannot be fetched. Storage failures after the fetch are logged and do
	 * not stop the catalog sweep of groups no longer on storage.
	 */
	private Map<IBMSVCVolume, IBMSVCFlashCopy> condenseConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup) {
		Map<IBMSVCVolume, IBMSVCFlashCopy> volFlashCopyMappings = new HashMap<IBMSVCVolume, IBMSVCFlashCopy>();
		if (consistencyGroup == null) {
			logger.info("IbmSvc:CondenseInfo: CondConsistencyGroup = Not Found");
			return volFlashCopyMappings;
		}

		logger.info("IbmSvc:CondenseInfo: CondConsistencyGroup = " + consistencyGroup.getName());
		logger.info("IbmSvc:CondenseInfo: Cleanup empty CG     = " + cleanupEmptyConsistencyGroup);

		// fetch the consistency group from storage and perform modification on that
		IBMSVCFCConsistGroup grp = null;
		try{
			grp = ibmProv.getFCConsistGroup(client,consistencyGroup.getPrimaryKey(), null);
		} catch (Exception ex){
			// Only a lookup that storage answers with "not found" (CMMVC5753E or CMMVC5804E) means
			// the group is gone. Then, with cleanup enabled, only its catalog entry is condensed.
			// Either way grp stays null, the storage condense and catalog sweep below are skipped,
			// and the exception is not rethrown.
			String errorCode = (ex instanceof IBMSVCException) ? ((IBMSVCException) ex).getErrorCode() : null;
			if(cleanupEmptyConsistencyGroup == true && ("CMMVC5753E".equals(errorCode) || "CMMVC5804E".equals(errorCode)))
			{
				condenseCatalogForOneConsistencyGroup(consistencyGroup);
				logger.info("IbmSvc:CondenseInfo: CG: Deleted orphaned CG  = " + consistencyGroup.getName());
			}
		}
		// Everything below needs the storage copy; a failed fetch leaves the member map empty and
		// skips the group sweep.
		if (grp != null) {
			logger.info("IbmSvc:CondenseInfo: CondConsistencyGroup=" + grp.getName() +", JobId="+ grp.getJobId());
			// One provider lookup per member copy, keyed by its source volume id; the volume
			// objects are used as map keys.
			for (IBMSVCFlashCopy fc : grp.getFlashCopies()) {
				IBMSVCVolume volume = ibmProv.getVolume(client, fc.getSourceVolumeId());
				volFlashCopyMappings.put(volume, fc);
			}
			// Computed once here for logging and for the catalog sweep after the try block; the
			// request below computes the same list again.
			List<String> prefixes = getFCConsistencyGroupPrefixes();
			logger.info("IbmSvc:CondenseInfo: ConsistencyGroupPrefix = " + prefixes);
			try {
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.PROTECTION_CONDENSING_CC,
						new Object[] { consistencyGroup.getName() });
				LogUtil.jobLog(logger, msg);
				// Same retention limits as the per-volume requests, with prefixes that also
				// include every label found on the job's cataloged flash copies.
				IBMSVCCondenseReq cReq = new IBMSVCCondenseReq();
				cReq.setAgeInDays(retentionAge);
				cReq.setNumInstances(retentionInstances);
				// need to consider all the labels of all the fcs
				cReq.setFlashCopyPrefixes(getFCConsistencyGroupPrefixes());
				logger.info("IbmSvc:CondenseInfo: CG: RetentionAge         = " + retentionAge);
				logger.info("IbmSvc:CondenseInfo: CG: Retentioninstances   = " + retentionInstances);
				logger.info("IbmSvc:CondenseInfo: CG: SafeGuarded          = " + safeGuarded);
				logger.info("IbmSvc:CondenseInfo: CG: Status               = " + grp.getStatus());
				if (snapPrefixes != null) {
					logger.info("IbmSvc:CondenseInfo: CG: Prefixes             = " + snapPrefixes.toString());
				} else {
					logger.info("IbmSvc:CondenseInfo: CG: Prefixes             = null");
				}
				logger.info("IbmSvc:CondenseInfo: CG: FlashCopyPrefixes    = " + prefixes.toString());

				// Without safeguarding, the request goes to the provider with the client only; no
				// group key is added to it here.
				if (safeGuarded == false){
					logger.info("IbmSvc:CondenseInfo: CG: non-SafeGuarded CG   = " + consistencyGroup.getName());
					ibmProv.consistencyGroupCondense(this.client, cReq);
				} else {
					// Safeguarded groups are changed on storage only when their status reads
					// "empty", in any letter case; other safeguarded groups are left alone.
					if (grp.getStatus() != null && 0 ==  grp.getStatus().compareToIgnoreCase(EMPTY)) {
						try{
							// log for debug
							logger.info("IbmSvc:CondenseInfo: CG: Condense empty SG CG = " + consistencyGroup.getName());
							// if CG is empty, delete CG from storage for this job
							IBMSVCFCConsistGroup fccg = new IBMSVCFCConsistGroup();
							// Identity and state fields are copied from the passed-in group, not
							// from the fetched storage copy.
							fccg.setIbmSvcFCConsistGroupId(consistencyGroup.getIbmSvcFCConsistGroupId());
							fccg.setAutodelete(consistencyGroup.getAutodelete());
							fccg.setSessionId(consistencyGroup.getSessionId());
							fccg.setName(consistencyGroup.getName());
							fccg.setStartTime(consistencyGroup.getStartTime());
							fccg.setFlags(consistencyGroup.getFlags());
							fccg.setStatus(consistencyGroup.getStatus());
							ibmProv.condenseFccg(this.client, fccg);
							// log for debug
							logger.info("IbmSvc:CondenseInfo: CG: Deleted empty SG CG  = " + consistencyGroup.getName());
						} catch(Exception ex){
							// log for debug
							logger.info("IbmSvc:CondenseInfo: CG: Fail to condense CG  = " + consistencyGroup.getName());
						}
					} else {
						// log for debug
						logger.info("IbmSvc:CondenseInfo: CG: (Skip)SafeGuarded CG = " + consistencyGroup.getName());
					}
				}

			} catch (Exception e) {
				// Failures to build the message or condense the group end up here and are logged
				// with the node name, group name and error text, so the catalog sweep below still
				// runs.
				e.printStackTrace();
				logger.error(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.CONDENSING_CC_FAILED,
						new Object[] { sourceNode.getName(), consistencyGroup.getName(), e.getMessage() }));
			}

			// once we know to condense a version of consistency group, let's join it with prefixes of the fcs for all versions of the consistency group
			condenseCatalogForConsistencyGroup(prefixes, consistencyGroup.getJobId(), safeGuarded);

		}
		// Members of the fetched group, or empty when it was never fetched.
		return volFlashCopyMappings;
	}

	/**
	 * Removes catalog entries of consistency groups that match the prefixes for the given job but
	 * are no longer on storage. The helper is built with no volume because the query is by group,
	 * and every group returned is condensed from the catalog.
	 */
	private void condenseCatalogForConsistencyGroup(List<String> snapPrefixes, String jobId, boolean isSafeGuarded) {
		IBMVolumeHelper volHelper = ibmVolumeHelperFactory.getVolumeHelper(sourceNode, null);
		List<IBMSVCFCConsistGroup> grps = volHelper.getConsistencyGroupNotInStorage(snapPrefixes, subPolicyName,
				jobId);
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Number of consistency group snapshots for condensing:" + grps.size());
		for (IBMSVCFCConsistGroup grp : grps) {
			catCondense.condenseFCConsistencccyGroup(grp, catalogProvider, true);
		}
	}

	/**
	 * Removes the catalog entry of a single group with no storage check; used only when storage
	 * has already said the group is not found.
	 */
	private void condenseCatalogForOneConsistencyGroup(IBMSVCFCConsistGroup consistencyGroup) {
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Catalog condense of consistency group:" + consistencyGroup.getName());
		catCondense.condenseFCConsistencccyGroup(consistencyGroup, catalogProvider, true);
	}

	/**
	 * Builds the prefix list for group condense as the union of the snap labels on all cataloged
	 * flash copies for the source node, job session and sub-policy, plus either the configured
	 * prefixes or the generated snapshot prefix. The set drops duplicates, so a configured prefix
	 * that is already a label appears once. Order in the result is not defined.
	 */
	private List<String> getFCConsistencyGroupPrefixes() {
		Set<String> labels = new HashSet<String>();
		List<IBMSVCFlashCopy> flashcopies = catalogProvider.getFlashCopies(null, sourceNode.getName(), taskContext
				.getJobsessionContext().getJobId(), subPolicyName);
		// Copies whose protection info has no label list add nothing.
		for (IBMSVCFlashCopy flashcopy : flashcopies) {
			if (flashcopy.getProtectionInfo().getSnapLabels() != null) {
				labels.addAll(flashcopy.getProtectionInfo().getSnapLabels());
			}
		}
		if (snapPrefixes != null) {
			for (String prefix : snapPrefixes) {
				if (!labels.contains(prefix)) {
					labels.add(prefix);
				}
			}
		} else {
			// The generated prefix is added only when no prefixes are configured, even if the
			// labels were empty.
			labels.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext()
					.getPolicySnapshot().getId()));
		}
		return new ArrayList<String>(labels);
	}

	// get incremental FC volume , provided there is only one inc volume for a
	// source volume
	private IBMIncFlashCopyVolume getIncFcVolumeForSourceVolume(String jobId, String srcVolPk) {
		// Matches records of this job whose source volume primary key equals srcVolPk.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceVolumePk", "=", srcVolPk);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// Reads at most 1024 base records from offset 0; only the first is returned.
		List<IBMIncFlashCopyVolume> IncVolumes = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null,
				0, 1024, XSBFilterCriteria.CollectionCriteria.BASEONLY.name());
		// Null or empty results both give null, which makes the caller skip or fall back for that
		// volume.
		if (IncVolumes != null && !IncVolumes.isEmpty()) {
			return IncVolumes.get(0);
		}
		return null;
	}

	/**
	 * @return the consistencyGroupPrefixes
	 */
	public List<String> getConsistencyGroupPrefixes() {
		return consistencyGroupPrefixes;
	}

	/**
	 * @param consistencyGroupPrefixes
	 *            the consistencyGroupPrefixes to set
	 */
	public void setConsistencyGroupPrefixes(List<String> consistencyGroupPrefixes) {
		this.consistencyGroupPrefixes = consistencyGroupPrefixes;
	}

	/**
	 * @return the snapPrefixes
	 */
	public List<String> getSnapPrefixes() {
		return snapPrefixes;
	}

	/**
	 * @param snapPrefixes
	 *            the snapPrefixes to set
	 */
	public void setSnapPrefixes(List<String> snapPrefixes) {
		this.snapPrefixes = snapPrefixes;
	}

	/**
	 * Holds the inputs for one worker. It is filled with setters and then handed to the
	 * constructor, so changes made afterwards do not reach a worker already built.
	 */
	public static class CondenseInfo {
		private TaskContext taskContext;
		private String jobId;
		private String subPolicyName;
		private String subPolicyId;
		private int retentionAge;
		private int retentionInstances;
		private boolean consistencyGrpEnabled;
		private boolean incrementalFcEnabled;
		private boolean safeGuarded;
		private boolean cleanupEmptyConsistencyGroup;
		private List<IBMSVCVolume> sourceSelection;
		private IBMProviderNode sourceNode;
		private IBMSVCClient client;
		private ProtectionCatalogProviderContext catalogProvider;
		/**
		 * Not read by the worker's constructor.
		 */
		private String condenseType;
		private IBMSVCFCConsistGroup fcConsistencyGrp;
		private IBMSVCVolume sourceVol;
		private IBMIncFlashCopyVolume incFcVolumeInfo;
		private ProtectionJobHelper jobHelper;
		private List<String> consistencyGroupPrefixes;
		private List<String> snapPrefixes;
		/**
		 * Not read by the worker's constructor; the worker takes its job ids from jobId and from
		 * the task context.
		 */
		private String jobsessionId;

		/**
		 * @return the incFcVolumeInfo
		 */
		public IBMIncFlashCopyVolume getIncFcVolumeInfo() {
			return incFcVolumeInfo;
		}

		/**
		 * @param incFcVolumeInfo
		 *            the incFcVolumeInfo to set
		 */
		public void setIncFcVolumeInfo(IBMIncFlashCopyVolume incFcVolumeInfo) {
			this.incFcVolumeInfo = incFcVolumeInfo;
		}

		/**
		 * @return the taskContext
		 */
		public TaskContext getTaskContext() {
			return taskContext;
		}

		/**
		 * @return the jobId
		 */
		public String getJobId() {
			return jobId;
		}

		/**
		 * @return the subPolicyName
		 */
		public String getSubPolicyName() {
			return subPolicyName;
		}

		/**
		 * @return the subPolicyId
		 */
		public String getSubPolicyId() {
			return subPolicyId;
		}

		/**
		 * @return the retentionAge
		 */
		public int getRetentionAge() {
			return retentionAge;
		}

		/**
		 * @return the retentionInstances
		 */
		public int getRetentionInstances() {
			return retentionInstances;
		}

		/**
		 * @return the consistencyGrpEnabled
		 */
		public boolean isConsistencyGrpEnabled() {
			return consistencyGrpEnabled;
		}

		/**
		 * @return the incrementalFcEnabled
		 */
		public boolean isIncrementalFcEnabled() {
			return incrementalFcEnabled;
		}

		/**
		 * @return the safeGuarded
		 */
		public boolean isSafeGuarded() {
			return safeGuarded;
		}
		
		
		/**
		 * @return the cleanupEmptyConsistencyGroup
		 */
		public boolean isCleanupEmptyConsistencyGroup() {
			return cleanupEmptyConsistencyGroup;
		}
		
		
		/**
		 * @return the sourceSelection
		 */
		public List<IBMSVCVolume> getSourceSelection() {
			return sourceSelection;
		}

		/**
		 * @return the sourceNode
		 */
		public IBMProviderNode getSourceNode() {
			return sourceNode;
		}

		/**
		 * @return the client
		 */
		public IBMSVCClient getClient() {
			return client;
		}

		/**
		 * @return the catalogProvider
		 */
		public ProtectionCatalogProviderContext getCatalogProvider() {
			return catalogProvider;
		}

		/**
		 * @return the condenseType
		 */
		public String getCondenseType() {
			return condenseType;
		}

		/**
		 * @return the fcConsistencyGrp
		 */
		public IBMSVCFCConsistGroup getFcConsistencyGrp() {
			return fcConsistencyGrp;
		}

		/**
		 * @return the sourceVol
		 */
		public IBMSVCVolume getSourceVol() {
			return sourceVol;
		}

		/**
		 * @param taskContext
		 *            the taskContext to set
		 */
		public void setTaskContext(TaskContext taskContext) {
			this.taskContext = taskContext;
		}

		/**
		 * @param jobId
		 *            the jobId to set
		 */
		public void setJobId(String jobId) {
			this.jobId = jobId;
		}

		/**
		 * @param subPolicyName
		 *            the subPolicyName to set
		 */
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		/**
		 * @param subPolicyId
		 *            the subPolicyId to set
		 */
		public void setSubPolicyId(String subPolicyId) {
			this.subPolicyId = subPolicyId;
		}

		/**
		 * @param retentionAge
		 *            the retentionAge to set
		 */
		public void setRetentionAge(int retentionAge) {
			this.retentionAge = retentionAge;
		}

		/**
		 * @param retentionInstances
		 *            the retentionInstances to set
		 */
		public void setRetentionInstances(int retentionInstances) {
			this.retentionInstances = retentionInstances;
		}

		/**
		 * @param consistencyGrpEnabled
		 *            the consistencyGrpEnabled to set
		 */
		public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
			this.consistencyGrpEnabled = consistencyGrpEnabled;
		}

		/**
		 * @return the jobHelper
		 */
		public ProtectionJobHelper getJobHelper() {
			return jobHelper;
		}

		/**
		 * @param jobHelper
		 *            the jobHelper to set
		 */
		public void setJobHelper(ProtectionJobHelper jobHelper) {
			this.jobHelper = jobHelper;
		}

		/**
		 * @param incrementalFcEnabled
		 *            the incrementalFcEnabled to set
		 */
		public void setIncrementalFcEnabled(boolean incrementalFcEnabled) {
			this.incrementalFcEnabled = incrementalFcEnabled;
		}

		/**
		 * @param safeGuarded
		 *            the safeGuarded to set
		 */
		public void setSafeGuarded(boolean safeGuarded) {
			this.safeGuarded = safeGuarded;
		}

		/**
		 * @param cleanupEmptyConsistencyGroup
		 *            the cleanupEmptyConsistencyGroup to set
		 */
		public void setCleanupEmptyConsistencyGroup(boolean cleanupEmptyConsistencyGroup) {
			this.cleanupEmptyConsistencyGroup = cleanupEmptyConsistencyGroup;
		}

		/**
		 * @param sourceSelection
		 *            the sourceSelection to set
		 */
		public void setSourceSelection(List<IBMSVCVolume> sourceSelection) {
			this.sourceSelection = sourceSelection;
		}

		/**
		 * @param sourceNode
		 *            the sourceNode to set
		 */
		public void setSourceNode(IBMProviderNode sourceNode) {
			this.sourceNode = sourceNode;
		}

		/**
		 * @param client
		 *            the client to set
		 */
		public void setClient(IBMSVCClient client) {
			this.client = client;
		}

		/**
		 * @param catalogProvider
		 *            the catalogProvider to set
		 */
		public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
			this.catalogProvider = catalogProvider;
		}

		/**
		 * @param condenseType
		 *            the condenseType to set
		 */
		public void setCondenseType(String condenseType) {
			this.condenseType = condenseType;
		}

		/**
		 * @param fcConsistencyGrp
		 *            the fcConsistencyGrp to set
		 */
		public void setFcConsistencyGrp(IBMSVCFCConsistGroup fcConsistencyGrp) {
			this.fcConsistencyGrp = fcConsistencyGrp;
		}

		/**
		 * @param sourceVol
		 *            the sourceVol to set
		 */
		public void setSourceVol(IBMSVCVolume sourceVol) {
			this.sourceVol = sourceVol;
		}

		/**
		 * @return the consistencyGroupPrefixes
		 */
		public List<String> getConsistencyGroupPrefixes() {
			return consistencyGroupPrefixes;
		}

		/**
		 * @param consistencyGroupPrefixes
		 *            the consistencyGroupPrefixes to set
		 */
		public void setConsistencyGroupPrefixes(List<String> consistencyGroupPrefixes) {
			this.consistencyGroupPrefixes = consistencyGroupPrefixes;
		}

		/**
		 * @return the snapPrefixes
		 */
		public List<String> getSnapPrefixes() {
			return snapPrefixes;
		}

		/**
		 * @param snapPrefixes
		 *            the snapPrefixes to set
		 */
		public void setSnapPrefixes(List<String> snapPrefixes) {
			this.snapPrefixes = snapPrefixes;
		}

		/**
		 * @return the jobsessionId
		 */
		public String getJobsessionId() {
			return jobsessionId;
		}

		/**
		 * @param jobsessionId the jobsessionId to set
		 */
		public void setJobsessionId(String jobsessionId) {
			this.jobsessionId = jobsessionId;
		}
		
		
	}
}
