/*
 * Bundles the inputs for an initiator query: a string map named vCenterInfo, a list of per-guest
 * string maps and a callback. The command itself comes from InitiatorInput.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;

import java.util.List;
import java.util.Map;

/**
 * Because it extends InitiatorInput, getCommand always returns "getinitiators", so callers set
 * only the three fields below.
 */
public class InitiatorInfo extends InitiatorInput{

	private Map<String, String> vCenterInfo;
	private List <Map<String, String>> guestInfos;
	private ApplicationCallBack callback;

	
	public Map<String, String> getvCenterInfo() {
		return vCenterInfo;
	}
	public void setvCenterInfo(Map<String, String> vCenterInfo) {
		this.vCenterInfo = vCenterInfo;
	}
	public List<Map<String, String>> getGuestInfos() {
		return guestInfos;
	}
	public void setGuestInfos(List<Map<String, String>> guestInfos) {
		this.guestInfos = guestInfos;
	}
	public ApplicationCallBack getCallback() {
		return callback;
	}
	public void setCallback(ApplicationCallBack callback) {
		this.callback = callback;
	}
}
