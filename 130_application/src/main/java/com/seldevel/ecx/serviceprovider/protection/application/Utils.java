/*
 * Static helpers shared by the application protection tasks. setExecutionStatus builds a task's
 * final ExecutionResult from the status passed in, the job stop or cancel flags, and the
 * TASK_COMPLETION_STATUS property that VolumeUtils.setTaskStatus writes. It also records the
 * SummaryTaskInfo on the job session. Other helpers choose the session id used for cataloging and
 * build string maps of vCenter and guest connection details and credentials for discovery.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static final Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * Applies status in layers, each one able to override the one before. First comes the
	 * argument, or UNKNOWN if it is null. Then comes STOPPED, CANCELLED or the task's
	 * TASK_COMPLETION_STATUS property. The summary info gets the same final status as the result.
	 */
	public static ExecutionResult setExecutionStatus(XSBStatus status,
			SummaryTaskInfo sti, TaskContext taskContext) {
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		setStatusAndResults(result, status, sti);

		// A failure to store the summary on the job session is only logged, so the task still
		// returns a result.
		try {
			taskContext.getJobsessionContext().addPropertyToList(
					"SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn("SummaryTaskInfo update failed: "
					+ e.getLocalizedMessage());
		}

		// Runs after the caller's status is applied, so a stop or cancel request, or a recorded
		// completion status, wins over the argument.
		setStatus(result, taskContext, sti);
		CommonJobLogs.jobLogEndTask(logger, sti);

		return result;
	}

	/**
	 * Stop is checked before cancel, so a job with both requests ends STOPPED.
	 */
	private static void setStatus(ExecutionResult result,
			TaskContext taskContext, SummaryTaskInfo sti) {

		//Overwrite this in Stopped/Cancelled case
		if(JobAndTaskContextUtils.isJobStopRequested(taskContext)){
			setStatusAndResults(result, XSBStatus.STOPPED, sti);
		}
		else if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			setStatusAndResults(result, XSBStatus.CANCELLED, sti);
		}
		else {
			// If the property is absent or is not an XSBStatus, nothing changes and the status
			// from setExecutionStatus stays.
			setStatusAndResults(result,
					taskContext.getProperty("TASK_COMPLETION_STATUS"), sti);
		}
	}

	private static void setStatusAndResults(ExecutionResult result,
			Object objStatus, SummaryTaskInfo sti) {
		// Any other type, including null, is ignored, which is what lets the earlier status
		// survive.
		if (objStatus instanceof XSBStatus) {
			result.setStatus((XSBStatus) objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}
	}


	/**
	 * Uses the new session id stored for VMware protection when it is a Long. Otherwise it uses
	 * the job session's own id. A value of any other type falls back silently.
	 */
	public static long getSessionIdForCataloging(TaskContext taskContext) {
		Object objSessionId = taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID");
		if (objSessionId != null && (objSessionId instanceof Long)) {
			long newSessionId = (Long) objSessionId;
			return newSessionId;
		}
		return taskContext.getJobsessionContext().getSessionId();
	}

	/**
	 * Port and SSL flag are converted to strings, so every value in the map is a String. For
	 * example, port 443 is stored as "443" and SSL as "true" or "false".
	 */
	public static Map<String, String> getVcenterInfo(VsphereNode vsphereNode) {
		Map<String, String> vcenterInfoMap = new HashMap<String, String>();
		vcenterInfoMap.put("VCENTERHOST", vsphereNode.getHostAddress());
		vcenterInfoMap.put("VCENTERUSER", vsphereNode.getUsername());
		vcenterInfoMap.put("VCENTERPASSWD", vsphereNode.getPassword());
		vcenterInfoMap.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
		vcenterInfoMap.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));

		return vcenterInfoMap;
	}

	/**
	 * Returns a list with zero or one guest entry. The host name, UUIDs and instance UUID come
	 * from the VM. User, password and DB credentials are copied from appNodeInfo.
	 */
	public static List<Map<String, String>> getGuestInfosVirtual (VSphereVms.VSphereVm vsphereVm , Map<String, String> appNodeInfo ) {
		// try to get a fully qualified dns domain name, falling back to the vm name
		String hostNameFQ = vsphereVm.getName();
		// Uses the guest's reported host name when it is known. Otherwise it keeps the VM name set
		// just above.
		if ((vsphereVm.getGuestInfo() != null) && (vsphereVm.getGuestInfo().getHostName() != null)) {
			hostNameFQ = vsphereVm.getGuestInfo().getHostName();
		} else {
			logger.warn("Full qualified DNS domain host not found, defaulting to " + hostNameFQ);
		}

		List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
		Map<String, String> guestInfo = new HashMap<String, String>();
		guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
		guestInfo.put("GUESTHOST", hostNameFQ);
		guestInfo.put("GUESTUUID", vsphereVm.getUuid());
		guestInfo.put("GUESTINSTANCEUID", vsphereVm.getInstanceUuid());
		guestInfo.put("GUESTUSER", appNodeInfo.get("GUESTUSER"));
		guestInfo.put("GUESTPASSWD", appNodeInfo.get("GUESTPASSWD"));
		guestInfo.put("GUESTDBCREDS", appNodeInfo.get("GUESTDBCREDS"));

		// Both user and password are required. If either is missing, the empty list is returned,
		// and callers then skip application discovery for this VM.
		if ((guestInfo.get("GUESTUSER") != null)
				&& (guestInfo.get("GUESTPASSWD") != null)) {
			guestInfos.add(guestInfo);
			return guestInfos;
		}
		logger.warn("Application discovery will not be performed for vm: " + vsphereVm.getName()
				+ " since application credential was not found.");
		return guestInfos;


		}

    /**
     * Unlike the virtual case, this modifies and returns the caller's own map rather than a copy.
     */
    public static List<Map<String, String>> getGuestInfosPhysical (AppServer appServer, Map<String, String> guestInfo ) {
        List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();

        // The credential type is written into the caller's map even when the method then throws.
        guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");

        // Missing credentials raise XSBException instead of returning an empty list, so a normal
        // return always holds exactly one entry.
        if ((guestInfo.get("GUESTUSER") != null)
                && (guestInfo.get("GUESTPASSWD") != null)) {
            guestInfos.add(guestInfo);
            return guestInfos;
        }
        logger.warn("Database protection will not be performed for : " + appServer.getName()
                + " since application credential was not found.");
        throw new XSBException("No credentials set for app server " + appServer.getName());

    }

    /**
     * A non-empty mount point shared by all databases takes priority. If there is none, the
     * per-database map is looked up by database id. The result is null when neither gives a value.
     */
    public static String getLogBackupDestination(PolicyUtils.LogBackupOptions logBackupOptions, String databaseId) {
        String allDbsMountPoint = logBackupOptions.getDestinationMountPoint();
        if (allDbsMountPoint != null && allDbsMountPoint.length() > 0) {
            return allDbsMountPoint;
        }
        Map<String, String> dbLevelMountPoints = logBackupOptions.getDbLevelMountPoints();

        if (dbLevelMountPoints != null) {
            return dbLevelMountPoints.get(databaseId);
        }
        return null;
    }

}
