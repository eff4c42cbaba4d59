package com.seldevel.ecx.application.saphana.impl;

/**
 * application =  top level container for the set of
 * databases or tablespaces etc.
 */
public class ApplicationConnectionContext {
	private String applicationId;
	private Object connection;
	
	public String getApplicationId() {
		return applicationId;
	}
	public void setApplicationId( String applicationId ) {
		this.applicationId = applicationId;
	}
	public Object getConnection() {
		return connection;
	}
	public void setConnection( Object connection ) {
		this.connection = connection;
	}
}
