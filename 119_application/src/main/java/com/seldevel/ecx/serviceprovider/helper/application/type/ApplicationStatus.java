package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Progress reported to an ApplicationCallBack: the remote status text and its percent done.
 */
public class ApplicationStatus {

	private String status;
	private int percent;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
