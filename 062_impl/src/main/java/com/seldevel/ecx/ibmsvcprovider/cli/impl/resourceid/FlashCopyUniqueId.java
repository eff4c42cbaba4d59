/*
 * Parses a seven-field dot-separated flash copy id into cluster id, mapping id, source and target
 * volume ids and uids, and a start time. Every field except the start time is validated first. The
 * private constructor stores the fields, and they are exposed only through getters.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCInvalidIdException;

public class FlashCopyUniqueId extends IBMSVCResourceUniqueId {

	private String flashCopyId;

	private String sourceVolumeId;
	private String sourceVolumeUid;

	private String targetVolumeId;
	private String targetVolumeUid;

	private String startTime;

	public static FlashCopyUniqueId parseUniqueId(String uid) {
		// Limit -1 counts trailing empty fields, so exactly six dots are required; a uid that
		// itself contains a dot shifts the count and is rejected.
		String[] fields = uid.split("\\.", -1);
		if (fields.length != 7) {
			throw new IBMSVCInvalidIdException(uid + " is not a valid FlashCopyUniqueId");
		}
		String clusterId = fields[0];
		// Numeric ids must be non-empty digit strings, while the cluster id and both uids only
		// need to be non-empty.
		IBMSVCResourceIdUtil.checkEmptyId(clusterId);

		String flashCopyId = fields[1];
		IBMSVCResourceIdUtil.checkNumberId(flashCopyId);

		String sourceVolumeId = fields[2];
		IBMSVCResourceIdUtil.checkNumberId(sourceVolumeId);
		String sourceVolumeUid = fields[3];
		IBMSVCResourceIdUtil.checkEmptyId(sourceVolumeUid);
		String targetVolumeId = fields[4];
		IBMSVCResourceIdUtil.checkNumberId(targetVolumeId);
		String targetVolumeUid = fields[5];
		IBMSVCResourceIdUtil.checkEmptyId(targetVolumeUid);

		// The start time is stored without any check, so it may be empty.
		String startTime = fields[6];

		return new FlashCopyUniqueId(clusterId, flashCopyId, sourceVolumeId, sourceVolumeUid, targetVolumeId,
				targetVolumeUid, startTime);
	}

	private FlashCopyUniqueId(String clusterId, String flashCopyId, String sourceVolumeId, String sourceVolumeUid,
			String targetVolumeId, String targetVolumeUid, String startTime) {
		super(clusterId);
		this.flashCopyId = flashCopyId;

		this.sourceVolumeId = sourceVolumeId;
		this.sourceVolumeUid = sourceVolumeUid;

		this.targetVolumeId = targetVolumeId;
		this.targetVolumeUid = targetVolumeUid;

		this.startTime = startTime;

	}

	public String getFlashCopyId() {
		return flashCopyId;
	}

	public String getSourceVolumeId() {
		return sourceVolumeId;
	}

	public String getSourceVolumeUid() {
		return sourceVolumeUid;
	}

	public String getTargetVolumeId() {
		return targetVolumeId;
	}

	public String getTargetVolumeUid() {
		return targetVolumeUid;
	}

	public String getStartTime() {
		return startTime;
	}
}
