/*
 * Request body for modifying a host: add, remove and full lists of iSCSI (iqn) and Fibre Channel
 * (wwn) initiators, plus CHAP credentials and a personality value. Under NON_NULL only the fields
 * that were set reach the JSON, so one instance can carry, for example, just addiqnlist and
 * nothing else.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostModifyParam {
	/**
	 * Each initiator kind comes as a triple of add, remove and whole-list fields. Nothing here
	 * checks that only one of the three is filled, and every list that is set is sent.
	 */
	private List<String> addiqnlist;
	private List<String> remiqnlist;
	private List<String> iqnlist;
	private List<String> addwwnlist;
	private List<String> remwwnlist;
	private List<String> wwnlist;
	
	/**
	 * The underscores make the property names Jackson takes from the getters match the snake_case
	 * keys; for example, getHost_user yields host_user. These names are the same as the credential
	 * fields in PureHostChap.
	 */
	private String host_user;
	private String host_password;
	private String personality;
	private String target_user;
	private String target_password;
	
	public List<String> getAddiqnlist() {
		return addiqnlist;
	}
	public void setAddiqnlist(List<String> addiqnlist) {
		this.addiqnlist = addiqnlist;
	}
	public List<String> getRemiqnlist() {
		return remiqnlist;
	}
	public void setRemiqnlist(List<String> remiqnlist) {
		this.remiqnlist = remiqnlist;
	}
	public List<String> getIqnlist() {
		return iqnlist;
	}
	public void setIqnlist(List<String> iqnlist) {
		this.iqnlist = iqnlist;
	}
	public List<String> getAddwwnlist() {
		return addwwnlist;
	}
	public void setAddwwnlist(List<String> addwwnlist) {
		this.addwwnlist = addwwnlist;
	}
	public List<String> getRemwwnlist() {
		return remwwnlist;
	}
	public void setRemwwnlist(List<String> remwwnlist) {
		this.remwwnlist = remwwnlist;
	}
	public List<String> getWwnlist() {
		return wwnlist;
	}
	public void setWwnlist(List<String> wwnlist) {
		this.wwnlist = wwnlist;
	}
	
	public String getHost_user() {
		return host_user;
	}
	public void setHost_user(String host_user) {
		this.host_user = host_user;
	}
	public String getHost_password() {
		return host_password;
	}
	public void setHost_password(String host_password) {
		this.host_password = host_password;
	}
	public String getPersonality() {
		return personality;
	}
	public void setPersonality(String personality) {
		this.personality = personality;
	}
	public String getTarget_user() {
		return target_user;
	}
	public void setTarget_user(String target_user) {
		this.target_user = target_user;
	}
	public String getTarget_password() {
		return target_password;
	}
	public void setTarget_password(String target_password) {
		this.target_password = target_password;
	}
}
