/*
 * Maps application type names to the message writer used for them, and falls back to the generic
 * writer for any name it does not know.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ApplicationMessageUtilsFactoryImpl implements ApplicationMessageUtilsFactory{
	/**
	 * Shared by all instances and filled once when the class loads; lookups only read it. Keys
	 * must match exactly, so "K8S" is not found and gets the generic writer.
	 */
	private static Map<String, ApplicationMessageUtils> applicationMessageUtils = new HashMap<String, ApplicationMessageUtils>();
	static {
		// "openshift" and "k8s" each get their own instance of the same K8s implementation class.
		applicationMessageUtils.put("openshift", new ApplicationMessageUtilsImplK8s());
		applicationMessageUtils.put("k8s", new ApplicationMessageUtilsImplK8s());
		applicationMessageUtils.put("office365", new ApplicationMessageUtilsImplOffice365());
		applicationMessageUtils.put("file", new ApplicationMessageUtilsImplFileSystem());
		applicationMessageUtils.put("generic", new ApplicationMessageUtilsImplGeneric());
	}
	
	@Override
	public ApplicationMessageUtils getApplicationMessageUtils(String appName) {
		ApplicationMessageUtils appUtils = applicationMessageUtils.get(appName);
		// Any missing name, including a null appName (HashMap allows null lookups), falls back to
		// the "generic" entry added during class loading.
		if (appUtils == null) {
			appUtils = applicationMessageUtils.get("generic");
		}
		return appUtils;
	}
}
