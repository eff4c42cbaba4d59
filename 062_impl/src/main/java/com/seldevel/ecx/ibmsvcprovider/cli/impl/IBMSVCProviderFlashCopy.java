/*
 * Wraps the storage system's FlashCopy mapping CLI commands (lsfcmap, mkfcmap, startfcmap,
 * stopfcmap, chfcmap, rmfcmap, lsfcmapprogress, lsfcmapdependentmaps) behind Java methods. These
 * build argument lists, run them over the client's connection and parse the comma-delimited output
 * into mapping objects. Most public methods take composite unique ids, parse and verify them
 * through the injected id utility, then delegate to a "WithIbmId" variant that works on the raw
 * CLI id. Listing methods can turn raw volume ids into "id.uid" strings, using a map filled from
 * one full volume listing so each row needs no separate lookup. The condense methods pick old
 * mappings by prefix, count, age or time and tear each one down through condenseFlashCopy, which
 * stops and polls the mapping, force-deletes it and then deletes its target volume.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.FlashCopyUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.VolumeUniqueId;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyChangeException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyCreateException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyDeleteException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyGetProgressException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyStopException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class IBMSVCProviderFlashCopy {

	private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderFlashCopy.class);

	/**
	 * Verifies parsed volume and mapping unique ids against the client before the raw id inside
	 * them is used.
	 */
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;

	@Autowired
	IBMSVCProviderVolume providerVolume;

	@Autowired
	IBMSVCProviderFCConsistGroup providerFcGroup;

	/**
	 * Number of status polls condenseFlashCopy makes after stopping a mapping; with the default
	 * 120 polls and the 5000 ms interval below it waits at most 600,000 ms (ten minutes), plus
	 * command time, before giving up.
	 */
	@Autowired
	@Value("${ibmsvc.flashcopy.statuscheckretrycount:120}")
	private int fcStatusCheckRetryCount;

	@Autowired
	@Value("${ibmsvc.flashcopy.statuscheckintervalms:5000}")
	private long fcStatusCheckInterval;

	 /**
	  * When true, stopFlashCopyWithIbmId first sets the clean rate of no-copy mappings to
	  * stopFcSetCleanRate; off by default.
	  */
	 @Autowired
	 @Value("${ibmsvc.flashcopy.stop.cleanrate.update:false}")
	 private boolean stopFcCleanRateChangeEnabled;

	 /**
	  * Clean rate sent as a decimal string with chfcmap -cleanrate before a stop, only when the
	  * flag above is on.
	  */
	 @Autowired
	 @Value("${ibmsvc.flashcopy.stop.cleanrate.update.value:100}")
	 private int stopFcSetCleanRate;

	/**
	 * Lets the poll count be replaced after injection; it is read on every condenseFlashCopy call,
	 * so a new value applies to the next condense.
	 */
	public void setFcStatusCheckRetryCount(int fcStatusCheckRetryCount) {
		this.fcStatusCheckRetryCount = fcStatusCheckRetryCount;
	}

	public void setFcStatusCheckInterval(long fcStatusCheckInterval) {
		this.fcStatusCheckInterval = fcStatusCheckInterval;
	}

	/**
	 * Lists mappings with full "id.uid" volume ids and builds the volume lookup map itself; a null
	 * or empty volumeUid lists every mapping on the system.
	 */
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid) {
		return getFlashCopies(client, volumeUid, null);
	}

	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid, IBMSVCProvider.LogLevel level) {
		return getFlashCopies(client, volumeUid, null, level);
	}

	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid, Map<String, String> volumeMap, IBMSVCProvider.LogLevel level) {
		return getFlashCopies(client, volumeUid, volumeMap, true, level);
	}

	/**
	 * Core lister that the public overloads funnel into, and that condense code calls directly
	 * with getUids false to get raw ids without any volume queries.
	 */
	IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid, Map<String, String> volumeMap, boolean getUids, IBMSVCProvider.LogLevel level) {
		List<IBMSVCFlashCopy> flashCopyList  = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");
		// Accepts either a volume unique id or a raw volume id, but the filter always uses the raw
		// id; e.g. raw id 5 gives -filtervalue source_vdisk_id="5".
		if ((volumeUid != null) && (!volumeUid.isEmpty())) {
			String volumeId = getVolumeIdFromIdOrUid(client, volumeUid, level);
			String attribute = "source_vdisk_id=\"" + volumeId + "\"";
			params.add("-filtervalue");
			params.add(attribute);
		}
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsfcmap", params.toArray(new String[params.size()]));
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
		// Only when uids are wanted, no map was supplied and at least one row came back: one full
		// volume listing replaces a getVolumeWithIbmId call for each source and target. A map
		// supplied by the caller is used as is and also gains any volumes looked up while building
		// rows.
		if ((getUids) && (volumeMap == null) && (propsArray.length > 0)) {
			volumeMap = new HashMap<>();
			IBMSVCVolume[] volumes = this.providerVolume.getVolumes(client, null, 0, level);
			for (IBMSVCVolume volume : volumes) {
				volumeMap.put(volume.getIbmSvcVolumeId(), volume.getVdiskUid());
			}
		}
		for (IBMSVCOutputProperty[] props : propsArray) {
			flashCopyList.add(buildIBMSVCFlashCopy(client, props, getUids, volumeMap, level));
		}
		return flashCopyList.toArray(new IBMSVCFlashCopy[flashCopyList.size()]);
	}
	
	/**
	 * Runs one lsfcmap query per prefix and concatenates the results; a null set gives an empty
	 * list, and a mapping whose name matches two prefixes appears twice.
	 */
	List<IBMSVCFlashCopy> getFlashCopiesByPrefixes(IBMSVCClient client, Set<String> snapPrefixes, boolean getUids, IBMSVCProvider.LogLevel level)
	{
		List<IBMSVCFlashCopy> flashCopyList = new ArrayList<>();
		if (snapPrefixes != null)
		{
			for (String snapPrefix : snapPrefixes)
			{
				flashCopyList.addAll(getFlashCopiesByPrefix(client, snapPrefix, getUids, level));
			}
		}
		return flashCopyList;
	}
	
	/**
	 * The name filter ends in a wildcard, so prefix "snap" becomes name="snap*" and matches every
	 * mapping whose name starts with snap; a null or empty prefix lists all mappings.
	 */
	List<IBMSVCFlashCopy> getFlashCopiesByPrefix(IBMSVCClient client, String snapPrefix, boolean getUids, IBMSVCProvider.LogLevel level)
	{
		List<IBMSVCFlashCopy> flashCopyList  = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");
		if ((snapPrefix != null) && (!snapPrefix.isEmpty())) {
			String attribute = "name=\"" + snapPrefix + "*\"";
			params.add("-filtervalue");
			params.add(attribute);
		}
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsfcmap", params.toArray(new String[params.size()]));
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
		// The map is local to this call, so each prefix handled by getFlashCopiesByPrefixes
		// triggers its own full volume listing when uids are wanted.
		HashMap<String, String> volumeMap = new HashMap<>();
		if ((getUids) && (propsArray.length > 0)) {
			IBMSVCVolume[] volumes = this.providerVolume.getVolumes(client, null, 0, level);
			for (IBMSVCVolume volume : volumes) {
				volumeMap.put(volume.getIbmSvcVolumeId(), volume.getVdiskUid());
			}
		}
		for (IBMSVCOutputProperty[] props : propsArray) {
			flashCopyList.add(buildIBMSVCFlashCopy(client, props, getUids, volumeMap, level));
		}
		return flashCopyList;
	}
	
	/**
	 * Same per-prefix concatenation as the set-based overload, but each query is also limited to
	 * mappings whose source is volumeUid.
	 */
	List<IBMSVCFlashCopy> getFlashCopiesByPrefixes(IBMSVCClient client, String volumeUid, Collection<String> snapPrefixes, boolean getUids, IBMSVCProvider.LogLevel level)
	{
		List<IBMSVCFlashCopy> flashCopyList = new ArrayList<>();
		if (snapPrefixes != null)
		{
			for (String snapPrefix : snapPrefixes)
			{
				flashCopyList.addAll(getFlashCopiesByPrefix(client, volumeUid, snapPrefix, getUids, level));
			}
		}
		return flashCopyList;
	}
	
	List<IBMSVCFlashCopy> getFlashCopiesByPrefix(IBMSVCClient client, String volumeUid, String snapPrefix, boolean getUids, IBMSVCProvider.LogLevel level)
	{
		List<IBMSVCFlashCopy> flashCopyList  = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");
		String attribute = "";
		if ((volumeUid != null) && (!volumeUid.isEmpty())) {
			String volumeId = getVolumeIdFromIdOrUid(client, volumeUid, level);
			attribute = "source_vdisk_id=\"" + volumeId + "\"";
		}
		if ((snapPrefix != null) && (!snapPrefix.isEmpty()))
		{
			// Both conditions are joined with a colon into one filter value, e.g.
			// source_vdisk_id="5":name="snap*"; with neither set no -filtervalue is passed and
			// every mapping is listed.
			if (!attribute.isEmpty()) {
				attribute = attribute + ':';
			}
			attribute = attribute + "name=\"" + snapPrefix + "*\"";
		}
		if (!attribute.isEmpty())
		{
			params.add("-filtervalue");
			params.add(attribute);
		}
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsfcmap", params.toArray(new String[params.size()]));
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
		HashMap<String, String> volumeMap = new HashMap<>();
		// Unlike the other listers, the volume listing here runs whenever uids are wanted, even
		// when lsfcmap returned no rows.
		if (getUids) {
			IBMSVCVolume[] volumes = this.providerVolume.getVolumes(client, null, 0, level);
			for (IBMSVCVolume volume : volumes) {
				volumeMap.put(volume.getIbmSvcVolumeId(), volume.getVdiskUid());
			}
		}
		for (IBMSVCOutputProperty[] props : propsArray) {
			flashCopyList.add(buildIBMSVCFlashCopy(client, props, getUids, volumeMap, level));
		}
		return flashCopyList;
	}

	/**
	 * Returns the input unchanged when it does not parse as a volume unique id, treating it as a
	 * raw volume id; otherwise parses it again and returns the raw id inside. A unique id whose
	 * volume no longer exists becomes IBMSVCInvalidIdException, so callers see one exception type
	 * for bad ids.
	 */
	private String getVolumeIdFromIdOrUid(IBMSVCClient client, String volumeUid, IBMSVCProvider.LogLevel level)
	{
		try
		{
		if (!isVolumeUid(client, volumeUid)) {
			return volumeUid;
		}
		VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, volumeUid);

		return vuid.getVolumeId();
		}
		catch (IBMSVCVolumeNotFoundException e) {
			throw new IBMSVCInvalidIdException("Invalid VolumeUniqueId: volume " + volumeUid + " no longer exists.");
		}
	}

	/**
	 * Parsing is the test: IBMSVCInvalidIdException means it is not a unique id, while any other
	 * exception, such as a missing volume, propagates to getVolumeIdFromIdOrUid.
	 */
	private boolean isVolumeUid(IBMSVCClient client, String volumeUid)
	{
		try
		{
			VolumeUniqueId.parseUniqueId(client, volumeUid);
			return true;
		} catch (IBMSVCInvalidIdException e) {
		}
		return false;
	}

	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client, String volumeId, String flashCopyId)
	{
		return getFlashCopyWithIbmId(client, volumeId, flashCopyId, null);
	}

	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client, String volumeId, String flashCopyId, IBMSVCProvider.LogLevel level)
	{
		return getFlashCopyWithIbmId(client, volumeId, flashCopyId, true, level);
	}

	/**
	 * Reads one mapping by raw id; the id goes last as a positional argument and the output is
	 * parsed as a single detailed record. No volume map is passed, so with getUids true each
	 * source and target id costs one getVolumeWithIbmId call.
	 */
	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client, String volumeId, String flashCopyId, boolean getUids, IBMSVCProvider.LogLevel level)
	{
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");
		if ((volumeId != null) && (!volumeId.isEmpty())) {
			String attribute = "source_vdisk_id=\"" + volumeId + "\"";
			params.add("-filtervalue");
			params.add(attribute);
		}
		params.add(flashCopyId);

		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsfcmap", params.toArray(new String[params.size()]));
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
		return buildIBMSVCFlashCopy(client, props, getUids, null, level);
	}

	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid, String flashCopyUid) {
		return getFlashCopy(client, volumeUid, flashCopyUid, null);
	}

	/**
	 * Accepts either a mapping unique id or a raw id, since a parse failure just means the string
	 * is used as the raw id. Only a parsed unique id is verified, and that check runs after the
	 * lookup against the fetched mapping.
	 */
	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid, String flashCopyUid, IBMSVCProvider.LogLevel level) {
		String volumeId = null;
		if ((volumeUid != null) && (!volumeUid.isEmpty())) {
			volumeId = getVolumeIdFromIdOrUid(client, volumeUid, level);
		}
		FlashCopyUniqueId fcuid = null;

		String fcid = null;
		try {
			fcuid = FlashCopyUniqueId.parseUniqueId(flashCopyUid);
			fcid = fcuid.getFlashCopyId();
		} catch (IBMSVCInvalidIdException e) {
			fcid = flashCopyUid;
		}
		IBMSVCFlashCopy flashCopy = getFlashCopyWithIbmId(client, volumeId, fcid, level);
		if (fcuid != null) {
			this.resourceIdUtil.verifyFlashCopyUniqueId(client, flashCopyUid, fcuid, flashCopy, null, null, level);
		}
		return flashCopy;
	}

	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client, String volumeId) {
		return getFlashCopyByTargetVolume(client, volumeId, null);
	}

	/**
	 * Finds the mapping whose target is the given volume (unique or raw id). Throws
	 * IBMSVCFlashCopyNotFoundException when none match; when several match, all rows are built but
	 * only the first is returned.
	 */
	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client, String volumeUid, IBMSVCProvider.LogLevel level) {
		String volumeId = null;

		volumeId = getVolumeIdFromIdOrUid(client, volumeUid, level);

		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");
		String attribute = "target_vdisk_id=\"" + volumeId + "\"";
		params.add("-filtervalue");
		params.add(attribute);
		IBMSVCCliResult result = connection.executeIBMCliLog(level, "lsfcmap", params.toArray(new String[params.size()]));

		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", level);
		if (propsArray.length == 0) {
			throw new IBMSVCFlashCopyNotFoundException();
		}
		// getUids is fixed to true, so volume ids come back in "id.uid" form and the full volume
		// listing runs once before the rows are built.
		boolean getUids = true;
		List<IBMSVCFlashCopy> flashCopyList = new ArrayList<>();
		HashMap<String, String> volumeMap = new HashMap<>();
		if (getUids) {
			IBMSVCVolume[] volumes = this.providerVolume.getVolumes(client, null, 0, level);
			for (IBMSVCVolume volume : volumes) {
				volumeMap.put(volume.getIbmSvcVolumeId(), volume.getVdiskUid());
			}
		}
		for (IBMSVCOutputProperty[] props : propsArray) {
			flashCopyList.add(buildIBMSVCFlashCopy(client, props, getUids, volumeMap, level));
		}
		return flashCopyList.get(0);
	}

	/**
	 * Turns one row of name/value pairs into a mapping object; unknown names are ignored and
	 * missing ones leave the field unset. With getUids true, source and target ids become
	 * "id.uid", the group id gains the system primary key prefix and a composite primary key is
	 * set; with false, the raw CLI values are stored and no primary key is set.
	 */
	private IBMSVCFlashCopy buildIBMSVCFlashCopy(IBMSVCClient client, IBMSVCOutputProperty[] props, boolean getUids, Map<String, String> volumeMap, IBMSVCProvider.LogLevel level) {
		IBMSVCFlashCopy flashCopy = new IBMSVCFlashCopy();
		String flashCopyId = "";
		String sourceVdiskId = null;
		String sourceVdiskUid = null;
		String targetVdiskId = null;
		String targetVdiskUid = null;
		for (IBMSVCOutputProperty property : props)
			if (property.getName().equals("id")) {
				flashCopyId = property.getValue();
				flashCopy.setIbmSvcFlashCopyId(flashCopyId);
			} else if (property.getName().equals("name")) {
				flashCopy.setName(property.getValue());
			} else if (property.getName().equals("source_vdisk_id")) {
				if (getUids) {
					sourceVdiskId = property.getValue();

					if (volumeMap != null) {
						sourceVdiskUid = volumeMap.get(sourceVdiskId);
					}
					// A cache miss, or no map at all, falls back to a single-volume query, and the
					// answer is put back into the map so later rows for the same volume reuse it.
					if (sourceVdiskUid == null) {
						IBMSVCVolume sourceVolume = this.providerVolume.getVolumeWithIbmId(client, sourceVdiskId, level);

						sourceVdiskUid = sourceVolume.getVdiskUid();
						if (volumeMap != null) {
							volumeMap.put(sourceVdiskId, sourceVdiskUid);
						}
					}
					flashCopy.setSourceVolumeId(sourceVdiskId + "." + sourceVdiskUid);
				}
				else {
					flashCopy.setSourceVolumeId(property.getValue());
				}
			} else if (property.getName().equals("source_vdisk_name")) {
				flashCopy.setSourceVolumeName(property.getValue());
			} else if (property.getName().equals("target_vdisk_id")) {
				if (getUids) {
					targetVdiskId = property.getValue();
					if (volumeMap != null) {
						targetVdiskUid = volumeMap.get(targetVdiskId);
					}
					// Same lookup-and-cache step as for the source volume, applied to the target.
					if (targetVdiskUid == null) {
						IBMSVCVolume targetVolume = this.providerVolume.getVolumeWithIbmId(client, targetVdiskId, level);

						targetVdiskUid = targetVolume.getVdiskUid();
						if (volumeMap != null) {
							volumeMap.put(targetVdiskId, targetVdiskUid);
						}
					}
					flashCopy.setTargetVolumeId(targetVdiskId + "." + targetVdiskUid);
				}
				else {
					flashCopy.setTargetVolumeId(property.getValue());
				}
			} else if (property.getName().equals("target_vdisk_name")) {
				flashCopy.setTargetVolumeName(property.getValue());
			} else if (property.getName().equals("group_id")) {
				if (getUids) {
					// e.g. with system key abc and group_id 3 this stores abc.3, which
					// getIbmFCCGId strips back to 3 when the group is passed to a command.
					flashCopy.setGroupId(client.getSystemInfo().getPrimaryKey() + "." + property.getValue());
				}
				else {
					flashCopy.setGroupId(property.getValue());
				}
			} else if (property.getName().equals("group_name")) {
				flashCopy.setGroupName(property.getValue());
			} else if (property.getName().equals("status")) {
				flashCopy.setStatus(property.getValue());
			} else if (property.getName().equals("progress")) {
				flashCopy.setProgress(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("copy_rate")) {
				flashCopy.setCopyRate(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("start_time")) {
				flashCopy.setStartTime(property.getValue());
				// An empty start_time leaves the creation time unset, although the empty string
				// itself is still stored as the start time.
				if (!property.getValue().isEmpty()) {
					flashCopy.setCreationTime(new java.util.Date(IBMSVCProviderUtil.getLongTime(property.getValue())));
				}
			} else if (property.getName().equals("dependent_mappings")) {
				flashCopy.setDependentMappings(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("autodelete")) {
				flashCopy.setAutodelete(property.getValue());
			} else if (property.getName().equals("clean_progress")) {
				flashCopy.setCleanProgress(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("clean_rate")) {
				flashCopy.setCleanRate(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("incremental")) {
				flashCopy.setIncremental(property.getValue());
			} else if (property.getName().equals("difference")) {
				flashCopy.setDifference(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("grain_size")) {
				flashCopy.setGrainSize(IBMSVCProviderUtil.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("IO_group_id")) {
				flashCopy.setIoGroupId(property.getValue());
			} else if (property.getName().equals("IO_group_name")) {
				flashCopy.setIoGroupName(property.getValue());
			} else if (property.getName().equals("partner_FC_id")) {
				flashCopy.setPartnerFcId(property.getValue());
			} else if (property.getName().equals("partner_FC_name")) {
				flashCopy.setPartnerFcName(property.getValue());
			} else if (property.getName().equals("restoring")) {
				flashCopy.setRestoring(IBMSVCProviderUtil.getBooleanOption(property.getValue()));
			} else if (property.getName().equals("rc_controlled")) {
				flashCopy.setRcControlled(IBMSVCProviderUtil.getBooleanOption(property.getValue()));
			}
		if (getUids) {
			// Format is systemKey.fcId.srcId.srcUid.tgtId.tgtUid.startTime, with an empty last
			// part when no start_time property was seen; a row lacking source or target ids puts
			// the text null in those slots, since null concatenates as "null".
			flashCopy.setPrimaryKey(client.getSystemInfo().getPrimaryKey() + "." + flashCopyId + "." + sourceVdiskId + "." + sourceVdiskUid + "." + targetVdiskId + "." + targetVdiskUid + "." + (flashCopy.getStartTime() == null ? "" : flashCopy.getStartTime()));
		}

		return flashCopy;
	}

	/**
	 * Creates the mapping with mkfcmap, then starts it or its consistency group, and returns the
	 * new mapping's primary key.
	 */
	public String createFlashCopy(IBMSVCClient client, String volumeUid, IBMSVCFlashCopyCreateParam param) {
		return createFlashCopy(client, volumeUid, param, true);
	}

	/**
	 * Creates the mapping only, leaving it unstarted, but still returns its primary key.
	 */
	public String mkFCMap(IBMSVCClient client, String volumeUid, IBMSVCFlashCopyCreateParam param) {
		return createFlashCopy(client, volumeUid, param, false);
	}

	/**
	 * The source must be a volume unique id; it is parsed and verified before any command runs, so
	 * a raw id or a stale unique id fails here.
	 */
	private String createFlashCopy(IBMSVCClient client, String volumeUid, IBMSVCFlashCopyCreateParam param, boolean startFCMap) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();

		VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, volumeUid);
		this.resourceIdUtil.verifyVolumeUniqueId(client, volumeUid, vuid, null, null);

		String[] commandParams = createFlashCopyParams(client, vuid.getVolumeId(), param);

		IBMSVCCliResult result = null;
		try {
			result = connection.executeIBMCli("mkfcmap", commandParams);
		} catch (IBMSVCExecCommandException e) {
			// This warning code, when it comes with stdout, is treated as a successful create and
			// its stdout is parsed below; any other command failure propagates.
			if ((e.getErrorCode() != null) && (e.getErrorCode().equals("CMMVC6372W")) && (e.getStdout() != null))
				result = new IBMSVCCliResult(e.getStdout(), e.getStderr());
			else {
				throw e;
			}
		}

		if (result.getStdout().length == 0) {
			throw new IBMSVCFlashCopyCreateException("Output of mkfcmap command is empty.");
		}

		// Only the first output line is examined, and it must contain the success text before the
		// id is extracted.
		String output = result.getStdout()[0];
		if (!output.contains("successfully created")) {
			throw new IBMSVCFlashCopyCreateException("successfully created is not found in output of mkfcmap command.");
		}

		// The codes 91 and 93 are the characters [ and ], as the error messages say. The id is the
		// text between the first [ and the next ] after it: for a line such as "FlashCopy Mapping,
		// id [12], successfully created", i points at [, j at ] and the id is 12. An empty pair []
		// is rejected.
		int i = output.indexOf(91);
		if (i == -1) {
			throw new IBMSVCFlashCopyCreateException("[ is not found in output of mkfcmap command.");
		}

		int j = output.indexOf(93, i);
		if (j == -1) {
			throw new IBMSVCFlashCopyCreateException("] is not found in output of mkfcmap command.");
		}

		if (j == i + 1) {
			throw new IBMSVCFlashCopyCreateException("FlashCopy id is not found in output of mkfcmap command.");
		}

		String flashCopyId = output.substring(i + 1, j);
		if (startFCMap) {
			// A mapping outside any group is started directly, with -prep by default when no start
			// parameters were given. A mapping in a group is started through the group instead,
			// copying prep, restore and retention days from the mapping's start parameters, and
			// again defaulting to prep.
			if (param.getConsistgrp() == null) {
				IBMSVCFlashCopyStartParam startParam = param.getStartParam();
				if (startParam == null) {
					startParam = new IBMSVCFlashCopyStartParam();
					startParam.setPrep(true);
				}
				startFlashCopyWithIbmId(client, flashCopyId, startParam);
			} else {
				IBMSVCFCConsistGroupStartParam startParam = new IBMSVCFCConsistGroupStartParam();
				if (param.getStartParam() == null) {
					startParam.setPrep(true);
				} else {
					startParam.setPrep(param.getStartParam().getPrep());
					startParam.setRestore(param.getStartParam().getRestore());
					startParam.setRetentiondays(param.getStartParam().getRetentiondays());
				}
				this.providerFcGroup.startFCConsistGroupWithIbmId(client, getIbmFCCGId(client, param.getConsistgrp()), startParam, null);
			}
		}

		try
		{
			// Re-reads the new mapping to build its primary key, which needs the volume uids and
			// the start time. If that read fails with either listed error code while the create
			// asked for autodelete plus a restore start, null is returned instead of a key; any
			// other failure propagates.
			IBMSVCFlashCopy flashCopy = getFlashCopyWithIbmId(client, vuid.getVolumeId(), flashCopyId, IBMSVCProvider.LogLevel.INFO);

			return flashCopy.getPrimaryKey();
		} catch (IBMSVCExecCommandException e) {
			if ((param.getAutodelete() != null) && (param.getAutodelete().booleanValue()) && (param.getStartParam() != null) && (param.getStartParam().getRestore() != null) && (param.getStartParam().getRestore().booleanValue()) && (e.getErrorCode() != null) && ((e.getErrorCode().equals("CMMVC5804E")) || (e.getErrorCode().equals("CMMVC5753E"))))
				return null;
			throw e;
		}
	}

	/**
	 * Builds mkfcmap arguments from the non-null fields only: names and ids are wrapped in double
	 * quotes, copyrate, grainsize and cleanrate are passed as given, and boolean options become
	 * bare flags only when true.
	 */
	private String[] createFlashCopyParams(IBMSVCClient client, String volumeId, IBMSVCFlashCopyCreateParam param)
	{
		List<String> params = new ArrayList<>();
		if (volumeId != null) {
			params.add("-source");
			params.add("\"" + volumeId + "\"");
		}
		if (param.getTargetVolumeId() != null) {
			params.add("-target");

			// The target must be a volume unique id; it is parsed and verified, and only its raw
			// id reaches the command.
			VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client, param.getTargetVolumeId());
			this.resourceIdUtil.verifyVolumeUniqueId(client, param.getTargetVolumeId(), vuid, null, null);

			params.add("\"" + vuid.getVolumeId() + "\"");
		}
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}
		// A group id carrying the system key prefix is reduced to the raw id by getIbmFCCGId.
		if (param.getConsistgrp() != null) {
			params.add("-consistgrp");

			params.add("\"" + getIbmFCCGId(client, param.getConsistgrp()) + "\"");
		}
		if (param.getCopyrate() != null) {
			params.add("-copyrate");
			params.add(param.getCopyrate());
		}
		if ((param.getAutodelete() != null) && (param.getAutodelete().booleanValue())) {
			params.add("-autodelete");
		}
		if (param.getGrainsize() != null) {
			params.add("-grainsize");
			params.add(param.getGrainsize());
		}
		if ((param.getIncremental() != null) && (param.getIncremental().booleanValue())) {
			params.add("-incremental");
		}
		if (param.getCleanrate() != null) {
			params.add("-cleanrate");
			params.add(param.getCleanrate());
		}
		if (param.getIogrp() != null) {
			params.add("-iogrp");
			params.add("\"" + param.getIogrp() + "\"");
		}

		return params.toArray(new String[params.size()]);
	}

	/**
	 * Parses and verifies the unique id before deleting by raw id, so a malformed id throws before
	 * any command runs.
	 */
	public void deleteFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyDeleteParam param, IBMSVCProvider.LogLevel level)
	{
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, level);

		deleteFlashCopyWithIbmId(client, fcuid.getFlashCopyId(), param, level);
	}

	public void deleteFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyDeleteParam param)
	{
		deleteFlashCopy(client, uniqueId, param, null);
	}

	public void deleteFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, IBMSVCFlashCopyDeleteParam param)
	{
		deleteFlashCopyWithIbmId(client, flashCopyId, param, null);
	}

	/**
	 * rmfcmap is expected to print nothing; any stdout line turns the call into
	 * IBMSVCFlashCopyDeleteException even though the command itself did not fail.
	 */
	void deleteFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, IBMSVCFlashCopyDeleteParam param, IBMSVCProvider.LogLevel level) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();

		String[] commandParams = deleteFlashCopyParams(flashCopyId, param);

		IBMSVCCliResult result = connection.executeIBMCliLog(level, "rmfcmap", commandParams);

		if ((result.getStdout() != null) && (result.getStdout().length > 0))
			throw new IBMSVCFlashCopyDeleteException("Output of rmfcmap command is not empty, but there should be no feedback if the command succeeded.");
	}

	/**
	 * Condenses every dependent mapping first, in listed order, and only then the mapping itself;
	 * a failure on any dependent propagates and leaves the mapping in place. The lookup passes the
	 * mapping's name, which getFcId hands to the CLI unchanged unless it contains a dot.
	 */
	void deleteFlashCopyDependencies(IBMSVCClient client, IBMSVCFlashCopy flashCopy)
	{
		logger.info("Delete dependencies of FlashCopy( " + flashCopy.getIbmSvcFlashCopyId() + ", " + flashCopy.getName() + ")");

		IBMSVCFlashCopy[] dependentFlashCopies = getDependentFlashCopies(client, flashCopy.getName());
		if ((dependentFlashCopies != null) && (dependentFlashCopies.length != 0)) {
			logger.info("Dependent flashCopies: ");
			for (int i = 0; i < dependentFlashCopies.length; i++) {
				IBMSVCFlashCopy dependentFlashCopy = dependentFlashCopies[i];
				logger.info(i + ". " + dependentFlashCopy.getIbmSvcFlashCopyId() + ", " + dependentFlashCopy.getName());
			}

			for (IBMSVCFlashCopy dependentFlashCopy : dependentFlashCopies) {
				condenseFlashCopy(client, dependentFlashCopy);
			}
		} else {
			logger.info("There is no dependencies of  FlashCopy( " + flashCopy.getIbmSvcFlashCopyId() + ", " + flashCopy.getName() + ")");
		}

		condenseFlashCopy(client, flashCopy);
	}

	/**
	 * -force is added only when param is non-null and its force flag is true; the quoted id always
	 * comes last.
	 */
	private String[] deleteFlashCopyParams(String copyId, IBMSVCFlashCopyDeleteParam param) {
		List<String> params = new ArrayList<>();
		if ((param != null) && (param.getForce() != null) && (param.getForce().booleanValue())) {
			params.add("-force");
		}
		params.add("\"" + copyId + "\"");
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Parses and verifies the unique id, then returns the progress value exactly as the CLI
	 * printed it.
	 */
	public String getFlashCopyProgress(IBMSVCClient client, String uniqueId) {
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, null);

		return getFlashCopyProgressWithIbmId(client, fcuid.getFlashCopyId());
	}


	public String getFlashCopyProgressLogLevel(IBMSVCClient client, String uniqueId, IBMSVCProvider.LogLevel level) {
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, level);

		return getFlashCopyProgressWithIbmIdLogLevel(client, fcuid.getFlashCopyId(), level);
	}
	
	/**
	 * Runs lsfcmapprogress without a header and returns the value of the first parsed property;
	 * empty output and an empty parse both raise IBMSVCFlashCopyGetProgressException. The value
	 * stays a string, with no numeric parsing here.
	 */
	public String getFlashCopyProgressWithIbmId(IBMSVCClient client, String flashCopyId) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();

		IBMSVCCliResult result = connection.executeIBMCli("lsfcmapprogress", new String[] { "-nohdr", "-delim", ",", "\"" + flashCopyId + "\"" });
		
		if (result.getStdout() == null || result.getStdout().length == 0)
		{
			throw new IBMSVCFlashCopyGetProgressException("Failed to get progress of FlashCopy " + flashCopyId);	
		}
		
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");

		if (props.length == 0) {
			throw new IBMSVCFlashCopyGetProgressException("Failed to get progress of FlashCopy " + flashCopyId);
		}
		return props[0].getValue();
	}

	/**
	 * Same as getFlashCopyProgressWithIbmId except that the command runs through the logging
	 * variant at the given level.
	 */
	public String getFlashCopyProgressWithIbmIdLogLevel(IBMSVCClient client, String flashCopyId, IBMSVCProvider.LogLevel level) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();

		IBMSVCCliResult result =
				connection.executeIBMCliLog(level, "lsfcmapprogress", new String[] { "-nohdr", "-delim", ",", "\"" + flashCopyId + "\"" });

		if (result.getStdout() == null || result.getStdout().length == 0)
		{
			throw new IBMSVCFlashCopyGetProgressException("Failed to get progress of FlashCopy " + flashCopyId);
		}

		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");

		if (props.length == 0) {
			throw new IBMSVCFlashCopyGetProgressException("Failed to get progress of FlashCopy " + flashCopyId);
		}
		return props[0].getValue();
	}

	public void changeFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyChangeParam param)
	{
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, null);

		changeFlashCopyWithIbmId(client, fcuid.getFlashCopyId(), param);
	}

	/**
	 * Passes the string straight on as the raw CLI id with no parsing or verification, so callers
	 * must give a raw mapping id, as updateCleanrateBeforeStopFC does.
	 */
	public void changeFlashCopyBeforeSTOP(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyChangeParam param)
	{
		changeFlashCopyWithIbmId(client, uniqueId, param);
	}

	public void changeFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, IBMSVCFlashCopyChangeParam param)
	{
		changeFlashCopyWithIbmId(client, flashCopyId, param, null);
	}

	/**
	 * Like rmfcmap, chfcmap must print nothing; any stdout raises IBMSVCFlashCopyChangeException.
	 */
	void changeFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, IBMSVCFlashCopyChangeParam param, IBMSVCProvider.LogLevel level) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();

		String[] commandParams = changeFlashCopyParams(client, flashCopyId, param);

		IBMSVCCliResult result = connection.executeIBMCliLog(level, "chfcmap", commandParams);

		if ((result.getStdout() != null) && (result.getStdout().length > 0))
			throw new IBMSVCFlashCopyChangeException("Output of chfcmap command is not empty, but there should be no feedback if the command succeeded.");
	}

	/**
	 * Only set fields become options: autodelete takes its value as given, while force is a bare
	 * flag added only when true. The quoted mapping id always goes last.
	 */
	private String[] changeFlashCopyParams(IBMSVCClient client, String copyId, IBMSVCFlashCopyChangeParam param)
	{
		List<String> params = new ArrayList<>();
		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}
		if (param.getConsistGroup() != null) {
			params.add("-consistgrp");

			params.add("\"" + getIbmFCCGId(client, param.getConsistGroup()) + "\"");
		}
		if ((param.getForce() != null) && (param.getForce().booleanValue())) {
			params.add("-force");
		}
		if (param.getCopyRate() != null) {
			params.add("-copyrate");
			params.add(param.getCopyRate());
		}
		if (param.getAutoDelete() != null) {
			params.add("-autodelete");
			params.add(param.getAutoDelete());
		}
		if (param.getCleanRate() != null) {
			params.add("-cleanrate");
			params.add(param.getCleanRate());
		}
		params.add("\"" + copyId + "\"");
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Strips a "systemKey." prefix from a group id. e.g. with key abc, "abc.7" is longer than 4
	 * characters, has a dot at index 3 and starts with abc, so it returns "7"; "7" itself is no
	 * longer than 4 and is returned unchanged.
	 */
	private String getIbmFCCGId(IBMSVCClient client, String consistGroup)
	{
		if (consistGroup.length() <= client.getSystemInfo().getPrimaryKey().length() + 1) {
			return consistGroup;
		}

		if ((consistGroup.charAt(client.getSystemInfo().getPrimaryKey().length()) == '.') && (consistGroup.startsWith(client.getSystemInfo().getPrimaryKey())))
		{
			return consistGroup.substring(client.getSystemInfo().getPrimaryKey().length() + 1);
		}

		return consistGroup;
	}

	public void startFlashCopy(IBMSVCClient client, String uniqueId, IBMSVCFlashCopyStartParam param)
	{
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, null);

		startFlashCopyWithIbmId(client, fcuid.getFlashCopyId(), param);
	}

	/**
	 * Looks up the name only for the job log lines, then runs startfcmap. The failed flag lets the
	 * finally block log either the started or the failed line once, while the exception is
	 * rethrown unchanged; a non-empty stdout also counts as failure.
	 */
	public void startFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, IBMSVCFlashCopyStartParam param) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		String name = getFlashCopyName(client, flashCopyId);
		String fcType = getFCType(param);
		com.syncsort.dp.xsb.commons.LogUtil.jobLog(logger, "Starting "+fcType+" " + name + " on node " + client.getSystemInfo().getName());
		boolean failed = false;
		try {
			String[] commandParams = startFlashCopyParams(flashCopyId, param);

			IBMSVCCliResult result = connection.executeIBMCli("startfcmap", commandParams);

			if ((result.getStdout() != null) && (result.getStdout().length > 0)) {
				throw new IBMSVCFlashCopyChangeException("Output of startfcmap command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (Exception e) {
			failed = true;
			throw e;
		} finally {
			if (failed)
				com.syncsort.dp.xsb.commons.LogUtil.jobLogError(logger, "Failed to start " + fcType + " " + name + " on node " + client.getSystemInfo().getName());
			else
				com.syncsort.dp.xsb.commons.LogUtil.jobLog(logger, "Started " + fcType + " " + name + " on node " + client.getSystemInfo().getName());
		}
	}

	/**
	 * Chooses the log label only: any non-null retention days, including 0, select the retention
	 * label, while startFlashCopyParams sends -retentiondays only for values above zero.
	 */
	String getFCType(IBMSVCFlashCopyStartParam param) {
		if (param.getRetentiondays() != null) {
			return "Safeguarded Copy";
		}
		return "FlashCopy";
	}

	/**
	 * Any failure, or a mapping without a name, falls back to the raw id, so the name lookup
	 * cannot make a start or stop fail. getUids false means no volume queries run here.
	 */
	private String getFlashCopyName(IBMSVCClient client, String flashCopyId)
	{
		String name = flashCopyId;
		try {
			IBMSVCFlashCopy flashCopy = getFlashCopyWithIbmId(client, null, flashCopyId, false, null);
			if ((flashCopy != null) && (flashCopy.getName() != null))
				name = flashCopy.getName();
		}
		catch (Exception e)
		{
		}
		return name;
	}

	/**
	 * Flag order is -prep, -restore, -retentiondays N, then the quoted id; e.g. prep true and
	 * retention 7 give -prep -retentiondays 7 "12".
	 */
	private String[] startFlashCopyParams(String flashCopyId, IBMSVCFlashCopyStartParam param)
	{
		List<String> params = new ArrayList<>();
		if ((param.getPrep() != null) && (param.getPrep().booleanValue())) {
			params.add("-prep");
		}
		if ((param.getRestore() != null) && (param.getRestore().booleanValue())) {
			params.add("-restore");
		}
		
		if ((param.getRetentiondays() != null) && (param.getRetentiondays().intValue() > 0))
		{
			params.add("-retentiondays");
			params.add(String.valueOf(param.getRetentiondays()));
		}
		params.add("\"" + flashCopyId + "\"");
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Verifies the unique id, re-reads the mapping to learn its group, moves it out of any
	 * consistency group and only then stops it by raw id.
	 */
	public void stopFlashCopy(IBMSVCClient client, String uniqueId, boolean isNoCopyFc, IBMSVCFlashCopyStopParam param, IBMSVCProvider.LogLevel level)
	{
		FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(uniqueId);

		this.resourceIdUtil.verifyFlashCopyUniqueId(client, uniqueId, fcuid, null, null, null, level);

		IBMSVCFlashCopy flashCopy = getFlashCopy(client, null, fcuid.getFlashCopyId());
		moveFlashCopyOutOfConsistencyGroup(client, flashCopy);

		stopFlashCopyWithIbmId(client, fcuid.getFlashCopyId(), isNoCopyFc, param, level);
	}

	public void stopFlashCopy(IBMSVCClient client, String uniqueId, boolean isNoCopyFc, IBMSVCFlashCopyStopParam param)
	{
		stopFlashCopy(client, uniqueId, isNoCopyFc, param, null);
	}

	public void stopFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, boolean isNoCopyfc, IBMSVCFlashCopyStopParam param)
	{
		stopFlashCopyWithIbmId(client, flashCopyId, isNoCopyfc, param, null);
	}

	/**
	 * Acts only for no-copy mappings, setting the clean rate to the configured value with chfcmap
	 * before the stop. flashCopyId must be the raw id, since changeFlashCopyBeforeSTOP does no
	 * parsing.
	 */
	public void updateCleanrateBeforeStopFC(IBMSVCClient client, String flashCopyId, boolean isNoCopyFc) {
		if (isNoCopyFc)
		{
			logger.info("Changing clean rate to user set default before deletion for No Copy fc.");
			IBMSVCFlashCopyChangeParam cParam = new IBMSVCFlashCopyChangeParam();
			cParam.setCleanRate(Integer.toString(stopFcSetCleanRate));
			changeFlashCopyBeforeSTOP(client, flashCopyId, cParam);
		}
	}

	/**
	 * Does nothing when the mapping has no group id. Otherwise it sets the mapping's consistency
	 * group to "0" with chfcmap; the listed error code returns quietly, and any other command
	 * error is logged and rethrown.
	 */
	void moveFlashCopyOutOfConsistencyGroup(IBMSVCClient client, IBMSVCFlashCopy flashCopy)
	{
		if ((flashCopy.getGroupId() != null) && (!flashCopy.getGroupId().isEmpty())) {
			IBMSVCFlashCopyChangeParam param = new IBMSVCFlashCopyChangeParam();
			param.setConsistGroup("0");
			try {
				changeFlashCopyWithIbmId(client, flashCopy.getIbmSvcFlashCopyId(), param, IBMSVCProvider.LogLevel.INFO);
			} catch (IBMSVCExecCommandException e) {
				if ((e.getErrorCode() != null) && (e.getErrorCode().equals("CMMVC5753E")))
					return;
				logger.error("Failed to move flash copy " + flashCopy.getIbmSvcFlashCopyId() + " out of consistency group: " + e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * When enabled, the clean-rate change runs before the name lookup and the stop, and a failure
	 * in it propagates before stopfcmap runs. As with start, the finally block logs success or
	 * failure, and stdout output counts as failure.
	 */
	void stopFlashCopyWithIbmId(IBMSVCClient client, String flashCopyId, boolean isNoCopyFc, IBMSVCFlashCopyStopParam param, IBMSVCProvider.LogLevel level)
	{
		if(this.stopFcCleanRateChangeEnabled)
		{
			updateCleanrateBeforeStopFC(client, flashCopyId, isNoCopyFc);
		}

		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		String name = getFlashCopyName(client, flashCopyId);
		com.syncsort.dp.xsb.commons.LogUtil.jobLog(logger, "Stopping FlashCopy  " + name + " on node " + client.getSystemInfo().getName());
		boolean failed = false;
		try {
			String[] commandParams = stopFlashCopyParams(flashCopyId, param);

			IBMSVCCliResult result = connection.executeIBMCliLog(level, "stopfcmap", commandParams);

			if ((result.getStdout() != null) && (result.getStdout().length > 0))
				throw new IBMSVCFlashCopyStopException("Output of stopfcmap command is not empty, but there should be no feedback if the command succeeded.");
		}
		catch (Exception e) {
			failed = true;
			throw e;
		} finally {
			if (failed)
				com.syncsort.dp.xsb.commons.LogUtil.jobLogError(logger, "Failed to stop FlashCopy " + name + " on node " + client.getSystemInfo().getName());
			else
				com.syncsort.dp.xsb.commons.LogUtil.jobLog(logger, "Stopped FlashCopy " + name + " on node " + client.getSystemInfo().getName());
		}
	}

	/**
	 * param must be non-null; -force and -split are each added only when set to true, followed by
	 * the quoted id.
	 */
	private String[] stopFlashCopyParams(String copyId, IBMSVCFlashCopyStopParam param) {
		List<String> params = new ArrayList<>();

		if ((param.getForce() != null) && (param.getForce().booleanValue())) {
			params.add("-force");
		}

		if ((param.getSplit() != null) && (param.getSplit().booleanValue())) {
			params.add("-split");
		}
		params.add("\"" + copyId + "\"");
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Returns "" without running any command when neither a positive instance count nor a positive
	 * age is set. Each candidate is condensed on its own, so a failure is logged and the loop
	 * moves on. The result is the greatest start_time string among the mappings condensed,
	 * compared as text, or "" if none were.
	 */
	public String condense(IBMSVCClient client, String volumeUid, IBMSVCCondenseReq req, IBMSVCFlashCopy[] catalogedFlashCopies) {
		if ((req.getNumInstances() <= 0) && (req.getAgeInDays() <= 0)) {
			return "";
		}

		IBMSVCFlashCopy[] flashCopies = getFlashCopyCondenseCandidates(client, volumeUid, req, catalogedFlashCopies);

		String lastCondenseTime = "";
		for (IBMSVCFlashCopy flashCopy : flashCopies) {
			try {
				logger.info("Trying to delete oldest flashcopy :: " + flashCopy.getName());
				checkFlascopyHavingDependency(client, flashCopy);
				condenseFlashCopy(client, flashCopy);
				String startTime = flashCopy.getStartTime();
				if ((startTime != null) && (startTime.compareTo(lastCondenseTime) > 0))
					lastCondenseTime = startTime;
			}
			catch (Exception e) {
				logger.warn("Got error when deleting flashcopy {}. {}", flashCopy.getName(), e.getLocalizedMessage());
				logger.info(e.getMessage(), e);
			}
		}

		return lastCondenseTime;
	}

	/**
	 * Lists mappings by label prefix without uids, so all ids are raw CLI ids, and skips any whose
	 * key volume is in parsedVolumeIds. Non-incremental mappings are grouped by source volume: a
	 * start time after lastTime counts the mapping as kept, while older or unstarted ones are
	 * condensed at once. Incremental mappings are grouped by target volume and handled after the
	 * loop.
	 */
	public void condense(IBMSVCClient client, Set<String> snapPrefixes, Set<String> parsedVolumeIds, String lastTime)
	{
		String labels = "";
		if (snapPrefixes != null)
			labels = StringUtils.join(snapPrefixes.toArray(), ",");
		logger.info("Condense Requested:) labels(" + labels + ") Last start time(" + lastTime + ")");

		List<IBMSVCFlashCopy> flashCopies = getFlashCopiesByPrefixes(client, snapPrefixes, false, IBMSVCProvider.LogLevel.INFO);

		Map<String, Integer> volFcCount = new HashMap<>();
		Map<String, IBMSVCFlashCopy> incVolFcMap = new HashMap<>();
		for (IBMSVCFlashCopy flashCopy : flashCopies)
		{
			String incremental = flashCopy.getIncremental();
			if ((incremental != null) && (incremental.equalsIgnoreCase("on")))
			{
				String targetVolumeId = flashCopy.getTargetVolumeId();
				if ((parsedVolumeIds != null) && (parsedVolumeIds.contains(targetVolumeId)))
				{
					continue;
				}
				// Only the last incremental mapping seen for each target volume stays in the map;
				// its count entry is seeded with 0 so the check below finds it even if no newer
				// mapping uses this volume as a source.
				incVolFcMap.put(targetVolumeId, flashCopy);
				if (!volFcCount.containsKey(targetVolumeId))
				{
					volFcCount.put(targetVolumeId, 0);
				}
			}
			else
			{
				String srcVolumeId = flashCopy.getSourceVolumeId();
				if ((parsedVolumeIds != null) && (parsedVolumeIds.contains(srcVolumeId)))
				{
					continue;
				}
				int fcCount = 0;
				if (volFcCount.containsKey(srcVolumeId))
				{
					fcCount = volFcCount.get(srcVolumeId).intValue();
				}
				else
				{
					volFcCount.put(srcVolumeId, 0);
				}
				try
				{
					String startTime = flashCopy.getStartTime();
					// Times are compared as strings, not parsed, so a mapping is kept only if its
					// start-time text sorts after lastTime.
					if ((startTime != null) && (startTime.compareTo(lastTime) > 0))
					{
						fcCount++;
						volFcCount.put(srcVolumeId, fcCount);
					}
					else
					{
						logger.info("Trying to delete oldest flashcopy :: " + flashCopy.getName());
						String startTimeStr = "null";
						if (startTime != null)
						{
							startTimeStr = startTime;
						}
						logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", starttime: " + startTimeStr + ", lasttime: " + lastTime);

						checkFlascopyHavingDependency(client, flashCopy);
						condenseFlashCopy(client, flashCopy);
					}
				}
				catch (Exception e)
				{
					logger.info(e.getMessage(), e);
				}
			}

		}

		// An incremental mapping is condensed only when no kept, newer non-incremental mapping
		// uses its target volume as a source. Both kinds share the count map keyed by the same
		// volume id, so a count above 0 spares it.
		for (Map.Entry<String, IBMSVCFlashCopy> entry : incVolFcMap.entrySet()) {
			String incVolId = entry.getKey();
			IBMSVCFlashCopy incFc = entry.getValue();
			Integer fcCount = volFcCount.get(incVolId);
			if ((fcCount == null) || (fcCount.intValue() == 0))
			{
				try
				{
					checkFlascopyHavingDependency(client, incFc);
					condenseFlashCopy(client, incFc);
				}
				catch (Exception e)
				{
					logger.info(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Condenses each mapping on the volume whose name matches a prefix and whose start time is
	 * missing or not after condenseTime (string comparison); each failure is logged at info and
	 * skipped.
	 */
	public void condense(IBMSVCClient client, String volumeUid, Collection<String> snapPrefixes, String condenseTime)
	{
		String labels = "";
		if (snapPrefixes != null)
			labels = StringUtils.join(snapPrefixes.toArray(), ",");
		logger.info("Condense Requested:) labels(" + labels + ") Last start time(" + condenseTime + ")");

		List<IBMSVCFlashCopy> flashCopies = getFlashCopiesByPrefixes(client, volumeUid, snapPrefixes, false, IBMSVCProvider.LogLevel.INFO);
		for (IBMSVCFlashCopy flashCopy : flashCopies)
			try {
				String startTime = flashCopy.getStartTime();
				if ((startTime == null) || (startTime.compareTo(condenseTime) <= 0)) {
					logger.info("Trying to delete oldest flashcopy :: " + flashCopy.getName());
					checkFlascopyHavingDependency(client, flashCopy);
					condenseFlashCopy(client, flashCopy);
				}
			} catch (Exception e) {
				logger.info(e.getMessage(), e);
			}
	}

	/**
	 * Only logs the dependent mappings; finding some never throws and does not stop the caller
	 * from condensing. Unlike deleteFlashCopyDependencies, it looks dependents up by mapping id.
	 */
	private void checkFlascopyHavingDependency(IBMSVCClient client, IBMSVCFlashCopy fc)
	{
		logger.info("Check dependencies of FlashCopy( " + fc.getIbmSvcFlashCopyId() + ", " + fc.getName() + ")");
		IBMSVCFlashCopy[] fcs = getDependentFlashCopies(client, fc.getIbmSvcFlashCopyId());
		if ((fcs != null) && (fcs.length != 0)) {
			logger.info("Dependent flashCopies: ");
			for (int i = 0; i < fcs.length; i++) {
				IBMSVCFlashCopy dependentFlashCopy = fcs[i];
				logger.info(i + ". " + dependentFlashCopy.getIbmSvcFlashCopyId() + ", " + dependentFlashCopy.getName());
			}
		} else {
			logger.info("There is no dependencies of  FlashCopy( " + fc.getIbmSvcFlashCopyId() + ", " + fc.getName() + ")");
		}
	}

	/**
	 * Tears a mapping down in order: refuse if its target volume is the source of other mappings,
	 * move it out of its group, stop it unless it is already idle_or_copied or stopped,
	 * force-delete it, then delete its target volume. The delete runs only after polling has seen
	 * one of those two settled states.
	 */
	void condenseFlashCopy(IBMSVCClient client, IBMSVCFlashCopy flashCopy) {
		logger.info("Condense: FlashCopy(" + flashCopy.getIbmSvcFlashCopyId() + ", " + flashCopy.getName() + ")" + " with target volume " + flashCopy.getTargetVolumeId());

		checkFlashCopyTargetVolume(client, flashCopy);

		moveFlashCopyOutOfConsistencyGroup(client, flashCopy);

		// Anything not marked incremental "on" counts as no-copy, which matters only when the
		// clean-rate-on-stop flag is enabled.
		boolean isNoCopyFc = true;

		if ((flashCopy.getIncremental() != null) && (flashCopy.getIncremental().equalsIgnoreCase("on")))
		{
			isNoCopyFc = false;
		}

		if ((!flashCopy.getStatus().equals("idle_or_copied")) && (!flashCopy.getStatus().equals("stopped"))) {
			IBMSVCFlashCopyStopParam param = new IBMSVCFlashCopyStopParam();

			// Provider errors from the stop are ignored here; the polling below decides success
			// instead, so a mapping that settles anyway still gets deleted.
			try
			{
				stopFlashCopyWithIbmId(client, flashCopy.getIbmSvcFlashCopyId(), isNoCopyFc, param);
			}
			catch (IBMSVCException e)
			{
			}

			boolean stopped = false;
			boolean idleOrCopied = false;
			String lastStatus = null;
			// Sleeps before each read and polls with getUids false, so each check is a single
			// lsfcmap. With the defaults (120 × 5000 ms) it gives up after about ten minutes and
			// throws with the last status seen; a retry count of 0 means no poll and an immediate
			// throw.
			for (int i = 0; i < this.fcStatusCheckRetryCount; i++) {
				IBMSVCProviderUtil.sleep(this.fcStatusCheckInterval);
				IBMSVCFlashCopy fc = getFlashCopyWithIbmId(client, null, flashCopy.getIbmSvcFlashCopyId(), false, null);

				lastStatus = fc.getStatus();
				if (fc.getStatus().equals("stopped")) {
					stopped = true;
					break;
				}
				if (fc.getStatus().equals("idle_or_copied")) {
					idleOrCopied = true;
					break;
				}
			}

			if ((!stopped) && (!idleOrCopied)) {
				logger.error("Condense: Failed to stop FlashCopy " + flashCopy.getIbmSvcFlashCopyId() + ", the status is: " + lastStatus);
				throw new IBMSVCFlashCopyStopException("Condense: Failed to stop FlashCopy " + flashCopy.getIbmSvcFlashCopyId() + ", the status is: " + lastStatus);
			}
		}

		IBMSVCFlashCopyDeleteParam param = new IBMSVCFlashCopyDeleteParam();

		// CMMVC6318E is the same code checkFlashCopyTargetVolume sets; here it is rethrown with a
		// message listing mappings sourced from the target volume, keeping the original code.
		// CMMVC5753E is ignored so the volume delete still runs, and any other error propagates.
		param.setForce(true);
		try {
			deleteFlashCopyWithIbmId(client, flashCopy.getIbmSvcFlashCopyId(), param, IBMSVCProvider.LogLevel.INFO);
		} catch (IBMSVCExecCommandException e) {
			if ((e.getErrorCode() != null) && (e.getErrorCode().equals("CMMVC6318E"))) {
				IBMSVCVolume targetVolume = this.providerVolume.getVolumeWithIbmId(client, VolumeUniqueId.getVolumeId(flashCopy.getTargetVolumeId()));
				IBMSVCFlashCopy[] targetFcs = getFlashCopies(client, targetVolume.getPrimaryKey(), null, false, null);

				IBMSVCExecCommandException e2 = new IBMSVCExecCommandException(formFcUsedMessage(flashCopy, targetFcs), e.getCause());

				e2.setErrorCode(e.getErrorCode());
				throw e2;
			}if ((e.getErrorCode() == null) || (!e.getErrorCode().equals("CMMVC5753E")))
				throw e;
		}
		// Deletes the target volume by the raw id that VolumeUniqueId.getVolumeId derives from the
		// stored target id; CMMVC5753E is ignored and other errors propagate.
		IBMSVCVolumeDeleteParam volumeDeleteParam = new IBMSVCVolumeDeleteParam();
		try {
			String volumeId = VolumeUniqueId.getVolumeId(flashCopy.getTargetVolumeId());
			this.providerVolume.deleteVolumeWithIbmId(client, volumeId, volumeDeleteParam);
		} catch (IBMSVCExecCommandException e) {
			if ((e.getErrorCode() == null) || (!e.getErrorCode().equals("CMMVC5753E")))
				throw e;
		}
	}

	/**
	 * Looks up the target volume by name and lists mappings whose source is that volume; if any
	 * exist, it throws an exec exception carrying CMMVC6318E, so callers can handle this path and
	 * the rewrapped rmfcmap error alike.
	 */
	private void checkFlashCopyTargetVolume(IBMSVCClient client, IBMSVCFlashCopy flashCopy)
	{
		IBMSVCVolume targetVolume = this.providerVolume.getVolumeWithIbmId(client, flashCopy.getTargetVolumeName());
		IBMSVCFlashCopy[] targetFcs = getFlashCopies(client, targetVolume.getPrimaryKey(), null, false, null);
		if (targetFcs.length > 0) {
			IBMSVCExecCommandException ex = new IBMSVCExecCommandException(formFcUsedMessage(flashCopy, targetFcs));
			ex.setErrorCode("CMMVC6318E");
			throw ex;
		}
	}

	/**
	 * e.g. mapping 12 with target tgt1, and two other mappings whose targets are a2 and a3, gives
	 * " The FlashCopy mapping 12 could not be deleted because the target volume tgt1 is used in
	 * other FlashCopy mappings, below is a list of target flashcopies: a2,a3." (note the leading
	 * space).
	 */
	private String formFcUsedMessage(IBMSVCFlashCopy flashCopy, IBMSVCFlashCopy[] targetFcs) {
		String message = " The FlashCopy mapping " + flashCopy.getIbmSvcFlashCopyId() + " could not be deleted because the target volume " + flashCopy.getTargetVolumeName() + " is used in other FlashCopy mappings";

		String[] targetVolumeNames = new String[targetFcs.length];
		int index = 0;
		for (IBMSVCFlashCopy fc : targetFcs)
		{
			targetVolumeNames[(index++)] = fc.getTargetVolumeName();
		}

		message = message + ", below is a list of target flashcopies: " + StringUtils.join(targetVolumeNames, ",") + ".";

		return message;
	}

	/**
	 * Indexes the cataloged copies by raw mapping id, lists mappings on the volume without uids,
	 * keeps those whose target name matches a prefix, then selects by age when ageInDays is
	 * positive and by count otherwise, so age wins when both are set.
	 */
	private IBMSVCFlashCopy[] getFlashCopyCondenseCandidates(IBMSVCClient client, String volumeUid, IBMSVCCondenseReq req, IBMSVCFlashCopy[] catalogedFlashCopies)
	{
		Map<String, IBMSVCFlashCopy> catalogCopyMap = new HashMap<>();
		if (catalogedFlashCopies != null) {
			for (IBMSVCFlashCopy copy : catalogedFlashCopies) {
				catalogCopyMap.put(copy.getIbmSvcFlashCopyId(), copy);
			}
		}

		IBMSVCFlashCopy[] flashCopies = getFlashCopies(client, volumeUid, null, false, null);

		IBMSVCFlashCopy[] matchingCopies = getMatchingFlashCopies(flashCopies, req);

		IBMSVCFlashCopy[] copiesToDelete = matchingCopies;
		if (copiesToDelete.length > 0) {
			if (req.getAgeInDays() > 0)
				copiesToDelete = getOldestFlashCopiesByAge(copiesToDelete, req.getAgeInDays(), catalogCopyMap);
			else
				copiesToDelete = getOldestFlashCopiesByNumber(matchingCopies, req.getNumInstances());
		}
		return copiesToDelete;
	}

	/**
	 * Selects mappings older than numDays. An uncataloged mapping is selected when its own start
	 * time is missing or not after lastTime; a cataloged one is judged by the catalog's time
	 * instead. The sort only makes the output oldest-first.
	 */
	private IBMSVCFlashCopy[] getOldestFlashCopiesByAge(IBMSVCFlashCopy[] flashCopies, int numDays, Map<String, IBMSVCFlashCopy> catalogCopyMap)
	{
		List<IBMSVCFlashCopy> matchingFlashCopies = new ArrayList<>();
		// 86400L makes the product long, so large day counts do not overflow int; e.g. numDays 2
		// gives 172,800,000 ms and lastTime now minus 48 hours.
		long ageMilliSec = 86400L * numDays * 1000L;
		long lastTime = System.currentTimeMillis() - ageMilliSec;
		Arrays.sort(flashCopies, new SortList());
		for (IBMSVCFlashCopy flashCopy : flashCopies) {
			IBMSVCFlashCopy catalogedCopy = catalogCopyMap.get(flashCopy.getIbmSvcFlashCopyId());
			if (catalogedCopy == null)
			{
				String startTime = flashCopy.getStartTime();
				if ((startTime != null) && (IBMSVCProviderUtil.getLongTime(startTime) > lastTime))
				{
					continue;
				}
				if (startTime != null)
				{
					// lastTime + ageMilliSec is the current time, so this is the age in whole
					// hours; e.g. a start 50.5 hours ago logs 50.
					long hours = (lastTime + ageMilliSec - IBMSVCProviderUtil.getLongTime(startTime)) / 3600000L;
					logger.info("FlasyCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: " + startTime + "(" + IBMSVCProviderUtil.getLongTime(startTime) + "), catalogedstarttime: null, lasttime: " + lastTime + "(" + hours + " hours)");
				}
				else
				{
					logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: null (null), catalogedstarttime: null, lasttime: " + lastTime);
				}
				matchingFlashCopies.add(flashCopy);
			}
			else
			{
				String startTime = catalogedCopy.getStartTime();
				Long fcTime = null;

				if (startTime == null)
				{
					ProtectionInfo prtInfo = flashCopy.getProtectionInfo();
					// For a cataloged copy without a catalog start time, the protection time is
					// used, else the session id, each compared directly with lastTime.
					if ((prtInfo != null) && (prtInfo.getProtectionTime() != null))
						fcTime = prtInfo.getProtectionTime();
					else {
						fcTime = flashCopy.getSessionId();
					}
				}
				else
				{
					fcTime = IBMSVCProviderUtil.getLongTime(startTime);
				}
				String fcTimeStr = "null";
				if (fcTime != null)
				{
					fcTimeStr = fcTime.toString();
				}
				// The bound here is >=, while uncataloged copies use >; when no time is found at
				// all the copy is selected.
				if ((fcTime != null) && (fcTime.longValue() >= lastTime))
				{
					continue;
				}
				long hours = 0L;
				if (fcTime != null)
				{
					hours = (lastTime + ageMilliSec - fcTime.longValue()) / 3600000L;
				}
				String fcStartTime = flashCopy.getStartTime();
				if (startTime != null)
				{
					if (fcStartTime != null)
					{
						logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: " + fcStartTime + " (" + fcTimeStr + "), catalogedstarttime: " + startTime + ", lasttime: " + lastTime + "(" + hours + " hours)");
					}
					else
					{
						logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: null (" + fcTimeStr + "), catalogedstarttime: " + startTime + ", lasttime: " + lastTime + "(" + hours + " hours)");
					}

				}
				else if (fcStartTime != null)
				{
					logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: " + fcStartTime + " (" + fcTimeStr + "), catalogedstarttime: null, lasttime: " + lastTime + "(" + hours + " hours)");
				}
				else
				{
					logger.info("FlashCopy name: " + flashCopy.getName() + ", sessionid: " + flashCopy.getSessionId() + ", fcstarttime: null (" + fcTimeStr + "), catalogedstarttime: null, lasttime: " + lastTime + "(" + hours + " hours)");
				}

				matchingFlashCopies.add(flashCopy);
			}
		}
		return matchingFlashCopies.toArray(new IBMSVCFlashCopy[matchingFlashCopies.size()]);
	}

	/**
	 * Orders by start_time text ascending with null start times first, so
	 * getOldestFlashCopiesByNumber selects unstarted mappings before any others.
	 */
	private static class SortList implements Comparator<IBMSVCFlashCopy>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(IBMSVCFlashCopy arg0, IBMSVCFlashCopy arg1) {
			if ((arg0.getStartTime() == null) && (arg1.getStartTime() == null))
				return 0;
			if (arg0.getStartTime() == null)
				return -1;
			if (arg1.getStartTime() == null) {
				return 1;
			}
			return arg0.getStartTime().compareTo(arg1.getStartTime());
		}
	}

	/**
	 * Keeps the newest numFlashCopies and returns the rest, oldest first, sorting the input array
	 * in place. e.g. 5 mappings with 2 to keep returns the 3 lowest start times; with no more
	 * mappings than the limit, nothing is returned.
	 */
	private IBMSVCFlashCopy[] getOldestFlashCopiesByNumber(IBMSVCFlashCopy[] flashCopies, int numFlashCopies)
	{
		if (flashCopies.length <= numFlashCopies) {
			return new IBMSVCFlashCopy[0];
		}

		int numFlashCopiesToBeDeleted = flashCopies.length - numFlashCopies;

		Arrays.sort(flashCopies, new SortList());
		IBMSVCFlashCopy[] result = new IBMSVCFlashCopy[numFlashCopiesToBeDeleted];

		System.arraycopy(flashCopies, 0, result, 0, numFlashCopiesToBeDeleted);

		return result;
	}

	private IBMSVCFlashCopy[] getMatchingFlashCopies(IBMSVCFlashCopy[] flashCopies, IBMSVCCondenseReq req) {
		List<IBMSVCFlashCopy> matchingFlashCopis = new ArrayList<>();
		for (IBMSVCFlashCopy flashCopy : flashCopies)
			if (matchBySnapPrefix(flashCopy, req.getFlashCopyPrefixes()))
				matchingFlashCopis.add(flashCopy);
		return matchingFlashCopis.toArray(new IBMSVCFlashCopy[matchingFlashCopis.size()]);
	}

	/**
	 * A mapping matches when its target volume name starts with any prefix; a null prefix set or a
	 * null target name never matches, which leaves nothing to condense.
	 */
	private boolean matchBySnapPrefix(IBMSVCFlashCopy flashCopy, Set<String> flashCopyPrefixes) {
		if (flashCopyPrefixes != null) {
			for (String flashCopyPrefix : flashCopyPrefixes) {
				if ((flashCopy.getTargetVolumeName() != null) && (flashCopy.getTargetVolumeName().startsWith(flashCopyPrefix))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves each dependent with its own lsfcmap query that also resolves volume uids, so the
	 * cost grows with the number of dependents.
	 */
	public IBMSVCFlashCopy[] getDependentFlashCopies(IBMSVCClient client, String fcIdOrUid)
	{
		IBMSVCFlashCopyInfo[] infos = getDependentFlashCopiesInfo(client, fcIdOrUid);

		IBMSVCFlashCopy[] fcs = new IBMSVCFlashCopy[infos.length];

		for (int index = 0; index < infos.length; index++) {
			fcs[index] = getFlashCopyWithIbmId(client, null, infos[index].getId());
		}
		return fcs;
	}

	/**
	 * Accepts a raw id or a mapping unique id, lists dependents with lsfcmapdependentmaps and
	 * keeps only the id and name of each row.
	 */
	public IBMSVCFlashCopyInfo[] getDependentFlashCopiesInfo(IBMSVCClient client, String fcIdOrUid)
	{
		List<IBMSVCFlashCopyInfo> flashCopyInfoList = new ArrayList<>();
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		String fcId = getFcId(fcIdOrUid);

		List<String> params = new ArrayList<>();
		params.add("-delim");
		params.add(",");

		params.add(fcId);
		
		IBMSVCCliResult result = connection.executeIBMCli("lsfcmapdependentmaps", params.toArray(new String[params.size()]));
	
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil.parseConciseOutput(result.getStdout(), ",", null);
		for (IBMSVCOutputProperty[] props : propsArray) {
			flashCopyInfoList.add(buildIBMSVCFlashCopyInfo(props));
		}

		return flashCopyInfoList.toArray(new IBMSVCFlashCopyInfo[flashCopyInfoList.size()]);
	}

	/**
	 * Only strings containing a dot are tried as unique ids, and a failed parse keeps the input,
	 * so e.g. "12" is returned as it is.
	 */
	private String getFcId(String fcIdOrUid) {
		String result = fcIdOrUid;

		if (fcIdOrUid.contains(".")) {
			try {
				FlashCopyUniqueId fcuid = FlashCopyUniqueId.parseUniqueId(fcIdOrUid);

				result = fcuid.getFlashCopyId();
			}
			catch (IBMSVCInvalidIdException e)
			{
			}
		}
		return result;
	}

	/**
	 * Only the id and name columns are read; any other column is ignored.
	 */
	private IBMSVCFlashCopyInfo buildIBMSVCFlashCopyInfo(IBMSVCOutputProperty[] props) {
		IBMSVCFlashCopyInfo fcInfo = new IBMSVCFlashCopyInfo();

		for (IBMSVCOutputProperty property : props)
			if (property.getName().equals("id")) {
				fcInfo.setId(property.getValue());
			} else if (property.getName().equals("name"))
				fcInfo.setName(property.getValue());
		return fcInfo;
	}
}
