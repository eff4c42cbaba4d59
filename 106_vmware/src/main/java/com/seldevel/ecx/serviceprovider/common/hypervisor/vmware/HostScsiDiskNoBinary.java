/*
 * Builds a copy of a vim25 HostScsiDisk in which byte-array fields are replaced by string fields.
 * Jackson's convertValue turns the source into this subclass. The standard inquiry bytes are then
 * moved into standardInquiryStr, and the data of each durable name is converted the same way by
 * ScsiLunDurableNameNoBinary. The mapper given to copy is passed on to those durable-name copies.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.ScsiLunDurableName;

/**
 * A class that copies the HostScsiDisk excluding the binary data of an object.
 *
 */
public class HostScsiDiskNoBinary extends HostScsiDisk {

	private String standardInquiryStr;

	public HostScsiDiskNoBinary() {
		super();
	}

	public static HostScsiDiskNoBinary copy(HostScsiDisk hostScsiDisk) {
		ObjectMapper mapper = new ObjectMapper();
		return copy(mapper, hostScsiDisk);
	}

	/**
	 * The durable name is rewritten after clearBinaryData, and a null durable name stays null. A
	 * null alternate-name array is left as it is; otherwise each entry is copied into a new array
	 * of the same length, in the same order.
	 */
	public static HostScsiDiskNoBinary copy(ObjectMapper mapper, HostScsiDisk hostScsiDisk) {
		HostScsiDiskNoBinary hostScsiDiskNoBinary = mapper.convertValue(hostScsiDisk, HostScsiDiskNoBinary.class);
		hostScsiDiskNoBinary.clearBinaryData();
		hostScsiDiskNoBinary.setDurableName(ScsiLunDurableNameNoBinary.copy(mapper, hostScsiDiskNoBinary.getDurableName()));
		ScsiLunDurableName[] alternateNames = hostScsiDiskNoBinary.getAlternateName();
		if (alternateNames != null) {
			ScsiLunDurableName[] alternateNamesNoBinary = new ScsiLunDurableName[alternateNames.length];
			for (int i = 0; i < alternateNames.length; i++) {
				alternateNamesNoBinary[i] = ScsiLunDurableNameNoBinary.copy(mapper, alternateNames[i]);
			}
			hostScsiDiskNoBinary.setAlternateName(alternateNamesNoBinary);
		}
		return hostScsiDiskNoBinary;
	}

	/**
	 * Converts the binary data to related string fields.
	 */
	private void clearBinaryData() {
		setStandardInquiryStr(VMwareUtil.binaryToStr(getStandardInquiry()));
		setStandardInquiry(null);
	}

	public String getStandardInquiryStr() {
		return standardInquiryStr;
	}

	public void setStandardInquiryStr(String standardInquiryStr) {
		this.standardInquiryStr = standardInquiryStr;
	}

}
