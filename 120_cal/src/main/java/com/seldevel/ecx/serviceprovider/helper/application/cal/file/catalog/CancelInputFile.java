/*
 * Holds a single cancel flag, which is false until setCancel is called.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog;

public class CancelInputFile {
	boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	
	

	
}
