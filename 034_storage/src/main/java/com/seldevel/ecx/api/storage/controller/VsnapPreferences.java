/*
 * Carries a list of untyped vsnap preference entries through a plain getter and setter.
 */
package com.seldevel.ecx.api.storage.controller;

import java.util.List;

public class VsnapPreferences {
	

	List<Object> vsnapPrefs;

	public List<Object> getVsnapPrefs() {
		return vsnapPrefs;
	}

	public void setVsnapPrefs(List<Object> vsnapPrefs) {
		this.vsnapPrefs = vsnapPrefs;
	}

}
