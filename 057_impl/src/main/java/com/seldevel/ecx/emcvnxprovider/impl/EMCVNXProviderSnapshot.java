/*
 * Wraps VNX snapshot operations on top of the connection held by each client: listing and
 * fetching, create, modify, delete, copy, attach, restore, detach, and a condense pass. The
 * create, modify, copy, attach and restore methods first call their async counterpart to get a job
 * id, then block on that job through emcvnxProviderJob, then re-read the resulting snapshot with
 * getSnapshot. Snapshots returned by the read methods have their lun and storage resource ids
 * rewritten through getPK. Condense picks snapshots by name prefix, trims them by count and age,
 * and deletes each one with a bounded retry.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXResultParseException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCondenseReq;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotAttachParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCopyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotRestoreParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXProviderSnapshot {

	@Autowired
	EMCVNXProviderStorageResource emcvnxProviderStorageResource;
	
	/**
	 * Injected job helper used by the synchronous wrappers to wait on the job id each async call
	 * returns and to read the job's output parameters.
	 */
	@Autowired
	EMCVNXProviderJob emcvnxProviderJob;
	
	private final static Logger logger = LoggerFactory.getLogger(EMCVNXProviderSnapshot.class);

	/**
	 * Rewrites the ids of the snapshot's lun and storage resource in place with the connection's
	 * getPK mapping, leaving any reference that is null untouched.
	 */
	private void setSnapshotAdditionalInformation(EMCVNXClient client, EMCVNXSnapshot snap){
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();

        if (snap.getLun() != null){
            snap.getLun().setId(conn.getPK("lun", snap.getLun().getId()));
        }

        if (snap != null && snap.getStorageResource() != null)
        	snap.getStorageResource().setId(conn.getPK("storageResource", snap.getStorageResource().getId()));
	}

	/**
	 * Returns every snapshot when storageResourceId is null; otherwise keeps only those whose
	 * storage resource maps to the same VNX id, compared ignoring case. Snapshots with no storage
	 * resource are dropped when a filter is given.
	 */
	public EMCVNXSnapshot[] getSnapshots(EMCVNXClient client, String storageResourceId) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();

		EMCVNXSnapshot[] snapshots = 
			conn.getObjectList("snap", EMCVNXSnapshot.class, null, false)
			.toArray(new EMCVNXSnapshot[0]);

		if (snapshots == null)
			return null;

		if (storageResourceId != null) {
			List<EMCVNXSnapshot> ret = new ArrayList<EMCVNXSnapshot>();
			for (EMCVNXSnapshot snap : snapshots) {
				if (snap.getStorageResource() != null &&
							conn.getVnxId(storageResourceId).equalsIgnoreCase(
								conn.getVnxId(snap.getStorageResource().getId()))) {
					ret.add(snap);
				}
			}
			snapshots = ret.toArray(new EMCVNXSnapshot[ret.size()]);
		}


		// Ids are rewritten only after filtering, so the filter above compares the ids exactly as
		// the connection returned them.
		for (EMCVNXSnapshot snap : snapshots)
			setSnapshotAdditionalInformation(client, snap);

		return snapshots;
	}

	/**
	 * Returns null both when the snapshot does not exist and when storageResourceId is given but
	 * the snapshot has no storage resource or maps to a different VNX id.
	 */
	public EMCVNXSnapshot getSnapshot(EMCVNXClient client, String storageResourceId, String snapshotId){
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        
        EMCVNXSnapshot snap = conn.getObject("snap", snapshotId, EMCVNXSnapshot.class);
        
        if (snap == null){
        	return null;
        }
        
        if (storageResourceId != null && 
        		(snap.getStorageResource() == null || !conn.getVnxId(storageResourceId).equalsIgnoreCase(
        				conn.getVnxId(snap.getStorageResource().getId())))) {
        	return null;
        }
        
        setSnapshotAdditionalInformation(client, snap);
        
        return snap;
	}
	
	/**
	 * The value the finished job reports is taken as the new snapshot's id and looked up without a
	 * storage resource filter.
	 */
	public EMCVNXSnapshot createSnapshot(EMCVNXClient client, EMCVNXSnapshotCreateParam param) {
		String jobId = createSnapshotAsync(client, param);
		String id = emcvnxProviderJob.waitJobAsyncResult(client, jobId);
		return getSnapshot(client, null, id);
	}
	
	public String createSnapshotAsync(EMCVNXClient client, EMCVNXSnapshotCreateParam param) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		// Adjust the Storage resource Id to be the VNX pk.
		param.getStorageResource().setId(conn.getVnxId(param.getStorageResource().getId()));
		// The caller's param has just had its storage resource id overwritten with the VNX id, so
		// the object is changed by this call.
		EMCVNXAsyncResult result = conn.<EMCVNXSnapshotCreateParam>createObject("snap", param, 0);
		
		if (result == null)
			return null;
		
        return result.getEmcvnxJobId();
	}

	/**
	 * Any value the job reports is ignored; the snapshot is re-read by the id that was passed in.
	 */
	public EMCVNXSnapshot modifySnapshot(EMCVNXClient client, String snapshotId, EMCVNXSnapshotModifyParam param) {
		String jobId = modifySnapshotAsync(client, snapshotId, param);
		emcvnxProviderJob.waitJobAsyncResult(client, jobId);
		return getSnapshot(client, null, snapshotId);
	}
	
	public String modifySnapshotAsync(EMCVNXClient client, String snapshotId, EMCVNXSnapshotModifyParam param) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		EMCVNXAsyncResult result = conn.<EMCVNXSnapshotModifyParam>modifyObject("snap", snapshotId, param, 0);
		
		if (result == null)
			return null;
		
        return result.getEmcvnxJobId();
	}

	/**
	 * Issues the delete directly with no job wait; condense retries this call when it throws
	 * EMCVNXException.
	 */
	public void deleteSnapshot(EMCVNXClient client, String snapId) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		conn.deleteObject("snap", snapId);
	}
	
	/**
	 * Reads the "copies" array from the completed job's output and looks up each non-null
	 * reference. A reference whose lookup finds nothing still adds a null entry to the returned
	 * array.
	 */
	public EMCVNXSnapshot[] copySnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
        String jobId = copySnapshotAsync(client, snapId, copyParam);

        EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
        
        ObjectReferenceWithId[] snapshots = emcvnxProviderJob.getJobParameterOutAttribute(job, 
        		ObjectReferenceWithId[].class, "copies");
        
        if (snapshots == null)
        	return null;
        
        List<EMCVNXSnapshot> results = new ArrayList<EMCVNXSnapshot>();
        for (ObjectReferenceWithId snap : snapshots) {
        	if (snap != null)
        		results.add(getSnapshot(client, null, snap.getId()));
        }
        
        return results.toArray(new EMCVNXSnapshot[0]);
	}
	
	public String copySnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		// If we provide the copy name, which means that we want to provide a name, then
		// we must provide a number of copies.
		if (copyParam.getCopyName() != null && copyParam.getNumCopies() <= 0) {
			copyParam.setNumCopies(1);
		}
		
		// The param body is sent only when a copy name is set, so the numCopies default above only
		// takes effect in that case; for example copyName set with numCopies 0 sends numCopies 1.
		EMCVNXAsyncResult result = conn.<EMCVNXSnapshotCopyParam>doAction("snap", snapId, 
				"copy", (copyParam.getCopyName() != null) ? copyParam : null, 0);
		if (result == null)
			return null;
		
        return result.getEmcvnxJobId();
	}

	/**
	 * When the job or its output parameters are missing, the source snapshot is returned;
	 * otherwise the snapshot named by the "copy" output attribute is returned, or null if that
	 * attribute is absent.
	 */
	public EMCVNXSnapshot attachSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
        String jobId = attachSnapshotAsync(client, snapId, attachParam);

        EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
       
        // Without output parameters, return the attached snapshot itself
        if (job == null || job.getParametersOut() == null)
        	return getSnapshot(client, null, snapId);


        ObjectReferenceWithId snap = emcvnxProviderJob.getJobParameterOutAttribute(job, 
        		ObjectReferenceWithId.class, "copy");

        if (snap == null)
        	return null;
        
        return getSnapshot(client, null, snap.getId());
	}
	
	public String attachSnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		// As with copy and restore, the attach param is sent only when it carries a copy name;
		// otherwise the action gets no body.
		EMCVNXAsyncResult result = conn.<EMCVNXSnapshotAttachParam>doAction("snap", snapId, 
				"attach", (attachParam.getCopyName() != null) ? attachParam : null, 0);

		if (result == null)
			return null;
		
        return result.getEmcvnxJobId();
	}

	/**
	 * Returns the snapshot named by the job's "backup" output attribute, or null when the job
	 * reports none.
	 */
	public EMCVNXSnapshot restoreSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotRestoreParam restoreParam) {
        String jobId = restoreSnapshotAsync(client, snapId, restoreParam);

        EMCVNXJob job = emcvnxProviderJob.waitJobAsyncCompleted(client, jobId);
 
        ObjectReferenceWithId snap = emcvnxProviderJob.getJobParameterOutAttribute(job, 
        		ObjectReferenceWithId.class, "backup");

        if (snap == null)
        	return null;
        
        return getSnapshot(client, null, snap.getId());
	}
	
	public String restoreSnapshotAsync(EMCVNXClient client, String snapId, 
					EMCVNXSnapshotRestoreParam restoreParam) {

		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		EMCVNXAsyncResult result = conn.<EMCVNXSnapshotRestoreParam>doAction("snap", snapId, 
				"restore", (restoreParam.getCopyName() != null) ? restoreParam : null, 0);
		if (result == null)
			return null;
		
        return result.getEmcvnxJobId();
	}
	
	public void detachSnapshot(EMCVNXClient client, String snapId) {
		EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
		
		// Unlike the other actions, detach goes through the six-argument doAction with no body,
		// and no job id is read or waited on.
		conn.<Void, Void>doAction("snap", snapId, "detach", null, null, null);
	}

	/**
	 * Prefixes are joined only for the log line. A delete that keeps failing aborts the whole
	 * pass; snapshots already deleted stay deleted and later candidates are not tried.
	 */
	public void condense(EMCVNXClient client, String storageResourceId,
			EMCVNXCondenseReq req) {

		String labels = "";
		if (req.getSnapshotPrefixes() != null){
			labels = StringUtils.join(req.getSnapshotPrefixes().toArray(), ",");
		}
		logger.info("Condense Requested: Storage resource(" + storageResourceId + ") "
				+ "labels(" + labels + ") AgeInDays(" + req.getAgeInDays() + ") "
				+ "Number of Instances(" + req.getNumInstances() + ")");
		
		EMCVNXSnapshot[] snapshots = getSnapshotCondenseCandidates(client, storageResourceId, req);
		for (EMCVNXSnapshot snapshot : snapshots) {
			
			int tryDeleteSnapshot = 0;
	        while (true) {
	        	try {
	        		deleteSnapshot(client, snapshot.getSnapshotId());
	        		break;
	        	} catch (EMCVNXException e) {
	        		// Retry the delete a few times before giving up.
	        		
	        		tryDeleteSnapshot++;
	        		// Four attempts in all: failures one to three sleep 3000, 6000 and 9000 ms,
	        		// then the fourth failure rethrows.
	        		if (tryDeleteSnapshot > 3) {
	        			// Number of retries exhausted. 
	        			throw e;
	        		}
	        		
	        		// Wait 3 seconds multiplied by tryDeleteSnapshot before try again.
	        		EMCVNXProviderUtil.sleep(tryDeleteSnapshot*3000);
	        	}
	        }
		}
	}
	
	/**
	 * Narrows by name prefix, then by count, then by age. With 10 matches, numInstances 3 and
	 * ageInDays 7, the 7 oldest are taken and only those more than 7 days old are kept. If both
	 * limits are zero or negative, nothing is deleted.
	 */
	private EMCVNXSnapshot[] getSnapshotCondenseCandidates(EMCVNXClient client, String storageResourceId, EMCVNXCondenseReq req) {
		EMCVNXSnapshot snapshots[] = getSnapshots(client, storageResourceId);
		
		EMCVNXSnapshot matchingCopies[] = getMatchingSnapshots(snapshots, req);
		
		EMCVNXSnapshot[] snapsToDelete = matchingCopies;
		
		if (snapsToDelete.length > 0) {
			if (req.getNumInstances() > 0) {
				snapsToDelete = getOldestSnapshotsByNumber(matchingCopies, req.getNumInstances());
			}
		
			// The age filter runs on the count result when numInstances is positive, otherwise on
			// all prefix matches.
			if (req.getAgeInDays() > 0) {
				snapsToDelete = getOldestSnapshotsByAge(snapsToDelete, req.getAgeInDays());
			}
			
			if (req.getNumInstances() <= 0 && req.getAgeInDays() <= 0) {
				snapsToDelete = new EMCVNXSnapshot[0];
			}
		}

		return snapsToDelete;
	}
	
	/**
	 * A snapshot with no create time is always treated as old enough. The comparison is strict, so
	 * one created exactly numDays ago is kept.
	 */
	private EMCVNXSnapshot[] getOldestSnapshotsByAge(EMCVNXSnapshot[] snapshots, int numDays) {
		// Get the snapshots that are older than numDays or have no create time.
		List<EMCVNXSnapshot> matchingSnapshots = new ArrayList<EMCVNXSnapshot>();

		// The first factor is a long, so the product cannot overflow int; numDays 7 gives
		// 604,800,000 ms.
		long ageMilliSec = 86400L*numDays*1000L;
		long currTime = System.currentTimeMillis();
		for (EMCVNXSnapshot snapshot : snapshots) {
			
			if (snapshot.getCreateTime() == null || getLongTime(snapshot.getCreateTime()) + ageMilliSec < currTime) {
				matchingSnapshots.add(snapshot);
			}
		}
		
		return matchingSnapshots.toArray(new EMCVNXSnapshot[matchingSnapshots.size()]);
	}
	
	/**
	 * Parses times of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' as UTC epoch milliseconds. A new
	 * formatter is built per call, so no SimpleDateFormat state is shared between calls.
	 * Unparseable text becomes EMCVNXResultParseException.
	 */
	private long getLongTime(String emcTime){
		DateFormat emcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		emcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			return emcFormat.parse(emcTime).getTime();
		} catch (ParseException e) {
			throw new EMCVNXResultParseException("Time " + emcTime + " is not a valid EMC format time", e);
		}
	}

	/**
	 * Orders snapshots oldest first: missing create times sort before all others. Times are
	 * compared as strings, which matches time order for the fixed-width zero-padded format
	 * getLongTime parses.
	 */
	private static class SortList implements Comparator<EMCVNXSnapshot>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(EMCVNXSnapshot o1, EMCVNXSnapshot o2) {
			if (o1.getCreateTime() == null && o2.getCreateTime() == null)
				return 0;

			if (o1.getCreateTime() == null)
				return -1;
			
			if (o2.getCreateTime() == null)
				return 1;

			return o1.getCreateTime().compareTo(o2.getCreateTime());
		}
	}

	/**
	 * Returns the snapshots beyond the newest numSnapshots, oldest first; with 5 snapshots and
	 * numSnapshots 2 the 3 oldest come back. If there are numSnapshots or fewer, nothing is
	 * returned.
	 */
	private EMCVNXSnapshot[] getOldestSnapshotsByNumber(EMCVNXSnapshot[] snapshots, int numSnapshots) {
		if (snapshots.length <= numSnapshots)
			return new EMCVNXSnapshot[0];

		int numSnapshotsToBeDeleted = snapshots.length - numSnapshots;
		
		// Sorts the caller's array in place, so the prefix-match array passed in by
		// getSnapshotCondenseCandidates is reordered.
		Arrays.sort(snapshots, new SortList());
		
		EMCVNXSnapshot[] result = new EMCVNXSnapshot[numSnapshotsToBeDeleted];
		System.arraycopy(snapshots, 0, result, 0, numSnapshotsToBeDeleted);
		
		return result;
	}
	
	/**
	 * Keeps snapshots whose name starts with any requested prefix; a null prefix list matches
	 * nothing, so condense then deletes nothing.
	 */
	private EMCVNXSnapshot[] getMatchingSnapshots(EMCVNXSnapshot[] snapshots, EMCVNXCondenseReq req) {
		List<EMCVNXSnapshot> matchingSnapshots = new ArrayList<EMCVNXSnapshot>();
		for (EMCVNXSnapshot snapshot : snapshots) {
			
			if (matchBySnapPrefix(snapshot, req.getSnapshotPrefixes())) {
				matchingSnapshots.add(snapshot);
			}
		}
		
		return matchingSnapshots.toArray(new EMCVNXSnapshot[matchingSnapshots.size()]);
	}
	
	private boolean matchBySnapPrefix(EMCVNXSnapshot snapshot, List<String> snapPrefixes) {

		if (snapPrefixes == null){
			return false;
		}
		
		if (snapPrefixes != null) {
			for (String snapPrefix : snapPrefixes) {
				// The first prefix that matches ends the search, so a name matching several
				// prefixes is still counted once.
				if (snapshot.getName().startsWith(snapPrefix)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
