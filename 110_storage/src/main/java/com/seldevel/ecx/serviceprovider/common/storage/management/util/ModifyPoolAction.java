/*
 * Lists eight pool modification actions; getValue returns each one's wire string, which is its
 * constant name in lower case.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.util;

public enum ModifyPoolAction {
	EXPAND("expand"),
	ADDLOG("addlog"),
	REMOVELOG("removelog"),
	ADDCACHE("addcache"),
	REMOVECACHE("removecache"),
	REPLACE("replace"),
	REMOVESPARE("removespare"),
	ADDSPARE("addspare");
	
	private String value;
	
	private ModifyPoolAction(String action){
		this.value = action;
	}
	
	public String getValue(){
		return value;
	}
	
	
}
