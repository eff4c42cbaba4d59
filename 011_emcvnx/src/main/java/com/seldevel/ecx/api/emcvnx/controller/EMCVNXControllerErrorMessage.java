/*
 * Error body that adds the storage array's own EMCVNXError to the common controller error fields,
 * so a client receives both.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXError;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;

public class EMCVNXControllerErrorMessage extends ControllerErrorMessage {
	private EMCVNXError originVnxMessage;

	public EMCVNXControllerErrorMessage(EMCVNXError error){
		this.originVnxMessage = error;
	}

	public EMCVNXError getOriginVnxMessage() {
		return originVnxMessage;
	}

	public void setOriginVnxMessage(EMCVNXError originVnxMessage) {
		this.originVnxMessage = originVnxMessage;
	}
}
