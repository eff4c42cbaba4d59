/*
 * Rewrites a name under one optional rule: matches of the rule's regex are replaced with its
 * replacement string, the result is cut to the rule's maximum length if one is set, and then one
 * trailing character outside a-z, A-Z and 0-9 is dropped.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;

public class NameTranslator {
	
	private final PluginInformation.NameRules.NameRule rule;
	
	public NameTranslator(PluginInformation.NameRules.NameRule rule) {
		this.rule = rule;
	}

	public String translate(String s) {
		// Without a rule the name passes through untouched, including null.
		if (rule == null)
			return s;
		
		String buffer;
		if (s == null)
			buffer = null;
		else {
			buffer = s.replaceAll(rule.getAcceptedCharsRegex(), rule.getReplacementChar());
			
			if (hasMaximumLengthRule() && isLongerThanMaximumLength(buffer)) 
				buffer = buffer.substring(0, rule.getMaximumLength().intValue());
			
			// This runs after truncation and removes just one character. With maximum 5 and no
			// regex match, "abcd-xyz" becomes "abcd-" and then "abcd", while "ab--" only becomes
			// "ab-".
			if (isNotBlank(buffer) && hasTrailingNonAlphanumeric(buffer))
				buffer = buffer.substring(0, buffer.length() -1);
		}
		return buffer;
	}

	private boolean hasMaximumLengthRule() {
		return rule.getMaximumLength() != null;
	}

	private boolean isLongerThanMaximumLength(String s) {
		return s.length() > rule.getMaximumLength();
	}

	private static boolean isNotBlank(String s) {
		return s.length() > 0;
	}

	private static boolean hasTrailingNonAlphanumeric(String s) {
		return s.substring(s.length()-1, s.length()).matches("[^a-zA-Z0-9]");
	}

}
