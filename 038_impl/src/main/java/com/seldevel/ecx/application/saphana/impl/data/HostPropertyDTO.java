package com.seldevel.ecx.application.saphana.impl.data;

/** One row of M_HOST_INFORMATION: a host, a property key and its value. */
public class HostPropertyDTO {

	private String HOST;
	private String KEY;
	private String VALUE;

	public String getHOST() {
		return HOST;
	}

	public void setHOST(String hOST) {
		HOST = hOST;
	}

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String kEY) {
		KEY = kEY;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
}
