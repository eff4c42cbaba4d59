package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when the destination of a mirror relationship has changed. */
public class MirrorDestinationVolumeChangedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MirrorDestinationVolumeChangedException(String message) {
		super(message);
	}

	public MirrorDestinationVolumeChangedException(String message, Throwable cause) {
		super(message, cause);
	}
}
