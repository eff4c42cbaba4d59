/*
 * Adds a "hotaddonly" rule key to the inherited proxy rule names.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.rule;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRules;

public class VadpProxyRules extends ProxyRules {
	public static final String HOTADDONLY = "hotaddonly";
}
