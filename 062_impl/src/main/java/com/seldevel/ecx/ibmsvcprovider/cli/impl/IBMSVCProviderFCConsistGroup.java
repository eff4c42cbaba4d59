/*
 * Drives FlashCopy consistency groups on an IBM SVC system through its command line: it lists,
 * reads, creates, changes, prepares, starts, stops and deletes groups, and condenses old groups
 * that match name prefixes. Each operation builds an argument list, runs one CLI command through
 * the client's IBMSVCConnection, and checks stdout; listing output is parsed into property arrays
 * and turned into IBMSVCFCConsistGroup objects by buildIBMSVCFCConsistGroup, which also fetches
 * member flash copies through the injected IBMSVCProviderFlashCopy. Public methods taking a unique
 * id parse it, verify it through IBMSVCResourceIdUtil and then delegate to the matching
 * ...WithIbmId method. Condensing chains candidate selection (prefix, instance count, age), flash
 * copy condensing, stopping with polling, and forced deletion.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.FCConsistGroupUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupChangeException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupCreateException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupDeleteException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupPrepareException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupStartException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFCConsistGroupStopException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class IBMSVCProviderFCConsistGroup {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderFCConsistGroup.class);
	
	/**
	 * Checks that a parsed consistency group unique id belongs to the client's system; every
	 * unique-id entry point calls it before or after the CLI work.
	 */
	@Autowired
	IBMSVCResourceIdUtil	resourceIdUtil;
	
	/**
	 * Reads single flash copy mappings by IBM id while a group is built, and condenses each
	 * mapping during group condensing.
	 */
	@Autowired
	IBMSVCProviderFlashCopy	providerFlashCopy;
	
	private static int		MAX_CHECK_FC_STATUS_RETRIES = 60;
	private static long		CHECK_FC_STATUS_INTERVAL_MS = 5000;

	/**
	 * Number of status polls stopFccgAndWait makes after issuing a stop; with the defaults, 120
	 * polls at 5000 ms each wait at most 600,000 ms, that is ten minutes, plus the time of the CLI
	 * calls.
	 */
	@Autowired
	@Value("${ibmsvc.flashcopy.statuscheckretrycount:120}")
	private int				fcStatusCheckRetryCount;
	
	/**
	 * Pause in milliseconds before each status poll in stopFccgAndWait.
	 */
	@Autowired
	@Value("${ibmsvc.flashcopy.statuscheckintervalms:5000}")
	private long			fcStatusCheckInterval;

   	/**
   	 * Returns every consistency group on the system, in the order of the concise listing.
   	 */
   	public IBMSVCFCConsistGroup[] getFCConsistGroups(
   			IBMSVCClient client, 
   			boolean getFlashCopies,
   			LogLevel level) {
   		List<IBMSVCFCConsistGroup> fccgList = new ArrayList<IBMSVCFCConsistGroup>();
   		
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
	   	List<String> params = new ArrayList<String>();
	   	
	   	params.add("-delim");
	   	params.add(",");
	   	
	   	IBMSVCCliResult result = 
	   			connection.executeIBMCliLog(level, "lsfcconsistgrp", params.toArray(new String[params.size()]));
	   	
	   	// Each row of the concise output becomes one property array, named by the column headers.
	   	IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
	   	
		for (IBMSVCOutputProperty[] props : propsArray) {
			// With getFlashCopies, the concise row is used only for its id and the group is
			// re-read in detailed form, costing one more lsfcconsistgrp call per group plus one
			// lookup per mapping; rows without an id column are skipped.
			if (getFlashCopies) {
				String id = getFCCGId(props);
				if (id != null) {
					IBMSVCFCConsistGroup fccg = getFCConsistGroupWithIbmId(client, id, level);
					fccgList.add(fccg);
				}
			} else {
				// Without getFlashCopies the group is built straight from the concise row, though
				// the build step is still asked for uids and flash copies.
				fccgList.add(
						buildIBMSVCFCConsistGroup(client, props, true, true, level));
			}
		}
		
		return fccgList.toArray(new IBMSVCFCConsistGroup[fccgList.size()]);
   	}
   	
   	/**
   	 * Returns the value of the first property named id, or null when the row has none.
   	 */
   	private String getFCCGId(IBMSVCOutputProperty[] props) {
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				return property.getValue();
			}
		}
		
		return null;
   	}

	/**
	 * Maps property names from lsfcconsistgrp output onto a new group object; unknown names are
	 * ignored, and FC_mapping_id may occur once per member mapping in detailed output, so that
	 * branch can run several times.
	 */
	private IBMSVCFCConsistGroup buildIBMSVCFCConsistGroup(
			IBMSVCClient client,
			IBMSVCOutputProperty[] props,
			boolean getUids,
			boolean getFlashCopies,
			LogLevel level) {
		IBMSVCFCConsistGroup	fcgrp = new IBMSVCFCConsistGroup();
		List<IBMSVCFlashCopy>	fcs = new ArrayList<IBMSVCFlashCopy>();
		// Stays null when no id property is present, which then carries into the primary key.
		String					fcgrpId = null; 
		String					fcMapId = null;
		// Start time taken from the last fetched flash copy with a non-empty start time, used only
		// when the group itself reports none.
		String					startTime = null;
		String					name = "";
		String					fcgrpIdStr = "";
				
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				fcgrpId = property.getValue();
				fcgrp.setIbmSvcFCConsistGroupId(fcgrpId);
				fcgrpIdStr = fcgrpId;
			} else if (property.getName().equals("name")) {
				fcgrp.setName(property.getValue());
				name = property.getValue();
			} else if (property.getName().equals("status")) {
				fcgrp.setStatus(property.getValue());
			} else if (property.getName().equals("start_time")) {
				fcgrp.setStartTime(property.getValue());
			} else if (property.getName().equals("autodelete")) {
				fcgrp.setAutodelete(property.getValue());
			}  else if (property.getName().equals("FC_mapping_id")) {
				// Only the last mapping id is kept here; it serves the start-time fallback below
				// when flash copies were not fetched.
				fcMapId = property.getValue();
				if (getFlashCopies) {
					IBMSVCFlashCopy	fc = 
							providerFlashCopy.getFlashCopyWithIbmId(
									client, null, property.getValue(), getUids, level);
					fcs.add(fc);
					// Each later mapping with a start time overwrites the earlier one, so the
					// fallback uses the last such mapping in output order.
					if (fc.getStartTime() != null && !fc.getStartTime().isEmpty())
						startTime = fc.getStartTime();
				}
			//	name: ignored
			} else if (property.getName().equals("FC_mapping_name")) {
			}
		}
		
		// The group's own start_time wins; otherwise a start time seen while fetching flash
		// copies, otherwise one extra lookup of the last mapping id.
		if (fcgrp.getStartTime() == null || fcgrp.getStartTime().isEmpty()) {
			if (startTime != null) {
				fcgrp.setStartTime(startTime);
    		} else if (fcMapId != null) {
    			IBMSVCFlashCopy fc = providerFlashCopy.getFlashCopyWithIbmId(client, null, fcMapId, getUids, level);
    			if (fc.getStartTime() != null && !fc.getStartTime().isEmpty())
    				fcgrp.setStartTime(fc.getStartTime());
    		}
		}

		// Empty array, never null, when flash copies were not fetched or the output listed no
		// mappings.
		fcgrp.setFlashCopies(fcs.toArray(new IBMSVCFlashCopy[fcs.size()]));
		
		// With uids the key joins the system primary key and the group id with a dot, for example
		// key sys1 and id 5 give sys1.5; without uids it is the bare IBM id.
		if (getUids) {
			fcgrp.setPrimaryKey(client.getSystemInfo().getPrimaryKey() + "." + fcgrpId);
		} else { // cs only
			fcgrp.setPrimaryKey(fcgrpId);
		}
		return fcgrp;
	}
	
	/**
	 * Parses the unique id, reads the group by its IBM id, then verifies the unique id, so the CLI
	 * read happens before verification and either step can throw.
	 */
	public IBMSVCFCConsistGroup getFCConsistGroup(
	   			IBMSVCClient client, 
	   			String fccgUniqueId, LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);
		IBMSVCFCConsistGroup	fccg = getFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), level);
		
		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		return fccg;
   	}

	/**
	 * Convenience form that asks for both uid-style primary keys and member flash copies.
	 */
	public IBMSVCFCConsistGroup getFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, LogLevel level) {
		return getFCConsistGroupWithIbmId(
				client, fccgIbmId, true, true, level);
	}	
	
	/**
	 * Accepts either a merged unique id or a plain IBM id, and reads the group with a uid-style
	 * primary key but without flash copies.
	 */
	public IBMSVCFCConsistGroup getFCConsistGroupCS(
   			IBMSVCClient client, 
   			String fccgId, LogLevel level) {
		String					fccgIbmId = getFCCGIbmId(client, fccgId);
		
		return getFCConsistGroupWithIbmId(client, fccgIbmId, true, false, level);
	}

	/**
	 * Returns the IBM id part when fccgId parses and verifies as a merged unique id; otherwise
	 * returns the input unchanged.
	 */
	private String getFCCGIbmId(IBMSVCClient client, String fccgId) {
		String					result = fccgId;
		
		// Only ids containing a dot are tried as unique ids; an IBMSVCInvalidIdException from
		// parsing or verifying means the dot belongs to a plain IBM id.
		if (fccgId.contains(".")) { // could be a merged uid
			try {
				FCConsistGroupUniqueId fccgUid = FCConsistGroupUniqueId.parseUniqueId(fccgId);
				resourceIdUtil.verifyFCConsistGroupUniqueId(
						client, fccgId, fccgUid);
				result = fccgUid.getFcgrpId();
			} catch (IBMSVCInvalidIdException e) {
				// Not error, it's just an IBM SVC id. with . in it.
			}
		}
		
		return result;
	}

	/**
	 * Resolves the id the same way as getFCConsistGroupCS but fetches the member flash copies and
	 * returns only them.
	 */
	public IBMSVCFlashCopy[] getFlashCopiesForFCConsistGroup(
			IBMSVCClient client,
			String fccgId,
			LogLevel level) {
		String					fccgIbmId = getFCCGIbmId(client, fccgId);
		IBMSVCFCConsistGroup	fccg = getFCConsistGroupWithIbmId(client, fccgIbmId, true, true, level);
		return fccg.getFlashCopies();
	}

	/**
	 * Runs the detailed form of lsfcconsistgrp for one group and builds it; CLI failures, such as
	 * an unknown id, surface as exceptions from executeIBMCliLog rather than a null result.
	 */
	public IBMSVCFCConsistGroup getFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, 
   			boolean getUids, 
   			boolean getFlashCopies, LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
	   	List<String> params = new ArrayList<String>();
	   	
	   	params.add("-delim");
	   	params.add(",");
	   	// The id is wrapped in double quotes so it reaches the CLI as one argument.
	   	params.add("\"" + fccgIbmId + "\"");
	   	
	   	IBMSVCCliResult result = 
	   			connection.executeIBMCliLog(level, "lsfcconsistgrp", params.toArray(new String[params.size()]));
	   	
	   	// Detailed output is one property per line, so repeated FC_mapping_id lines stay separate
	   	// entries.
	   	IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
	   	
		return buildIBMSVCFCConsistGroup(client, props, getUids, getFlashCopies, level);
   	}

   	
   	/**
   	 * Creates a group, reads the new group id back from the first output line, and returns the
   	 * group as re-read by that id with flash copies.
   	 */
   	public IBMSVCFCConsistGroup createFCConsistGroup(
   			IBMSVCClient client, 
   			IBMSVCFCConsistGroupCreateParam param,
	   		LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
		String[] commandParams = createFCConsistGroupParams(param);
		
		IBMSVCCliResult result = null;
		try {
			result = connection.executeIBMCliLog(level, "mkfcconsistgrp", commandParams);
		} catch (IBMSVCExecCommandException e) {
			// An error with code CMMVC6372W that still carries stdout is accepted and its stdout
			// parsed as if the command succeeded; any other failure is rethrown.
			if (e.getErrorCode() != null 
					&& e.getErrorCode().equals("CMMVC6372W")
					&& e.getStdout() != null) {
				result = new IBMSVCCliResult(e.getStdout(), e.getStderr());
			} else {
				throw e;
			}
		}
		
		if (result.getStdout().length == 0) {
			throw new IBMSVCFCConsistGroupCreateException(
					"Output of mkfcconsistgrp command is empty.");
		}
		
		// Only the first stdout line is examined.
		String output = result.getStdout()[0];
		
		if (!output.contains("successfully created")) {
			throw new IBMSVCFCConsistGroupCreateException(
					"successfully created is not found in output of mkfcconsistgrp command.");
		}
		
		// The id is the text between the first [ and the next ]; for a line such as id [3],
		// successfully created, i points at [, j at ], and the id is 3.
		int i = output.indexOf('[');
		if (i == -1) {
			throw new IBMSVCFCConsistGroupCreateException(
					"[ is not found in output of mkfcconsistgrp command.");
		}
		
		int j = output.indexOf(']', i);
		if (j == -1) {
			throw new IBMSVCFCConsistGroupCreateException(
					"] is not found in output of mkfcconsistgrp command.");
		}
		
		// Adjacent brackets mean an empty id, which is rejected rather than used for the follow-up
		// read.
		if (j == i + 1) {
			throw new IBMSVCFCConsistGroupCreateException(
					"FlashCopy Consistent Group id is not found in output of mkfcconsistgrp command.");
		}
		
		String name = output.substring(i + 1, j);
		
		return getFCConsistGroupWithIbmId(client, name, level);
   	}

	/**
	 * Builds mkfcconsistgrp arguments; with no name and autodelete not true the list is empty and
	 * the system chooses the name.
	 */
	private String[] createFCConsistGroupParams(
			IBMSVCFCConsistGroupCreateParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}
		
		// A null or false autodelete adds no flag, since the flag only turns the option on.
		if (param.getAutodelete() != null && param.getAutodelete()) {
			params.add("-autodelete");
		}

	   	return params.toArray(new String[params.size()]);
	}

   	/**
   	 * Verifies the unique id before changing anything, so a mismatched id stops before
   	 * chfcconsistgrp runs.
   	 */
   	public void changeFCConsistGroup(
   			IBMSVCClient client, 
   			String fccgUniqueId, 
   			IBMSVCFCConsistGroupChangeParam param,
	   			LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);

		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		changeFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), param, level);
	}

	/**
	 * Success is judged by silence: any stdout line is treated as a failure.
	 */
	public void changeFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String ibmId, 
   			IBMSVCFCConsistGroupChangeParam param,
   			LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
		String[] commandParams = changeFCConsistGroupParams(ibmId, param);
		
		IBMSVCCliResult result = 
				connection.executeIBMCliLog(level, "chfcconsistgrp", commandParams);
		
		if (result.getStdout() != null && result.getStdout().length > 0) {
			throw new IBMSVCFCConsistGroupChangeException(
					"Output of chfcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
		}
	}

	/**
	 * Builds chfcconsistgrp arguments with the group id last; null fields are left out, so a param
	 * with neither field set sends only the id.
	 */
	private String[] changeFCConsistGroupParams(
			String ibmId,
			IBMSVCFCConsistGroupChangeParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}
		
		// Unlike creation, a non-null autodelete always sends an explicit on or off value.
		if (param.getAutodelete() != null) {
			params.add("-autodelete");
			if (param.getAutodelete()) {
				params.add("on");
			} else {
				params.add("off");
			}
		}
		
		params.add("\"" + ibmId + "\"");

	   	return params.toArray(new String[params.size()]);
	}

   	/**
   	 * Verifies the unique id and then prepares the group by its IBM id.
   	 */
   	public void prepareFCConsistGroup(
   			IBMSVCClient client, 
   			String fccgUniqueId, 
   			IBMSVCFCConsistGroupPrepareParam param,
   			boolean safeguarded,
	   			LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);

		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		prepareFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), param, safeguarded, level);
	}

	/**
	 * Logs the start and the outcome of the prepare to the job log; the safeguarded flag only
	 * chooses the wording of those messages.
	 */
	public void prepareFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, 
   			IBMSVCFCConsistGroupPrepareParam param, 
   			boolean safeguarded, LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
	   	// The name lookup runs an extra CLI read and falls back to the id, so logging never stops
	   	// the prepare.
	   	String name = getFCConsistGroupName(client, fccgIbmId);
	   	String fccgType = safeguarded ? "Safeguarded Copy" : "FlashCopy";
	   	
	   	LogUtil.jobLog(logger, "Preparing " + fccgType 
				+ " consistency group " + name + " on node " 
				+ client.getSystemInfo().getName());
	   	
		// Set in the catch so the finally block can log failure or success exactly once, while the
		// original exception still propagates.
		boolean failed = false;

		try {
	   	
			String[] commandParams = prepareFCConsistGroupParams(fccgIbmId, param);
			
			IBMSVCCliResult result = connection.executeIBMCliLog(level, "prestartfcconsistgrp", commandParams);
			
			if (result.getStdout() != null && result.getStdout().length > 0) {
				throw new IBMSVCFCConsistGroupPrepareException(
						"Output of prestartfcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
			}
			
		} catch (Exception e) {
			failed = true;
			// Rethrowing here keeps the caller's exception unchanged; the finally block only adds
			// the job-log line.
			throw(e);
		} finally {
			if (failed) {
				LogUtil.jobLogError(logger, "Failed to prepare " + fccgType 
						+ " consistency group " + name + " on node " 
						+ client.getSystemInfo().getName());
			} else {
				LogUtil.jobLog(logger, "Prepared " + fccgType 
						+ " consistency group " + name + " on node " 
						+ client.getSystemInfo().getName());
			}
		}
	}

	/**
	 * Adds -restore only when restore is true, then the quoted group id as the last argument.
	 */
	private String[] prepareFCConsistGroupParams(
			String fccgIbmId,
			IBMSVCFCConsistGroupPrepareParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param.getRestore() != null && param.getRestore()) {
			params.add("-restore");
		}
		
		params.add("\"" + fccgIbmId + "\"");
		
	   	return params.toArray(new String[params.size()]);
	}

   	/**
   	 * Verifies the unique id and then starts the group by its IBM id.
   	 */
   	public void startFCConsistGroup(
   			IBMSVCClient client, 
   			String fccgUniqueId, 
   			IBMSVCFCConsistGroupStartParam param,
	   			LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);

		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		startFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), param, level);
	}

	/**
	 * Same logging and failure pattern as the prepare; the label in the messages comes from the
	 * start param.
	 */
	public void startFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, 
   			IBMSVCFCConsistGroupStartParam param, 
   			LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
	   	String name = getFCConsistGroupName(client, fccgIbmId);
	   	String fccgType = getFccgType(param);
	   	
	   	LogUtil.jobLog(logger, "Starting " + fccgType 
				+ " consistency group " + name + " on node " 
				+ client.getSystemInfo().getName());
	   	
		boolean failed = false;

		try {
	   	
			String[] commandParams = startFCConsistGroupParams(fccgIbmId, param);
			
			IBMSVCCliResult result = connection.executeIBMCliLog(level,  "startfcconsistgrp", commandParams);
			
			if (result.getStdout() != null && result.getStdout().length > 0) {
				throw new IBMSVCFCConsistGroupStartException(
						"Output of startfcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (Exception e) {
			failed = true;
			throw(e);
		} finally {
			if (failed) {
				LogUtil.jobLogError(logger, "Failed to start " + fccgType 
						+ " consistency group " + name + " on node " 
						+ client.getSystemInfo().getName());
			} else {
				LogUtil.jobLog(logger, "Started " + fccgType 
						+ " consistency group " + name + " on node " 
						+ client.getSystemInfo().getName());
			}
		}
	}

	/**
	 * Any non-null retention days value labels the group Safeguarded Copy in log messages,
	 * regardless of its size.
	 */
	private String getFccgType(IBMSVCFCConsistGroupStartParam param) {
		if (param.getRetentiondays() != null) {
			return "Safeguarded Copy";
		}
		
		return "FlashCopy";
	}

	/**
	 * Returns the group's name for log messages, or the id itself when the read fails or gives no
	 * name; every exception is swallowed here.
	 */
	private String getFCConsistGroupName(IBMSVCClient client,
			String fccgIbmId) {
		String	name = fccgIbmId;
		
		try {
			// Reads through getFCConsistGroupCS, so a merged unique id is also resolved, and no
			// flash copies are fetched.
			IBMSVCFCConsistGroup cg = getFCConsistGroupCS(client, fccgIbmId, null);
			if (cg != null && cg.getName() != null)
   			name = cg.getName();
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Builds startfcconsistgrp arguments: -prep and -restore when true, -retentiondays only for a
	 * value above zero, then the quoted id last.
	 */
	private String[] startFCConsistGroupParams(
			String fccgIbmId, 
			IBMSVCFCConsistGroupStartParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param.getPrep() != null && param.getPrep()) {
			params.add("-prep");
		}
		
		if (param.getRestore() != null && param.getRestore()) {
			params.add("-restore");
		}
		
		if (param.getRetentiondays() != null 
				&& param.getRetentiondays().intValue() > 0) {
			params.add("-retentiondays");
			params.add(String.valueOf(param.getRetentiondays()));
		}
		
		params.add("\"" + fccgIbmId + "\"");
		
	   	return params.toArray(new String[params.size()]);
	}

   	/**
   	 * Verifies the unique id and then stops the group by its IBM id.
   	 */
   	public void stopFCConsistGroup(
   			IBMSVCClient client, 
   			String fccgUniqueId, 
   			IBMSVCFCConsistGroupStopParam param,
	   			LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);

		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		stopFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), param, level);
	}

	/**
	 * Same logging and failure pattern as prepare and start, always with the FlashCopy label.
	 */
	public void stopFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, 
   			IBMSVCFCConsistGroupStopParam param, 
   			LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
	   	String name = getFCConsistGroupName(client, fccgIbmId);
	   	
	   	LogUtil.jobLog(logger, "Stopping FlashCopy consistency group " 
				+ name + " on node " + client.getSystemInfo().getName());
	   	
		boolean failed = false;

		try {
			String[] commandParams = stopFCConsistGroupParams(fccgIbmId, param);
			
			IBMSVCCliResult result = connection.executeIBMCliLog(level,  "stopfcconsistgrp", commandParams);
			if (result.getStdout() != null && result.getStdout().length > 0) {
				throw new IBMSVCFCConsistGroupStopException(
						"Output of stopfcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (Exception e) {
			failed = true;
			throw(e);
		} finally {
			if (failed) {
				LogUtil.jobLogError(logger, "Failed to stop FlashCopy consistency group " 
						+ name + " on node " + client.getSystemInfo().getName());
			} else {
				LogUtil.jobLog(logger, "Stopped FlashCopy consistency group " 
						+ name + " on node " + client.getSystemInfo().getName());
			}
		}
	}

	/**
	 * Adds -force and -split only when each is true, then the quoted id last.
	 */
	private String[] stopFCConsistGroupParams(
			String fccgIbmId, 
			IBMSVCFCConsistGroupStopParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param.getForce() != null && param.getForce()) {
			params.add("-force");
		}
		
		if (param.getSplit() != null && param.getSplit()) {
			params.add("-split");
		}
		
		params.add("\"" + fccgIbmId + "\"");
		
	   	return params.toArray(new String[params.size()]);
	}

   	/**
   	 * Verifies the unique id and then deletes the group by its IBM id.
   	 */
   	public void deleteFCConsistGroup(
   			IBMSVCClient client, 
   			String fccgUniqueId, 
   			IBMSVCFCConsistGroupDeleteParam param,
	   			LogLevel level) {
		FCConsistGroupUniqueId	fcuid = FCConsistGroupUniqueId.parseUniqueId(fccgUniqueId);

		resourceIdUtil.verifyFCConsistGroupUniqueId(client, fccgUniqueId, fcuid);
		
		deleteFCConsistGroupWithIbmId(client, fcuid.getFcgrpId(), param, level);
	}

	/**
	 * Runs rmfcconsistgrp and treats any stdout as a failure.
	 */
	public void deleteFCConsistGroupWithIbmId(
   			IBMSVCClient client, 
   			String fccgIbmId, 
   			IBMSVCFCConsistGroupDeleteParam param, LogLevel level) {
	   	IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
	   	
		String[] commandParams = deleteFCConsistGroupParams(fccgIbmId, param);
		
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "rmfcconsistgrp", commandParams);
		
		if (result.getStdout() != null && result.getStdout().length > 0) {
			throw new IBMSVCFCConsistGroupDeleteException(
					"Output of rmfcconsistgrp command is not empty, but there should be no feedback if the command succeeded.");
		}
	}

	/**
	 * A null param is allowed and sends no -force.
	 */
	private String[] deleteFCConsistGroupParams(
			String fccgIbmId,
			IBMSVCFCConsistGroupDeleteParam param) {
		List<String>			params = new ArrayList<String>();
		
		if (param != null && param.getForce() != null && param.getForce()) {
			params.add("-force");
		}
   
		params.add("\"" + fccgIbmId + "\"");
		
	   	return params.toArray(new String[params.size()]);
	}
   	
	/**
	 * Selects condense candidates from the request and condenses each one in turn.
	 */
	public void condense(IBMSVCClient client, IBMSVCCondenseReq req) {
		// Prefixes are joined only for the log line; selection uses the set itself.
		String labels = "";
		if (req.getFlashCopyPrefixes() != null) {
			labels = StringUtils.join(req.getFlashCopyPrefixes().toArray(), ",");
		}

		logger.info("FC Consistency Group Condense Requested:) labels(" + labels + ") AgeInDays(" + req.getAgeInDays()
				+ ") Number of Instances(" + req.getNumInstances() + ")");

		IBMSVCFCConsistGroup fccgs[] = getFCCGCondenseCandidates(client, req);

		// a group that no longer exists doesn't stop the others
		for (IBMSVCFCConsistGroup fccg : fccgs) {
			try {
				// A group reported as not found is skipped; any other exception ends the whole
				// condense at that group.
				condenseFccg(client, fccg);
			} catch (IBMSVCFCConsistGroupNotFoundException e) {
				// ignore
			}
		}
	}

	/**
	 * Condenses one group: re-reads it with its flash copies, condenses every mapping, then stops
	 * the group and force-deletes it unless the autodelete branch applies.
	 */
	public void condenseFccg(IBMSVCClient client, IBMSVCFCConsistGroup fccg) {
		logger.info("Condense: FlashCopy Consistency Group(" + fccg.getIbmSvcFCConsistGroupId() + ", " + fccg.getName()
				+ ")");
		// get full fccg instance (with flashcopies)
		IBMSVCFCConsistGroup fccgWithFc = null;
		try {
			// Read without uids, so the primary key is the bare IBM id.
			fccgWithFc = getFCConsistGroupWithIbmId(client, fccg.getIbmSvcFCConsistGroupId(), false, true,
					LogLevel.INFO);
		} catch (IBMSVCExecCommandException e) {
			// These two error codes are mapped to IBMSVCFCConsistGroupNotFoundException, which
			// condense skips; other CLI errors are logged and rethrown.
			if (e.getErrorCode() != null
					&& (e.getErrorCode().equals("CMMVC5753E") || e.getErrorCode().equals("CMMVC5804E"))) {
				// probably a deleted item
				throw new IBMSVCFCConsistGroupNotFoundException(e.getMessage(), e.getErrorCode(), e.getCause());
			} else {
				logger.error("Failed to get FlashCopy Consistency Group " + fccg.getIbmSvcFCConsistGroupId() + ": "
						+ e.getMessage());
				throw e;
			}
		}

		// condense all the flashcopies
		if (fccgWithFc.getFlashCopies() != null) {
			// Each mapping is condensed through IBMSVCProviderFlashCopy before the group is
			// stopped or deleted.
			for (IBMSVCFlashCopy flashCopy : fccgWithFc.getFlashCopies()) {
				condenseFlashCopy(client, flashCopy);
			}
		}

		// if the autodelete is on and all the flashcopies are deleted
		// already, don't need to stop or delete it
		if (fccgWithFc.getAutodelete() != null && fccgWithFc.getAutodelete().equals("on")
				&& fccgWithFc.getFlashCopies() != null && fccgWithFc.getFlashCopies().length > 0) {
			logger.info("FlashCopy Consistency Group" + fccg.getIbmSvcFCConsistGroupId()
					+ " has autodelete option turned on, and all flashcopies are deleted, don't need to stop and delete it");
		} else {
			// stop the fccg and wait for it to stop
			try {
				// The original object is passed so its name can be compared with the live group; a
				// null return means the group is gone or its name differs, and nothing is deleted.
				fccg = stopFccgAndWait(client, fccg);
				if (fccg != null) {
					deleteFccg(client, fccg);
				}
			} catch (IBMSVCExecCommandException e) {
				// Stop and delete failures with the same two codes are also turned into a
				// not-found exception.
				if (e.getErrorCode() != null
						&& (e.getErrorCode().equals("CMMVC5753E") || e.getErrorCode().equals("CMMVC5804E"))) {
					// probably a deleted item
					throw new IBMSVCFCConsistGroupNotFoundException(e.getMessage(), e.getErrorCode(), e.getCause());
				}

				throw e;
			}
		}
	}

	/**
	 * Deletion always uses -force.
	 */
	private void deleteFccg(IBMSVCClient client, IBMSVCFCConsistGroup fccg) {
		IBMSVCFCConsistGroupDeleteParam param = new IBMSVCFCConsistGroupDeleteParam();
		param.setForce(true);
		deleteFCConsistGroupWithIbmId(client, fccg.getIbmSvcFCConsistGroupId(), param, LogLevel.INFO);
	}

	private void condenseFlashCopy(IBMSVCClient client, IBMSVCFlashCopy flashCopy) {
		providerFlashCopy.condenseFlashCopy(client, flashCopy);
	}

	/**
	 * Reads a group with flash copies and returns null only for error code CMMVC5804E; other CLI
	 * errors are logged and rethrown.
	 */
	private IBMSVCFCConsistGroup getFCConsistGroupIgnoreNonExist(IBMSVCClient client, String fccgId) {
		// get the fccg information
		try {
			return getFCConsistGroupWithIbmId(client, fccgId, false, true, LogLevel.INFO);
		} catch (IBMSVCExecCommandException e) {
			if (e.getErrorCode() != null && e.getErrorCode().equals("CMMVC5804E")) {
				// do nothing if the id doesn't exist
				return null;
			} else {
				logger.error("Failed to get FC Conistency Group with id " + fccgId, e);
				throw e;
			}
		}
	}

	/**
	 * Brings a group to a stopped state and returns its latest state, or null when it no longer
	 * exists or its name no longer matches the given object.
	 */
	private IBMSVCFCConsistGroup stopFccgAndWait(IBMSVCClient client, IBMSVCFCConsistGroup fccg) {
		String fccgId = fccg.getIbmSvcFCConsistGroupId();

		IBMSVCFCConsistGroup fccg2 = getFCConsistGroupIgnoreNonExist(client, fccgId);

		if (fccg2 == null)
			return null;

		// A different name under the same id is taken as a new group, so null is returned to keep
		// it from being deleted.
		if (fccg2.getName() != null && !fccg2.getName().equals(fccg.getName())) {
			logger.warn("Name of FC Consistency Group " + fccgId + "has changed from " + fccg.getName() + " to "
					+ fccg2.getName() + ", this is a new FC Consistency Group, should not be deleted");
			return null;
		}

		// Groups already idle_or_copied, stopped or empty are returned without a stop command or
		// waiting.
		if (fccg2.getStatus().equals("idle_or_copied") || fccg2.getStatus().equals("stopped")
				|| fccg2.getStatus().equals("empty")) {
			// the fccg is already idle, stopped or empty
			return fccg2;
		}

		// stop the fccg
		IBMSVCFCConsistGroupStopParam param = new IBMSVCFCConsistGroupStopParam();
		try {
			// Failures of the stop command are ignored; the polling below decides whether the
			// group actually stopped.
			stopFCConsistGroupWithIbmId(client, fccgId, param, null);
		} catch (IBMSVCException e) {
			// ignore the exception when we stop the fccg
		}

		// check the stopping status
		boolean stopped = false;
		String lastStatus = null;

		// Each poll sleeps first and then re-reads the group; only stopped or empty end the wait,
		// so idle_or_copied reached after a stop keeps polling.
		for (int i = 0; i < fcStatusCheckRetryCount; i++) {
			IBMSVCProviderUtil.sleep(fcStatusCheckInterval);

			// A failing read here throws out of the loop, which lets condenseFccg map a deleted
			// group to not found.
			fccg2 = getFCConsistGroupWithIbmId(client, fccgId, false, true, null);

			if (fccg2 == null)
				return null;

			if (fccg2.getName() != null && !fccg2.getName().equals(fccg.getName())) {
				logger.warn("Name of FC Consistency Group " + fccgId + "has changed from " + fccg.getName() + " to "
						+ fccg2.getName() + ", this is a new FC Consistency Group, should not be deleted");
				return null;
			}

			lastStatus = fccg2.getStatus();
			if (fccg2.getStatus().equals("stopped") || fccg2.getStatus().equals("empty")) {
				stopped = true;
				break;
			}
		}

		// After all polls without success, the last status seen is logged and an
		// IBMSVCFCConsistGroupStopException is thrown.
		if (!stopped) {
			logger.error("Condense: Failed to stop FlashCopy Consistent Group " + fccgId + ", the status is: "
					+ lastStatus);
			throw new IBMSVCFCConsistGroupStopException("Condense: Failed to stop FlashCopy Consistent Group " + fccgId
					+ ", the status is: " + lastStatus);
		}

		return fccg2;
	}

	/**
	 * Picks the groups to delete: all groups whose names match a prefix, reduced first by instance
	 * count and then by age; when neither limit is positive the result is empty.
	 */
	private IBMSVCFCConsistGroup[] getFCCGCondenseCandidates(IBMSVCClient client, IBMSVCCondenseReq req) {
		// Pull all FlashCopy Consistency Groups from the concise listing
		IBMSVCFCConsistGroup[] allFccgs = getFCConsistGroups(client, false, null);

		// trim the list based on the fccg label
		IBMSVCFCConsistGroup[] matchingCopies = getMatchingFCConsistGroups(allFccgs, req);

		// delete all the copies that are eligible (by date or number of
		// instances) if such criteria are set
		IBMSVCFCConsistGroup[] copiesToDelete = matchingCopies;
		if (copiesToDelete.length > 0) {

			// keep only the requested number of newest instances
			if (req.getNumInstances() > 0) {
				// For example 10 matching groups with numInstances 3 give the 7 oldest by start
				// time.
				copiesToDelete = getOldestFCConsistGroupsByNumber(matchingCopies, req.getNumInstances());
			}

			// keep only the copies older than the requested age
			if (req.getAgeInDays() > 0) {
				// The age filter works on the count filter's output, so a group is deleted only if
				// it is both beyond the kept count and older than the age.
				copiesToDelete = getOldestFCConsistGroupsByAge(client, copiesToDelete, req.getAgeInDays());
			}

			// if we did not do anything, then no copies need to be deleted
			if (req.getNumInstances() <= 0 && req.getAgeInDays() <= 0) {
				copiesToDelete = new IBMSVCFCConsistGroup[0];
			}
		}

		return copiesToDelete;
	}

	/**
	 * True when the group name starts with any prefix; a null prefix set or a null name never
	 * matches.
	 */
	private boolean matchBySnapPrefix(IBMSVCFCConsistGroup fccg, Set<String> fccgPrefixes) {
		if (fccgPrefixes != null) {
			for (String fccgPrefix : fccgPrefixes) {
				if (fccg.getName() != null && fccg.getName().startsWith(fccgPrefix))
					return true;
			}
		}

		return false;
	}

	/**
	 * Keeps the matching groups in their original order.
	 */
	private IBMSVCFCConsistGroup[] getMatchingFCConsistGroups(IBMSVCFCConsistGroup[] allFccgs, IBMSVCCondenseReq req) {
		List<IBMSVCFCConsistGroup> matchingFccgs = new ArrayList<IBMSVCFCConsistGroup>();

		for (IBMSVCFCConsistGroup fccg : allFccgs) {
			if (matchBySnapPrefix(fccg, req.getFlashCopyPrefixes())) {
				matchingFccgs.add(fccg);
			}
		}

		return matchingFccgs.toArray(new IBMSVCFCConsistGroup[matchingFccgs.size()]);
	}

	/**
	 * Orders groups by start time as plain string comparison, with groups lacking a start time
	 * placed first, so they count as oldest.
	 */
	private static class SortList implements Comparator<IBMSVCFCConsistGroup>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(IBMSVCFCConsistGroup arg0, IBMSVCFCConsistGroup arg1) {
			if (arg0.getStartTime() == null && arg1.getStartTime() == null)
				return 0;

			if (arg0.getStartTime() == null)
				return -1;

			if (arg1.getStartTime() == null)
				return 1;

			return arg0.getStartTime().compareTo(arg1.getStartTime());
		}
	}

	/**
	 * Returns the oldest entries beyond the numFccgs newest ones, or an empty array when there are
	 * no more than numFccgs groups.
	 */
	private IBMSVCFCConsistGroup[] getOldestFCConsistGroupsByNumber(IBMSVCFCConsistGroup[] fccgs, int numFccgs) {
		if (fccgs.length <= numFccgs) {
			return new IBMSVCFCConsistGroup[0];
		}

		int numFccgsToBeDeleted = fccgs.length - numFccgs;

		// Sorts the given array in place, so the caller's array is reordered as well.
		Arrays.sort(fccgs, new SortList());

		IBMSVCFCConsistGroup[] result = new IBMSVCFCConsistGroup[numFccgsToBeDeleted];

		// After the ascending sort the first entries are the oldest; with 5 groups and numFccgs 2,
		// positions 0 to 2 are copied.
		System.arraycopy(fccgs, 0, result, 0, numFccgsToBeDeleted);

		return result;
	}

	/**
	 * Keeps groups older than numDays, using the group start time, else a start time borrowed from
	 * a member flash copy, else the session id compared as milliseconds.
	 */
	private IBMSVCFCConsistGroup[] getOldestFCConsistGroupsByAge(
			IBMSVCClient client, IBMSVCFCConsistGroup[] fccgs, int numDays) {
		List<IBMSVCFCConsistGroup>	matchingFccgs = new ArrayList<IBMSVCFCConsistGroup>();
		
		// The long casts keep the product from overflowing int; for 7 days it is 60*60*24*7*1000 =
		// 604,800,000 ms.
		long						ageMilliSec = ((long)60 * 60 * 24 * numDays) * (long)1000;
		long						currTime = System.currentTimeMillis();
		
		for (IBMSVCFCConsistGroup fccg : fccgs) {
			// First pass: a group is examined further only when it has no start time or its start
			// time plus the age is before now; newer groups are dropped at once.
			if (fccg.getStartTime() == null
				|| IBMSVCProviderUtil.getLongTime(fccg.getStartTime()) + ageMilliSec < currTime) {
				
				if (fccg.getStartTime() != null) {
					// Elapsed hours for the log only: milliseconds since start divided by
					// 3,600,000.
					long	hours = (currTime - IBMSVCProviderUtil.getLongTime(fccg.getStartTime())) / (1000 * 3600);
					logger.info("FlashCopyConsistGroup-1 name: " + fccg.getName() + ", fccgstarttime: "
							+ fccg.getStartTime() + " (" + IBMSVCProviderUtil.getLongTime(fccg.getStartTime())
							+ "), currenttime: " + currTime + "(" + hours + " hours)");
				} else {
					logger.info("FlashCopyConsistGroup-1 name: " + fccg.getName() + ", fccgstarttime: null (null), currenttime: " + currTime);
				}
				// the Flash Copy Consistency Group does not have a Start
				// Time. In this case, use the first Flash Copy with a
				// start time.
				if (fccg.getStartTime() == null) {
					// The first member flash copy with a non-null start time supplies both the
					// start time and the session id.
					IBMSVCFlashCopy fcs[] = fccg.getFlashCopies();
					if (fcs != null && fcs.length > 0) {
						logger.info("FlashCopyConsistGroup-2 name: " + fccg.getName() + ", id: "
								+ fccg.getIbmSvcFCConsistGroupId() + ", flashcopy size: " + fcs.length);
						for (IBMSVCFlashCopy fc : fcs) {
							String	startTime = fc.getStartTime();
							if (startTime != null) {
								fccg.setStartTime(startTime);
								fccg.setSessionId(fc.getSessionId());
								logger.info("FlashCopyConsistGroup-2 name: " + fccg.getName() + ", fcstarttime: "
										+ fc.getStartTime() + ", sessionid: " + fc.getSessionId());
								break;
							}
						}
					} else {
						logger.info("FlashCopyConsistGroup-3 name: " + fccg.getName() + ", id: " + fccg.getIbmSvcFCConsistGroupId()
								+ ", flashcopy: null");
						// reread this info in case the cg has changed
						try {
							// With no flash copies on the object, the group is re-read with its
							// flash copies; a failed read skips this group, and continue moves on
							// to the next one.
							IBMSVCFCConsistGroup fccgWithFc = getFCConsistGroupWithIbmId(client,
									fccg.getIbmSvcFCConsistGroupId(), false, true,
									LogLevel.INFO);

							fcs = fccgWithFc.getFlashCopies();
							if (fcs != null) {
								logger.info("FlashCopyConsistGroup-3 name: " + fccg.getName() + ", flashcopy size: " + fcs.length);
								for (IBMSVCFlashCopy fc : fcs) {
									String startTime = fc.getStartTime();
									if (startTime != null) {
										fccg.setStartTime(startTime);
										fccg.setSessionId(fc.getSessionId());
										logger.info("FlashCopyConsistGroup-3 name: " + fccg.getName() + ", fcstarttime: "
												+ fc.getStartTime() + ", sessionid: " + fc.getSessionId());
										break;
									}
								}
							}
						} catch (Exception e) {
							logger.error("Failed to re-read FC Consistency Group " + fccg.getIbmSvcFCConsistGroupId()
									+ ", skipping it", e);
							continue;
						}
					}
				}

				// the start time may still be null; fall back to the session id
				String	sessionIdStr = "null";
				if (fccg.getSessionId() != null) {
					sessionIdStr = fccg.getSessionId().toString();
				}
				if (fccg.getStartTime() != null) {
					long	hours = (currTime - IBMSVCProviderUtil.getLongTime(fccg.getStartTime())) / (1000 * 3600);
					logger.info("FlashCopyConsistGroup-4 name: " + fccg.getName() + " :sessionid: " + sessionIdStr + ", fccgstarttime: "
							+ fccg.getStartTime() + " (" + IBMSVCProviderUtil.getLongTime(fccg.getStartTime())
							+ "), currenttime: " + currTime + "(" + hours + " hours)");
				} else {
					logger.info("FlashCopyConsistGroup-4 name: " + fccg.getName() + " :sessionid: " + sessionIdStr + ", fccgstarttime: null (null), currenttime: " + currTime);
				}
				// Second pass after the start time may have been filled in: a borrowed start time
				// that is not old enough drops the group here.
				if (fccg.getStartTime() == null 
						|| IBMSVCProviderUtil.getLongTime(fccg.getStartTime()) + ageMilliSec < currTime) {
					logger.info("FlashCopyConsistGroup-5-Expired: name: " + fccg.getName() + " :sessionid: " + sessionIdStr + ", fccgstarttime: null (null), currenttime: " + currTime);
					// Still no start time but a session id: the group is deleted only if the
					// session id plus the age is before now, the session id being compared
					// directly as milliseconds.
					if (fccg.getStartTime() == null && fccg.getSessionId() != null) {
						Long	hours = ((currTime - fccg.getSessionId())) / (1000 * 3600);
						if (fccg.getSessionId() + ageMilliSec < currTime) {
							logger.info("FlashCopyConsistGroup-6-Expired: name: " + fccg.getName()
									+ " :sessionid: " + sessionIdStr + ", fccgstarttime: null (null), currenttime: "
									+ currTime + "(" + hours + " hours)");
							matchingFccgs.add(fccg);
						} else {
							logger.info("FlashCopyConsistGroup-6-Non-Expired: name: " + fccg.getName()
									+ " :sessionid: " + sessionIdStr + ", fccgstarttime: null (null), currenttime: "
									+ currTime + "(" + hours + " hours)");
						}
					} else {
						// Reached either for an old start time or when neither a start time nor a
						// session id was found, so groups with no time information are deleted.
						matchingFccgs.add(fccg);
					}
				}
			}
		}
		
		// Keeps the input order of the groups that passed.
		return matchingFccgs.toArray(new IBMSVCFCConsistGroup[matchingFccgs.size()]);
	}
}
