/*
 * Holds one backup parsed from vmcli output: Task creates it on a #BACKUP line, using the first
 * word as the id, and then passes it each later #PARAM until another block opens.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A backup listed in the output ("#BACKUP id"), filled from its "#PARAM" lines. */
public class Backup {

	private String id;
	private String status;
	private Long bytesTotal;
	private Integer targetSet;
	private List<String> usabilityStates = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public Long getBytesTotal() {
		return bytesTotal;
	}

	public Integer getTargetSet() {
		return targetSet;
	}

	public List<String> getUsabilityStates() {
		return usabilityStates;
	}

	void setId(String id) {
		this.id = id;
	}

	/**
	 * Unknown keys are ignored, and BACKUP_ID overwrites the id taken from the #BACKUP line.
	 */
	void setParam(String key, String value) {
		switch (key) {
		case "BACKUP_ID":
			id = value;
			break;
		case "STATUS":
			status = value;
			break;
		case "BYTES_TOTAL":
			bytesTotal = Task.toLong(value);
			break;
		case "TARGET_SET":
			Long set = Task.toLong(value);
			targetSet = set == null ? null : set.intValue();
			break;
		case "USABILITY_STATES":
			// Splits on runs of commas and whitespace, so " A, B C" gives [A, B, C]; this replaces
			// any earlier list.
			usabilityStates = new ArrayList<String>(Arrays.asList(value.trim().split("[,\\s]+")));
			break;
		default:
			break;
		}
	}
}
