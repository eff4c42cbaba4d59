/*
 * No-proxy-available exception with an optional task count, left at 0 by the no-argument
 * constructor.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyNoProxyAvailableException extends XSBException {

	private int taskCount = 0;

	private static final long serialVersionUID = -4283114218195302863L;

	public VadpProxyNoProxyAvailableException() {
        super();
    }

	public VadpProxyNoProxyAvailableException(int taskCount) {
        // Sets the count through the public setter, which callers may also use later to change it.
        super();
        setTaskCount(taskCount);
    }

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}
}
