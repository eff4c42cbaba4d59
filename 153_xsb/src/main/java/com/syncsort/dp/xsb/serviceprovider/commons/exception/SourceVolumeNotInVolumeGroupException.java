package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a source volume is not in the expected volume group. */
public class SourceVolumeNotInVolumeGroupException extends XSBException {

	private static final long serialVersionUID = 1L;

	public SourceVolumeNotInVolumeGroupException(String message) {
		super(message);
	}

	public SourceVolumeNotInVolumeGroupException(String message, Throwable cause) {
		super(message, cause);
	}
}
