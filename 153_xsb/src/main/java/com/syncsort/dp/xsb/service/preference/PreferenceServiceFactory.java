/*
 * Returns the Spring-injected PreferenceService bean itself, so every caller of getService shares
 * one instance and its lookups.
 */
package com.syncsort.dp.xsb.service.preference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands out the preference service.
 */
@Component
public class PreferenceServiceFactory {

	@Autowired
	private PreferenceService preferenceService;

	public PreferenceService getService() {
		return preferenceService;
	}
}
