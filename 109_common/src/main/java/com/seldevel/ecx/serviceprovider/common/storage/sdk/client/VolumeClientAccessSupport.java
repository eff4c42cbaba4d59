package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Supported client access types of a volume */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VolumeClientAccessSupport {
	/**
	 * Each flag is false when its key is missing from the response. Unknown keys are ignored.
	 */
	boolean attachment;
	boolean lun;
	boolean share;

	/** @return the attachment */
	public final boolean isAttachment() {
		return attachment;
	}

	/** @return the lun */
	public final boolean isLun() {
		return lun;
	}

	/** @return the share */
	public final boolean isShare() {
		return share;
	}

	/** @param attachment the attachment to set */
	public final void setAttachment(boolean attachment) {
		this.attachment = attachment;
	}

	/** @param lun the lun to set */
	public final void setLun(boolean lun) {
		this.lun = lun;
	}

	/** @param share the share to set */
	public final void setShare(boolean share) {
		this.share = share;
	}
}
