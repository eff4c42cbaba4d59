/*
 * Bundles what a mount needs: the same vCenterInfo map, guest info list and callback that
 * InitiatorInfo carries, plus a list of AppServer.AppCredsWithEncryptedPasswd entries and a
 * MountInput. It does not extend InitiatorInput, so the "mount" command is taken from the nested
 * MountInput instead.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;

import java.util.List;
import java.util.Map;

public class MountInfo {
	private Map<String, String> vCenterInfo;
	private List <Map<String, String>> guestInfos;
	private ApplicationCallBack callback;
	private List<AppServer.AppCredsWithEncryptedPasswd> appCreds ;
	/**
	 * Stays null until setMountInput is called, and until then no command, volumes or disk
	 * mappings are attached.
	 */
	private MountInput mountInput;

	public MountInput getMountInput() {
		return mountInput;
	}
	public void setMountInput(MountInput mountInput) {
		this.mountInput = mountInput;
	}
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
	public List<AppServer.AppCredsWithEncryptedPasswd> getAppCreds() {
		return appCreds;
	}
	public void setAppCreds(List<AppServer.AppCredsWithEncryptedPasswd> appCreds) {
		this.appCreds = appCreds;
	}
}
