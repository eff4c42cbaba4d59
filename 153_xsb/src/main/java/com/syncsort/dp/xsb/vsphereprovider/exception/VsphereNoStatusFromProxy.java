package com.syncsort.dp.xsb.vsphereprovider.exception;

/**
 * Thrown by the vSphere provider when the VADP proxy doing a backup stops reporting its status.
 */
public class VsphereNoStatusFromProxy extends Exception {

	private static final long serialVersionUID = 1L;

	public VsphereNoStatusFromProxy(String message) {
		super(message);
	}

	public VsphereNoStatusFromProxy(String message, Throwable cause) {
		super(message, cause);
	}
}
