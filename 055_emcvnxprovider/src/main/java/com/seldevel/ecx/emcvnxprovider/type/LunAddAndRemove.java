/*
 * Wraps one LUN in an object; with a null LUN, the NON_NULL rule leaves an empty object.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LunAddAndRemove {
	private EMCVNXLun lun;

	public EMCVNXLun getLun() {
		return lun;
	}

	public void setLun(EMCVNXLun lun) {
		this.lun = lun;
	}
}
