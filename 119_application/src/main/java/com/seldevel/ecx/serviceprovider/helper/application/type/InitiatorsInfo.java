/*
 * Read-only pair of string lists, fc and iscsi, exposed through getters with no setters.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class InitiatorsInfo {
	
	private List<String> fc;
	private List<String> iscsi;
	
	public List<String> getFc() {
		return fc;
	}
	public List<String> getIscsi() {
		return iscsi;
	}
}
