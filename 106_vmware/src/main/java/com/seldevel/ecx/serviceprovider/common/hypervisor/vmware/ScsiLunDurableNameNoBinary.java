/*
 * Copies a vim25 ScsiLunDurableName into this subclass through Jackson's convertValue. It then
 * moves the data bytes into dataStr and sets data to null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vim25.ScsiLunDurableName;

public class ScsiLunDurableNameNoBinary extends ScsiLunDurableName {

	private String dataStr;

	public static ScsiLunDurableNameNoBinary copy(ObjectMapper mapper, ScsiLunDurableName scsiLunDurableName) {
		// Null in gives null out, so callers can pass optional durable names.
		if (scsiLunDurableName == null) {
			return null;
		}

		ScsiLunDurableNameNoBinary scsiLunDurableNameNoBinary = mapper.convertValue(scsiLunDurableName, ScsiLunDurableNameNoBinary.class);
		scsiLunDurableNameNoBinary.clearBinaryData();
		return scsiLunDurableNameNoBinary;
	}

	private void clearBinaryData() {
		setDataStr(VMwareUtil.binaryToStr(getData()));
		setData(null);
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}

}
