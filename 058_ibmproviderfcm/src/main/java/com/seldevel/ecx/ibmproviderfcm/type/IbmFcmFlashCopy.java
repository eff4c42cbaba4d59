package com.seldevel.ecx.ibmproviderfcm.type;

/**
 * A FlashCopy relation of a backup's FLASH phase: the operation, its type and the source and
 * target volumes.
 */
public class IbmFcmFlashCopy {

	private String operation;
	private String source;
	private String target;
	private String type;

	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
