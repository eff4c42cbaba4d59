/*
 * Static holder for the injected SecurityHelper and AuthService. The constructor stores the new
 * instance as the singleton, so getTool() returns null until one is constructed.
 */
package com.seldevel.ecx.vadp.remote.installer.executor;

import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;

public class SpringTool {
	@Autowired 
	public SecurityHelper securityHelper;
	
	@Autowired 
	public AuthService authService;
	
	private static SpringTool singleton = null;
	
	public SpringTool() {
		SpringTool.singleton = this;
		System.out.println("WRH singleton");
	}
	
	public static SpringTool getTool() {
		return SpringTool.singleton;
	}
}
