/*
 * Exception for a failed download, carrying an optional message and cause up through XSBException.
 */
package com.seldevel.ecx.log.collect.step.collector.http;

import com.syncsort.dp.xsb.commons.XSBException;

public class DownloadedFailedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public DownloadedFailedException() {
	}
	
	public DownloadedFailedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public DownloadedFailedException(String message) {
		super(message);
	}
}
