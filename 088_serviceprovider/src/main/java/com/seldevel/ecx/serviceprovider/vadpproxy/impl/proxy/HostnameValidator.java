/*
 * Checks whether a string is a dot-separated hostname whose labels use letters, digits and
 * underscores, with inner hyphens allowed.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostnameValidator {
	
	private Pattern pattern;
	private Matcher matcher;
	private static final String HOSTNAME_PATTERN = "^(([a-zA-Z0-9_]|[a-zA-Z0-9_][a-zA-Z0-9_\\-]*[a-zA-Z0-9_])\\.)*([A-Za-z0-9_]|[A-Za-z0-9_][A-Za-z0-9_\\-]*[A-Za-z0-9_])$";

	public HostnameValidator(){
		  pattern = Pattern.compile(HOSTNAME_PATTERN);
	 }
	
	/**
	 * The whole string must match, and a null hostname throws NullPointerException.
	 */
	public boolean validate(final String hostname){		  
		  matcher = pattern.matcher(hostname);
	      return matcher.matches();
	  }
}
