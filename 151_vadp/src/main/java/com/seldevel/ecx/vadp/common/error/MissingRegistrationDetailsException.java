/*
 * Exception for incomplete VADP host registration details. The nested enum gives each required
 * field a readable label, and forField records that label as the exception's parameter.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception indicating that insufficient information was provided in order to register a VADP host.
 * 
 */
public class MissingRegistrationDetailsException extends XSBException {
	private static final long serialVersionUID = 6443320474323236246L;
	
	public enum Field {
		IP_ADDRESS("IP address"),
		IDENTITY_ID("Identity ID"),
		SITE_ID("Site ID"),
		INSTANCE_ID("Instance ID"),
		HOSTNAME("Hostname"),
		PORT("Port"),
		SECURE_PORT("Secure port"),
		VERSION("Version"),
		IS_DEMO("Is demo"),
		/**
		 * This constant's label reads "Type", so that text becomes the parameter for STATE.
		 */
		STATE("Type"),
		API_TOKEN("API token");
		
		private final String fieldName;
		
		Field(String fieldName) {
			this.fieldName = fieldName;
		}
		
		public String getFieldName() {
			return fieldName;
		}
	}
	
	public MissingRegistrationDetailsException() {
		
	}
	
	/**
	 * For example, forField(Field.PORT) yields an exception whose only parameter is "Port".
	 */
	public static MissingRegistrationDetailsException forField(Field field) {
		final MissingRegistrationDetailsException e = new MissingRegistrationDetailsException();
		e.setParams(new Object[] { field.getFieldName() });
		return e;
	}
	
	public MissingRegistrationDetailsException(String message) {
		super(message);
	}
}
